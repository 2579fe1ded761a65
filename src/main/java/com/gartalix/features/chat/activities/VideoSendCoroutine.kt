/*
 * Prepares a picked video for sending much as ImageSendCoroutine does for images, but it writes to
 * the media path rather than the cache and checks size twice. A source larger than 10 by sizeInMb
 * is rejected before compression, which skips that work. The compressed output is then checked
 * again. A non-empty base64 thumbnail of the result is stored in pendingImagePreview, and
 * ImagePreviewActivity is opened for a result.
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
import app.util.UriFileUtils
import app.util.VideoCompressor

internal class VideoSendCoroutine(
    private val activity: ChatActivity,
    private val uri: Uri,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        MediaHelper.setAppContext(activity.applicationContext)
        val id = java.util.UUID.randomUUID().toString()

        val extension = MediaHelper.extensionForMimeType(MediaHelper.resolveMimeType(uri))
        val cachePath = AppFileManager.getMediaFilePath(id + extension)
        // The size is read from the Uri before any file is written, so an oversized source returns
        // without creating output.
        val fileSize = UriFileUtils.querySize(activity, uri).sizeInMb()
        if (fileSize > 10) {
            activity.showToast("File Size too large")
            return
        }
        val resizedVideo = VideoCompressor.compressVideo(uri, cachePath, activity)
        // Compression can still leave the file over the limit, so the output is checked with the
        // same threshold.
        if (resizedVideo.file.sizeInMb > 10) {
            activity.showToast("File Size too large")
            return
        }


        val thumbnail = BitmapProcessor.encodeBitmapToBase64(resizedVideo.bitmap)
        // An empty thumbnail means the video is reported as unsupported and no preview opens.
        if (thumbnail.isNotEmpty()) {
            activity.pendingImagePreview = ImagePreview(
                thumbnail,
                resizedVideo.file.name,
                resizedVideo.aspect,
                MessageType.VIDEO
            )
            val intent = Intent(activity, ImagePreviewActivity::class.java)
            intent.putExtra("destinationPath", cachePath)
            intent.putExtra("fileType", ChatFileType.VIDEO)
            activity.startActivityForResult(intent, activity.previewRequestCode)
        } else {
            activity.showToast("File not supported")
        }
    }
}
