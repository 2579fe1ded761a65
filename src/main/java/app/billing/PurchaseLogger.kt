package app.billing

import android.content.Context
import app.billing.c_2
import app.billing.e_2
import app.billing.h_2
import x7.a_2

object PurchaseLogger {
    @JvmStatic
    fun initialize(context: Context) {
        if (a_2.d(PurchaseLogger::class.java)) return
        // Any Throwable goes to a_2.b instead of reaching the caller.
        try {
            // Stops before registering anything when this billing class name resolves to null.
            if (h_2.a("com.android.billingclient.api.Purchase") == null) return
            val tracker = c_2.x
            val tracker2 = tracker.c(context)
            // Registers only when tracker2 exists and f() is true.
            if (tracker2 != null && tracker.f().get()) {
                // Both branches pass "inapp" and a Runnable that calls flushEvents. Only the
                // method chosen on tracker2 differs.
                if (e_2.d()) {
                    tracker2.p("inapp", object : Runnable {
                        public override fun run() {
                            if (a_2.d(this)) return
                            try {
                                flushEvents()
                            } catch (t: Throwable) {
                                a_2.b(t, this)
                            }
                        }
                    })
                } else tracker2.o("inapp", object : Runnable {
                    public override fun run() {
                        if (a_2.d(this)) return
                        try {
                            flushEvents()
                        } catch (t: Throwable) {
                            a_2.b(t, this)
                        }
                    }
                })
            }
        } catch (t: Throwable) {
            a_2.b(t, PurchaseLogger::class.java)
        }
    }

    private fun flushEvents() {
        if (a_2.d(this)) return
        try {
            val tracker = c_2.x
            // d() must be handed over before it is cleared, or e_2.e would get it already emptied.
            e_2.e(tracker.d(), tracker.e())
            tracker.d().clear()
        } catch (t: Throwable) {
            a_2.b(t, this)
        }
    }
}
