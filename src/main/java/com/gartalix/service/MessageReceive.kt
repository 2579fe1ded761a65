package com.gartalix.service

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import android.util.Log
import app.chat.entity.ChatEntity
import app.chat.entity.DateRequest
import app.chat.entity.Notification2
import app.chat.mapper.toMessage
import app.chat.model.ChatMessage
import app.chat.model.MessageId
import app.chat.model.ServiceResponse
import app.chat.model.ServiceRequestKey
import app.chat.model.ServiceRequestParties
import app.chat.type.MessageType
import app.chat2.ChatRepository
import app.chat2.openChatRepository
import app.prefs.PreferenceStore
import chat.message.Availability
import chat.message.IdChange
import chat.message.MessageEvent
import chat.message.MessageHolder
import chat.message.MessageRef
import chat.message.SendTypingEvent
import chat.message.ServerMessageId
import chat.model.DownloadState
import chat.model.MessageStatus
import com.gartalix.room.AppDatabase
import events.StatusEvent
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.io.BufferedWriter
import java.io.IOException
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random
import chat.message.ChatMessage as ChatRequest

/**
 * The chat connection: one TCP connection to the server at the settings' address (serverIpAddress, portNumber),
 * opened with the line `CHAT /chat?userid=<id> HTTP/1.0`; after the server's `200` reply each side writes one
 * JSON object a line (stubs/server.py relays them between the connected users). It reconnects while it runs.
 * Out: what the app posts on the event bus (MessageHolder: a message to send; MessageRef: a read receipt;
 * SendTypingEvent; Availability; StatusEvent; ServiceResponse: the answer to a chat request, sent to the user who
 * asked) and ChatMessageRepository's chat requests.
 * In: messages (stored, acknowledged as delivered, posted as MessageEvent); chat requests and their answers (stored
 * as notifications; an accepted one as a chat); the marks "sent", "delivered" and
 * "read" (stored, posted as IdChange, ServerMessageId and MessageId); typing (posted as ServiceRequestParties when
 * it starts and ServiceRequestKey when it stops, both keyed by the chat id); the ids the server gives requests.
 */
class MessageReceive : Service() {
    private val eventBus = EventBus.getDefault()
    private lateinit var prefs: PreferenceStore
    private lateinit var repository: ChatRepository

    @Volatile
    private var running = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        prefs = PreferenceStore(this)
        repository = openChatRepository(applicationContext)
        running = true
        eventBus.register(this)
        Thread(::connectLoop, TAG).apply { isDaemon = true }.start()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        running = false
        eventBus.unregister(this)
        connection?.socket?.close()
        super.onDestroy()
    }

    private fun connectLoop() {
        while (running) {
            try {
                val address = prefs.getServerIpAddress() ?: ""
                Socket(Uri.parse(address).host ?: address, prefs.getPortNumber()!!.toInt()).use { socket ->
                    val reader = socket.getInputStream().bufferedReader()
                    val writer = socket.getOutputStream().bufferedWriter()
                    writer.write("CHAT /chat?userid=${Uri.encode(prefs.getUserId())} HTTP/1.0\r\n\r\n")
                    writer.flush()
                    if (reader.readLine()?.contains(" 200 ") != true) throw IOException("chat connection refused")
                    while (reader.readLine()?.isNotEmpty() == true) continue
                    connection = Connection(socket, writer)
                    while (running) receive(JSONObject(reader.readLine() ?: break))
                }
            } catch (e: Exception) {
                Log.d(TAG, "chat connection: $e")
            }
            connection = null
            if (running) Thread.sleep(RETRY_MS)
        }
    }

    private fun receive(event: JSONObject) {
        val msgId = event.optString("msgid")
        when (event.optString("type")) {
            "message" -> {
                val isText = event.optString("msgtype") == MessageType.TEXT.ordinal.toString()
                val message = ChatMessage(
                    msgId, event.optString("sender"), prefs.getUserId(), event.optString("chatid"),
                    event.optString("message"), MessageStatus.DELIVERED.value, event.optString("time"),
                    event.optString("msgtype"),
                    (if (isText) DownloadState.DOWNLOADED else DownloadState.NOT_DOWNLOADED).ordinal,
                )
                message.extraText = event.optString("thumbnail")
                message.scale = event.optDouble("aspect", 1.0).toFloat()
                runBlocking {
                    message.replyTo = event.optString("parent").takeIf { it.isNotEmpty() }?.let { repository.getMessageByServerId(it) }
                    AppDatabase.getDatabase(applicationContext).chatDao.insertChat(
                        ChatEntity(message.chatId, servchatid = message.chatId, myuserid = message.senderId, receiverid = message.receiverId)
                    )
                    repository.saveMessage(message.toMessage())
                }
                send(JSONObject().put("type", "delivered").put("msgid", msgId).put("receiver", message.senderId))
                eventBus.post(MessageEvent(message, false))
                // a picture or voice message is fetched at once; a video waits for its download button (ChatAdapter)
                if (message.msgType == MessageType.IMAGE.ordinal.toString() || message.msgType == MessageType.AUDIO.ordinal.toString())
                    startService(Intent(this, AwsDownloadService::class.java).putExtra("message", message))
            }
            "sent" -> mark(msgId, MessageStatus.SENT, IdChange(msgId, msgId))
            "delivered" -> mark(msgId, MessageStatus.DELIVERED, ServerMessageId(msgId))
            "read" -> mark(msgId, MessageStatus.READ, MessageId(msgId))
            "typing" -> eventBus.post(
                if (event.optBoolean("typing")) ServiceRequestParties(event.optString("servreqid"), event.optString("sender"), event.optString("receiver"))
                else ServiceRequestKey(event.optString("servreqid"))
            )
            "requestid" -> requests[event.optString("processid")]?.complete(event.optString("servid"))
            "request" -> runBlocking {
                // kept with its sender as hostid, as a sent request keeps its receiver, and shown as a date request
                val db = AppDatabase.getDatabase(applicationContext)
                val servId = event.optString("servid")
                db.dateRequestDao.insert(DateRequest(servId, servId, event.optString("sender"), "1", event.optString("time")))
                db.notificationDao.insert(Notification2(servId, "0", servId, event.optString("time")))
            }
            "response" -> runBlocking {
                // the answer to a request this user sent: accepted, the chat starts
                val db = AppDatabase.getDatabase(applicationContext)
                val servId = event.optString("servreqid")
                val accepted = event.optString("response") == "1"
                val now = System.currentTimeMillis().toString()
                if (accepted) db.chatDao.insertChat(
                    ChatEntity(servId, servchatid = servId, myuserid = event.optString("sender"), receiverid = prefs.getUserId(), autodel = "0", lastmesstime = now)
                )
                db.notificationDao.insert(Notification2(servId, if (accepted) "2" else "-2", servId, now))
            }
        }
    }

    private fun mark(msgId: String, status: MessageStatus, event: Any) {
        runBlocking { repository.updateDeliveryStatus(msgId, status.value) }
        eventBus.post(event)
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onSendMessage(holder: MessageHolder) {
        val message = holder.getMessage()
        send(
            JSONObject().put("type", "message").put("msgid", message.serverMsgId).put("receiver", message.receiverId)
                .put("chatid", message.chatId).put("message", message.message).put("msgtype", message.msgType)
                .put("time", message.time).put("thumbnail", message.extraText).put("aspect", message.scale.toDouble())
                .put("parent", message.replyTo?.serverMsgId)
        )
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onSendRead(ref: MessageRef) {
        send(JSONObject().put("type", "read").put("msgid", ref.getMessageId()).put("receiver", ref.getReceiver()))
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onSendTyping(typing: SendTypingEvent) {
        send(JSONObject(typing.`object`.toString()).put("type", "typing").put("typing", typing.isTyping))
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onResponse(response: ServiceResponse) {
        send(JSONObject().put("type", "response").put("receiver", response.hostid).put("servreqid", response.servid).put("response", response.response))
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onAvailability(availability: Availability) {
        send(JSONObject().put("type", "availability").put("available", availability.getAvailable()))
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onStatus(status: StatusEvent) {
        send(JSONObject().put("type", "status").put("status", status.status))
    }

    private class Connection(val socket: Socket, val writer: BufferedWriter)

    companion object {
        private const val TAG = "MessageReceive"
        private const val RETRY_MS = 3000L
        private const val REQUEST_TIMEOUT_MS = 10000L

        @Volatile
        private var connection: Connection? = null
        private val requests = ConcurrentHashMap<String, CompletableDeferred<String>>()

        /** A new message's id: a number, as it is also the message's row id (see ChatMessage.toMessage). */
        fun newMessageId(): String = Random.nextInt(1, Int.MAX_VALUE).toString()

        /** Sends a chat request; answers the id the server gave it, or "" when not connected or no answer came. */
        suspend fun sendRequest(request: ChatRequest): String {
            val answer = CompletableDeferred<String>()
            requests[request.processId] = answer
            try {
                val event = JSONObject().put("type", "request").put("processid", request.processId)
                    .put("receiver", request.getReceiver()).put("time", request.time)
                if (!send(event)) return ""
                return withTimeoutOrNull(REQUEST_TIMEOUT_MS) { answer.await() } ?: ""
            } finally {
                requests.remove(request.processId)
            }
        }

        private fun send(event: JSONObject): Boolean {
            val current = connection ?: return false
            return try {
                synchronized(current) {
                    current.writer.write(event.toString())
                    current.writer.newLine()
                    current.writer.flush()
                }
                true
            } catch (e: IOException) {
                false
            }
        }
    }
}
