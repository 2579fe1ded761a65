/*
 * A foreground service that restores media from Google Drive as soon as it is created. It searches
 * Drive for files named after the user's media zip and downloads the one with the newest modified
 * time into a local .Backups folder. It then unzips that file into the app's Solo directory.
 * Progress is reported by reposting a notification under the same id that startForeground used, so
 * the running notification's text changes in place. Work runs in the service's own scope on IO,
 * backed by a SupervisorJob that onDestroy cancels. When the search and any download are done, the
 * coroutine stops the foreground state and the service itself.
 */
package com.gartalix.features.backuprestore.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.gartalix.App
import com.gartalix.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.drive.DriveFileManager
import app.drive.GoogleDriveFileHolder
import app.backup2.ZipUtils
import app.prefs.PreferenceStore
import app.util2.awaitTask
import app.util2.isSuccess
import app.util2.requireData
import java.io.File
import kotlin.coroutines.CoroutineContext

class MediaBackupDownloadService : Service(), CoroutineScope {

    private lateinit var notification: Notification
    /**
     * This id is shared by startForeground and the progress notify calls, so each update replaces
     * the foreground notification instead of adding a new one.
     */
    private val notificationId = 1002
    private val notificationTag = MediaBackupDownloadService::class.java.simpleName

    /**
     * Coroutine scope job
     */
    private val job = SupervisorJob()

    /**
     * Coroutine Dispatcher
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // A service started through startForegroundService must call startForeground promptly, so
        // the notification is posted before any Drive work begins.
        startForegroundNotification()
        startDownload()
    }

    /**
     * This is only called on Android O and later, where NotificationChannel exists. Low importance
     * keeps the channel silent, and registering an existing id again does not add a second
     * channel.
     */
    private fun createNotificationChannel(channelId: String, channelName: String): String{
        val chan = NotificationChannel(channelId,
            channelName, NotificationManager.IMPORTANCE_LOW)
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val manager = NotificationManagerCompat.from(this)
        // Creates the notification channel.
        manager.createNotificationChannel(chan)
        return channelId
    }

    private fun startDownload() {
        // If no account is signed in, no download coroutine is launched.
        GoogleSignIn.getLastSignedInAccount(this)?.also {
            val googleDriveFileManager =
                DriveFileManager(
                    DriveFileManager.createDriveService(
                        context = this,
                        account = it,
                        getString(R.string.app_name),
                    )
                )

            val userPreference = PreferenceStore(App.factory.create())

            val backUpFilePath = filesDir.absolutePath + "/Solo/.Backups"
            val backupFile = File(backUpFilePath)
            backupFile.mkdirs()
            // The local zip is filesDir/Solo/.Backups/mediaBackup<userId>.zip, and its name is
            // also the Drive file name searched for. For example, user id 42 searches for
            // mediaBackup42.zip.
            val file =
                File(filesDir.absolutePath + "/Solo/.Backups/mediaBackup" + userPreference.getUserId() + ".zip")
            file.createNewFile()

            launch(Dispatchers.IO) {
                awaitTask(
                    googleDriveFileManager.findFiles(file.name, DriveFileManager.DEFAULT_MIME_TYPE)
                ).also {
                    if (it.isSuccess()) {
                        // If this cast yields null, progress is only logged and not shown.
                        val notificationManager =
                            getSystemService(NOTIFICATION_SERVICE) as? NotificationManager
                        // Newest backup first
                        val googleDriveFileHolder = it.requireData()
                            .sortedWith(BackupDateComparator())
                            .getOrNull(0)
                        // An empty search result makes googleDriveFileHolder null, and a null id
                        // is then passed to downloadFile. Each progress callback reposts the
                        // notification, appending % to total.toInt().
                        awaitTask(
                            googleDriveFileManager.downloadFile(
                                file,
                                googleDriveFileHolder?.id
                            ) { total, _ ->
                                notificationManager?.notify(
                                    notificationId,
                                    buildNotification("Downloading media ${total.toInt()}%")
                                )
                                Log.d(notificationTag, "downloadFile: $total")
                            }
                        ).also {
                            // A failed download gives null here, and the else branch then does
                            // nothing, with no toast.
                            val resultFile = if (it.isSuccess()) file else null

                            when (resultFile != null) {
                                true -> {
                                    // The toast appears only when unzipping succeeds. An unzip
                                    // exception is logged inside moveToSoloDir and comes back as
                                    // false.
                                    if (moveToSoloDir(resultFile)) {
                                        withContext(Dispatchers.Main) {
                                            Toast.makeText(
                                                this@MediaBackupDownloadService,
                                                "Media Backup Restore Success",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                    }

                                }
                                else -> {

                                }
                            }
                        }
                    }
                }

                try {
                    // stopForeground(true) also removes the notification. stopSelf leads to
                    // onDestroy, which cancels job and, with it, this coroutine.
                    stopForeground(true)
                    stopSelf()
                } catch (e : Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun buildNotification(text: String) : Notification {
        val channelId =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel("SoloMediaChannel", "Media Backup Service")
            } else {
                // If earlier version channel ID is not used
                ""
            }

        return NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_stat_solo_notification)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(text)
            .build()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // All work starts from onCreate, not here. START_NOT_STICKY keeps the system from
        // recreating the service after it is killed.
        return START_NOT_STICKY
    }

    private fun startForegroundNotification() {
         // Stored in a field so the same Notification object is the one handed to startForeground.
         notification = buildNotification("Media Backup Downloading...")
        startForeground(notificationId, notification)
    }

    private fun moveToSoloDir(resultFile: File): Boolean {
        // Unzips into filesDir/Solo, the parent of the .Backups folder holding the zip. Any
        // exception from ZipUtils is turned into a false result.
        val solo = File(filesDir.absolutePath + "/Solo")
        solo.mkdirs()
        try {
            ZipUtils.unzip(resultFile, solo.absolutePath)
        } catch (e : Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the SupervisorJob cancels any download or unzip coroutine still running when
        // the service is destroyed.
        job.cancel()
    }

    private class BackupDateComparator : Comparator<GoogleDriveFileHolder> {
        /**
         * The arguments are swapped (p1 before p0) so that sorting puts the latest modifiedTime
         * first. compareValues ranks null lowest, so holders without a time sort after all dated
         * ones.
         */
        override fun compare(p0: GoogleDriveFileHolder, p1: GoogleDriveFileHolder): Int {
            return compareValues(p1.modifiedTime?.value, p0.modifiedTime?.value)
        }
    }
}
