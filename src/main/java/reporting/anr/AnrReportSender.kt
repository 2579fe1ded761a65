/*
 * Uploads saved ANR reports once per process and then starts AnrDetector. sendOnce checks
 * sendingFlag, which is never cleared once set, so later calls return at once. sendAnrReports
 * loads each report file and keeps the valid ones. It posts up to five of them as anr_reports and
 * clears the reports after the server answers with success.
 */
package reporting.anr

import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONException
import com.facebook.internal.Utility
import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.InstrumentUtility
import com.facebook.internal.instrument.crashshield.CrashShieldHandler

object AnrReportSender {
    private val sendingFlag = AtomicBoolean(false)

    @JvmStatic
    @Synchronized
    fun sendOnce() {
        if (CrashShieldHandler.isObjectCrashing(AnrReportSender::class.java)) {
            return
        }
        try {
            // getAndSet flips the flag and returns the old value in one step, so only the first
            // call continues.
            if (sendingFlag.getAndSet(true)) return
            if (FacebookSdk.isInitialized()) {
                sendAnrReports()
            }
            // The monitor starts even when the SDK is not initialized and nothing has been sent.
            AnrDetector.startMonitor()
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, AnrReportSender::class.java)
        }
    }

    @JvmStatic
    fun sendAnrReports() {
        if (CrashShieldHandler.isObjectCrashing(AnrReportSender::class.java)) {
            return
        }
        try {
            // Nothing is loaded or sent while data processing is restricted.
            if (Utility.isDataProcessingRestricted) return

            val reports = ArrayList<InstrumentData>()
            for (f in InstrumentUtility.listAnrReportFiles()) {
                reports.add(InstrumentData.Builder.load(f))
            }
            // Reports are ordered by compareTo, and the first five are posted.
            val reportsToSend = reports.filter { it.isValid }.sortedWith(ReportComparator)

            val serialized = JSONArray()
            // At most five are posted: with eight valid reports, indexes 0 to 4 are sent.
            for (i in 0 until minOf(reportsToSend.size, 5)) {
                serialized.put(reportsToSend[i])
            }

            InstrumentUtility.sendReports(
                "anr_reports",
                serialized,
                object : GraphRequest.Callback {
                    override fun onCompleted(response: GraphResponse) {
                        try {
                            if (response.error == null) {
                                val jsonResponse = response.jsonObject
                                // getBoolean throws JSONException when success is missing; that
                                // exception is swallowed and the reports are left in place.
                                if (jsonResponse != null && jsonResponse.getBoolean("success")
                                ) {
                                    for (report in reportsToSend) {
                                        report.clear()
                                    }
                                }
                            }
                        } catch (ignore: JSONException) {
                        }
                    }
                },
            )
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, AnrReportSender::class.java)
        }
    }

    /**
     * This adapter exists only so sortedWith can use InstrumentData.compareTo.
     */
    private object ReportComparator : Comparator<InstrumentData> {
        override fun compare(o1: InstrumentData, o2: InstrumentData): Int {
            return o1.compareTo(o2)
        }
    }
}
