/*
 * Turns Drive upload progress events into callbacks on the supplied function: a percentage after
 * each chunk, then exactly 100 on completion. Other states, and a null uploader, produce no
 * callback.
 */
package app.drive

import android.util.Log
import com.google.api.client.googleapis.media.MediaHttpUploader
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener

/**
 * Listens to drive communications
 *
 *
 */
class FileUploadProgressListener(
    private val fileName: String,
    private val fileProgress: Function2<Double, String, Unit>
) : MediaHttpUploaderProgressListener {
    private val TAG = FileUploadProgressListener::class.java.simpleName

    override fun progressChanged(uploader: MediaHttpUploader?) {
        if (uploader == null) return

        when (uploader.getUploadState()) {
            MediaHttpUploader.UploadState.MEDIA_IN_PROGRESS -> {
                Log.d(TAG, "Upload to Drive: $fileName - " + uploader.getProgress() * 100 + "%")
                // The fraction is scaled to a percentage, so 0.5 becomes 50.0.
                fileProgress.invoke(uploader.getProgress() * 100, fileName)
            }
            MediaHttpUploader.UploadState.MEDIA_COMPLETE -> {
                // Completion always reports 100.0, so callers can rely on it as the end signal.
                fileProgress.invoke(100.0, fileName)
            }
            else -> {}
        }
    }
}
