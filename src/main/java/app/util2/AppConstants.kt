package app.util2

// the app's folders (set by App at start)
object AppConstants {
    @JvmField var basePath: String = ""
    @JvmField var databaseDir: String = ""
    @JvmField var sentAudioDir: String = ""
    @JvmField var receivedAudioDir: String = ""
    @JvmField var sentImagesDir: String = ""
    @JvmField var receivedImagesDir: String = ""
    @JvmField var sentVideosDir: String = ""
    @JvmField var receivedVideosDir: String = ""
}
