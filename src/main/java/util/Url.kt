package util

import app.util2.AppConstants

// the server's address (from the settings) and the paths of its pages
object Url {
    val domain: String get() = AppConstants.baseUrl
    const val SOLO_SIGNUP_PATH = "/signup"
    const val termsofservice = "/terms"
    const val privacypolicy = "/privacy"
    const val imagepath = AppConstants.PROFILE_PIC_FOLDER
    const val uploadpath = "/upload"
}
