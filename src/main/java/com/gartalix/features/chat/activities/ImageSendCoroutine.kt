/*
 * Prepares a picked image for sending. It compresses the image into a uniquely named cache file
 * and rejects results over the size limit. It then stores a base64 thumbnail preview in the
 * activity's pendingImagePreview field and opens ImagePreviewActivity for a result. The cache path
 * travels in the intent, while the preview data stays on the activity and is set before that
 * screen starts.
 */
package com.gartalix.features.chat.activities

import android.content.Intent
import android.net.Uri
import app.storage.sizeInMb
import kotlinx.coroutines.CoroutineScope
import app.util2.MediaHelper
import app.chat.model.ImagePreview
import app.chat.type.ChatFileType
import app.chat.type.MessageType
import app.util.AppFileManager
import app.util.BitmapProcessor

internal class ImageSendCoroutine(
    private val activity: ChatActivity,
    private val uri: Uri,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        MediaHelper.setAppContext(activity.applicationContext)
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

        // Only the compressed file is checked, so the original may be larger as long as the output
        // is at most 10 by sizeInMb; the toast ends the flow with no preview.
        if (resizedImage.file.sizeInMb > 10) {
            activity.showToast("File Size too large")
            return
        }

        val thumbnail = BitmapProcessor.encodeBitmapToBase64(resizedImage.bitmap)
        // An empty thumbnail string counts as an unsupported file, and no preview opens.
        if (thumbnail.isNotEmpty()) {
            activity. pendingImagePreview = ImagePreview(
                thumbnail,
                resizedImage.file.name,
                resizedImage.aspect,
                MessageType.IMAGE
            )
            val intent = Intent(activity, ImagePreviewActivity::class.java)
            intent.putExtra("destinationPath", cachePath)
            intent.putExtra("fileType", ChatFileType.IMAGE)
            activity.startActivityForResult(intent, activity.previewRequestCode)
        } else {
            activity.showToast("File not supported")
        }
    }
}
