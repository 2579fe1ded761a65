/*
 * Binds chat summaries to RecyclerView rows and sends a tapped row's item back to the owning
 * activity. Each bind fills in the last message and hides the notification badge. It then picks
 * one of two row styles. A revealed chat shows the username and a remote profile picture loaded
 * through ChatImageTarget. Any other chat shows a numbered label and a local avatar. Each holder
 * sets its click listener once, when it is created, and looks up its item by the row's position
 * when tapped.
 */
package app.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.model.ChatListItem
import app.util2.AppConstants
import com.gartalix.features.chat.activities.SendFileActivity
import com.github.curioustechizen.ago.RelativeTimeTextView
import com.solodating.R
import com.squareup.picasso.Picasso
import com.vanniktech.emoji.EmojiTextView
import de.hdodenhof.circleimageview.CircleImageView

class ChatListAdapter constructor(private val activity: SendFileActivity,
                                  private val items: ArrayList<ChatListItem>)
    : RecyclerView.Adapter<ChatListAdapter.ChatViewHolder>() {

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        val item = items[position]
        holder.lastMessage.text = item.lastMessage
        holder.notificationView.visibility = View.INVISIBLE
        if (item.isRevealed()) {
            holder.chatId.text = item.username
            val profileUrl = item.profilePic
            // The string "none" means no uploaded picture. Any other value is used as a file name,
            // giving the URL BASE_URL + PROFILE_IMAGE_PATH + name + ".jpg".
            if (profileUrl != "none") {
                Picasso.get().load(AppConstants.BASE_URL + AppConstants.PROFILE_IMAGE_PATH + profileUrl + ".jpg").placeholder(item.avatarRes).error(item.avatarRes)
                        .into(ChatImageTarget(holder))
            } else {
                holder.profileImage.setImageResource(item.avatarRes)
            }
        } else {
            // An unrevealed chat shows only its server id; for example, servChatId "42" becomes
            // "Solo #42".
            holder.chatId.text = String.format("Solo #%s", item.servChatId)
            holder.profileImage.setImageResource(item.avatarRes)

        }
        // An empty time keeps whatever reference time the recycled view already held. Any other
        // value must parse as a Long, or parseLong throws.
        if (item.time.isNotEmpty()) {
            holder.timeView.setReferenceTime(java.lang.Long.parseLong(item.time))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.allchatsitem, parent, false)
        return ChatViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class ChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val chatId: TextView = itemView.findViewById(R.id.chatid)
        val lastMessage: EmojiTextView = itemView.findViewById(R.id.lastmessage)
        val timeView: RelativeTimeTextView = itemView.findViewById(R.id.time)
        private val statusView: ImageView = itemView.findViewById(R.id.status)
        val notificationView: TextView = itemView.findViewById(R.id.notification)
        val profileImage: CircleImageView = itemView.findViewById(R.id.profile)

        @Suppress("UNUSED_PARAMETER")
        private fun onItemClick(adapter: ChatListAdapter, holder: ChatViewHolder, view: View) {
            // getOrNull hands openChat a null when layoutPosition is out of range, such as
            // NO_POSITION (-1) during a layout pass.
            adapter.activity.openChat(adapter.items.getOrNull(holder.layoutPosition))
        }

        init {
            this.itemView.setOnClickListener { view -> onItemClick(this@ChatListAdapter, this,view) }
        }
    }
}
