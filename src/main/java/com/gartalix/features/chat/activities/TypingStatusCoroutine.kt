/*
 * Runs as the debounced job launched by MessageTextWatcher, clearing the shared isTyping flag and
 * posting a stop-typing event for this chat.
 */
package com.gartalix.features.chat.activities

import chat.message.SendTypingEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import org.json.JSONException
import org.json.JSONObject

// Sends the stop-typing event once the input has been idle for 300 ms.
internal class TypingStatusCoroutine(
    private val activity: ChatActivity,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A newer edit cancels this job during the delay, so only the last job launched reaches
        // the check below.
        delay(300)
        // When isTyping is already false, no start event is waiting for a matching stop, so
        // nothing is sent.
        if (!activity.isTyping) {
            return
        }
        activity.isTyping = false
        val jsonObject = JSONObject()
        try {
            jsonObject.put("sender", activity.currentUserId)
            jsonObject.put("group", false)
            jsonObject.put("receiver", activity.receiverid)
            jsonObject.put("servreqid", activity.chatId)
            jsonObject.put("uniquegroupid", activity.chatId)
            activity.eventBus.post(
                SendTypingEvent(
                    false,
                    jsonObject
                )
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
