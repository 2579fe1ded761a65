/*
 * Keeps the input row and the typing status in step with the message text. On each change,
 * non-empty text shows the send button and hides the record and attachment buttons, and empty text
 * does the reverse. A start-typing event is posted the first time text appears. Each edit also
 * restarts a delayed TypingStatusCoroutine, which later clears the shared isTyping flag and posts
 * the stop event.
 */
package com.gartalix.features.chat.activities

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.lifecycleScope
import chat.message.SendTypingEvent
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class MessageTextWatcher internal constructor(
    private val activity: ChatActivity,
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (s.isNotEmpty()) {
            activity.recordButton.visibility = View.GONE
            activity.chatAttachment.visibility = View.GONE
            activity.sendButton!!.visibility = View.VISIBLE
        } else {
            activity.recordButton.visibility = View.VISIBLE
            activity.chatAttachment.visibility = View.VISIBLE
            activity.sendButton!!.visibility = View.INVISIBLE
        }

        // isTyping makes the start event fire once per burst of typing until TypingStatusCoroutine
        // resets it.
        if (!activity.isTyping && s.isNotEmpty()) {
            activity.isTyping = true
            val jsonObject = JSONObject()
            try {
                jsonObject.put("sender", activity.currentUserId)
                jsonObject.put("group", false)
                jsonObject.put("servreqid", activity.chatId)
                jsonObject.put("receiver", activity.receiverid)
                activity.eventBus.post(
                    SendTypingEvent(
                        true,
                        jsonObject
                    )
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    override fun afterTextChanged(s: Editable) {
        // Cancelling the previous job restarts the 300 ms wait on every edit, so the stop event
        // goes out only after input goes idle.
        activity.pendingJob?.cancel()
        activity.pendingJob = activity.lifecycleScope.launch(block = TypingStatusCoroutine(activity))
    }
}
