/*
 * Turns the stored Google Drive backup frequency into WorkManager jobs for the text and media chat
 * backup workers. A setting of 0 queues one run of each worker. Any other value queues a repeating
 * pair whose period comes from that setting. Both jobs wait for a connected network and use fixed
 * unique names with a replace policy, so calling scheduleBackups again swaps out earlier jobs
 * instead of stacking new ones.
 */
package app.backup2

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import app.prefs.PreferenceStore
import com.gartalix.App
import com.gartalix.features.backuprestore.worker.MediaChatBackupWorker
import com.gartalix.features.backuprestore.worker.TextChatBackupWorker
import java.util.concurrent.TimeUnit

object ChatBackupScheduler {
    /**
     * A custom getter, so each access builds a fresh PreferenceStore on the application instance;
     * nothing is cached between calls.
     */
    private val manager get() = PreferenceStore(App.instance)

    fun scheduleBackups()  {

        val workManager= WorkManager.getInstance(App.instance)
        // Read once per call, so both branches below act on the same value.
        val backupFrequency=manager.getGoogleDriveBackupFrequency()

        if(backupFrequency == 0){
            val textBackupWorkerRequest =   OneTimeWorkRequestBuilder<TextChatBackupWorker>()
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .addTag("TextChatBackupWorkerTAG")
                .build()


            val mediaBackupWorkerRequest =  OneTimeWorkRequestBuilder<MediaChatBackupWorker>()
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .addTag("MediaChatBackupWorkerTAG")
                .build()

            // The unique name matches the tag; REPLACE cancels pending work under this name before
            // queuing the new request.
            workManager.enqueueUniqueWork(
                "TextChatBackupWorkerTAG",
                ExistingWorkPolicy.REPLACE,
                textBackupWorkerRequest
            )

            workManager.enqueueUniqueWork(
                "MediaChatBackupWorkerTAG",
                ExistingWorkPolicy.REPLACE,
                mediaBackupWorkerRequest
            )


        }
        else{

            // 1 gives a daily period and 2 a weekly one; any other non-zero value, including
            // negatives or unknown codes, falls back to 30 days.
            val intervalDays:Long= when(backupFrequency){

                1->1
                2->7
                else->{30}
            }


            val textBackupWorkerRequest =  PeriodicWorkRequestBuilder<TextChatBackupWorker>(intervalDays, TimeUnit.DAYS)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .addTag("TextChatBackupWorkerTAG")
                .build()


            val mediaBackupWorkerRequest =  PeriodicWorkRequestBuilder<MediaChatBackupWorker>(intervalDays, TimeUnit.DAYS)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .addTag("MediaChatBackupWorkerTAG")
                .build()

            // Because the unique name is reused, a changed frequency takes effect by replacing the
            // old periodic job.
            workManager.enqueueUniquePeriodicWork(
                "TextChatBackupWorkerTAG",
                ExistingPeriodicWorkPolicy.REPLACE,
                textBackupWorkerRequest
            )

            workManager.enqueueUniquePeriodicWork(
                "MediaChatBackupWorkerTAG",
                ExistingPeriodicWorkPolicy.REPLACE,
                mediaBackupWorkerRequest
            )



        }

    }
}
