/*
 * Returns the index of the first message whose serverMsgId equals the id, where null matches null,
 * or -1 when there is no match or the list is empty.
 */
package app.util

import app.chat.model.ChatMessage

object MessageIndexFinder {
    fun indexOfMessage(messages: ArrayList<ChatMessage>, serverMessageId: String?): Int {
        val size = messages.size
        if (size > 0) {
            var i = 0
            do {
                val index = i++
                val msg = messages[index]
                if (msg.serverMsgId == serverMessageId) return index
            } while (i < size)
        }
        return -1
    }
}
