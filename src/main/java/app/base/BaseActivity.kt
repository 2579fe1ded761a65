/*
 * Logs the activity's overridden lifecycle callbacks: create, start, resume, back press, finish,
 * stop, restart and destroy. Each logs through a logger that App.factory returns for the concrete
 * subclass's name, then calls the superclass. The log line is therefore written before the
 * framework does its part of that callback.
 */
package app.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.prefs.PreferenceStore
import com.gartalix.App

abstract class BaseActivity : AppCompatActivity() {

    /**
     * javaClass is the runtime class, so a subclass named LoginActivity logs under "LoginActivity"
     * rather than "BaseActivity".
     */
    val tag = javaClass.simpleName

    fun logTag(): String = tag

    override fun onCreate(savedInstanceState: Bundle?) {
        App.factory.getLogger(tag).log("oncreate called")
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
        // Runs only on the first read of userId, using a PreferenceStore built on this activity,
        // and the result is then cached for the activity's lifetime.
        PreferenceStore(this).userId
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
