// Stand-in for the Truecaller SDK's ITrueCallback (the SDK is not served): only what SignupOptionsFragment calls.
package com.truecaller.android.sdk

interface ITrueCallback {
    fun onSuccessProfileShared(trueProfile: TrueProfile)
    fun onFailureProfileShared(trueError: TrueError)
    fun onVerificationRequired(trueError: TrueError?)
}
