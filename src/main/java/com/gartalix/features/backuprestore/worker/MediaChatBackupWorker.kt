/*
 * Backs up the media folder under the app's files directory to Google Drive as a WorkManager job.
 * doWork gets the last signed-in Google account and passes it to backupToDrive. backupToDrive
 * builds the Drive client, zips Solo/Downloads into a per-user archive and uploads it. Only if the
 * upload succeeds does it remove older Drive copies with the same name. driveServiceHelper is
 * shared state, so backupToDrive must assign it before deleteOldBackups runs, and upload progress
 * flows from the Drive callback into WorkManager progress data.
 */
package com.gartalix.features.backuprestore.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.backup2.ZipUtils
import app.drive.DriveFileManager
import app.drive.GoogleDriveFileHolder
import app.util2.awaitTask
import app.util2.isSuccess
import app.util2.isUserRecoverable
import app.util2.requireData
import com.gartalix.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.prefs.PreferenceStore

class MediaChatBackupWorker(private val ctx: Context, params: WorkerParameters) :
    CoroutineWorker(ctx, params) {

    private lateinit var driveServiceHelper: DriveFileManager
    private val tag = MediaChatBackupWorker::class.java.simpleName

    /**
     * Runs on Dispatchers.IO because zipping and file creation block. The backup directory is
     * created before createNewFile, which would throw if the parent were missing. Deleting the old
     * zip first means the archive holds only this run's contents. For suffix "42" the result is
     * Solo/.Backups/mediaBackup42.zip.
     */
    private suspend fun createMediaZip(suffix: String): File {
        return withContext(Dispatchers.IO) {
            // get files folder
            val folder = File(ctx.filesDir.absolutePath + "/Solo/Downloads")
            val backupDir = File(ctx.filesDir.absolutePath + "/Solo/.Backups")
            // get zip file
            val zipFile = File(ctx.filesDir.absolutePath + "/Solo/.Backups/mediaBackup${suffix}.zip")
            // if zip directory does not exist, then create a new one
            backupDir.mkdirs()
            // if zip file exists, then delete it from the disk
            zipFile.delete()
            // create a new zip file
            zipFile.createNewFile()
            // zip folder to zip file
            ZipUtils.zip(folder.absolutePath, zipFile.absolutePath)

            zipFile
        }
    }

    /**
     * Lists Drive files that have the local zip's name and the zip MIME type, then deletes every
     * one whose id differs from the just-uploaded file, so one copy per name remains. If the
     * lookup fails it returns quietly and the backup still counts as successful. Delete results
     * are awaited but not inspected.
     */
    private suspend fun deleteOldBackups(googleDriveFileHolder: GoogleDriveFileHolder?, file: File) {
        val findFileResult =
            driveServiceHelper.findFiles(file.name, DriveFileManager.DriveFactory.zipMimeType).awaitTask()

        if (!findFileResult.isSuccess()) return
        // fileList
        val fileList = findFileResult.requireData()

        // for removing the duplicate drive files, keeping the latest one
        fileList.forEach {
            if (it.id != googleDriveFileHolder?.id) {
                driveServiceHelper.deleteFile(it.id).awaitTask()
            }
        }
    }


    private suspend fun backupToDrive(
        googleSignInAccount: GoogleSignInAccount,
        fileProgress: ((Double, String) -> Unit)?
    ): Result {
        driveServiceHelper = DriveFileManager(
            DriveFileManager.DriveFactory.createDriveService(
                ctx, googleSignInAccount, appName = ctx.getString(R.string.app_name)
            )
        )
        val preferenceStore = PreferenceStore(ctx)
        val userId = preferenceStore.getUserId()

        // Using the user id as the suffix gives each user a distinct Drive file name, which is
        // what deleteOldBackups matches on.
        val zipFile = createMediaZip(userId)

        val uploadFileResult =
            driveServiceHelper.uploadFile(
                zipFile,
                DriveFileManager.DriveFactory.zipMimeType,
                folderId = null,
                fileProgress = fileProgress
            ).awaitTask()

        // A user-recoverable failure stores 2 through setBackupAccountSet and ends without retry,
        // while any other failure asks WorkManager to reschedule the job.
        if (!uploadFileResult.isSuccess()) {
            if (uploadFileResult.isUserRecoverable()) {
                preferenceStore.setBackupAccountSet(2)
                return Result.failure()
            }
            return Result.retry()
        }

        val uploadedFileHolder = uploadFileResult.requireData()

        deleteOldBackups(uploadedFileHolder, zipFile)
        return Result.success()
    }

    /**
     * Reports the upload progress as a Double under the "progress" key.
     */
    override suspend fun doWork(): Result {
        // get the recently signedIn Account
        val googleSignInAccount = GoogleSignIn.getLastSignedInAccount(ctx)

        googleSignInAccount?.let { account ->
            return backupToDrive(account, fileProgress = { progress, _ ->
                setProgressAsync(workDataOf("progress" to progress))
            })
        }

        // no signed-in account to back up to
        return Result.failure()
    }


}
