/*
 * Linear searches that return the first index whose server id equals the given id, or -1.
 * Comparison uses equals, so a null id matches only entries with a null id. The size check comes
 * before the do-while, so an empty list never reaches get.
 */
package app.util

import app.chat.model.ChatListItem
import app.chat.model.ChatSession
import app.chat.model.DateRequest

fun List<ChatListItem>.indexOfChatById(serverChatId: String?): Int {
    val chatsSize = size

    if (chatsSize > 0) {
        var i = 0

        do {
            val index = i++

            if (get(index).servChatId == serverChatId) return index
        } while (i < chatsSize)
    }

    return -1
}

fun List<ChatSession>.indexOfSessionById(serverChatId: String?): Int {
    val chatsSize = size

    if (chatsSize > 0) {
        var i = 0

        do {
            val index = i++

            if (get(index).servChatId == serverChatId) return index
        } while (i < chatsSize)
    }

    return -1
}

/**
 * Compares serReqId instead of servChatId.
 */
fun List<DateRequest>.indexOfGroupById(serverChatId: String?): Int {
    val chatsSize = size

    if (chatsSize > 0) {
        var i = 0

        do {
            val index = i++

            if (get(index).serReqId == serverChatId) return index
        } while (i < chatsSize)
    }

    return -1
}
