/*
 * A local JDK HttpServer answers a form POST sent through VolleyRequests. The test then runs the
 * main looper until Volley hands the reply to the listener, and checks both the reply and the form
 * fields the server got.
 */
package network

import android.os.Looper
import app.util2.VolleyRequests
import com.android.volley.Request
import com.android.volley.Response
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class FormPostRequestTest {
    @Test
    fun sendsItsFormAndHandsTheReplyToItsListener() {
        var received = ""
        // Port 0 lets the system choose a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/setgender") { exchange ->
            received = exchange.requestBody.readBytes().decodeToString()
            val reply = "saved".toByteArray()
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        server.start()
        try {
            var reply: String? = null
            val url = "http://127.0.0.1:${server.address.port}/setgender"
            val request = object : FormPostRequest(Request.Method.POST, url,
                Response.Listener { reply = it }, Response.ErrorListener { throw it }) {
                override fun getParams(): MutableMap<String, String> = mutableMapOf("userid" to "7", "gender" to "1")
            }
            // The test also fails if the request is not queued.
            assertTrue(VolleyRequests.addStringRequest(request))
            val deadline = System.currentTimeMillis() + 10_000
            // Volley delivers on the main looper, which Robolectric runs only when asked. If no
            // reply comes within 10 s, reply stays null and the next assertion fails.
            while (reply == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertEquals("saved", reply)
            // The fields are compared as a set because their order in the body is not fixed, and
            // empty pieces are dropped.
            assertEquals(setOf("userid=7", "gender=1"), received.split("&").filter { it.isNotEmpty() }.toSet())
        } finally {
            server.stop(0)
        }
    }
}
