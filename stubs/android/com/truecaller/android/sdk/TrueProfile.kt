// Stand-in for the Truecaller SDK's TrueProfile (the SDK is not served): the fields SignupOptionsFragment reads.
package com.truecaller.android.sdk

class TrueProfile(
    @JvmField val firstName: String?,
    @JvmField val lastName: String?,
    @JvmField val phoneNumber: String,
    @JvmField val email: String?
)
