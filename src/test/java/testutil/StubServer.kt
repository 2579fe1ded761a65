package testutil

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.prefs.PreferenceStore
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.net.URLEncoder
import java.nio.file.Files

/** stubs/server.py on a free port, its data in a temporary folder, with the app's settings pointed at it. */
class StubServer : Closeable {
    val dataDir: File = Files.createTempDirectory("stubs").toFile()
    val port = ServerSocket(0).use { it.localPort }
    private val process = ProcessBuilder("python3", "stubs/server.py", "--port", "$port", "--data", dataDir.path)
        .directory(if (File("../stubs/server.py").exists()) File("..") else File("."))
        .redirectErrorStream(true).redirectOutput(File(dataDir, "server.log")).start()

    init {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            try {
                Socket("127.0.0.1", port).close()
                break
            } catch (e: IOException) {
                if (System.currentTimeMillis() > deadline) throw e
                Thread.sleep(50)
            }
        }
        val pref = PreferenceStore(ApplicationProvider.getApplicationContext())
        pref.setServerIpAddress("http://127.0.0.1")
        pref.setPortNumber("$port")
    }

    /** A form POST made directly, for setting up what a test starts from. */
    fun post(path: String, vararg fields: Pair<String, String>): String {
        val connection = URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.outputStream.use { out ->
            out.write(fields.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }.toByteArray())
        }
        return connection.inputStream.use { it.readBytes().decodeToString() }
    }

    /** The user as the server stored it. */
    fun user(userId: String): JSONObject =
        JSONObject(File(dataDir, "state.json").readText()).getJSONObject("users").getJSONObject(userId)

    override fun close() {
        process.destroy()
        process.waitFor()
        dataDir.deleteRecursively()
    }
}

/** Runs the main looper (where Volley delivers) until [condition] holds, for 10 s at most. */
fun waitFor(what: String, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    assertTrue(what, condition())
}
