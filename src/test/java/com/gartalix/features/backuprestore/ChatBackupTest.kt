/*
 * Tests Google Drive chat backup against StubServer: scheduling from ChatBackUpActivity, running
 * TextChatBackupWorker and MediaChatBackupWorker, restoring on a simulated fresh install, failure
 * and retry, the media zip round trip, and how the chosen frequency shapes the scheduled work.
 * Before each test, freshWorkManager drops the process-wide WorkManager and gives the connectivity
 * manager a validated network. signIn stores the shared account, which carries the Drive scope.
 * run executes a worker's doWork on a background thread and returns its Result. Tests that touch
 * the chat database clear it at the end so the next test starts empty.
 */
package com.gartalix.features.backuprestore

import android.app.Activity
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.gartalix.features.backuprestore.worker.MediaChatBackupWorker
import com.gartalix.features.backuprestore.worker.TextChatBackupWorker
import org.json.JSONObject
import java.util.UUID
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.Button
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.backup2.ChatBackupScheduler
import app.backup2.ZipUtils
import app.chat.entity.ChatEntity
import app.drive.DriveFileManager
import app.prefs.PreferenceStore
import app.util2.AppConstants
import com.gartalix.App
import com.gartalix.R
import com.gartalix.features.backuprestore.activity.ChatBackUpActivity
import com.gartalix.features.backuprestore.activity.RestoreDatabaseActivity
import com.gartalix.features.backuprestore.service.MediaBackupDownloadService
import com.gartalix.features.login.activity.UserSignup
import com.gartalix.room.AppDatabase
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.zbn as SignInStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import testutil.StubServer
import testutil.waitFor
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ChatBackupTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    /**
     * The same account is stored by signIn and returned as the sign-in result during restore. Its
     * scope set holds only the Drive scope.
     */
    private val account = GoogleSignInAccount.zaa("g-1", null, "ann@example.com", "Ann", null, null, null, 0L, "g-1",
        setOf(DriveFileManager.getDriveScope()))

    @Before
    fun freshWorkManager() {
        // WorkManager is one per process: this test's App gets a new one
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
        // the backups need a validated network, which Robolectric's default one is not
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // A network reported as having internet and as validated is set on the currently active
        // network.
        val validated = ShadowNetworkCapabilities.newInstance()
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, validated)
    }

    // what Play services' sign-in screen stores once the user has signed in with the Drive scope
    private fun signIn() = SignInStore.zbc(app).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account)

    @Test
    fun createBackupSavesTheAccountAndSchedulesBothBackups() = StubServer().use { server ->
        val signup = arrayOf("deviceid" to "d-1", "phone" to "p-1", "name" to "Ann", "email" to "ann@example.com")
        // The stub's user is later read back as user "1", so the account posted by the screen can
        // be checked on the server side.
        server.post("/signup", *signup)
        PreferenceStore(app).setUserId("1")
        // One chat row and one received picture give both the text backup and the media backup
        // something to upload.
        runBlocking { AppDatabase.getDatabase(app).chatDao.insert(ChatEntity("c1", receiverid = "2")) }
        File(AppConstants.receivedImagesDir, "p.jpg").writeText("picture")
        signIn()

        val screen = Robolectric.buildActivity(ChatBackUpActivity::class.java).setup().get()
        // The spinner position is stored as the backup frequency (position 2 becomes 2 in the
        // frequency test). Here position 0 is chosen.
        screen.findViewById<Spinner>(R.id.accountSpinner).setSelection(0)
        screen.findViewById<Button>(R.id.backupButton).performClick()
        val workManager = WorkManager.getInstance(app) as WorkManagerImpl
        val names = listOf("TextChatBackupWorkerTAG", "MediaChatBackupWorkerTAG")
        // Both unique work names must have work before the account post is awaited.
        waitFor("the backups are scheduled") { names.all { workManager.getWorkInfosForUniqueWork(it).get().isNotEmpty() } }
        waitFor("the account is posted") { server.user("1").optString("googleaccount") == "ann@example.com" }
        assertEquals("ann@example.com", server.user("1").getString("googleaccount"))
        // Clears the chat database so the next test does not see this test's chat.
        AppDatabase.clearDatabase()
    }

    // a worker run as WorkManager runs it, off the main thread (where Play services' tasks answer), without the scheduling
    private fun run(worker: (Context, WorkerParameters) -> CoroutineWorker) = Executors.newSingleThreadExecutor().submit(Callable {
        // Completes every progress update at once, so setProgress inside doWork never waits for
        // WorkManager.
        val done = ProgressUpdater { _, _, _ -> SettableFuture.create<Void>().apply { set(null) } }
        // Random work id, empty input, no tags, run attempt 0 and generation 0. The trailing
        // lambda completes foreground updates immediately, just as the progress updater does.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            Executors.newSingleThreadExecutor(), WorkManagerTaskExecutor(Executors.newSingleThreadExecutor()),
            WorkerFactory.getDefaultWorkerFactory(), done) { _, _, _ -> SettableFuture.create<Void>().apply { set(null) } }
        // Calls doWork directly, so the worker's constraints and scheduling are bypassed and its
        // Result is returned as is.
        runBlocking { worker(app, params).doWork() }
    }).let { result -> waitFor("the backup run") { result.isDone }; result.get() }

    @Test
    fun aBackupRunUploadsChatsAndMediaThatASignInOnAFreshInstallRestores() = StubServer("""{"next_id": 2, "users": {"1": {
        "userid": "1", "phone": "+4915100000001", "deviceid": "d", "coins": 10, "googleaccount": "ann@example.com",
        "profilepicid": "none", "purchases": {}, "username": "Ann", "gender": "1", "age": "2", "interests": "1"}}}""").use { server ->
        PreferenceStore(app).setUserId("1")
        // After the restore, myuserid "2" on chat c1 can only have come back from the uploaded
        // database.
        runBlocking { AppDatabase.getDatabase(app).chatDao.insert(ChatEntity("c1", myuserid = "2", receiverid = "1")) }
        val picture = File(AppConstants.receivedImagesDir, "p.jpg").apply { parentFile!!.mkdirs(); writeText("picture") }
        signIn()
        // The workers run one after the other, each waiting until its Result is ready.
        run(::TextChatBackupWorker)
        run(::MediaChatBackupWorker)
        val stored = JSONObject(File(server.dir, "drive/files.json").readText())
        // The stub's Drive must hold exactly these two file names, one database and one media zip.
        assertEquals(setOf("Solo1.db", "mediaBackup1.zip"), stored.keys().asSequence().map { stored.getJSONObject(it).getString("name") }.toSet())

        // a fresh install: no chats, no pictures, no signed-in Google account
        AppDatabase.clearDatabase()
        picture.delete()
        // The stub server resets its own state to match the fresh install.
        server.reinstall()
        SignInStore.zbc(app).zbd()
        val signup = Robolectric.buildActivity(UserSignup::class.java).setup().get()
        // The phone-number login is answered with the phone number that the seeded user 1 has on
        // the stub.
        signup.findViewById<Button>(R.id.loginTrueCaller).performClick()
        shadowOf(signup).receiveResult(shadowOf(signup).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("phoneNumber", "+4915100000001"))
        // An existing backup is offered in a dialog. The positive button accepts the offer, and
        // the looper is idled so that acceptance is handled.
        waitFor("the backup offer") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The account is stored again before the sign-in result is delivered, since the fresh
        // install cleared it.
        signIn()
        shadowOf(signup).receiveResult(shadowOf(signup).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("googleSignInAccount", account))
        var restoring: Intent? = null
        waitFor("the backup found") {
            // Drains every started activity and keeps the last one. A poll that finds none keeps
            // the intent found earlier.
            restoring = generateSequence { shadowOf(signup).nextStartedActivity }.lastOrNull() ?: restoring
            restoring?.component?.className == RestoreDatabaseActivity::class.java.name
        }

        // Opens the restore screen with exactly the intent the signup screen started.
        val restore = Robolectric.buildActivity(RestoreDatabaseActivity::class.java, restoring).setup().get()
        restore.findViewById<Button>(R.id.restore).performClick()
        var media: Intent? = null
        // Robolectric does not run started services, so the media download intent is captured here
        // and run on the next line.
        waitFor("the media download started") { shadowOf(restore).nextStartedService?.also { media = it } != null }
        Robolectric.buildService(MediaBackupDownloadService::class.java, media).create().startCommand(0, 1)
        // The picture must return with its original text, not only as an empty file.
        waitFor("the picture back, whole") { picture.exists() && picture.readText() == "picture" }
        assertEquals("2", runBlocking { AppDatabase.getDatabase(app).chatDao.getChat("c1") }?.myuserid)
        AppDatabase.clearDatabase()
    }

    @Test
    fun aBackupRunThatCannotUploadIsRetriedOrFailed() {
        PreferenceStore(app).setUserId("1")
        SignInStore.zbc(app).zbd()
        // With no account stored, the text backup fails outright rather than retrying.
        assertEquals(ListenableWorker.Result.failure(), run(::TextChatBackupWorker))
        signIn()
        StubServer().close() // the app now points at a closed port: the Drive is unreachable
        // With an account but an unreachable Drive, both workers ask to be retried.
        assertEquals(ListenableWorker.Result.retry(), run(::TextChatBackupWorker))
        assertEquals(ListenableWorker.Result.retry(), run(::MediaChatBackupWorker))
        AppDatabase.clearDatabase()
    }

    @Test
    fun theMediaFolderZippedUnzipsWhereItsSubfoldersAreMissing() {
        File(AppConstants.receivedImagesDir, "p.jpg").writeText("picture")
        // Zips the whole Solo/Downloads folder, which contains receivedImagesDir, into the cache.
        val zip = File(app.cacheDir, "media.zip").apply { ZipUtils.zip(File(app.filesDir, "Solo/Downloads").path, path) }
        ZipUtils.unzip(zip, app.cacheDir.path + "/fresh")
        // The picture is found at Downloads/images/receive/p.jpg under a target that did not
        // exist, so unzip creates the missing subfolders and the zip keeps Downloads as its top
        // folder.
        assertEquals("picture", File(app.cacheDir, "fresh/Downloads/images/receive/p.jpg").readText())
    }

    @Test
    fun theScheduleFollowsTheChosenFrequency() {
        val screen = Robolectric.buildActivity(ChatBackUpActivity::class.java).setup().get()
        screen.findViewById<Spinner>(R.id.accountSpinner).setSelection(2)
        // Selecting spinner position 2 stores frequency 2, which is applied asynchronously and so
        // is polled for.
        waitFor("weekly is stored") { PreferenceStore(app).getGoogleDriveBackupFrequency() == 2 }
        ChatBackupScheduler.scheduleBackups()
        val workManager = WorkManager.getInstance(app) as WorkManagerImpl
        // the scheduled work's spec, read off the main thread as Room asks
        fun spec(name: String) = Executors.newSingleThreadExecutor().submit(Callable {
            // single() requires exactly one work item under each unique name.
            val work = workManager.getWorkInfosForUniqueWork(name).get().single()
            workManager.workDatabase.workSpecDao().getWorkSpec(work.id.toString())!!
        }).get()
        for (name in listOf("TextChatBackupWorkerTAG", "MediaChatBackupWorkerTAG")) {
            // Frequency 2 gives a weekly period: 7 days, or 604,800,000 ms, for both backups.
            assertEquals(TimeUnit.DAYS.toMillis(7), spec(name).intervalDuration)
        }
        PreferenceStore(app).setGoogleDriveBackupFrequency(0)
        ChatBackupScheduler.scheduleBackups()
        // Rescheduling with frequency 0 replaces the weekly text backup with work that is not
        // periodic.
        assertFalse(spec("TextChatBackupWorkerTAG").isPeriodic)
        // Cancels all scheduled work and waits for the cancellation to finish.
        workManager.cancelAllWork().result.get()
    }
}
