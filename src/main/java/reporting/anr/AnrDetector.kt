/*
 * Watches for this app freezing and records the main thread's stack when it does. startMonitor
 * schedules AnrCheckTask every 500 ms on one background thread. The task gets the ActivityManager
 * and calls checkForAnr, which looks for a not-responding error state owned by this app's uid. The
 * stack is saved only when the thread is SDK-related and the stack differs from lastReportedStack;
 * that shared state stops one freeze from being saved repeatedly. Every entry point first checks
 * CrashShieldHandler and passes throwables to it.
 */
package reporting.anr

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.os.Process
import com.facebook.FacebookSdk
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.InstrumentUtility
import com.facebook.internal.instrument.crashshield.CrashShieldHandler

object AnrDetector {
    private val appUid: Int = Process.myUid()

    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private var lastReportedStack: String? = ""

    @JvmStatic
    fun checkForAnr(am: ActivityManager?) {
        if (CrashShieldHandler.isObjectCrashing(AnrDetector::class.java)) {
            return
        }
        if (am == null) return
        try {
            // A null list means no process is in an error state, so there is nothing to check.
            val processes = am.processesInErrorState ?: return
            for (proc in processes) {
                if (proc.condition != ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING ||
                    proc.uid != appUid
                ) {
                    continue
                }
                // The stack comes from this process's main thread, not from the error entry.
                val mainThread = Looper.getMainLooper().thread
                val stack = InstrumentUtility.getStackTrace(mainThread)
                if (stack == lastReportedStack) continue

                if (InstrumentUtility.isSDKRelatedThread(mainThread)) {
                    // Set before saving, so if save throws the same stack is not retried.
                    lastReportedStack = stack
                    InstrumentData.Builder.build(proc.shortMsg, stack).save()
                }
            }
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, AnrDetector::class.java)
        }
    }

    @JvmStatic
    fun startMonitor() {
        if (CrashShieldHandler.isObjectCrashing(AnrDetector::class.java)) {
            return
        }
        try {
            // Each call adds another fixed-rate schedule on the same thread, and the first run
            // happens immediately.
            scheduler.scheduleAtFixedRate(
                AnrCheckTask,
                0L,
                500L,
                TimeUnit.MILLISECONDS,
            )
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, AnrDetector::class.java)
        }
    }

    private object AnrCheckTask : Runnable {
        override fun run() {
            if (CrashShieldHandler.isObjectCrashing(this)) {
                return
            }
            try {
                val context = FacebookSdk.getApplicationContext()
                val am =
                    context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                checkForAnr(am)
            } catch (ignore: Exception) {
                // ignored
            } catch (e: Throwable) {
                CrashShieldHandler.handleThrowable(e, this)
            }
        }
    }
}
