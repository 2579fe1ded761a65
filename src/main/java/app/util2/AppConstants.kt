package app.util2

import app.prefs.PreferenceStore
import com.gartalix.App

// the app's folders (set by App at start) and the server's URLs, built from the server address in the settings
object AppConstants {
    val baseUrl: String get() = PreferenceStore(App.instance).getBasePath() + "/"
    val BASE_URL: String get() = baseUrl
    val BASE_PATH: String get() = baseUrl
    const val tokenPath = "token"
    const val PROFILE_PIC_FOLDER = "profilepics/"
    const val SET_AGE_URL = "setage"
    const val SET_GENDER_URL = "setgender"
    @JvmField var APP_FILES_DIR: String = ""
    @JvmField var APP_DATA_DIR: String = ""
    @JvmField var CACHE_DIR: String = ""
    @JvmField var MEDIA_DIR: String = ""
    @JvmField var basePath: String = ""
    @JvmField var databaseDir: String = ""
    @JvmField var sentAudioDir: String = ""
    @JvmField var receivedAudioDir: String = ""
    @JvmField var sentImagesDir: String = ""
    @JvmField var receivedImagesDir: String = ""
    @JvmField var sentVideosDir: String = ""
    @JvmField var receivedVideosDir: String = ""
}
