package testutil

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.prefs.PreferenceStore
import com.gartalix.App
import com.google.firebase.FirebaseApp
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.io.Closeable
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.net.URLEncoder
import java.nio.file.Files
import org.junit.Assert.assertTrue

// stubs/server.py on a free port with its own data folder, and the app's settings pointed at it
class StubServer(state: String? = null) : Closeable {
    val dir: File = Files.createTempDirectory("stubs").toFile()
    val dataDir: File get() = dir
    val port = ServerSocket(0).use { it.localPort }
    private val process: Process

    init {
        state?.let { File(dir, "state.json").writeText(it) }
        val root = if (File("../stubs/server.py").exists()) File("..") else File(".")
        process = ProcessBuilder("python3", "stubs/server.py", "--port", "$port", "--data", dir.path)
            .directory(root).redirectErrorStream(true).redirectOutput(File(dir, "log")).start()
        val app = ApplicationProvider.getApplicationContext<App>()
        // Robolectric starts no content providers: this is what FirebaseInitProvider does at the app's start
        FirebaseApp.initializeApp(app)
        pointAppHere()
        check(waitFor { runCatching { Socket("127.0.0.1", port).close() }.isSuccess }) { "stubs server did not start" }
    }

    private fun pointAppHere() {
        val store = PreferenceStore(ApplicationProvider.getApplicationContext<App>())
        store.setServerIpAddress("http://127.0.0.1")
        store.setPortNumber("$port")
    }

    // the app's settings as on a fresh install, pointed at this server
    fun reinstall() {
        PreferenceStore(null).clearAll()
        pointAppHere()
    }

    fun user(id: String): JSONObject = JSONObject(File(dir, "state.json").readText()).getJSONObject("users").getJSONObject(id)

    /** A form POST made directly, for setting up what a test starts from. */
    fun post(path: String, vararg fields: Pair<String, String>): String {
        val connection = URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.outputStream.use { out ->
            out.write(fields.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }.toByteArray())
        }
        return connection.inputStream.use { it.readBytes().decodeToString() }
    }

    fun pointSettingsAt(prefs: PreferenceStore) {
        prefs.setServerIpAddress("http://127.0.0.1")
        prefs.setPortNumber("$port")
    }

    override fun close() {
        process.destroy()
        process.waitFor()
    }

    companion object {
        // runs the main looper (where Volley delivers) until the condition holds, for at most 10 s
        fun waitFor(condition: () -> Boolean): Boolean {
            val deadline = System.currentTimeMillis() + 10_000
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                if (condition()) return true
                Thread.sleep(20)
            }
            return false
        }
    }
}

/** Runs the main looper (where Volley delivers) until [condition] holds, for 10 s at most. */
fun waitFor(what: String, condition: () -> Boolean) = assertTrue(what, StubServer.waitFor(condition))

/** Runs the main looper until [condition] holds (Volley and coroutines answer on other threads). */
fun awaitMain(condition: () -> Boolean) = assertTrue(StubServer.waitFor(condition))
