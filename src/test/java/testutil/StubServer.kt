package testutil

import app.prefs.PreferenceStore
import java.io.Closeable
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files

/** stubs/server.py on a free port with a fresh data folder; [pointSettingsAt] aims the app's settings at it. */
class StubServer : Closeable {
    val port = ServerSocket(0).use { it.localPort }
    private val data = Files.createTempDirectory("stubs").toFile()
    private val process: Process

    init {
        val root = if (File("../stubs/server.py").exists()) File("..") else File(".")
        process = ProcessBuilder("python3", "stubs/server.py", "--port", "$port", "--data", data.path)
            .directory(root).redirectErrorStream(true).redirectOutput(File(data, "log")).start()
        val until = System.currentTimeMillis() + 10_000
        while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
            check(System.currentTimeMillis() < until) { "stubs server did not start" }
            Thread.sleep(50)
        }
    }

    fun pointSettingsAt(prefs: PreferenceStore) {
        prefs.setServerIpAddress("http://127.0.0.1")
        prefs.setPortNumber("$port")
    }

    override fun close() {
        process.destroy()
        data.deleteRecursively()
    }
}
