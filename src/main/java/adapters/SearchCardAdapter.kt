/*
 * Shows each Person2 of a fixed list as a card with its age, distance and match text. The pass and
 * like buttons post events on the default EventBus instead of calling back, so whichever screen
 * subscribes decides what to swipe.
 */
package adapters

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.model.Person2
import androidx.fragment.app.Fragment
import chat.message.DismissEvent
import chat.message.PassEvent
import com.solodating.R
import org.greenrobot.eventbus.EventBus

// the search's users as swipe cards; pass and like ask the search screen to swipe the top card left or right
class SearchCardAdapter(private val fragment: Fragment, private val profiles: List<Person2>) :
    RecyclerView.Adapter<SearchCardAdapter.CardHolder>() {

    /**
     * Looks up the card's views once, when the holder is made, so binding only sets text and
     * listeners.
     */
    class CardHolder(view: View) : RecyclerView.ViewHolder(view) {
        val age: TextView = view.findViewById(R.id.card_age)
        val distance: TextView = view.findViewById(R.id.card_distance)
        val match: TextView = view.findViewById(R.id.card_match)
        val pass: View = view.findViewById(R.id.card_pass)
        val like: View = view.findViewById(R.id.card_like)
    }

    /**
     * Inflates with the fragment's inflater and attachToRoot false, since RecyclerView adds the
     * view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CardHolder(fragment.layoutInflater.inflate(R.layout.search_card, parent, false))

    override fun getItemCount() = profiles.size

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        val person = profiles[position]
        val context = holder.itemView.context
        holder.age.text = person.age
        holder.distance.text = context.getString(R.string.card_distance, person.distance)
        holder.match.text = context.getString(R.string.card_match, person.compatibility)
        // Neither event carries the position, so a tap on any bound card posts the same event.
        holder.pass.setOnClickListener { EventBus.getDefault().post(PassEvent()) }
        holder.like.setOnClickListener { EventBus.getDefault().post(DismissEvent()) }
    }
}
