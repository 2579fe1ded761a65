package app.util

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/** Makes the video to send: a copy of it at the destination, its first frame as the thumbnail, and its aspect ratio. */
object VideoCompressor {
    class ResizedVideo(val file: File, val bitmap: Bitmap?, val aspect: Float)

    suspend fun compressVideo(uri: Uri, destinationPath: String, context: Context): ResizedVideo = withContext(Dispatchers.IO) {
        val file = File(destinationPath)
        UriFileUtils.copyUriToFile(context, uri, file)
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(file.path)
            val frame = retriever.getFrameAtTime(0)
            ResizedVideo(file, frame, frame?.let { it.width / it.height.toFloat() } ?: 1f)
        } catch (e: RuntimeException) {
            ResizedVideo(file, null, 1f)
        } finally {
            retriever.release()
        }
    }
}
