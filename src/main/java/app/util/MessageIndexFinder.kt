package app.util

import app.chat.model.ChatMessage

object MessageIndexFinder {
    fun indexOfMessage(arrayList: ArrayList<ChatMessage>, serverMsgId: String?): Int {
        val size = arrayList.size
        if (size > 0) {
            var i = 0
            do {
                val index = i++
                val msg = arrayList[index]
                if (msg.serverMsgId == serverMsgId) return index
            } while (i < size)
        }
        return -1
    }
}
