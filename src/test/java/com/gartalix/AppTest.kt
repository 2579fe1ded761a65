/*
 * Checks that booting the App registers it as the instance and creates the media and database
 * folders under files/Solo.
 */
package com.gartalix

import androidx.test.core.app.ApplicationProvider
import app.util2.AppConstants
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun bootsAndCreatesItsFolders() {
        val app = ApplicationProvider.getApplicationContext<App>()
        assertSame(app, App.getInstance())
        // Sent and received folders exist for each of audio, images and videos.
        for (dir in listOf("Databases", "Downloads/audio/sent", "Downloads/audio/receive", "Downloads/images/sent",
                "Downloads/images/receive", "Downloads/videos/sent", "Downloads/videos/receive")) {
            assertTrue(dir, File(app.filesDir, "Solo/$dir").isDirectory)
        }
        // The database folder lies inside the app's files directory.
        assertTrue(AppConstants.databaseDir.startsWith(app.filesDir.absolutePath))
    }
}
