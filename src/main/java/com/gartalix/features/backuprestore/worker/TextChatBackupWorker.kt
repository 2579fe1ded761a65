/*
 * Backs up the user's chat SQLite database file to Google Drive as a WorkManager job. doWork takes
 * the last signed-in Google account and hands it to backupToDrive. backupToDrive creates the Drive
 * client and checkpoints the database so the file on disk is complete. It then uploads the file,
 * and deleteOldBackups removes other Drive files of the same name. driveServiceHelper must be set
 * in backupToDrive before deleteOldBackups uses it.
 */
package com.gartalix.features.backuprestore.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.drive.DriveFileManager
import app.drive.GoogleDriveFileHolder
import app.util2.AppConstants
import app.util2.awaitTask
import app.util2.isSuccess
import app.util2.isUserRecoverable
import app.util2.requireData
import com.gartalix.R
import com.gartalix.room.AppDatabase
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import java.io.File
import app.prefs.PreferenceStore

class TextChatBackupWorker(private val ctx: Context, params: WorkerParameters) :
    CoroutineWorker(ctx, params) {

    private lateinit var driveServiceHelper: DriveFileManager

    private suspend fun deleteOldBackups(googleDriveFileHolder: GoogleDriveFileHolder?, userId: String) {
        // This path must match the one uploaded in backupToDrive, because Drive files are found by
        // this name; for user id 42 the name is Solo42.db.
        var file = File(AppConstants.DATABASE_PATH + "Solo" + userId + ".db")

        val findFileResult =
            driveServiceHelper.findFiles(file.name, DriveFileManager.DriveFactory.sqliteMimeType).awaitTask()
        // A failed lookup skips cleanup but does not fail the backup. Otherwise every match except
        // the uploaded id is deleted, without checking each delete's result.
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
        val file = File(AppConstants.DATABASE_PATH + "Solo" + preferenceStore.getUserId() + ".db")
        // the chats written since SQLite's last checkpoint are still in its write-ahead log: move them into the file
        AppDatabase.getDatabase(ctx).openHelper.writableDatabase.query("PRAGMA wal_checkpoint(FULL)").use { it.moveToFirst() }
        val uploadFileResult =
            driveServiceHelper.uploadFile(
                file, DriveFileManager.DriveFactory.sqliteMimeType, folderId = null,
                fileProgress = fileProgress
            ).awaitTask()
        // A user-recoverable upload error stores 2 via setBackupAccountSet and fails without
        // retry; other errors return retry so WorkManager runs the job again.
        if (!uploadFileResult.isSuccess()) {
            if (uploadFileResult.isUserRecoverable()) {
                preferenceStore.setBackupAccountSet(2)
                return Result.failure()
            }
            return Result.retry()
        }
        val uploadedFileHolder = uploadFileResult.requireData()
        val userId = preferenceStore.getUserId()
        deleteOldBackups(uploadedFileHolder, userId)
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
