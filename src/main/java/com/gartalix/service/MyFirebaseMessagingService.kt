/*
 * Treats every incoming push as a wake-up that restarts the message service when it is not
 * running, and forwards refreshed push tokens to the server.
 */
package com.gartalix.service

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.util2.PushTokenRegistrar

class MyFirebaseMessagingService : FirebaseMessagingService() {

    private val TAG: String = MyFirebaseMessagingService::class.java.simpleName
    /**
     * When the ActivityManager cannot be obtained, this returns false, so the caller starts the
     * service.
     */
    private fun isServiceRunning(serviceClass: Class<*>): Boolean {
        val manager =
            getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        if (manager != null) {
            for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                if (serviceClass.name == service.service.className) {
                    return true
                }
            }
        }
        return false
    }

    private fun saveToken(token: String) {
        // Empty tokens are never sent.
        if (token.isNotEmpty()) {
            PushTokenRegistrar.sendTokenToServer(token)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, remoteMessage.toString())

        // The push content is only logged; the check decides whether a restart is needed.
        if(!isServiceRunning(MessageReceive::class.java)){
            Log.d(TAG, "onCreate: restarting message service")
            // ServiceStarter is started as a foreground service because it calls startForeground
            // in onCreate.
            ContextCompat.startForegroundService(this, Intent(this, ServiceStarter::class.java))

        }

    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        Log.d("token", token)
        saveToken(token)
    }
}
