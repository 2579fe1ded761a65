/*
 * Tests media messages in ChatActivity against StubServer: an image sent by user 1 must reach user
 * 2 byte for byte, an 11 MiB video must be refused, two transfers queued on one service instance
 * must each update their own message, a recycled video row must not open an earlier video, and a
 * closed video preview must release its player. Robolectric only records started services, so
 * runStartedService and the tests themselves take intents from the shadow application and run the
 * services by hand. signIn switches users by dropping the cached database and rewriting the stored
 * user id. After each test, close drops the database instance and resets TransferUtils' static
 * utility field.
 */
package com.gartalix.features.chat.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.chat.adapter.ChatAdapter
import app.chat.model.ChatMessage
import app.chat.type.ChatFileType
import app.chat2.openChatRepository
import app.prefs.PreferenceStore
import app.util.AppFileManager
import app.util2.AppConstants
import app.util2.TransferUtils
import chat.model.DownloadState
import com.gartalix.App
import com.gartalix.R
import com.gartalix.room.AppDatabase
import com.gartalix.service.AwsDownloadService
import com.gartalix.service.AwsUploadService
import com.gartalix.service.MessageReceive
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import testutil.StubServer
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChatMediaTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    /**
     * Kept so the image test can pause, stop and destroy user 1's chat before switching to user 2.
     */
    private var controller: ActivityController<ChatActivity>? = null

    @After
    fun close() {
        AppDatabase.clearInstance()
        // the S3 client is made once, with the server address of the test that made it
        TransferUtils::class.java.getDeclaredField("utility").apply { isAccessible = true }.set(null, null)
    }

    private fun signIn(userId: String) {
        // The cached database is dropped before the user id changes, so the next getDatabase
        // builds a new instance.
        AppDatabase.clearInstance()
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putString("userid", userId).commit()
    }

    private fun waitUntil(condition: () -> Boolean) {
        // Polls for up to 20 s of real time. Each pass advances the main looper by 50 ms and
        // sleeps 10 ms so background threads can progress.
        val until = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < until)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun openChat(vararg extras: Pair<String, String>): ChatActivity {
        val intent = Intent(app, ChatActivity::class.java).putExtra("receiverid", "2").putExtra("chatid", "c1")
        extras.forEach { (name, value) -> intent.putExtra(name, value) }
        controller = Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
        return controller!!.get()
    }

    /** Runs the next service started of [type], as Android would. */
    private fun runStartedService(type: Class<out android.app.Service>) {
        var intent = shadowOf(app).nextStartedService
        // Intents for other services are taken off the queue and discarded until one for the given
        // type is found.
        while (intent.component?.className != type.name) intent = shadowOf(app).nextStartedService
        // Runs onCreate and then onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(type, intent).create().startCommand(0, 1)
    }

    @Test
    fun anImageSentByOneUserArrivesAsTheSameBytesForTheOther() {
        StubServer().use { server ->
            signIn("1")
            Robolectric.setupContentProvider(PicassoProvider::class.java) // as the platform does at start
            // Points the stored settings at this stub server.
            server.pointSettingsAt(PreferenceStore(app))
            val picture = File(app.cacheDir, "picked.png")
            // An 8 by 6 all-red bitmap saved as a PNG is the picked image.
            picture.outputStream().use { Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // Starts user 1's MessageReceive service for the chat connection.
            val sender = Robolectric.buildService(MessageReceive::class.java).create()
            val chat = openChat("fileType" to "image", "fileUri" to Uri.fromFile(picture).toString())
            waitUntil { shadowOf(chat).peekNextStartedActivityForResult() != null }
            val preview = shadowOf(chat).nextStartedActivityForResult.intent
            assertEquals(ImagePreviewActivity::class.java.name, preview.component?.className)
            // Confirming the preview with RESULT_OK is what adds the image message to the chat.
            shadowOf(chat).receiveResult(preview, Activity.RESULT_OK, Intent())
            // The message text holds the file name, which is also the name of the received file.
            // The server id finds the message in user 2's database.
            val (key, id) = chat.arrayList[0].run { message to serverMsgId }
            runStartedService(AwsUploadService::class.java)
            // uploaded, then sent through the chat connection and kept by the server for user 2
            waitUntil { chat.arrayList[0].deliveryStatus == "1" }
            sender.destroy()
            controller?.pause()?.stop()?.destroy()

            signIn("2")
            val receiver = Robolectric.buildService(MessageReceive::class.java).create()
            // User 2's receiver must start the download service for the image by itself.
            waitUntil { shadowOf(app).peekNextStartedService()?.component?.className == AwsDownloadService::class.java.name }
            runStartedService(AwsDownloadService::class.java)
            val received = File(AppConstants.receivedImagesDir, key)
            // Both the file contents and the stored state DOWNLOADED are required, so a
            // half-written file or a status update alone does not end the wait.
            waitUntil { received.length() > 0 && runBlocking { openChatRepository(app).getMessageByServerId(id) }?.downloadStatus == DownloadState.DOWNLOADED.ordinal }
            // The received file must match the sent copy byte for byte.
            assertArrayEquals(File(AppConstants.sentImagesDir, key).readBytes(), received.readBytes())
            receiver.destroy()
        }
    }

    @Test
    fun aVideoOverTenMegabytesIsRefused() {
        signIn("1")
        val video = File(app.filesDir, "big.mp4")
        // 11 shl 20 is 11,534,336 bytes, or 11 MiB. The file is sparse, so nothing is written.
        RandomAccessFile(video, "rw").use { it.setLength(11L shl 20) }
        // Registers the FileProvider under its authority so the video can be passed as a content
        // uri.
        Robolectric.buildContentProvider(FileProvider::class.java)
            .create(ProviderInfo().apply { authority = "com.gartalix.fileProvider"; grantUriPermissions = true })
        val uri = FileProvider.getUriForFile(app, "com.gartalix.fileProvider", video)
        val chat = openChat("fileType" to "video", "fileUri" to uri.toString())
        // The refusal is shown as a toast. No preview may open and no message may be added.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("File Size too large", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(chat).nextStartedActivityForResult)
        assertTrue(chat.arrayList.isEmpty())
    }

    @Test
    fun twoTransfersQueuedOnOneServiceEachStoreTheirOwnMessage() {
        StubServer().use {
            signIn("1")
            // Two audio files, "one" and "two", are each sent from a freshly opened chat, and the
            // server id of each first row is kept.
            val ids = listOf("one", "two").map { name ->
                val voice = File(app.cacheDir, "$name.mp3").apply { writeText(name) }
                val chat = openChat("fileType" to "audio", "fileUri" to Uri.fromFile(voice).toString())
                waitUntil { chat.arrayList.isNotEmpty() }
                chat.arrayList[0].serverMsgId
            }
            val repository = openChatRepository(app)
            fun stored(state: DownloadState) = ids.all { runBlocking { repository.getMessageByServerId(it) }?.downloadStatus == state.ordinal }
            fun runBothOnOneService(type: Class<out android.app.Service>) {
                // Takes the first two intents for the given service from the started-service
                // queue, discarding any others.
                val intents = generateSequence { shadowOf(app).nextStartedService }.filter { it.component?.className == type.name }.take(2).toList()
                // Both intents run on one service instance, with start ids 1 and 2, so the second
                // transfer is queued while the first is still in progress.
                Robolectric.buildService(type, intents[0]).create().startCommand(0, 1).withIntent(intents[1]).startCommand(0, 2)
            }
            runBothOnOneService(AwsUploadService::class.java)
            waitUntil { stored(DownloadState.DOWNLOADED) }
            // Both messages are reset to NOT_DOWNLOADED, so only the download pass can make them
            // DOWNLOADED again.
            ids.forEach { runBlocking { repository.updateMessageStatus(it, DownloadState.NOT_DOWNLOADED.ordinal) } }
            val messages = ids.map { runBlocking { repository.getMessageByServerId(it) }!! }
            messages.forEach { app.startService(Intent(app, AwsDownloadService::class.java).putExtra("message", it)) }
            runBothOnOneService(AwsDownloadService::class.java)
            waitUntil { stored(DownloadState.DOWNLOADED) }
            // Each received audio file must hold its own sent text, not the other message's.
            messages.forEach { assertEquals(File(AppConstants.sentAudioDir, it.message).readText(), File(AppConstants.receivedAudioDir, it.message).readText()) }
        }
    }

    @Test
    fun aRecycledVideoRowWhoseFileIsMissingOpensNoEarlierVideo() {
        signIn("1")
        val chat = openChat()
        // Only kept.mp4 exists on disk. missing.mp4 is a row with no file.
        File(AppFileManager.getMediaFilePath("kept.mp4")).writeBytes(ByteArray(16))
        listOf("kept.mp4", "missing.mp4").forEach {
            chat.arrayList.add(ChatMessage(it, "1", "2", "c1", it, "1", "1712345678901", "3", DownloadState.DOWNLOADED.ordinal))
        }
        val list = chat.findViewById<RecyclerView>(R.id.recyclerview)
        waitUntil { list.adapter != null }
        val adapter = list.adapter!!
        // One holder is bound to row 0 and then to row 1, the way a RecyclerView reuses a row.
        val row = adapter.createViewHolder(list, ChatAdapter.TYPE_VIDEO_SENDER)
        adapter.bindViewHolder(row, 0)
        adapter.bindViewHolder(row, 1)
        row.itemView.findViewById<View>(R.id.ivMessage).performClick()
        // Clicking the rebound row must start nothing, in particular not kept.mp4 from the earlier
        // binding.
        assertNull(shadowOf(chat).nextStartedActivity)
    }

    @Test
    fun aVideoPreviewReleasesItsPlayerWhenItCloses() {
        val video = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(16)) }
        val preview = Robolectric.buildActivity(ImagePreviewActivity::class.java, Intent(app, ImagePreviewActivity::class.java)
            .putExtra("destinationPath", video.path).putExtra("fileType", ChatFileType.VIDEO)).setup()
        // The ExoPlayer's playback thread, read before the preview closes.
        val playback = (preview.get().findViewById<PlayerView>(R.id.player_view).player as ExoPlayer).playbackLooper.thread
        preview.pause().stop().destroy()
        // After destroy, the playback thread must end within 5 s.
        playback.join(5_000)
        assertFalse(playback.isAlive)
    }
}
