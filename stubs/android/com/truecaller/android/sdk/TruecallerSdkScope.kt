// Stand-in for the Truecaller SDK's TruecallerSdkScope (the SDK is not served): the builder SignupOptionsFragment
// fills; only the callback is used by the stand-in, the look of the consent screen is not drawn, so its options are taken and dropped.
package com.truecaller.android.sdk

import android.content.Context

class TruecallerSdkScope private constructor(val callback: ITrueCallback) {
    class Builder(context: Context, private val callback: ITrueCallback) {
        fun consentMode(mode: Int) = this
        fun buttonColor(color: Int) = this
        fun buttonTextColor(color: Int) = this
        fun loginTextPrefix(prefix: Int) = this
        fun loginTextSuffix(suffix: Int) = this
        fun ctaTextPrefix(prefix: Int) = this
        fun buttonShapeOptions(shape: Int) = this
        fun privacyPolicyUrl(url: String) = this
        fun termsOfServiceUrl(url: String) = this
        fun footerType(type: Int) = this
        fun consentTitleOption(option: Int) = this
        fun sdkOptions(option: Int) = this
        fun build() = TruecallerSdkScope(callback)
    }

    companion object {
        const val CONSENT_MODE_BOTTOMSHEET = 4
        const val LOGIN_TEXT_PREFIX_TO_GET_STARTED = 0
        const val LOGIN_TEXT_SUFFIX_PLEASE_VERIFY_MOBILE_NO = 0
        const val CTA_TEXT_PREFIX_USE = 0
        const val BUTTON_SHAPE_ROUNDED = 1024
        const val FOOTER_TYPE_NONE = 64
        const val SDK_CONSENT_TITLE_LOG_IN = 0
        const val SDK_OPTION_WITHOUT_OTP = 0
    }
}
