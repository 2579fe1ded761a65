// Stand-in for the Truecaller SDK's TruecallerSdkScope (the SDK is not served): the builder SignupOptionsFragment
// fills; only the callback is used by the stand-in, the look of the consent screen is kept but not drawn.
package com.truecaller.android.sdk

import android.content.Context

class TruecallerSdkScope private constructor(val callback: ITrueCallback, val options: Map<String, Any>) {
    class Builder(context: Context, private val callback: ITrueCallback) {
        private val options = mutableMapOf<String, Any>()
        private fun set(key: String, value: Any) = apply { options[key] = value }
        fun consentMode(mode: Int) = set("consentMode", mode)
        fun buttonColor(color: Int) = set("buttonColor", color)
        fun buttonTextColor(color: Int) = set("buttonTextColor", color)
        fun loginTextPrefix(prefix: Int) = set("loginTextPrefix", prefix)
        fun loginTextSuffix(suffix: Int) = set("loginTextSuffix", suffix)
        fun ctaTextPrefix(prefix: Int) = set("ctaTextPrefix", prefix)
        fun buttonShapeOptions(shape: Int) = set("buttonShape", shape)
        fun privacyPolicyUrl(url: String) = set("privacyPolicyUrl", url)
        fun termsOfServiceUrl(url: String) = set("termsOfServiceUrl", url)
        fun footerType(type: Int) = set("footerType", type)
        fun consentTitleOption(option: Int) = set("consentTitle", option)
        fun sdkOptions(option: Int) = set("sdkOptions", option)
        fun build() = TruecallerSdkScope(callback, options)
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
