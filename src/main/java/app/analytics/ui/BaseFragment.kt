/*
 * Gives fragments a class-name log tag and an analytics logger that tags each event with a cached
 * user id.
 */
package app.analytics.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.prefs.PreferenceStore
import app.signup.SignupStep
import com.gartalix.App
import com.google.firebase.analytics.FirebaseAnalytics
import androidx.core.os.bundleOf

open class BaseFragment : Fragment() {

    val logTag: String = javaClass.simpleName

    /**
     * First access needs an attached fragment, as requireContext throws otherwise; later reads
     * reuse the cached value.
     */
    private val userId by lazy {
        PreferenceStore(requireContext()).userId
    }

    /**
     * Logs an analytics event, adding the current user id to its parameters.
     */
    fun logEvent(step: SignupStep, bundle: Bundle) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(App.factory.appContext())
        val event = step.value
        bundle.putAll(bundleOf("user_id" to userId))
        firebaseAnalytics.logEvent(event, bundle)

    }

}
