/*
 * Turns Drive download progress events into callbacks on the supplied function: a percentage while
 * bytes arrive, then exactly 100 on completion. Other states, and a null downloader, produce no
 * callback.
 */
package app.drive

import android.util.Log
import com.google.api.client.googleapis.media.MediaHttpDownloader
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener

/**
 * Listens to drive communications
 *
 *
 */
class FileDownloadProgressListener
    (
    private val fileName: String,
    private val fileProgress: Function2<Double, String, Unit>
) : MediaHttpDownloaderProgressListener {
    private val TAG = FileDownloadProgressListener::class.java.simpleName

    override fun progressChanged(downloader: MediaHttpDownloader?) {
        if (downloader == null) return

        when (downloader.getDownloadState()) {
            // getProgress is a 0 to 1 fraction, so 0.25 is reported as 25.0.
            MediaHttpDownloader.DownloadState.MEDIA_IN_PROGRESS -> {
                Log.d(TAG, "Upload to Drive: $fileName - " + downloader.getProgress() * 100 + "%")
                fileProgress.invoke(downloader.getProgress() * 100, fileName)
            }
            MediaHttpDownloader.DownloadState.MEDIA_COMPLETE -> {
                // Reports 100.0 even if the last in-progress value was lower.
                fileProgress.invoke(100.0, fileName)
            }
            else -> {}
        }
    }
}
