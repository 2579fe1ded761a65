/*
 * Reports whether the active network is connected, using the app instance's ConnectivityManager;
 * no active network gives false.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import com.gartalix.App

object NetworkUtils {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean {
        val manager = App.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
