package testutil

import org.json.JSONObject
import java.net.Socket

/** Another user: a chat connection to the stubs server as [userId], one JSON event a line. */
class ChatPeer(port: Int, userId: String) : AutoCloseable {
    private val socket = Socket("127.0.0.1", port).apply { soTimeout = 10_000 }
    private val reader = socket.getInputStream().bufferedReader()

    init {
        send("CHAT /chat?userid=$userId HTTP/1.0\r\n")
        while (reader.readLine().isNotEmpty()) continue
    }

    fun send(line: String) = socket.getOutputStream().write("$line\n".toByteArray())

    fun next(type: String): JSONObject {
        while (true) JSONObject(reader.readLine()).let { if (it.getString("type") == type) return it }
    }

    override fun close() = socket.close()
}
