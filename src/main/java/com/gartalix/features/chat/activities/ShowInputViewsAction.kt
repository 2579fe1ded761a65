package com.gartalix.features.chat.activities

import android.view.View
import kotlinx.coroutines.delay
import kotlinx.coroutines.CoroutineScope

// Restores the text input controls after a short delay, hiding the record view.
class ShowInputViewsAction constructor(private val activity: ChatActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(500)

        activity.recordView.visibility = View.GONE
        activity.emojiButton.visibility = View.VISIBLE
        activity.editText.visibility = View.VISIBLE
        activity.chatAttachment.visibility = View.VISIBLE
    }
}
