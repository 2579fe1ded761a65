/*
 * Runs briefly in the foreground with a low-importance notification, starts MessageReceive, then
 * removes the notification and stops itself. It is launched with startForegroundService, so
 * onCreate calls startForeground right away and does all the work there. onStartCommand returns
 * START_NOT_STICKY, so the system does not recreate the service after it stops.
 */
package com.gartalix.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.gartalix.R

class ServiceStarter : Service() {

    private lateinit var notification: Notification
    private val notificationId: Int = 1001


    /**
     * IMPORTANCE_NONE gives the channel the lowest importance; creating a channel that already
     * exists with this id leaves its importance unchanged.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String): String {

        val chan = NotificationChannel(
            channelId,
            channelName, NotificationManager.IMPORTANCE_NONE
        )
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE

        val service = NotificationManagerCompat.from(this)
        service.createNotificationChannel(chan)
        return channelId
    }

    override fun onCreate() {
        super.onCreate()

        Log.d("TEMPORARYSERVICE", "temporary service created")

        // Channels exist only from Android O; on older versions the empty id is ignored by the
        // builder.
        val CHANNEL_ID = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel("SoloChannel", "Message Service")


        } else {
            ""
        }

        notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_solo_notification)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("Checking messages...")
            .build()


        try {
            // Briefly runs in the foreground to start the message service, then stops
            startForeground(notificationId, notification)
            // Called while this service is in the foreground, so the app counts as foreground when
            // startService runs.
            startService(Intent(applicationContext, MessageReceive::class.java))
            // true removes the notification as the foreground state ends.
            stopForeground(true)
            stopSelf()
        } catch (e: Exception) {
            e.printStackTrace()
            stopSelf()
        }
    }



    /**
     * Not bindable; it is only started.
     */
    override fun onBind(intent: Intent?): IBinder? = null




    /**
     * onCreate has already done all the work, so later start requests do nothing.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_NOT_STICKY
    }
}
