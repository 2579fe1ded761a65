/*
 * Settings screen that loads saved toggle states from PreferenceStore into switches and writes
 * each change straight back. It also opens the backup account screen, shows a search-distance
 * picker, and deletes the account. The distance label is filled once in onCreate and refreshed
 * whenever the view model's search-filter-changed signal fires. Account deletion stops the message
 * service, posts an offline status, clears preferences, signs out of Google and Facebook, clears
 * the database, then returns RESULT_OK and closes.
 */
package com.gartalix.features.account.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import app.base.BaseActivity
import com.google.android.gms.tasks.Task
import com.gartalix.R
import com.gartalix.features.backuprestore.activity.ChatBackUpActivity
import com.gartalix.room.AppDatabase
import com.gartalix.service.MessageReceive
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import app.filter.ui.LimitSelectionFragment
import events.StatusEvent
import org.greenrobot.eventbus.EventBus
import app.prefs.PreferenceStore
import viewmodels.SettingsViewModel

class SoloSettings : BaseActivity() {

    /**
     * Request code that links the backup activity's result back to onActivityResult.
     */
    private val REQCODE_BACUP = 100

    private lateinit var eventBus: EventBus
    /**
     * Kept as a field so onActivityResult can refresh the shown account after a backup returns.
     */
    private lateinit var backupAccountView: TextView
    /**
     * Assigned in onCreate; every toggle handler and the distance label read or write it.
     */
    private lateinit var pref: PreferenceStore

    private val viewModel: SettingsViewModel by viewModels()

    private fun obtainViewModel() = viewModel

    private fun updateSearchDistanceText() {
        // The stored value is an index into the search distance options
        findViewById<TextView>(R.id.title_search_under).setText(
            when (pref.getSearchFilter()) {
                // For example, a stored 2 shows the 1000 km text, and any value outside 0 to 3,
                // such as -1 or 4, shows "anywhere".
                0 -> R.string.search_under_100_km
                1 -> R.string.search_under_500_km
                2 -> R.string.search_under_1000_km
                3 -> R.string.search_under_5000_km
                else -> R.string.anywhere
            }
        )
    }


    private fun openBackupAccount(view: View) {
        val intent = Intent(
            /* packageContext = */ this,
            /* cls = */ ChatBackUpActivity::class.java
        )

        // The result comes back under REQCODE_BACUP, where the Google account text is re-read.
        startActivityForResult(intent, REQCODE_BACUP)
    }

    private fun showSearchFilter(view: View) {
        val filter = LimitSelectionFragment()
        // The fragment's simple class name is used as its tag in the fragment manager.
        filter.show(this@SoloSettings.supportFragmentManager, filter::class.java.simpleName)
    }

    private fun onConvTonesChecked(v: CompoundButton, isChecked: Boolean) {
        // Each switch handler stores the new checked state; the button argument is not used.
        pref.setConvToNonOn(isChecked)
    }

    private fun onNotTonesChecked(v: CompoundButton, isChecked: Boolean) {
        pref.setSoundOn(isChecked)
    }

    private fun onReadReceiptChecked(v: CompoundButton, isChecked: Boolean) {
        pref.setReadOn(isChecked)
    }

    private fun onAutoTranslateChecked(v: CompoundButton, isChecked: Boolean) {
        pref.setAutoTranslateOn(isChecked)
    }

    private fun deleteAccount(v: View) {
        stopService(Intent(applicationContext, MessageReceive::class.java))

        // Posts the same "0" status that turning off search appearance sends.
        eventBus.post(StatusEvent("0"))
        pref.clearAll()

        // An exception from building the client or signing out is only printed, so database
        // clearing, the result and finish still run.
        try {
            val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build()

            val gsc = GoogleSignIn.getClient(this, options)
            // Sign-out is asynchronous; the code below does not wait for it, and the completion
            // handler does nothing.
            gsc.signOut()
                .addOnCompleteListener { task ->
                    onTaskComplete(task)
                }

            // Clears preferences a second time, this time through the editor.
            pref.clearAllViaEditor()
            LoginManager.getInstance().logOut()

        } catch (e: Exception) {
            e.printStackTrace()
        }
        AppDatabase.clearDatabase()
        // RESULT_OK tells the calling screen that the account was deleted.
        setResult(RESULT_OK)
        finish()
        Toast.makeText(
            this@SoloSettings,
            "Account Deleted Successfully",
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun onTaskComplete(task: Task<Void>) {

    }

    private fun onAppearInSearchChecked(v: CompoundButton, isChecked: Boolean) {
        // Turning the switch on posts status "1" and turning it off posts "0", before the choice
        // is saved.
        if (isChecked) {
            eventBus.post(StatusEvent("1"))
        } else {
            eventBus.post(StatusEvent("0"))
        }

        pref.setSearchAppearOn(isChecked)
    }

    /**
     * The observer is tied to this activity's lifecycle. Each emission carries only Unit, so it
     * just triggers a re-read of the stored index.
     */
    private fun observeViewModel() = obtainViewModel().getSearchFilterChanged().observe(this) {
        onViewModelUpdated(it)
    }

    private fun onViewModelUpdated(it: Unit) {
        updateSearchDistanceText()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only RESULT_OK updates the text; a cancelled backup leaves the old account shown.
            REQCODE_BACUP ->
                if (resultCode == RESULT_OK) {
                    backupAccountView.text = pref.getGoogleAccount()
                }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.solosettings)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        observeViewModel()

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.back2)

        val convtones = findViewById<Switch>(R.id.convtones)
        val nottones = findViewById<Switch>(R.id.nottones)
        val dltbutton = findViewById<Button>(R.id.delete)

        eventBus = EventBus.getDefault()
        val readreciept = findViewById<Switch>(R.id.readreceipt)
        val appearinsearch = findViewById<Switch>(R.id.appearsearch)
        val autoTranslate = findViewById<Switch>(R.id.autoTranslate)

        backupAccountView = findViewById(R.id.backupaccount)
        pref = PreferenceStore(this)
        backupAccountView.setText(pref.getGoogleAccount())


        // A switch is only set when its stored flag is true, otherwise it keeps the layout's
        // default. This runs before any listener is attached, so loading the state neither writes
        // preferences nor posts events.
        if (pref.isConvToNonOn()) convtones.isChecked = true
        if (pref.isSoundOn()) nottones.isChecked = true
        if (pref.isReadOn()) readreciept.isChecked = true
        if (pref.isSearchAppearOn()) appearinsearch.isChecked = true
        if (pref.isAutoTranslateOn()) autoTranslate.isChecked = true

        findViewById<LinearLayout>(R.id.ll_backup_account).setOnClickListener { v ->
            openBackupAccount(v)
        }

        findViewById<LinearLayout>(R.id.ll_search_filter).setOnClickListener { v ->
            showSearchFilter(v)
        }

        // Sets the first label text; later changes arrive through the observer.
        updateSearchDistanceText()

        convtones.setOnCheckedChangeListener { buttonView, isChecked ->
            onConvTonesChecked(buttonView, isChecked)
        }

        nottones.setOnCheckedChangeListener { buttonView, isChecked ->
            onNotTonesChecked(buttonView, isChecked)
        }

        readreciept.setOnCheckedChangeListener { buttonView, isChecked ->
            onReadReceiptChecked(buttonView, isChecked)
        }

        autoTranslate.setOnCheckedChangeListener { buttonView, isChecked ->
            onAutoTranslateChecked(buttonView, isChecked)
        }

        dltbutton.setOnClickListener { view ->
            deleteAccount(view)
        }

        // This listener is attached last, after the switch already holds its stored state, so the
        // initial check posts no status event.
        appearinsearch.setOnCheckedChangeListener { buttonView, isChecked ->
            onAppearInSearchChecked(buttonView, isChecked)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes this screen, and the item is still passed on to the
        // superclass.
        if (item.itemId == android.R.id.home) {
            this.finish()
        }

        return super.onOptionsItemSelected(item)
    }
}
