package com.gartalix

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.prefs.PreferenceStore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

// The app's start under Robolectric (its host here): boots the real App, opens the manifest's launcher
// activity and prints what the screen shows. Run by the README's start command, not by the test suite.
// -Dserver=http://127.0.0.1 -Dport=8443 point the app's settings at the stubs server.
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<App>()
        PreferenceStore(app).setServerIpAddress(System.getProperty("server", "http://127.0.0.1"))
        PreferenceStore(app).setPortNumber(System.getProperty("port", "8443"))
        println("App booted: ${app.javaClass.name}, files in ${app.filesDir}")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val name = launch.component!!.className
        val cls = try {
            Class.forName(name)
        } catch (e: ClassNotFoundException) {
            println("$name is not built yet: App booted alone")
            return
        }
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(cls as Class<Activity>, Intent(launch)).setup()
        ShadowLooper.idleMainLooper()
        val shown = controller.get()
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
