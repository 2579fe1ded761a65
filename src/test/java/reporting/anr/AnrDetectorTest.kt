/*
 * The ActivityManager is shadowed so that it reports this process as not responding.
 * AnrDetector.checkForAnr runs on its own thread while the main thread waits in join. When the
 * main thread is only in test code, no report is saved. When the check is started from inside a
 * bolts Task, exactly one report file is written, and it loads back valid with the ANR's message.
 */
package reporting.anr

import android.app.ActivityManager
import android.app.Application
import android.os.Process
import androidx.test.core.app.ApplicationProvider
import com.facebook.FacebookSdk
import com.facebook.bolts.Task
import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.InstrumentUtility
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityManager

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AnrDetectorTest.NotRespondingActivityManager::class])
class AnrDetectorTest {
    /** Reports this app's process as not responding. */
    @Implements(ActivityManager::class)
    class NotRespondingActivityManager : ShadowActivityManager() {
        /**
         * This replaces the platform method, so every call returns this one entry.
         */
        @Implementation
        protected fun getProcessesInErrorState(): List<ActivityManager.ProcessErrorStateInfo> =
            listOf(ActivityManager.ProcessErrorStateInfo().apply {
                condition = ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING
                // Setting the uid to this process's own uid makes the entry count as this app's.
                uid = Process.myUid()
                shortMsg = "Input dispatching timed out"
            })
    }

    @Test
    fun savesOnlyAnAnrWhileSdkCodeRunsAndTheReportReadsBack() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        FacebookSdk.setApplicationId("1")
        FacebookSdk.setClientToken("token")
        // Tasks the SDK submits to this executor are dropped and never run.
        FacebookSdk.setExecutor(Executor { })
        FacebookSdk.sdkInitialize(app)
        val am = app.getSystemService(ActivityManager::class.java)

        // The detector runs off the main thread and looks at the main thread's stack.
        val check = { Thread { AnrDetector.checkForAnr(am) }.apply { start() }.join() }
        check()
        assertEquals(0, InstrumentUtility.listAnrReportFiles().size)

        // The same ANR while the main thread is inside SDK code.
        Task.call({ check() }, Executor { it.run() })
        val files = InstrumentUtility.listAnrReportFiles()
        assertEquals(1, files.size)
        val report = InstrumentData.Builder.load(files[0])
        assertTrue(report.isValid)
        // The process's shortMsg is carried into the saved report.
        assertTrue(report.toString().contains("Input dispatching timed out"))
    }
}
