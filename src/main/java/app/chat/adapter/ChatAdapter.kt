/*
 * Renders a chat conversation in a RecyclerView from a shared, mutable message list. Each row gets
 * one of eight layouts, chosen from the message type (text, audio, image or video) and from
 * whether the sender is the current user. A long press starts a contextual action mode backed by a
 * MultiSelector. The selected positions then drive the copy, share, delete and reply actions, and
 * the menu is re-filtered after each selection change. Tapping a quote looks up the quoted message
 * by server id, reports its position to the caller and flashes that row when it is next bound,
 * while the public on* methods patch one message's delivery or download state and rebind only that
 * row.
 */
package app.chat.adapter

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.bignerdranch.android.multiselector.ModalMultiSelectorCallback
import com.bignerdranch.android.multiselector.MultiSelector
import com.bignerdranch.android.multiselector.SelectableHolder
import com.bignerdranch.android.multiselector.SwappingHolder
import com.gartalix.features.chat.activities.ChatActivity
import com.gartalix.features.chat.activities.ImagePreviewActivity
import com.gartalix.service.AwsDownloadService
import com.github.curioustechizen.ago.RelativeTimeTextView
import com.solodating.R
import com.squareup.picasso.Picasso
import com.vanniktech.emoji.EmojiTextView
import nl.changer.audiowife.AudioWife

import app.chat.ChatViewModel
import app.chat.model.ChatMessage
import app.chat.model.MessageId
import app.chat.model.ReplyMessage
import chat.model.DownloadState
import chat.model.MessageStatus
import app.chat.type.ChatFileType
import app.chat.type.MessageType
import app.prefs.PreferenceStore
import androidx.core.content.ContextCompat
import app.util.AppFileManager
import app.util.BitmapProcessor
import app.util.MessageIndexFinder
import app.util2.AppConstants
import app.util2.getScreenWidth
import app.util2.loadImage
import app.util2.loadImageWithPlaceholder
import app.util2.setVisible

import chat.message.IdChange
import chat.message.ServerMessageId

import java.io.File

/**
 * The list is held by reference: deletes remove rows from it in place and the status callbacks
 * mutate its elements, so caller and adapter always see the same data. When isIdentityRevealed is
 * "1", receiver rows load the remote profile photo; any other value shows the profilePicAvatar
 * resource. onQuoteClicked receives the adapter position of the quoted message.
 */
class ChatAdapter(
    private val context: ChatActivity,
    private val arrayList: ArrayList<ChatMessage>,
    private val isIdentityRevealed: String,
    private val profilePicId: String,
    private val profilePicAvatar: Int,
    private val viewModel: ChatViewModel,
    private val chatTitle: String,
    private val onQuoteClicked: (Int) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder. Even values are
     * rows sent by the current user and odd values are rows from the other party, one pair per
     * message kind.
     */
    companion object {
        const val TYPE_TEXT_SENDER = 0
        const val TYPE_TEXT_RECEIVER = 1
        const val TYPE_AUDIO_SENDER = 2
        const val TYPE_AUDIO_RECEIVER = 3
        const val TYPE_IMAGE_SENDER = 4
        const val TYPE_IMAGE_RECEIVER = 5
        const val TYPE_VIDEO_SENDER = 6
        const val TYPE_VIDEO_RECEIVER = 7

        /**
         * These give outside code access to the private selector and activity without making the
         * fields public.
         */
        fun getMultiSelector(adapter: ChatAdapter): MultiSelector = adapter.multiSelector
        fun getContext(adapter: ChatAdapter): ChatActivity = adapter.context
    }

    /**
     * Assigned by the long press that starts selection mode, and updateMenuItems reads its menu
     * through a safe call. It stays null until the first long press.
     */
    private var actionMode: ActionMode? = null
    private val multiSelector: MultiSelector = MultiSelector()
    /**
     * Read once at construction. Every sender-versus-receiver decision compares against it: the
     * layout type, the quoted name and the media directory used for sharing.
     */
    private val currentUserId = PreferenceStore(context).getUserId()

    /**
     * Inflates the selection menu when action mode starts and routes each menu item to one of the
     * four action methods. When action mode ends, whether through an action's finish call or a
     * user dismissal, it resets the selector.
     */
    private val multiSelectorCallback = object : ModalMultiSelectorCallback(multiSelector) {

        override fun onCreateActionMode(actionMode: ActionMode, menu: Menu): Boolean {
            super.onCreateActionMode(actionMode, menu)
            context.menuInflater.inflate(R.menu.list_text_menu, menu)
            return true
        }

        override fun onActionItemClicked(actionMode: ActionMode, menuItem: MenuItem): Boolean {
            // Each action method finishes the action mode itself, so returning true here only
            // marks the item as handled.
            when (menuItem.itemId) {
                R.id.menu_item_share -> shareSelectedFiles(actionMode)
                R.id.menu_item_delete -> deleteSelectedMessages(actionMode)
                R.id.menu_item_copy -> copySelectedText(actionMode)
                R.id.menu_item_reply -> quoteSelectedMessage(actionMode)
                else -> return false
            }
            return true
        }

        override fun onDestroyActionMode(actionMode: ActionMode) {
            // Clearing selections alone would leave the selector selectable. In that state
            // onItemLongClick refuses to start a new action mode, which is why the flag is also
            // reset below.
            multiSelector.clearSelections()
            // leave selection mode by resetting the selector's private flag
            try {
                // If no field with this name exists or it cannot be set, the exception is printed
                // and the selector keeps its selectable state.
                val field = multiSelector.javaClass.getDeclaredField("mIsSelectable")
                if (!field.isAccessible)
                    field.isAccessible = true
                field.set(multiSelector, false)
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Hands each selected message to the activity as the quote target, scanning from the highest
     * position down, so with several selected the lowest position is set last. The reply item is
     * shown only for a single selection.
     */
    private fun quoteSelectedMessage(actionMode: ActionMode) {
        var i = arrayList.size
        while (i >= 0) {
            // Every isSelected query in this adapter passes the row position with item id 0L.
            if (multiSelector.isSelected(i, 0L)) {
                val chatMessage = arrayList[i]
                context.setQuotedMessage(chatMessage)
            }
            i--
        }
        actionMode.finish()
        multiSelector.clearSelections()
    }

    /**
     * Joins the text of the selected messages, highest position first, one per line. For example,
     * selecting "hi" at 0 and "yo" at 2 copies "yo\nhi", and trim drops the trailing newline. Any
     * exception is swallowed, and then the action mode is not finished here.
     */
    private fun copySelectedText(actionMode: ActionMode) {
        try {
            // The nullable cast lets a missing clipboard service skip setting the clip. The toast
            // still reports the count.
            val clipboard =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val text = StringBuilder()
            var i = arrayList.size
            var selectedCount = 0
            while (i >= 0) {
                if (multiSelector.isSelected(i, 0L)) {
                    text.append(arrayList[i].message).append("\n")
                    selectedCount += 1
                }
                i -= 1
            }
            val clip = ClipData.newPlainText("Chat Messages", text.toString().trim())
            clipboard?.setPrimaryClip(clip)
            // The count is the number of selected positions, including messages with empty text,
            // for example "2 messages copied".
            Toast.makeText(context, "$selectedCount messages copied", Toast.LENGTH_SHORT).show()
            actionMode.finish()
            multiSelector.clearSelections()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Walks positions from high to low so that removing a row never shifts the index of a row
     * still to be checked. Each hit deletes the message through the view model, removes it from
     * the shared list and animates only that row out.
     */
    private fun deleteSelectedMessages(actionMode: ActionMode) {
        Log.d("POS2", "onActionItemClicked: " + multiSelector.selectedPositions)
        for (i in arrayList.size downTo 0) {
            if (multiSelector.isSelected(i, 0L)) {
                val chatMessage = arrayList[i]
                // removing the first message refreshes the chat's last-message entry
                if (i == 0) {
                    if (arrayList.size > 1) {
                        val nextMessage = arrayList[1]
                        var message = nextMessage.message
                        // Preview rule: keep text up to the first newline; otherwise cut lines
                        // longer than 20 characters to 20 and append "...". For example,
                        // "Hello\nthere" gives "Hello", and a 25-character line gives its first 20
                        // characters plus "...".
                        if (message.contains("\n")) {
                            message = message.substring(0, message.indexOf("\n"))
                        } else {
                            if (message.length > 20) {
                                message = message.substring(0, 20)
                                message = "$message..."
                            }
                        }
                        // The summary goes to both the view model and the activity, so the stored
                        // and the displayed summary change together.
                        viewModel.updateLastMessage(nextMessage.chatId, message, nextMessage.time)
                        val replyMessage = ReplyMessage(nextMessage.chatId, message, nextMessage.time)
                        context.postUpdateLastMessage(replyMessage)
                    } else {
                        // Only one message is left, so the summary becomes blank and is stamped
                        // with the current time in milliseconds as a string.
                        val prevMessage = arrayList[0]
                        val time = System.currentTimeMillis().toString()
                        viewModel.updateLastMessage(prevMessage.chatId, "", time)
                        val replyMessage = ReplyMessage(prevMessage.chatId, "", time)
                        context.postUpdateLastMessage(replyMessage)
                    }
                }
                // The server id is read from chatMessage, which was captured before removeAt drops
                // the row.
                viewModel.deleteMessage(chatMessage.serverMsgId)
                arrayList.removeAt(i)
                notifyItemRemoved(i)
            }
        }
        actionMode.finish()
        multiSelector.clearSelections()
    }

    /**
     * For each selected audio, image or video message, builds the local path from a
     * sender-dependent directory plus the file name kept in message, then opens a share chooser.
     * Text messages are passed over, and a missing file shows a toast instead. One chooser is
     * started per selected file, though the share item is visible only when exactly one media
     * message is selected.
     */
    private fun shareSelectedFiles(actionMode: ActionMode) {
        try {
            for (i in arrayList.size downTo 0) {
                if (multiSelector.isSelected(i, 0L)) {
                    val message = arrayList[i]
                    val filename: String
                    if (message.msgType == MessageType.AUDIO.ordinal.toString()) {
                        filename = (if (message.senderId == currentUserId) AppConstants.sentAudioDir else AppConstants.receivedAudioDir) + message.message
                        val file = File(filename)
                        if (file.exists()) {
                            // The FileProvider authority is the package name plus ".fileProvider".
                            // getUriForFile throws if no provider with that authority covers the
                            // file.
                            val uri: Uri = FileProvider.getUriForFile(
                                context,
                                context.applicationContext.packageName + ".fileProvider",
                                file
                            )
                            val share = Intent(Intent.ACTION_SEND)
                            share.type = "audio/*"
                            share.putExtra(Intent.EXTRA_STREAM, uri)
                            // The read-grant flag lets the receiving app open the content URI
                            // without storage permission.
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            context.startActivity(Intent.createChooser(share, "Share Sound File"))
                        } else Toast.makeText(context, "File does not exist", Toast.LENGTH_SHORT).show()
                    } else if (message.msgType == MessageType.IMAGE.ordinal.toString()) {
                        filename = (if (message.senderId == currentUserId) AppConstants.sentImageDir else AppConstants.receivedImageDir) + message.message
                        val file = File(filename)
                        if (file.exists()) {
                            val uri: Uri = FileProvider.getUriForFile(
                                context,
                                context.applicationContext.packageName + ".fileProvider",
                                file
                            )
                            val share = Intent(Intent.ACTION_SEND)
                            share.type = "image/*"
                            share.putExtra(Intent.EXTRA_STREAM, uri)
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            context.startActivity(Intent.createChooser(share, "Share Image File"))
                        } else Toast.makeText(context, "File does not exist", Toast.LENGTH_SHORT).show()
                    } else if (message.msgType == MessageType.VIDEO.ordinal.toString()) {
                        filename = (if (message.senderId == currentUserId) AppConstants.sentVideoDir else AppConstants.receivedVideoDir) + message.message
                        val file = File(filename)
                        if (file.exists()) {
                            val uri: Uri = FileProvider.getUriForFile(
                                context,
                                context.applicationContext.packageName + ".fileProvider",
                                file
                            )
                            val share = Intent(Intent.ACTION_SEND)
                            share.type = "video/*"
                            share.putExtra(Intent.EXTRA_STREAM, uri)
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            context.startActivity(Intent.createChooser(share, "Share Image File"))
                        } else Toast.makeText(context, "File does not exist", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            actionMode.finish()
            multiSelector.clearSelections()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Holder for the current user's text rows. Taps on the quote block or on the fake_view card
     * both jump to the quoted message, and the row itself joins selection through
     * setupSelectionListeners.
     */
    private inner class TextSenderHolder(view: View, multiSelector: MultiSelector) : SwappingHolder(view, multiSelector) {
        val messageText: EmojiTextView = itemView.findViewById(R.id.adapter_chat_text_view)
        val timeView: RelativeTimeTextView = itemView.findViewById(R.id.time)
        val statusIcon: ImageView = itemView.findViewById(R.id.msgstatus)
        val replyLayout: View = itemView.findViewById(R.id.layout_reply)
        val quotedNameView: TextView = itemView.findViewById(R.id.textQuotedName)
        val quotedMessageView: TextView = itemView.findViewById(R.id.textQuotedMessage)
        val fakeView: CardView = itemView.findViewById(R.id.fake_view)

        init {
            replyLayout.setOnClickListener { 
                handleQuoteClick(absoluteAdapterPosition)
            }
            fakeView.setOnClickListener { 
                handleQuoteClick(absoluteAdapterPosition)
            }
            setupSelectionListeners(itemView, this)
        }
    }

    /**
     * Receiver text holder. Its avatar is set once in init, because showProfileImage depends only
     * on adapter-wide values, not on the bound message.
     */
    private inner class TextReceiverHolder(view: View, multiSelector: MultiSelector) : SwappingHolder(view, multiSelector) {
        val messageText: EmojiTextView = itemView.findViewById(R.id.adapter_chat_text_view)
        val timeView: RelativeTimeTextView = itemView.findViewById(R.id.time)
        val avatar: ImageView = itemView.findViewById(R.id.user2)
        val replyLayout: View = itemView.findViewById(R.id.layout_reply)
        val quotedNameView: TextView = itemView.findViewById(R.id.textQuotedName)
        val quotedMessageView: TextView = itemView.findViewById(R.id.textQuotedMessage)
        val fakeView: CardView = itemView.findViewById(R.id.fake_view)

        init {
            replyLayout.setOnClickListener { 
                handleQuoteClick(absoluteAdapterPosition)
            }
            fakeView.setOnClickListener { 
                handleQuoteClick(absoluteAdapterPosition)
            }
            setupSelectionListeners(itemView, this)
            showProfileImage(avatar)
        }
    }

    /**
     * Each audio holder owns one AudioWife player, which onBindViewHolder attaches to the bound
     * file and to this holder's play, pause, seek and time views.
     */
    private inner class AudioSenderHolder(view: View, multiSelector: MultiSelector) : SwappingHolder(view, multiSelector) {
        val playButton: View = itemView.findViewById(R.id.play)
        val pauseButton: View = itemView.findViewById(R.id.pause)
        val seekBar: SeekBar = itemView.findViewById(R.id.media_seekbar)
        val runTimeView: TextView = itemView.findViewById(R.id.run_time)
        val totalTimeView: TextView = itemView.findViewById(R.id.total_time)
        val timeView: RelativeTimeTextView = itemView.findViewById(R.id.time)
        val statusIcon: ImageView = itemView.findViewById(R.id.msgstatus)
        val replyLayout: View = itemView.findViewById(R.id.layout_reply)
        val quotedNameView: TextView = itemView.findViewById(R.id.textQuotedName)
        val quotedMessageView: TextView = itemView.findViewById(R.id.textQuotedMessage)
        val fakeView: CardView = itemView.findViewById(R.id.fake_view)
        val audioWife = AudioWife()

        init {
            replyLayout.setOnClickListener { 
                handleQuoteClick(absoluteAdapterPosition)
            }
            fakeView.setOnClickListener { 
                handleQuoteClick(absoluteAdapterPosition)
            }
            setupSelectionListeners(itemView, this)
        }
    }

    /**
     * Adds a progress bar that replaces the play button while the message's deliveryStatus is
     * "-1".
     */
    private inner class AudioReceiverHolder(view: View, multiSelector: MultiSelector) : SwappingHolder(view, multiSelector) {
        val playButton: View = itemView.findViewById(R.id.play)
        val pauseButton: View = itemView.findViewById(R.id.pause)
        val seekBar: SeekBar = itemView.findViewById(R.id.media_seekbar)
        val runTimeView: TextView = itemView.findViewById(R.id.run_time)
        val totalTimeView: TextView = itemView.findViewById(R.id.total_time)
        val timeView: RelativeTimeTextView = itemView.findViewById(R.id.time)
        val avatar: ImageView = itemView.findViewById(R.id.user2)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progressbar)
        val replyLayout: View = itemView.findViewById(R.id.layout_reply)
        val quotedNameView: TextView = itemView.findViewById(R.id.textQuotedName)
        val quotedMessageView: TextView = itemView.findViewById(R.id.textQuotedMessage)
        val fakeView: CardView = itemView.findViewById(R.id.fake_view)
        val audioWife = AudioWife()

        init {
            replyLayout.setOnClickListener { 
                handleQuoteClick(absoluteAdapterPosition)
            }
            fakeView.setOnClickListener { 
                handleQuoteClick(absoluteAdapterPosition)
            }
            setupSelectionListeners(itemView, this)
            showProfileImage(avatar)
        }
    }

    /**
     * Image rows register selection listeners on both the row and the image. A tap or long press
     * on the image, which has its own click handling, therefore still toggles or starts selection.
     */
    inner class ImageSenderHolder(view: View, multiSelector: MultiSelector) : SwappingHolder(view, multiSelector) {
        val timeView: RelativeTimeTextView = itemView.findViewById(R.id.tvMessageTime)
        val progressBar: ProgressBar = itemView.findViewById(R.id.uploadingProgress)
        val messageImage: AppCompatImageView = itemView.findViewById(R.id.ivMessage)
        val statusIcon: ImageView = itemView.findViewById(R.id.ivMessageStatus)
        val replyLayout: View = itemView.findViewById(R.id.layout_reply)
        val quotedNameView: TextView = itemView.findViewById(R.id.textQuotedName)
        val quotedMessageView: TextView = itemView.findViewById(R.id.textQuotedMessage)
        val fakeView: View = itemView.findViewById(R.id.fake_view)

        init {
            replyLayout.setOnClickListener { 
                handleQuoteClick(absoluteAdapterPosition)
            }
            fakeView.setOnClickListener { 
                handleQuoteClick(absoluteAdapterPosition)
            }
            setupSelectionListeners(itemView, this)
            setupSelectionListeners(messageImage, this)
        }
    }

    inner class ImageReceiverHolder(view: View, multiSelector: MultiSelector) : SwappingHolder(view, multiSelector) {
        val timeView: RelativeTimeTextView = itemView.findViewById(R.id.tvMessageTime)
        val avatar: ImageView = itemView.findViewById(R.id.user2)
        val progressBar: ProgressBar = itemView.findViewById(R.id.uploadingProgress)
        val messageImage: AppCompatImageView = itemView.findViewById(R.id.ivMessage)
        val replyLayout: View = itemView.findViewById(R.id.layout_reply)
        val quotedNameView: TextView = itemView.findViewById(R.id.textQuotedName)
        val quotedMessageView: TextView = itemView.findViewById(R.id.textQuotedMessage)
        val fakeView: CardView = itemView.findViewById(R.id.fake_view)

        init {
            replyLayout.setOnClickListener { 
                handleQuoteClick(absoluteAdapterPosition)
            }
            fakeView.setOnClickListener { 
                handleQuoteClick(absoluteAdapterPosition)
            }
            setupSelectionListeners(itemView, this)
            setupSelectionListeners(messageImage, this)
            showProfileImage(avatar)
        }
    }

    /**
     * The video sender holder adds a play icon whose visibility onBindViewHolder sets from
     * download state and file presence.
     */
    private inner class VideoSenderHolder(view: View, multiSelector: MultiSelector) : SwappingHolder(view, multiSelector) {
        val timeView: RelativeTimeTextView = itemView.findViewById(R.id.tvMessageTime)
        val progressBar: ProgressBar = itemView.findViewById(R.id.uploadingProgress)
        val messageImage: AppCompatImageView = itemView.findViewById(R.id.ivMessage)
        val statusIcon: ImageView = itemView.findViewById(R.id.ivMessageStatus)
        val playButton: ImageView = itemView.findViewById(R.id.playVideo)
        val replyLayout: View = itemView.findViewById(R.id.layout_reply)
        val quotedNameView: TextView = itemView.findViewById(R.id.textQuotedName)
        val quotedMessageView: TextView = itemView.findViewById(R.id.textQuotedMessage)
        val fakeView: CardView = itemView.findViewById(R.id.fake_view)

        init {
            replyLayout.setOnClickListener { 
                handleQuoteClick(absoluteAdapterPosition)
            }
            fakeView.setOnClickListener { 
                handleQuoteClick(absoluteAdapterPosition)
            }
            setupSelectionListeners(itemView, this)
            setupSelectionListeners(messageImage, this)
        }
    }

    /**
     * Adds a download button, visible only while the message is NOT_DOWNLOADED, that starts a
     * download for this row.
     */
    private inner class VideoReceiverHolder(view: View, multiSelector: MultiSelector) : SwappingHolder(view, multiSelector) {
        val timeView: RelativeTimeTextView = itemView.findViewById(R.id.tvMessageTime)
        val avatar: ImageView = itemView.findViewById(R.id.user2)
        val progressBar: ProgressBar = itemView.findViewById(R.id.uploadingProgress)
        val messageImage: AppCompatImageView = itemView.findViewById(R.id.ivMessage)
        val playButton: ImageView = itemView.findViewById(R.id.playVideo)
        val downloadButton: View = itemView.findViewById(R.id.downloadVideo)
        val replyLayout: View = itemView.findViewById(R.id.layout_reply)
        val quotedNameView: TextView = itemView.findViewById(R.id.textQuotedName)
        val quotedMessageView: TextView = itemView.findViewById(R.id.textQuotedMessage)
        val fakeView: CardView = itemView.findViewById(R.id.fake_view)

        init {
            replyLayout.setOnClickListener { 
                handleQuoteClick(absoluteAdapterPosition)
            }
            fakeView.setOnClickListener { 
                handleQuoteClick(absoluteAdapterPosition)
            }
            setupSelectionListeners(itemView, this)
            setupSelectionListeners(messageImage, this)
            showProfileImage(avatar)
            downloadButton.setOnClickListener { 
                onDownloadClick(it)
            }
        }

        /**
         * Acts only from NOT_DOWNLOADED, so further taps while downloading do nothing. The state
         * is set to DOWNLOADING and the row rebound before the service starts, so the progress bar
         * replaces the button at once, and the whole message travels to the service as the
         * "message" extra.
         */
        private fun onDownloadClick(view: View) {
            val message = arrayList[absoluteAdapterPosition]
            if (message.downloadStatus == DownloadState.NOT_DOWNLOADED.ordinal) {
                message.downloadStatus = DownloadState.DOWNLOADING.ordinal
                notifyItemChanged(absoluteAdapterPosition)
                val intent = Intent(context, AwsDownloadService::class.java)
                intent.putExtra("message", message)
                context.startService(intent)
            }
        }
    }

    /**
     * Hides both the quote block and the fake_view card when there is no parent message. Otherwise
     * the quote is labelled chatTitle for the other party's message or "You" for the current
     * user's. The body shows the parent's text, a fixed label for media, or an empty string for an
     * unknown type.
     */
    private fun bindQuotedMessage(
        parentMessage: ChatMessage?,
        fakeView: View,
        replyLayout: View,
        textQuotedName: TextView,
        textQuotedMessage: TextView,
    ) {
        val exists = parentMessage != null
        setVisible(replyLayout, exists)
        setVisible(fakeView, exists)
        if (!exists) return
        textQuotedName.text = if (parentMessage!!.senderId != currentUserId) chatTitle else "You"
        val msgType = parentMessage.msgType
        textQuotedMessage.text = when {
            msgType == MessageType.TEXT.ordinal.toString() -> parentMessage.message
            msgType == MessageType.AUDIO.ordinal.toString() -> "Audio"
            msgType == MessageType.IMAGE.ordinal.toString() -> "Image"
            msgType == MessageType.VIDEO.ordinal.toString() -> "Video"
            else -> ""
        }
    }

    /**
     * Each call replaces the view's click and long-click listeners. onBindViewHolder relies on
     * this to drop a preview listener left on a recycled image view.
     */
    private fun setupSelectionListeners(itemView: View, holder: SelectableHolder) {
        itemView.isLongClickable = true
        itemView.setOnClickListener { view: View -> this.onItemClick(holder, view) }
        itemView.setOnLongClickListener { view: View -> this.onItemLongClick(holder, view) }
    }

    /**
     * tapSelection toggles the holder only while the selector is selectable and returns whether it
     * did, so the menu is re-filtered only after a real change.
     */
    private fun onItemClick(holder: SelectableHolder, view: View) {
        val selected = multiSelector.tapSelection(holder)
        if (selected) updateMenuItems(actionMode?.menu)
    }

    /**
     * Starts selection mode only when it is not already on. In selection mode it returns false,
     * the long press is not consumed, and the click listener then fires on release and toggles the
     * row.
     */
    private fun onItemLongClick(holder: SelectableHolder, view: View): Boolean {
        return if (!multiSelector.isSelectable) {
            // The order matters: action mode is started first, so that updateMenuItems receives
            // its freshly inflated menu after the long-pressed row is selected.
            actionMode = context.startSupportActionMode(multiSelectorCallback)
            multiSelector.isSelectable = true
            multiSelector.setSelected(holder, true)
            updateMenuItems(actionMode?.menu)
            true
        } else false
    }

    private fun openVideoPreview(
        holder: RecyclerView.ViewHolder,
        filePath: String,
        view: View,
    ) {
        // While selection mode is on, a tap toggles the row instead; tapSelection returns false
        // only outside selection mode, and only then does the preview open.
        if (!multiSelector.tapSelection(holder as SelectableHolder)) {
            val intent = Intent(context, ImagePreviewActivity::class.java)
            intent.putExtra("destinationPath", filePath)
            intent.putExtra("fileType", ChatFileType.VIDEO)
            intent.putExtra("hideSendButton", true)
            context.startActivity(intent)
        }
    }

    private fun openImagePreview(
        holder: RecyclerView.ViewHolder,
        filePath: String,
        view: View,
    ) {
        if (!multiSelector.tapSelection(holder as SelectableHolder)) {
            val intent = Intent(context, ImagePreviewActivity::class.java)
            intent.putExtra("destinationPath", filePath)
            intent.putExtra("fileType", ChatFileType.VIDEO)
            intent.putExtra("hideSendButton", true)
            context.startActivity(intent)
        }
    }

    /**
     * Loads the remote profile photo resized to 120×120 with a placeholder when the identity flag
     * is "1". Otherwise it sets the local avatar resource.
     */
    private fun showProfileImage(profile: ImageView) {
        if (isIdentityRevealed == "1") Picasso.get().load(AppConstants.imageBaseUrl + AppConstants.profilePicFolder + profilePicId + ".jpg")
            .placeholder(R.drawable.accountprofilepic)
            .resize(120, 120)
            .into(profile)
        else profile.setImageResource(profilePicAvatar)
    }

    /**
     * Looks up the replied-to message by server id in the current list and does nothing if it is
     * not there. On a hit it reports the position, records it as highlightedPosition and rebinds
     * that row, so onBindViewHolder starts the flash.
     */
    private fun handleQuoteClick(position: Int) {
        val quotedMessage = arrayList[position].replyTo
        if (quotedMessage == null) {
            return
        }
        val foundPosition = MessageIndexFinder.indexOfMessage(
            messages = arrayList,
            serverMessageId = quotedMessage.serverMsgId,
        )
        if (foundPosition != -1) {
            onQuoteClicked(foundPosition)
            highlightedPosition = foundPosition
            notifyItemChanged(foundPosition)
        }
    }

    /**
     * A value of -1 means no row is waiting to flash. animateHighlight resets it to -1 when the
     * flash begins.
     */
    private var highlightedPosition: Int = -1

    private fun highlightItem(view: View) {
        // Waits 500 ms on the main thread before flashing the view that was bound for the
        // highlighted position.
        Handler(Looper.getMainLooper()).postDelayed(
            { animateHighlight(view) }, 500)
    }

    /**
     * Fades the view's background from the highlight color to transparent over 1000 ms through
     * ArgbEvaluator; setBackgroundColor replaces any earlier background. Resetting
     * highlightedPosition here stops later binds of that position from flashing again.
     */
    private fun animateHighlight(view: View) {
        val colorFrom = ContextCompat.getColor(context, R.color.solo_color)
        val colorTo = ContextCompat.getColor(context, R.color.transparent)
        val valueAnimator = ValueAnimator.ofObject(ArgbEvaluator(), colorFrom, colorTo)
        valueAnimator.duration = 1000
        valueAnimator.addUpdateListener { animator: ValueAnimator ->
            updateHighlightColor(
                view,
                animator
            )
        }
        valueAnimator.start()
        highlightedPosition = -1
    }

    private fun updateHighlightColor(view: View, animator: ValueAnimator) {
        view.setBackgroundColor((animator.animatedValue as Int))
    }

    /**
     * Counts the selected rows and the selected non-text rows, then sets visibility. Reply needs
     * exactly one selection, copy needs no media, and share needs exactly one media item. For
     * example, one text row plus one image row hides reply and copy but shows share, and a single
     * text row shows reply and copy.
     */
    private fun updateMenuItems(menu: Menu?) {
        var selectedCount: Int = 0
        var selectedMediaCount: Int = 0
        var containsNonTextMessages = false
        for (position in arrayList.size downTo 0) {
            if (multiSelector.isSelected(position, 0L)) {
                selectedCount+=1
                if (arrayList[position].msgType != MessageType.TEXT.ordinal.toString()) {
                    selectedMediaCount+=1
                    containsNonTextMessages = true
                }
            }
        }
        menu?.findItem(R.id.menu_item_reply)?.isVisible = selectedCount == 1
        menu?.findItem(R.id.menu_item_copy)?.isVisible = !containsNonTextMessages
        menu?.findItem(R.id.menu_item_share)?.isVisible = containsNonTextMessages && selectedMediaCount == 1
    }

    /**
     * Finds the message by server id, sets its deliveryStatus to the raw value "3" and its
     * download state to DOWNLOADED, then rebinds the row. An unknown id is ignored.
     */
    fun onMessageDownloaded(message: ChatMessage) {
        val index = MessageIndexFinder.indexOfMessage(
            messages = arrayList,
            serverMessageId = message.serverMsgId,
        )
        if (index != -1) {
            val chatMessage = arrayList[index]
            chatMessage.deliveryStatus = "3"
            chatMessage.downloadStatus = DownloadState.DOWNLOADED.ordinal
            notifyItemChanged(index)
        }
    }

    /**
     * Marks the message DELIVERED unless it is already READ, so a late delivery event never
     * downgrades a read receipt.
     */
    fun onMessageDelivered(msgDeliveredEvent: ServerMessageId) {
        val index = MessageIndexFinder.indexOfMessage(
            messages = arrayList,
            serverMessageId = msgDeliveredEvent.getServerMessageId(),
        )
        if (index != -1) {
            val chatMessage = arrayList[index]
            if (chatMessage.deliveryStatus != MessageStatus.READ.value) {
                chatMessage.deliveryStatus = MessageStatus.DELIVERED.value
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Finds the row by its old server id and switches it to the new one. Later delivered or read
     * events that carry the new id then find the row, and the row is also marked SENT and
     * DOWNLOADED.
     */
    fun onMessageStatusChanged(messageStatusEvent: IdChange) {
        val index = MessageIndexFinder.indexOfMessage(
            messages = arrayList,
            serverMessageId = messageStatusEvent.getOldId(),
        )
        if (index != -1) {
            val chatMessage = arrayList[index]
            chatMessage.deliveryStatus = MessageStatus.SENT.value
            chatMessage.downloadStatus = DownloadState.DOWNLOADED.ordinal
            chatMessage.serverMsgId = messageStatusEvent.getNewId()
            notifyItemChanged(index)
        }
    }

    /**
     * Sets READ unconditionally, which means a read event always wins over any earlier status.
     */
    fun onMessageRead(msgRead: MessageId) {
        val index = MessageIndexFinder.indexOfMessage(
            messages = arrayList,
            serverMessageId = msgRead.msgid,
        )
        if (index != -1) {
            val chatMessage = arrayList[index]
            chatMessage.deliveryStatus = MessageStatus.READ.value
            notifyItemChanged(index)
        }
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    /**
     * msgType holds the MessageType ordinal as a string, which is why each branch compares against
     * ordinal.toString(). An unrecognised type throws NullPointerException, so every message in
     * the list must be one of the four kinds.
     */
    override fun getItemViewType(position: Int): Int {
        val message = arrayList[position]
        val msgType = message.msgType
        val isMe = message.senderId == currentUserId
        return when {
            msgType == MessageType.TEXT.ordinal.toString() -> if (isMe) TYPE_TEXT_SENDER else TYPE_TEXT_RECEIVER
            msgType == MessageType.AUDIO.ordinal.toString() -> if (isMe) TYPE_AUDIO_SENDER else TYPE_AUDIO_RECEIVER
            msgType == MessageType.IMAGE.ordinal.toString() -> if (isMe) TYPE_IMAGE_SENDER else TYPE_IMAGE_RECEIVER
            msgType == MessageType.VIDEO.ordinal.toString() -> if (isMe) TYPE_VIDEO_SENDER else TYPE_VIDEO_RECEIVER
            else -> throw NullPointerException("Something went wrong")
        }
    }

    /**
     * Checks for a pending highlight before the per-type branches, so any row type can flash. Each
     * branch then fills only the views its holder class owns.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val currentMessage = arrayList[position]
        if (highlightedPosition == position) {
            highlightItem(holder.itemView)
        }
        if (holder is TextSenderHolder) {
            holder.statusIcon.setImageResource(AppFileManager.getDeliveryStatusIcon(currentMessage.deliveryStatus))
            // Padding is in pixels: 8 left and right, 15 top and bottom.
            holder.messageText.setPadding(8, 15, 8, 15)
            // time is parsed as epoch milliseconds; a non-numeric string makes toLong throw
            // NumberFormatException.
            holder.timeView.setReferenceTime(currentMessage.time.toLong())
            // The emoji size is derived from the message text before the text is set.
            holder.messageText.setEmojiSizeRes(AppFileManager.getEmojiSizeRes(currentMessage.message), false)
            holder.messageText.text = currentMessage.message
            bindQuotedMessage(
                parentMessage = currentMessage.replyTo,
                fakeView = holder.fakeView,
                replyLayout = holder.replyLayout,
                textQuotedName = holder.quotedNameView,
                textQuotedMessage = holder.quotedMessageView
            )
        } else if (holder is TextReceiverHolder) {
            holder.timeView.setReferenceTime(currentMessage.time.toLong())
            holder.messageText.setEmojiSizeRes(AppFileManager.getEmojiSizeRes(currentMessage.message), false)
            holder.messageText.text = currentMessage.message
            bindQuotedMessage(
                parentMessage = currentMessage.replyTo,
                fakeView = holder.fakeView,
                replyLayout = holder.replyLayout,
                textQuotedName = holder.quotedNameView,
                textQuotedMessage = holder.quotedMessageView
            )
        } else if (holder is AudioSenderHolder) {
            val audioWife = holder.audioWife
            // Sent audio is read from sentAudioDir. A missing file releases this holder's player
            // instead of binding it.
            val filename = AppConstants.sentAudioDir + currentMessage.message
            val file = File(filename)
            if (file.exists()) {
                try {
                    // Player setup errors are printed and leave the row showing whatever state its
                    // views already had.
                    audioWife.init(context, Uri.fromFile(file))
                        .setPlayView(holder.playButton)
                        .setPauseView(holder.pauseButton)
                        .setSeekBar(holder.seekBar)
                        .setRuntimeView(holder.runTimeView)
                        .setTotalTimeView(holder.totalTimeView)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else audioWife.release()
            holder.statusIcon.setImageResource(AppFileManager.getDeliveryStatusIcon(currentMessage.deliveryStatus))
            holder.timeView.setReferenceTime(currentMessage.time.toLong())
            bindQuotedMessage(
                parentMessage = currentMessage.replyTo,
                fakeView = holder.fakeView,
                replyLayout = holder.replyLayout,
                textQuotedName = holder.quotedNameView,
                textQuotedMessage = holder.quotedMessageView
            )
        } else if (holder is AudioReceiverHolder) {
            holder.timeView.setReferenceTime(currentMessage.time.toLong())
            bindQuotedMessage(
                parentMessage = currentMessage.replyTo,
                fakeView = holder.fakeView,
                replyLayout = holder.replyLayout,
                textQuotedName = holder.quotedNameView,
                textQuotedMessage = holder.quotedMessageView
            )
            // A deliveryStatus of "-1" shows the progress bar, hides play and skips player setup
            // entirely.
            if (currentMessage.deliveryStatus == "-1") {
                holder.progressBar.visibility = View.VISIBLE
                holder.playButton.visibility = View.GONE
            } else {
                holder.progressBar.visibility = View.GONE
                holder.playButton.visibility = View.VISIBLE
                val audioWife = holder.audioWife
                // Received audio comes from receivedAudioDir without an existence check, so a
                // failure surfaces only through the caught exception.
                val filename = AppConstants.receivedAudioDir + currentMessage.message
                try {
                    audioWife.init(context, Uri.fromFile(File(filename)))
                        .setPlayView(holder.playButton)
                        .setPauseView(holder.pauseButton)
                        .setSeekBar(holder.seekBar)
                        .setRuntimeView(holder.runTimeView)
                        .setTotalTimeView(holder.totalTimeView)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (holder is ImageSenderHolder) {
            bindQuotedMessage(
                parentMessage = currentMessage.replyTo,
                fakeView = holder.fakeView,
                replyLayout = holder.replyLayout,
                textQuotedName = holder.quotedNameView,
                textQuotedMessage = holder.quotedMessageView
            )
            holder.timeView.setReferenceTime(currentMessage.time.toLong())
            setVisible(holder.progressBar, currentMessage.downloadStatus == DownloadState.DOWNLOADING.ordinal)
            val params = holder.messageImage.layoutParams as ConstraintLayout.LayoutParams
            // size the bubble by the media's aspect ratio, capped at 70% of the screen width
            val screenWidth = getScreenWidth()
            // Worked values for a 1000 px screen, where portraitWidth is 700. A scale of 1 gives
            // landWidth 583.3, width 583 and height 583. A scale of 2 gives landWidth 388.9, width
            // capped at 700 and height 388. A scale of 0.5 gives landWidth 777.8, width 388 and
            // height capped at 700.
            val portraitWidth = screenWidth * 0.7
            val landWidth =
                (3.3333333333333335 * portraitWidth / (2 * (1 + currentMessage.scale)))
            val width =
                (currentMessage.scale * landWidth).coerceAtMost(portraitWidth).toInt()
            val height =
                portraitWidth.coerceAtMost(landWidth).toInt()
            params.height = height
            params.width = width
            // The quote block is given the image width so it lines up with the bubble.
            holder.replyLayout.layoutParams.width = width
            // Sent images are looked up at the cache path. If no file is there, the base64
            // thumbnail stored in extraText is decoded instead.
            val filename = AppFileManager.getCacheFilePath(currentMessage.message)
            // a recycled row taps to select until its own file is bound
            setupSelectionListeners(holder.messageImage, holder)
            // When the file exists, it is loaded through loadImage together with an
            // ImageDialogBinder built from this holder, the adapter and the path.
            if (File(filename).exists()) loadImage(
                holder.messageImage, filename, ImageDialogBinder(
                    holder, this, filename
                )
            ) else holder.messageImage.setImageBitmap(BitmapProcessor.decodeBase64Bitmap(currentMessage.extraText))
            holder.statusIcon.setImageResource(AppFileManager.getDeliveryStatusIcon(currentMessage.deliveryStatus))
            holder.timeView.setReferenceTime(currentMessage.time.toLong())
        } else if (holder is ImageReceiverHolder) {
            bindQuotedMessage(
                parentMessage = currentMessage.replyTo,
                fakeView = holder.fakeView,
                replyLayout = holder.replyLayout,
                textQuotedName = holder.quotedNameView,
                textQuotedMessage = holder.quotedMessageView
            )
            holder.timeView.setReferenceTime(currentMessage.time.toLong())
            setVisible(holder.progressBar, currentMessage.downloadStatus == DownloadState.DOWNLOADING.ordinal)
            val params = holder.messageImage.layoutParams as ConstraintLayout.LayoutParams
            val screenWidth = getScreenWidth()
            val portraitWidth = screenWidth * 0.7
            val landWidth =
                (3.3333333333333335 * portraitWidth / (2 * (1 + currentMessage.scale)))
            val width =
                (currentMessage.scale * landWidth).coerceAtMost(portraitWidth).toInt()
            val height =
                portraitWidth.coerceAtMost(landWidth).toInt()
            params.height = height
            params.width = width
            holder.replyLayout.layoutParams.width = width
            // Received images are looked up at the app file path. The decoded extraText thumbnail
            // serves as the placeholder while the full file loads.
            val filename = AppFileManager.getAppFilePath(currentMessage.message)
            // a recycled row taps to select until its own file is bound
            setupSelectionListeners(holder.messageImage, holder)
            if (File(filename).exists()) {
                loadImageWithPlaceholder(
                    holder.messageImage,
                    filename,
                    BitmapDrawable(
                        holder.messageImage.context.resources,
                        BitmapProcessor.decodeBase64Bitmap(currentMessage.extraText)
                    )
                    , ImageDialogBinderAlt(
                        holder, this, filename
                    )
                )
            } else holder.messageImage.setImageBitmap(BitmapProcessor.decodeBase64Bitmap(currentMessage.extraText))
            holder.timeView.setReferenceTime(currentMessage.time.toLong())
        } else if (holder is VideoSenderHolder) {
            bindQuotedMessage(
                parentMessage = currentMessage.replyTo,
                fakeView = holder.fakeView,
                replyLayout = holder.replyLayout,
                textQuotedName = holder.quotedNameView,
                textQuotedMessage = holder.quotedMessageView
            )
            holder.timeView.setReferenceTime(currentMessage.time.toLong())
            // Play and progress swap by download state. A missing file below hides play again
            // regardless.
            if (currentMessage.downloadStatus == DownloadState.DOWNLOADING.ordinal) {
                holder.playButton.visibility = View.GONE
                holder.progressBar.visibility = View.VISIBLE
            } else {
                holder.playButton.visibility = View.VISIBLE
                holder.progressBar.visibility = View.GONE
            }
            val params = holder.messageImage.layoutParams as ConstraintLayout.LayoutParams
            val screenWidth = getScreenWidth()
            val portraitWidth = screenWidth * 0.7
            val landWidth =
                (3.3333333333333335 * portraitWidth / (2 * (1 + currentMessage.scale)))
            val width =
                (currentMessage.scale * landWidth).coerceAtMost(portraitWidth).toInt()
            val height =
                portraitWidth.coerceAtMost(landWidth).toInt()
            params.height = height
            params.width = width
            holder.replyLayout.layoutParams.width = width
            // Sent videos are looked up at the media file path.
            val filename = AppFileManager.getMediaFilePath(currentMessage.message)
            // a recycled row taps to select until its own file is bound
            setupSelectionListeners(holder.messageImage, holder)
            if (File(filename).exists()) {
                // The thumbnail is decoded from the video on the binding thread.
                // createVideoThumbnail returns null if extraction fails, which clears the image.
                val videoBitmap = ThumbnailUtils.createVideoThumbnail(
                    filename,
                    MediaStore.Images.Thumbnails.FULL_SCREEN_KIND
                )
                holder.messageImage.setImageBitmap(videoBitmap)
                // Only the click listener is replaced here; the long-press listener set just above
                // still starts selection mode.
                holder.messageImage.setOnClickListener { view: View ->
                    openImagePreview(
                        holder, filename, view
                    )
                }
            } else {
                holder.playButton.visibility = View.GONE
                holder.messageImage.setImageBitmap(BitmapProcessor.decodeBase64Bitmap(currentMessage.extraText))
            }
            holder.statusIcon.setImageResource(AppFileManager.getDeliveryStatusIcon(currentMessage.deliveryStatus))
            holder.timeView.setReferenceTime(currentMessage.time.toLong())
        } else if (holder is VideoReceiverHolder) {
            bindQuotedMessage(
                parentMessage = currentMessage.replyTo,
                fakeView = holder.fakeView,
                replyLayout = holder.replyLayout,
                textQuotedName = holder.quotedNameView,
                textQuotedMessage = holder.quotedMessageView
            )
            holder.timeView.setReferenceTime(currentMessage.time.toLong())
            // Exactly one of download, progress or play is shown, matching NOT_DOWNLOADED,
            // DOWNLOADING or DOWNLOADED.
            setVisible(holder.downloadButton, currentMessage.downloadStatus == DownloadState.NOT_DOWNLOADED.ordinal)
            setVisible(holder.progressBar, currentMessage.downloadStatus == DownloadState.DOWNLOADING.ordinal)
            setVisible(holder.playButton, currentMessage.downloadStatus == DownloadState.DOWNLOADED.ordinal)
            val params = holder.messageImage.layoutParams as ConstraintLayout.LayoutParams
            val screenWidth = getScreenWidth()
            val portraitWidth = screenWidth * 0.7
            val landWidth =
                (3.3333333333333335 * portraitWidth / (2 * (1 + currentMessage.scale)))
            val width =
                (currentMessage.scale * landWidth).coerceAtMost(portraitWidth).toInt()
            val height =
                portraitWidth.coerceAtMost(landWidth).toInt()
            params.height = height
            params.width = width
            holder.replyLayout.layoutParams.width = width
            // Received videos are looked up at the app data path.
            val filename = AppFileManager.getAppDataFilePath(currentMessage.message)
            // a recycled row taps to select until its own file is bound
            setupSelectionListeners(holder.messageImage, holder)
            if (File(filename).exists()) {
                val videoBitmap = ThumbnailUtils.createVideoThumbnail(
                    filename,
                    MediaStore.Images.Thumbnails.FULL_SCREEN_KIND
                )
                holder.messageImage.setImageBitmap(videoBitmap)
                holder.messageImage.setOnClickListener { view: View ->
                    openVideoPreview(
                        holder, filename, view
                    )
                }
            } else holder.messageImage.setImageBitmap(BitmapProcessor.decodeBase64Bitmap(currentMessage.extraText))
            holder.timeView.setReferenceTime(currentMessage.time.toLong())
        }
    }

    /**
     * Inflates the layout that matches the view type, without attaching it, since RecyclerView
     * attaches rows itself. Every holder shares the adapter's single selector, and an unknown type
     * throws NullPointerException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        return when (viewType) {
            TYPE_TEXT_SENDER -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.chatwindowitemuser, parent, false)
                TextSenderHolder(view, multiSelector)
            }
            TYPE_TEXT_RECEIVER -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.chatwindowitemreceiver, parent, false)
                TextReceiverHolder(view, multiSelector)
            }
            TYPE_AUDIO_SENDER -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.chatwindowaudiouser, parent, false)
                AudioSenderHolder(view, multiSelector)
            }
            TYPE_AUDIO_RECEIVER -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.chatwindowaudioreceiver, parent, false)
                AudioReceiverHolder(view, multiSelector)
            }
            TYPE_IMAGE_SENDER -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.chatwindowimagesender, parent, false)
                ImageSenderHolder(view, multiSelector)
            }
            TYPE_IMAGE_RECEIVER -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.chatwindowimagereceiver, parent, false)
                ImageReceiverHolder(view, multiSelector)
            }
            TYPE_VIDEO_SENDER -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.chatwindowvideosender, parent, false)
                VideoSenderHolder(view, multiSelector)
            }
            TYPE_VIDEO_RECEIVER -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.chatwindowvideoreceiver, parent, false)
                VideoReceiverHolder(view, multiSelector)
            }
            else -> throw NullPointerException("Something went wrong")
        }
    }


}
