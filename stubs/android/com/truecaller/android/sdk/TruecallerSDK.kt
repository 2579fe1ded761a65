// Stand-in for the Truecaller SDK's TruecallerSDK (the SDK is not served; its sign-in service is not rebuilt).
// getUserProfile asks for the profile with an activity result; the answer is the profile the result intent
// gives (extras firstName, lastName, phoneNumber, email), or a cancel, which is handed to the callback.
package com.truecaller.android.sdk

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

class TruecallerSDK private constructor(private val scope: TruecallerSdkScope) {
    // the one-tap is offered whenever the SDK was set up
    val isUsable: Boolean get() = true

    fun getUserProfile(fragment: Fragment) {
        fragment.startActivityForResult(Intent(ACTION_SHARE_PROFILE), SHARE_PROFILE_REQUEST_CODE)
    }

    fun onActivityResultObtained(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != SHARE_PROFILE_REQUEST_CODE) return false
        val phone = data?.getStringExtra("phoneNumber")
        if (resultCode == Activity.RESULT_OK && phone != null) {
            scope.callback.onSuccessProfileShared(TrueProfile(data.getStringExtra("firstName"),
                data.getStringExtra("lastName"), phone, data.getStringExtra("email")))
        } else {
            scope.callback.onFailureProfileShared(TrueError(TrueError.ERROR_TYPE_USER_DENIED))
        }
        return true
    }

    companion object {
        const val SHARE_PROFILE_REQUEST_CODE = 100
        const val ACTION_SHARE_PROFILE = "com.truecaller.android.sdk.SHARE_PROFILE"
        private var instance: TruecallerSDK? = null

        @JvmStatic
        fun init(scope: TruecallerSdkScope) {
            instance = TruecallerSDK(scope)
        }

        @JvmStatic
        fun getInstance(): TruecallerSDK = instance ?: throw IllegalStateException("TruecallerSDK.init was not called")

        @JvmStatic
        fun clear() {
            instance = null
        }
    }
}
