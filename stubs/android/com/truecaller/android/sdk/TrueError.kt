// Stand-in for the Truecaller SDK's TrueError (the SDK is not served).
package com.truecaller.android.sdk

class TrueError(val errorType: Int) {
    companion object {
        const val ERROR_TYPE_USER_DENIED = 2
    }
}
