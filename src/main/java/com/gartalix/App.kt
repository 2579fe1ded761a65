/*
 * Sets up the process-wide application: it builds the Dagger injector, gives WorkManager a default
 * configuration, and creates the app's storage directories under the internal files area,
 * recording their paths in AppConstants. It also installs the Google emoji set and tracks whether
 * the whole process is in the foreground. Each foreground change is told first to
 * ForegroundNotifier and then posted on the default EventBus as an Availability event. The
 * companion object and Factory hand out the same single App as a Context, and build KeyedRequest
 * loggers.
 */
package com.gartalix

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.work.Configuration
import dagger.android.DaggerApplication
import com.vanniktech.emoji.EmojiManager
import dagger.android.AndroidInjector
import com.vanniktech.emoji.google.GoogleEmojiProvider
import org.greenrobot.eventbus.EventBus
import chat.message.Availability
import foreground.ForegroundNotifier
import app.injection.DaggerAppComponent
import java.io.File
import keyed.KeyedRequest
import app.prefs.PreferenceStore
import app.util2.AppConstants
import android.content.Context
import android.util.Log

class App : DaggerApplication(), Configuration.Provider, DefaultLifecycleObserver {
    /**
     * Written only by onStart and onStop, so it stays false until the first process-level start.
     */
    private var inForeground = false
    private var eventBus: EventBus? = null
    override fun getWorkManagerConfiguration(): Configuration {
        return Configuration.Builder().build()
    }

    override fun applicationInjector(): AndroidInjector<out DaggerApplication> {
        return DaggerAppComponent.builder().application(this).build()
    }

    /**
     * Called by ProcessLifecycleOwner for the process as a whole, not for each activity.
     */
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        ForegroundNotifier.onForeground(this)
        inForeground = true
        // Null only before onCreate assigns it, and the observer is registered after that
        // assignment.
        eventBus?.post(Availability(true))
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        ForegroundNotifier.onBackground()
        inForeground = false
        eventBus?.post(Availability(false))
    }

    fun isInForeground(): Boolean {
        return inForeground
    }

    override fun onCreate() {
        // DaggerApplication runs injection here, so injected members are ready before the setup
        // below.
        super<DaggerApplication>.onCreate()
        eventBus = EventBus.getDefault()
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        createDir()
        EmojiManager.install(GoogleEmojiProvider())
        // Assigned last, so any accessor that reads the lateinit instance before this point throws
        // UninitializedPropertyAccessException.
        instance = this
    }

    fun addListener(listener: ForegroundNotifier.Listener?) {
        ForegroundNotifier.addListener(listener)
    }

    private fun createDir() {
        // basePath comes from stored preferences and is not created here, unlike the folders under
        // filesDir below.
        AppConstants.basePath = PreferenceStore(this).getBasePath() + "/"
        AppConstants.sentAudioDir = filesDir.absolutePath + "/Solo/Downloads/audio/sent/"
        AppConstants.databaseDir = filesDir.absolutePath + "/Solo/Databases/"
        AppConstants.receivedAudioDir = filesDir.absolutePath + "/Solo/Downloads/audio/receive/"
        AppConstants.receivedImagesDir = filesDir.absolutePath + "/Solo/Downloads/images/receive/"
        AppConstants.sentImagesDir = filesDir.absolutePath + "/Solo/Downloads/images/sent/"
        AppConstants.sentVideosDir = filesDir.absolutePath + "/Solo/Downloads/videos/sent/"
        AppConstants.receivedVideosDir = filesDir.absolutePath + "/Solo/Downloads/videos/receive/"
        // mkdirs also creates missing parents, and its false result for an existing folder is
        // ignored, so repeated launches are harmless.
        File(AppConstants.sentAudioDir).mkdirs()
        File(AppConstants.databaseDir).mkdirs()
        File(AppConstants.receivedAudioDir).mkdirs()
        File(AppConstants.receivedImagesDir).mkdirs()
        File(AppConstants.sentImagesDir).mkdirs()
        File(AppConstants.receivedVideosDir).mkdirs()
        File(AppConstants.sentVideosDir).mkdirs()
    }

    companion object {
        /**
         * Java callers read this through App.app().
         */
        @get:JvmName("app")
        lateinit var instance: App

        @JvmStatic
        @Synchronized
        fun getInstance(): App {
            return instance
        }

        @JvmStatic
        fun createLogger(key: String?): KeyedRequest {
            // Every logger made here uses the DEBUG level, and only the key differs.
            return KeyedRequest(Log.DEBUG, key)
        }

        // the application Context and the loggers, in the forms the callers use
        @JvmField
        val factory = Factory

        @JvmStatic
        fun getContext(): Context = instance

        fun context(): Context = instance

        fun instance(): App = instance

        fun getFactory(): Context = instance

        @JvmStatic
        fun getSafeInstance(): App = instance

        @JvmStatic
        fun getLogger(tag: String?): KeyedRequest = createLogger(tag)

        /**
         * Tags with the runtime class name, so an instance of a subclass named MainActivity gives
         * the tag "MainActivity".
         */
        fun logger(context: Context): KeyedRequest = createLogger(context.javaClass.simpleName)
    }

    /**
     * Every Context method returns the one App instance, and both logger methods are the same as
     * createLogger.
     */
    object Factory {
        fun getContext(): Context = instance
        fun create(): Context = instance
        fun get(): Context = instance
        fun appContext(): Context = instance
        fun getLogger(tag: String?): KeyedRequest = createLogger(tag)
        fun logger(tag: String?): KeyedRequest = createLogger(tag)
    }
}
