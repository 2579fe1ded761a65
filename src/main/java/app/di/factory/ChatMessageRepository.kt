package app.di.factory

import app.chat.entity.DateRequest
import app.message.dao.ChatDao2
import chat.message.ChatMessage
import com.gartalix.service.MessageReceive
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Chat requests (type "21") that the search cards send; each is kept in dateReq. */
class ChatMessageRepository(private val dateRequestDao: ChatDao2) {

    /**
     * Stores the request as pending (status '0', keyed by its process id), sends it and returns the server's id
     * for it (the stored request then carries that id, status '1'), or "" when it was not sent: it stays pending.
     */
    suspend fun sendMessage(message: ChatMessage): String = withContext(Dispatchers.IO) {
        dateRequestDao.insert(
            DateRequest(message.processId, message.processId, message.getReceiver() ?: "", "0", message.time.toString())
        )
        // sent through the chat connection; the server's id replaces the process id
        val serverId = MessageReceive.sendRequest(message)
        if (serverId.isNotEmpty()) dateRequestDao.updateRequestId(message.processId, serverId, "1")
        serverId
    }
}
