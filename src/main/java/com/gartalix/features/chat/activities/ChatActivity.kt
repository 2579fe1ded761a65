/*
 * Builds the chat screen around one list, arrayList, which ChatActivity and ChatAdapter share with
 * the newest message at index 0; every insertion is followed by a matching notify call. Older
 * pages are appended at the end, and new outgoing or incoming messages go in at index 0. Outgoing
 * messages are stored through ChatViewModel. Text then goes out on the EventBus and media through
 * AwsUploadService. EventBus handlers running on the main thread add arriving messages and forward
 * status changes to the adapter. The bus is registered before the chat is opened and unregistered
 * in onDestroy.
 */
package com.gartalix.features.chat.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseActivity
import app.chat.ChatViewModel
import app.chat.adapter.ChatAdapter
import app.chat.entity.ChatEntity
import app.chat.model.ChatMessage
import app.chat.model.ImagePreview
import app.chat.model.MessageId
import app.chat.model.ReplyMessage
import app.chat.model.ServiceRequestKey
import app.chat.model.ServiceRequestParties
import app.chat.type.MessageType
import app.chat2.openChatRepository
import app.prefs.PreferenceStore
import app.util.MessageIndexFinder
import app.util.UriFileUtils
import app.util2.AppConstants
import app.util2.EndlessRecyclerViewScrollListener
import app.util2.femaleAvatarFor
import app.util2.maleAvatarFor
import app.util2.setVisible
import chat.message.IdChange
import chat.message.MessageEvent
import chat.message.MessageHolder
import chat.message.MessageRef
import chat.message.ServerMessageId
import chat.model.DownloadState
import chat.model.MessageStatus
import com.gartalix.R
import com.gartalix.room.AppDatabase
import com.gartalix.service.AwsUploadService
import com.gartalix.service.MessageReceive
import com.gartalix.utils.WrapContentLinearLayoutManager
import com.squareup.picasso.Picasso
import com.vanniktech.emoji.EmojiEditText
import com.vanniktech.emoji.EmojiPopup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.util.UUID

/**
 * One chat: its messages newest first (pages of 30 as the list is scrolled up), the text input with typing events,
 * quoting, media and voice messages, the chat's wallpaper, and the live events of MessageReceive. Extras:
 * `receiverid`, `chatid`, and from a share `fileType` ("image", "audio" or "video") and `fileUri`.
 */
class ChatActivity : BaseActivity() {

    lateinit var chatId: String
    lateinit var receiverid: String
    lateinit var currentUserId: String

    private val viewModelFactory = viewModelFactory { initializer { ChatViewModel(openChatRepository(applicationContext)) } }
    val chatViewModel: ChatViewModel by ViewModelLazy(ChatViewModel::class, ViewModelStoreProvider(this), { viewModelFactory })

    var container: View? = null
    lateinit var fab: View
    lateinit var recordButton: View
    lateinit var chatAttachment: View
    lateinit var recordView: View
    lateinit var emojiButton: View
    lateinit var editText: EmojiEditText
    var sendButton: View? = null
    private lateinit var toolbar: Toolbar
    private lateinit var recyclerView: RecyclerView

    /** Whether a "typing" event went out that no "stopped typing" has followed yet. */
    var isTyping = false
    /**
     * Job slot shared with the activity's helpers; nothing in this class reads or writes it.
     */
    var pendingJob: Job? = null
    val eventBus: EventBus = EventBus.getDefault()
    /**
     * The rows ChatAdapter draws, newest first: index 0 is the latest message and the last index
     * is the oldest one loaded.
     */
    val arrayList = ArrayList<ChatMessage>()

    /** The number of older pages asked for so far. */
    var requestedPageCount = 0
    /**
     * Filled in elsewhere before a preview screen is started with previewRequestCode;
     * onActivityResult takes it, clears it and sends it.
     */
    var pendingImagePreview: ImagePreview? = null
    /**
     * Request code whose RESULT_OK sends pendingImagePreview; it must stay different from the
     * companion's 102, 103 and 104.
     */
    val previewRequestCode = 101
    private var adapter: ChatAdapter? = null
    private var chatTitle = ""
    private var backgroundTarget: BackgroundPictureTarget? = null
    private var recorder: MediaRecorder? = null
    private var recordFile: File? = null

    /** The message the next one replies to, shown above the input. */
    var quotedMessage: ChatMessage?
        get() = chatViewModel.replyMessage
        /**
         * A setter for a nullable ChatMessage property gets the JVM signature
         * setQuotedMessage(ChatMessage), which would clash with the fun setQuotedMessage below, so
         * the setter is renamed.
         */
        @JvmName("putQuotedMessage") set(value) {
            chatViewModel.replyMessage = value
            findViewById<View>(R.id.reply_layout).setVisible(value != null)
            // Clearing only hides the reply bar; its two texts keep their old values until the
            // next quote overwrites them.
            if (value == null) return
            // The quoted sender is labelled "you" for the user's own message, otherwise with the
            // chat title from openChat ("" until it has run).
            findViewById<TextView>(R.id.reply_name).text = if (value.senderId == currentUserId) getString(R.string.you) else chatTitle
            findViewById<TextView>(R.id.reply_text).text = value.message
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        currentUserId = PreferenceStore(this).getUserId()
        // A missing extra becomes "", so these ids are never null, but they may be empty.
        receiverid = intent.getStringExtra("receiverid") ?: ""
        chatId = intent.getStringExtra("chatid") ?: ""
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        container = findViewById(R.id.container)
        fab = findViewById(R.id.fab)
        recordButton = findViewById(R.id.record_button)
        chatAttachment = findViewById(R.id.chat_attachment)
        recordView = findViewById(R.id.record_view)
        emojiButton = findViewById(R.id.emoji_button)
        editText = findViewById(R.id.edittext)
        sendButton = findViewById(R.id.send_button)
        recyclerView = findViewById(R.id.recyclerview)

        editText.addTextChangedListener(MessageTextWatcher(this))
        sendButton!!.setOnClickListener { sendText() }
        // Because of reverseLayout, position 0 is the newest message at the bottom.
        fab.setOnClickListener { scrollToPositionOf(0) }
        // Goes through the property setter, which also hides the reply bar.
        findViewById<View>(R.id.reply_close).setOnClickListener { quotedMessage = null }
        val emojiPopup = EmojiPopup.Builder.fromRootView(findViewById(android.R.id.content)).build(editText)
        emojiButton.setOnClickListener { emojiPopup.toggle() }
        chatAttachment.setOnClickListener {
            // GET_CONTENT is opened for any type and narrowed to images and videos by
            // EXTRA_MIME_TYPES; the result is sorted by its top-level MIME type under PICK_MEDIA.
            val pick = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
            startActivityForResult(pick, PICK_MEDIA)
        }
        recordButton.setOnClickListener { toggleRecording() }

        // reverseLayout keeps index 0 (the newest message) at the bottom, so the list's end, where
        // the next page is asked for, is the top of the screen.
        val layoutManager = WrapContentLinearLayoutManager(this).apply { reverseLayout = true }
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = SwipeCallback()
        // With TOP the base listener also reports whether the first visible position is above 5,
        // i.e. whether the newest messages have scrolled away, for the fab.
        recyclerView.addOnScrollListener(ChatLoadMoreListener(this, layoutManager, EndlessRecyclerViewScrollListener.ScrollCallbacks.TOP))
        // swiping a message to the right quotes it
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            // Dragging is off (no drag directions and onMove returns false); only the right swipe
            // is handled.
            override fun onMove(rv: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder) = false
            override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {
                ChatItemClickListener(this@ChatActivity).onItemClick(holder.absoluteAdapterPosition)
                // ItemTouchHelper leaves a swiped row moved off screen; rebinding the row puts it
                // back in place, because the message stays in the list.
                adapter?.notifyItemChanged(holder.absoluteAdapterPosition)
            }
        }).attachToRecyclerView(recyclerView)

        // Registered before openChat starts, so events arriving during the first load are handled
        // too; they are added at index 0 while the page is appended behind them.
        eventBus.register(this)
        lifecycleScope.launch { openChat() }
    }

    private suspend fun openChat() {
        // When no stored chat exists, a row is inserted, but session stays null for this run: the
        // title is "", reveal defaults to "0" and there is no wallpaper.
        val session = chatViewModel.getChat(chatId)
        if (session == null) {
            AppDatabase.getDatabase(applicationContext).chatDao.insertChat(
                ChatEntity(chatId, servchatid = chatId, myuserid = receiverid, receiverid = currentUserId)
            )
        }
        chatTitle = session?.username ?: ""
        toolbar.title = chatTitle
        // The partner's default avatar is picked by the user's own stored gender: "0" uses
        // maleAvatarFor(receiverid), and any other value uses femaleAvatarFor.
        val avatar = if (PreferenceStore(this).gender == "0") maleAvatarFor(receiverid) else femaleAvatarFor(receiverid)
        adapter = ChatAdapter(
            this, arrayList, session?.isrevealed ?: "0", session?.profilepicid ?: "", avatar,
            chatViewModel, chatTitle, ProgressCallback(this),
        )
        recyclerView.adapter = adapter
        if (!session?.background.isNullOrEmpty()) {
            // The target is kept in a field because Picasso holds Targets only weakly; a local one
            // could be collected before the image arrives.
            backgroundTarget = BackgroundPictureTarget(this)
            Picasso.get().load(File(session!!.background)).into(backgroundTarget!!)
        }
        // Runs only after the adapter is set, so the first page's insertion notice reaches it.
        loadMoreMessages()
        chatViewModel.markRead(chatId)
        val fileUri = intent.getStringExtra("fileUri")
        // A file shared into the app is sent as soon as the chat is open, with fileType choosing
        // the branch in sendFile.
        if (fileUri != null) sendFile(Uri.parse(fileUri), intent.getStringExtra("fileType") ?: "")
    }

    /** Loads the next page of older messages below the ones shown. */
    fun loadMoreMessages() {
        lifecycleScope.launch {
            // The offset is the number of rows already shown. For example, with 30 rows loaded,
            // the next call asks from offset 30 and appends its results behind the oldest row.
            val older = chatViewModel.loadMessages(arrayList.size, chatId)
            val start = arrayList.size
            arrayList.addAll(older)
            adapter?.notifyItemRangeInserted(start, older.size)
            // Read receipts go out only for the first page (start 0), not for older pages scrolled
            // into.
            if (start == 0) sendReadReceipts(older)
        }
    }

    private fun sendText() {
        val text = editText.text.toString().trim()
        // Whitespace-only input is ignored, and the box is left unchanged in that case.
        if (text.isEmpty()) return
        editText.setText("")
        sendMessage(text, MessageType.TEXT, "", 1f)
    }

    /** Shows, stores and sends a new message; a media message goes through AwsUploadService first. */
    private fun sendMessage(content: String, type: MessageType, thumbnail: String, aspect: Float) {
        // The message starts as UNSENT with the current epoch milliseconds as text and the type's
        // ordinal as text. Text counts as already DOWNLOADED, while media starts as DOWNLOADING
        // until the upload side reports back.
        val message = ChatMessage(
            MessageReceive.newMessageId(), currentUserId, receiverid, chatId, content, MessageStatus.UNSENT.value,
            System.currentTimeMillis().toString(), type.ordinal.toString(),
            (if (type == MessageType.TEXT) DownloadState.DOWNLOADED else DownloadState.DOWNLOADING).ordinal,
        )
        message.extraText = thumbnail
        message.scale = aspect
        // The quote is taken and then cleared through the setter, so the reply bar hides as the
        // message is shown.
        message.replyTo = quotedMessage
        quotedMessage = null
        arrayList.add(0, message)
        adapter?.notifyItemInserted(0)
        scrollToPositionOf(0)
        chatViewModel.sendMessage(message)
        // Text goes straight onto the bus as a MessageHolder; media is handed to AwsUploadService
        // in the "message" extra instead.
        if (type == MessageType.TEXT) eventBus.post(MessageHolder(message))
        else startService(Intent(this, AwsUploadService::class.java).putExtra("message", message))
    }

    private fun sendFile(uri: Uri, fileType: String) {
        // Any fileType other than these three, including "", is dropped without sending anything.
        when (fileType) {
            "image" -> lifecycleScope.launch(Dispatchers.IO, block = ImageSendCoroutine(this, uri))
            "video" -> lifecycleScope.launch(Dispatchers.IO, block = VideoSendCoroutine(this, uri))
            "audio" -> lifecycleScope.launch {
                // The copy gets a random UUID name ending in .mp3 whatever the source's format.
                // Only the file name, not the path, becomes the message content.
                val file = File(AppConstants.sentAudioDir, UUID.randomUUID().toString() + ".mp3")
                // Only the copy runs on IO; sendMessage then runs back on lifecycleScope's main
                // dispatcher, where list and adapter changes must happen.
                withContext(Dispatchers.IO) { UriFileUtils.copyUriToFile(this@ChatActivity, uri, file) }
                sendMessage(file.name, MessageType.AUDIO, "", 1f)
            }
        }
    }

    private fun toggleRecording() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission, the tap only asks for it; recording starts on a later tap
            // once it is granted.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), RECORD_PERMISSION)
            return
        }
        // A null recorder means idle, so the same button starts and stops recording.
        val running = recorder
        if (running == null) {
            val file = File(AppConstants.sentAudioDir, UUID.randomUUID().toString() + ".m4a")
            recorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(file.path)
                // MediaRecorder must be prepared after source, format, encoder and file are set,
                // and only then started.
                prepare()
                start()
            }
            recordFile = file
            recordView.visibility = View.VISIBLE
            emojiButton.visibility = View.GONE
            editText.visibility = View.GONE
            // While recording, the text input controls are hidden and recordView is shown in their
            // place.
            chatAttachment.visibility = View.GONE
        } else {
            running.stop()
            running.release()
            // Nulling the field marks the recorder idle again, so onDestroy won't release it
            // twice.
            recorder = null
            // The finished .m4a is sent by file name as an AUDIO message.
            recordFile?.let { sendMessage(it.name, MessageType.AUDIO, "", 1f) }
            lifecycleScope.launch(block = ShowInputViewsAction(this))
        }
    }

    /** Read receipts for the other's messages, when the settings allow them. */
    private fun sendReadReceipts(messages: List<ChatMessage>) {
        if (!PreferenceStore(this).isReadOn()) return
        // Receipts go only for the other side's messages, keyed by server message id and sender.
        messages.filter { it.senderId != currentUserId }.forEach { eventBus.post(MessageRef(it.serverMsgId, it.senderId)) }
    }

    fun tag(): String = tag

    fun scrollToPositionOf(position: Int) = recyclerView.scrollToPosition(position)

    fun setQuotedMessage(message: ChatMessage) {
        quotedMessage = message
    }

    fun postUpdateLastMessage(replyMessage: ReplyMessage) = eventBus.post(replyMessage)

    /**
     * Switches to the main thread, so coroutines running on IO can show toasts through it.
     */
    suspend fun showToast(text: String) = withContext(Dispatchers.Main) {
        Toast.makeText(this@ChatActivity, text, Toast.LENGTH_SHORT).show()
    }

    /** A message of this chat arrived, or a message's media finished downloading. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        val message = event.getMessage()
        // A server id already in the list means this event updates an existing row, such as a
        // finished media download. An unknown id is inserted only when it belongs to this chat,
        // and other chats' messages are ignored here.
        if (MessageIndexFinder.indexOfMessage(arrayList, message.serverMsgId) != -1) {
            adapter?.onMessageDownloaded(message)
        } else if (message.chatId == chatId) {
            arrayList.add(0, message)
            adapter?.notifyItemInserted(0)
            scrollToPositionOf(0)
            // The new message is on screen, so the chat is marked read and a receipt is offered
            // right away.
            chatViewModel.markRead(chatId)
            sendReadReceipts(listOf(message))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageSent(event: IdChange) {
        adapter?.onMessageStatusChanged(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageDelivered(event: ServerMessageId) {
        adapter?.onMessageDelivered(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageRead(event: MessageId) {
        adapter?.onMessageRead(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTyping(event: ServiceRequestParties) {
        // Typing events from other chats are ignored by matching servreqid with this chatId.
        if (event.servreqid == chatId) toolbar.subtitle = getString(R.string.typing)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTypingStopped(event: ServiceRequestKey) {
        if (event.servreqid == chatId) toolbar.subtitle = null
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.chat_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.menu_item_wallpaper -> startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_WALLPAPER)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick does nothing for any request code.
        if (resultCode != RESULT_OK) return
        val uri = data?.data
        when (requestCode) {
            previewRequestCode -> pendingImagePreview?.let {
                // The preview is cleared before sending, so a second result can't send it twice.
                pendingImagePreview = null
                sendMessage(it.compressedFileName, it.msgType, it.thumbnail, it.aspectRatio)
            }
            // Keeps only the part before '/', e.g. "video/mp4" gives "video". An unknown type
            // gives "", which sendFile ignores.
            PICK_MEDIA -> if (uri != null) sendFile(uri, contentResolver.getType(uri)?.substringBefore('/') ?: "")
            PICK_WALLPAPER -> if (uri != null) lifecycleScope.launch(Dispatchers.IO, block = CompressImageCoroutine(this, uri))
        }
    }

    override fun onDestroy() {
        eventBus.unregister(this)
        // A recording still running at destruction is released but never sent.
        recorder?.release()
        super.onDestroy()
    }

    private companion object {
        const val PICK_MEDIA = 102
        const val PICK_WALLPAPER = 103
        const val RECORD_PERMISSION = 104
    }
}
