/*
 * A push handed to the messaging service starts ServiceStarter, and creating ServiceStarter then
 * starts MessageReceive. Robolectric's record of started services shows each step.
 */
package com.gartalix.service

import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.gartalix.App
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    @Test
    fun aPushRestartsTheMessageServiceThroughServiceStarter() {
        val app = ApplicationProvider.getApplicationContext<App>()
        // The message is built from an empty Bundle, so the push carries no data.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(Bundle()))
        assertEquals(ServiceStarter::class.java.name, shadowOf(app).nextStartedService.component?.className)
        // Only create() runs here, so MessageReceive must be started from onCreate and not from
        // onStartCommand.
        Robolectric.buildService(ServiceStarter::class.java).create()
        assertEquals(MessageReceive::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }
}
