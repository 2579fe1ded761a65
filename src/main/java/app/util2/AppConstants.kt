package app.util2

import app.prefs.PreferenceStore
import com.gartalix.App

// the app's folders (set by App at start) and the server's address and paths
object AppConstants {
    @JvmField var basePath: String = ""
    @JvmField var databaseDir: String = ""
    @JvmField var sentAudioDir: String = ""
    @JvmField var receivedAudioDir: String = ""
    @JvmField var sentImagesDir: String = ""
    @JvmField var receivedImagesDir: String = ""
    @JvmField var sentVideosDir: String = ""
    @JvmField var receivedVideosDir: String = ""

    // the server's address, e.g. http://127.0.0.1:8443, read from the settings on each use
    private val serverAddress: String
        get() = PreferenceStore(App.instance).getBasePath()

    /** [BASE_URL]'s type: Java callers read it as a field and concatenate it, so its toString() is the address. */
    class ServerAddress {
        override fun toString(): String = serverAddress
        operator fun plus(path: String): String = serverAddress + path
    }

    @JvmField val BASE_URL = ServerAddress()
    val baseUrl: String get() = serverAddress
    val imageBaseUrl: String get() = serverAddress
    val BASE_PATH: String get() = serverAddress

    // paths on the server (stubs/server.py serves these)
    const val USERNAME_URL = "/username"
    const val SET_GENDER_URL = "/gender"
    const val SET_AGE_URL = "/age"
    const val SET_INTERESTS_URL = "/interests"
    const val SEARCH_URL = "/search"
    const val UPDATE_LAT_LONG = "/location"
    const val tokenPath = "/token"
    const val SAVE_ACCOUNT_URL = "/backupaccount"
    const val PENDING_PURCHASE_PATH = "/pendingpurchase"
    const val PAYMENT_STATE_PATH = "/paymentstate"

    // profile pictures: server address + folder + picture id + ".jpg"
    const val PROFILE_PIC_FOLDER = "/profilepics/"
    const val profilePicFolder = PROFILE_PIC_FOLDER
    const val profilePicPath = PROFILE_PIC_FOLDER
    const val PROFILE_IMAGE_PATH = PROFILE_PIC_FOLDER

    // chat media: what is sent is read from the sent dirs, downloads go to the received dirs
    val sentImageDir: String get() = sentImagesDir
    val receivedImageDir: String get() = receivedImagesDir
    val sentVideoDir: String get() = sentVideosDir
    val receivedVideoDir: String get() = receivedVideosDir
    val AUDIO_PATH: String get() = sentAudioDir
    val IMAGE_PATH: String get() = sentImagesDir
    val VIDEO_PATH: String get() = sentVideosDir
    val audioDirectory: String get() = receivedAudioDir
    val imagesDirectory: String get() = receivedImagesDir
    val videosDirectory: String get() = receivedVideosDir

    // AppFileManager's dirs, the same folders, so that ChatAdapter shows and shares the same files:
    // sent images are written to CACHE_DIR, sent videos to MEDIA_DIR
    val CACHE_DIR: String get() = sentImagesDir
    val APP_FILES_DIR: String get() = receivedImagesDir
    val MEDIA_DIR: String get() = sentVideosDir
    val APP_DATA_DIR: String get() = receivedVideosDir

    // the Room database folder; backup and restore read the live database from it
    val databasePath: String get() = databaseDir
    val DATABASE_PATH: String get() = databaseDir
    val BACKUP_PATH: String get() = databaseDir
}
