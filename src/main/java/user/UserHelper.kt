package user

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import app.util2.AppConstants
import app.util2.VolleyRequests
import com.android.volley.Request
import com.android.volley.Response
import network.FormPostRequest
import org.json.JSONObject

// sign-up helpers: what a login reply says, the device id, and the age range and gender sent to the server
object UserHelper {
    // the lowest age of each range in R.array.age, in its order
    private val AGE_RANGE_STARTS = intArrayOf(18, 22, 26, 31, 36, 41, 51)

    // a reply that holds a profile comes from a user who finished signing up
    fun isRegistered(obj: JSONObject): Boolean = obj.optString("username").isNotEmpty()

    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context, token: String): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: token

    fun getAgeRangeCode(age: Int): Int = AGE_RANGE_STARTS.indexOfLast { age >= it }.coerceAtLeast(0)

    fun saveAgeRange(userId: String, ageRange: Int) =
        post(AppConstants.SET_AGE_URL, mapOf("userid" to userId, "age" to ageRange.toString()))

    fun saveGender(userId: String, gender: Int) =
        post(AppConstants.SET_GENDER_URL, mapOf("userid" to userId, "gender" to gender.toString()))

    private fun post(path: String, params: Map<String, String>) {
        VolleyRequests.addStringRequest(object : FormPostRequest(Request.Method.POST, AppConstants.BASE_URL + path,
            Response.Listener { }, Response.ErrorListener { VolleyRequests.logVolleyError(it) }) {
            override fun getParams(): MutableMap<String, String> = params.toMutableMap()
        })
    }
}
