package app.util2

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.gartalix.App
import com.google.firebase.messaging.FirebaseMessaging
import app.prefs.PreferenceStore

/**
 * Fetches the Firebase Cloud Messaging token for this install and reports it to the backend
 * (`AppConstants.tokenPath`). Nothing is sent while the stored user id is "0".
 */
object PushTokenRegistrar {

    @JvmStatic
    fun registerPushToken() {
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { token -> sendTokenToServer(token) }
            .addOnFailureListener { it.printStackTrace() }
    }

    fun sendTokenToServer(token: String) {
        val pref = PreferenceStore(App.instance)
        if ("0" != pref.getUserId()) {
            val url = AppConstants.baseUrl + AppConstants.tokenPath
            // only sent when a user id is stored; a successful upload is recorded in the preferences
            val stringRequest = object : StringRequest(Request.Method.POST, url,
                Response.Listener<String> { response -> pref.setFirebaseUpdated(true) },
                Response.ErrorListener { error -> VolleyRequests.logVolleyError(error) }) {
                override fun getParams(): MutableMap<String, String> {
                    val map = mutableMapOf<String, String>()
                    map["userid"] = pref.getUserId()
                    map["token"] = token
                    return map
                }
            }
            VolleyRequests.addStringRequest(stringRequest)
        }
    }
}
