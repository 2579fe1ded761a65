/*
 * Gives Dagger-injected activities the same lifecycle logging as BaseActivity, with each override
 * logging before it calls super. It also holds two lateinit fields, sharedPref and
 * firebaseAnalytics, which nothing in this class assigns. They must be set before use.
 */
package app.base

import dagger.android.support.DaggerAppCompatActivity
import android.os.Bundle
import com.gartalix.App
import com.google.firebase.analytics.FirebaseAnalytics
import app.prefs.PreferenceStore

abstract class BaseActivity2 : DaggerAppCompatActivity() {

    val tag = javaClass.simpleName

    fun logTag(): String = tag

    /**
     * Not assigned here. It must be set before userId is first read, or the read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sharedPref: PreferenceStore
    /**
     * This class never assigns it, so any read before an outside assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        App.factory.getLogger(tag).log("oncreate called")
        // DaggerAppCompatActivity injects inside its onCreate, so the log line above runs before
        // injection has happened.
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        App.factory.getLogger(tag).log("onstart called")
        super.onStart()
    }

    override fun onResume() {
        App.factory.getLogger(tag).log("onresume called")
        super.onResume()
    }

    /**
     * returns user id
     */
    private val userId: String by lazy {
        // Captures whatever sharedPref holds at the first read; reassigning sharedPref later does
        // not change the cached userId.
        sharedPref.userId
    }

    public override fun onBackPressed() {
        App.factory.getLogger(tag).log("onbackpressed called")
        super.onBackPressed()
    }

    override fun finish() {
        App.factory.getLogger(tag).log("onfinish called")
        super.finish()
    }

    override fun onStop() {
        App.factory.getLogger(tag).log("onstop called")
        super.onStop()
    }


    override fun onRestart() {
        App.factory.getLogger(tag).log("onrestart called")
        super.onRestart()
    }

    override fun onDestroy() {
        App.factory.getLogger(tag).log("ondestroy called")
        super.onDestroy()
    }
}
