package app.di.factory

import app.chat.entity.DateRequest
import app.message.dao.ChatDao2
import chat.message.ChatMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Chat requests (type "21") that the search cards send; each is kept in dateReq. */
class ChatMessageRepository(private val chatsDao: ChatDao2) {

    /**
     * Stores the request as pending (status '0', keyed by its process id) and returns the server's id
     * for it, or "" when it was not sent. The request stays pending until a server id replaces it.
     */
    suspend fun sendMessage(message: ChatMessage): String = withContext(Dispatchers.IO) {
        chatsDao.insert(
            DateRequest(message.processId, message.processId, message.getReceiver() ?: "", "0", message.time.toString())
        )
        // SEAM (chat transport, a later issue): nothing here sends the request to the server yet. Once
        // something does, its server id replaces the process id (chatsDao.updateRequestId) and is returned.
        ""
    }
}
