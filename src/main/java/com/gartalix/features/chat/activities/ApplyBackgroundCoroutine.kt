/*
 * Applies a compressed image as the chat container's background and records its file path for this
 * chat in the view model; when there is no bitmap, the container turns plain white.
 */
package com.gartalix.features.chat.activities

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import kotlinx.coroutines.CoroutineScope
import app.util.BitmapProcessor

internal class ApplyBackgroundCoroutine(
    private val resizedImage: BitmapProcessor.ResizedImage,
    private val activity: ChatActivity,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Without a bitmap, no path is saved for the chat.
        if (resizedImage.bitmap != null) {
            activity.chatViewModel.setBackground(activity.chatId, resizedImage.file.path)
            activity.container!!.background = BitmapDrawable(resizedImage.bitmap)
        } else {
            activity.container!!.setBackgroundColor(Color.WHITE)
        }
    }
}
