/*
 * Shared Volley request queue that accepts requests only while the device is connected. It shows
 * short toasts when there is no connection and when a request fails. Toasts are posted to the main
 * looper, so these methods can be called off the UI thread.
 */
package app.util2

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.gartalix.App
import network.NetworkUtils

object VolleyRequests {
    private val TAG = VolleyRequests::class.java.simpleName

    /**
     * Created on first use from the application instance and reused for every request.
     */
    val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(App.instance) }

    /**
     * Returns true when the request is enqueued; when offline the request is dropped and false is
     * returned.
     */
    @JvmStatic
    fun addStringRequest(stringRequest: StringRequest): Boolean {
        if (NetworkUtils.isConnected()) {
            requestQueue.add(stringRequest)
            return true
        } else {
            Handler(Looper.getMainLooper()).post { showNoConnectionToast() }
            return false
        }
    }

    @JvmStatic
    fun addRequest(request: Request<*>): Boolean {
        if (NetworkUtils.isConnected()) {
            requestQueue.add(request)
            return true
        } else {
            Handler(Looper.getMainLooper()).post { showNoInternetToast() }
            return false
        }
    }

    private fun showNoConnectionToast() {
        Toast.makeText(App.instance, "No Internet Connection", Toast.LENGTH_SHORT).show()
    }

    private fun showNoInternetToast() {
        Toast.makeText(App.instance, "No Internet Connection", Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun logVolleyError(error: VolleyError) {
        App.getLogger(TAG).e("volley error", error)
        // Timeouts report a slow connection, and every other error is shown as a server error.
        if (error is TimeoutError)
            Handler(Looper.getMainLooper()).post { showSlowConnectionToast() }
        else
            Handler(Looper.getMainLooper()).post { showServerErrorToast() }
    }



    private fun showSlowConnectionToast() {
        Toast.makeText(App.instance, "Slow Internet Connection", Toast.LENGTH_SHORT).show()
    }

    private fun showServerErrorToast() {
        Toast.makeText(App.instance, "Server error \n Please try again later", Toast.LENGTH_SHORT).show()
    }
}
