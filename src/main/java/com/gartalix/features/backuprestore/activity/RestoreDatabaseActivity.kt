/*
 * Lets the user either skip to the home screen or restore a chat database from Google Drive. A
 * restore needs a Google account that is already signed in. It builds a Drive file manager,
 * creates a local target file named from the user id, and then downloads the backup whose id
 * arrives in the intent extra "backupId". The download runs on the IO dispatcher. Success and
 * failure both show a toast on the main thread and end in navigateHome. Only success also starts
 * MediaBackupDownloadService as a foreground service to fetch the media.
 */
package com.gartalix.features.backuprestore.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.gartalix.App
import com.gartalix.R
import com.gartalix.features.backuprestore.service.MediaBackupDownloadService
import com.google.android.gms.auth.api.signin.GoogleSignIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.drive.DriveFileManager
import app.prefs.PreferenceStore
import app.base.BaseActivity
import app.util2.AppConstants
import app.util2.awaitTask
import app.util2.isSuccess
import com.gartalix.features.home.activity.HomeActivity
import java.io.File

class RestoreDatabaseActivity : BaseActivity() {
    private fun startRestore() {
        // Without a last signed-in account there is no credential for the Drive service, so the
        // screen reports an error and leaves instead of restoring.
        val accountFromActivityResult = GoogleSignIn.getLastSignedInAccount(this)
        if (accountFromActivityResult == null) {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
            navigateHome()
            return
        }
        val googleDriveFileManager =
            DriveFileManager(
                DriveFileManager.createDriveService(
                    context = this,
                    account = accountFromActivityResult,
                    getString(R.string.app_name),
                )
            )

        val userPreference = PreferenceStore(App.factory.create())
        // The target path is BACKUP_PATH, then "Solo", the user id and ".db", so user id 42 gives
        // BACKUP_PATH + "Solo42.db". createNewFile returns false and leaves an existing file in
        // place.
        val file = File(AppConstants.BACKUP_PATH + "Solo" + userPreference.getUserId() + ".db")
        file.createNewFile()

        lifecycleScope.launch(Dispatchers.IO) {
            // The extra is read inside the coroutine, and a missing extra is passed to
            // downloadFile as null.
            val backupId: String? = intent.getStringExtra("backupId")
            awaitTask(
                googleDriveFileManager.downloadFile(file, backupId) { total, _ ->
                    Log.d(tag, "downloadFile: $total")
                }
            ).let {
                when (it.isSuccess()) {
                    true -> {
                        // Toasts, starting a service and launching an activity belong on the main
                        // thread, hence the switch out of the IO coroutine.
                        withContext(Dispatchers.Main) {
                            Toast.makeText(
                                this@RestoreDatabaseActivity,
                                "Backup Restore Success",
                                Toast.LENGTH_SHORT
                            ).show()
                            // The media service is started before navigateHome finishes this
                            // activity, so the media download continues after the screen is gone.
                            startBackupService()
                            navigateHome();
                        }
                    }

                    else -> {
                        withContext(Dispatchers.Main) {
                            Toast.makeText(this@RestoreDatabaseActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
                            navigateHome()
                        }
                    }
                }
            }
        }
    }

    private fun startBackupService() {
        val intent = Intent(this, MediaBackupDownloadService::class.java)
        ContextCompat.startForegroundService(this@RestoreDatabaseActivity, intent)
    }

    private fun navigateHome() {
        startActivity(Intent(this, HomeActivity::class.java))
        // finish removes this screen from the back stack, so pressing Back on the home screen does
        // not return here.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_restore_database)

        findViewById<Button>(R.id.skip).setOnClickListener { navigateHome() }
        findViewById<Button>(R.id.restore).setOnClickListener { startRestore() }
    }
}
