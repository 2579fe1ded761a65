package testutil

import android.os.Looper
import app.prefs.PreferenceStore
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

// stubs/server.py on a free port with its own data folder; the app's settings point at it
class StubServer : Closeable {
    val port = ServerSocket(0).use { it.localPort }
    private val data = Files.createTempDirectory("stubs").toFile()
    private val process = ProcessBuilder("python3", "stubs/server.py", "--port", "$port", "--data", data.path)
        .directory(if (File("../stubs/server.py").exists()) File("..") else File("."))
        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()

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
        PreferenceStore(null).apply {
            setServerIpAddress("http://127.0.0.1")
            setPortNumber("$port")
        }
    }

    fun post(path: String, vararg form: Pair<String, String>): String {
        val connection = URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection
        connection.doOutput = true
        val body = form.joinToString("&") { (key, value) -> key + "=" + URLEncoder.encode(value, "UTF-8") }
        connection.outputStream.use { it.write(body.toByteArray()) }
        return connection.inputStream.use { it.readBytes().decodeToString() }
    }

    override fun close() {
        process.destroy()
        data.deleteRecursively()
    }
}

// runs the main looper until the condition holds (Volley and coroutines answer on other threads)
fun awaitMain(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    assertTrue(condition())
}
