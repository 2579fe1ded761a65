/*
 * Compresses a picked image into a newly named cache file, then hands the result to
 * ApplyBackgroundCoroutine on the main thread to set the chat background.
 */
package com.gartalix.features.chat.activities

import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.util2.MediaHelper
import app.util.AppFileManager
import app.util.BitmapProcessor

internal class CompressImageCoroutine(
    private val activity: ChatActivity,
    private val uri: Uri,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The context is set first, before the MediaHelper lookups that follow.
        MediaHelper.setAppContext(activity.applicationContext)
        // A random UUID plus the extension derived from the MIME type names the cache file, so
        // each run writes a separate file.
        val id = java.util.UUID.randomUUID().toString()

        val mimeType = MediaHelper.resolveMimeType(uri)
        val extension = MediaHelper.extensionForMimeType(mimeType)
        val cachePath = AppFileManager.getCacheFilePath(id + extension)
        val resizedImage = BitmapProcessor.compressImageToFile(
            uri,
            MediaHelper.compressFormatFor(mimeType),
            1920f,
            80,
            cachePath,
            activity
        )

        // Views are changed on the main thread, so the background step switches there and this
        // call waits for it to finish.
        withContext(Dispatchers.Main, ApplyBackgroundCoroutine(resizedImage, activity))
    }
}
