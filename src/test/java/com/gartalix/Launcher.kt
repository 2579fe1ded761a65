package com.gartalix

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.Manifest
import androidx.test.core.app.ApplicationProvider
import app.prefs.PreferenceStore
import com.google.firebase.FirebaseApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

// The app's start under Robolectric (its host here): boots the real App, opens the manifest's launcher
// activity and prints what the screen shows. Run by the README's start command, not by the test suite.
// -Dserver=http://127.0.0.1 -Dport=8443 point the app's settings at the stubs server; -Duserid=ID starts as that
// signed-up user (else as a new one).
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<App>()
        PreferenceStore(app).setServerIpAddress(System.getProperty("server", "http://127.0.0.1"))
        PreferenceStore(app).setPortNumber(System.getProperty("port", "8443"))
        // Robolectric starts no content providers: this is what FirebaseInitProvider does at the app's start
        FirebaseApp.initializeApp(app)
        System.getProperty("userid")?.let { PreferenceStore(app).apply { setUserId(it); setSignUpSuccessful() } }
        // the user allows the location when Home asks
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        println("App booted: ${app.javaClass.name}, files in ${app.filesDir}")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(cls, Intent(launch)).setup()
        ShadowLooper.idleMainLooper()
        var shown: Activity = controller.get()
        // a screen that hands on at once (Home for a new user) shows the next one
        val next = shadowOf(shown).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        if (shown.isFinishing && next != null) shown = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        ShadowLooper.idleMainLooper()
        println("Screen: ${shown.javaClass.name}")
        printViews(shown.window.decorView, "  ")
    }

    private fun printViews(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) try {
            view.resources.getResourceEntryName(view.id)
        } catch (e: Exception) {
            null
        } else null
        val text = (view as? TextView)?.text?.toString()
        if (id != null || !text.isNullOrEmpty()) println("$indent${view.javaClass.simpleName} ${id ?: ""} ${text?.let { "\"$it\"" } ?: ""}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i), "$indent  ")
    }
}
