/*
 * Runs signup and the optional restore of a chat backup. On create it shows the signup options
 * and, for a user who already has an id, jumps to the first unfinished profile step.
 * saveUserFromJson stores the returned profile, then opens home or, when no local database exists
 * and a Google account is set, offers a Drive backup search. Sign-in results come back through
 * onActivityResult to handleSignInResult. searchDriveBackup then finds the newest matching file
 * and starts the restore screen with its id, falling back to home.
 */
package com.gartalix.features.login.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.backup2.GoogleSignInHelper
import app.completeprofile.summary.SetGenderFragment
import app.completeprofile.summary.SetInterestsFragment
import app.completeprofile.summary.SetUsernameFragment
import app.completeprofile.summary.SetAgeFragment
import app.drive.DriveFileManager
import app.util2.AppConstants
import app.util2.PushTokenRegistrar
import app.util2.awaitTask
import app.util2.exceptionOrFallback
import app.util2.getUserRecoverableException
import app.util2.isSuccess
import app.util2.isUserRecoverable
import app.util2.requireData
import com.gartalix.App
import com.gartalix.R
import com.gartalix.features.backuprestore.activity.RestoreDatabaseActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import app.prefs.PreferenceStore
import signup.SignupOptionsFragment
import java.io.File
import app.base.BaseActivity2
import com.gartalix.features.home.activity.HomeActivity

class UserSignup : BaseActivity2() {

    private var signInClient: GoogleSignInClient? = null
    /**
     * Assigned only inside searchDriveBackup; reading it earlier throws.
     */
    private lateinit var mDriveServiceHelper: DriveFileManager
    /**
     * One code serves both the first sign-in and every recovery intent, so onActivityResult
     * handles their results the same way.
     */
    private val signInRequestCode = 100

    private fun promptBackupRestore(emailId: String) {
        val currentAccount = GoogleSignIn.getLastSignedInAccount(this)
        // Without the app-folder scope the user is asked first: okay starts sign-in for the backup
        // email, Skip goes home.
        if (GoogleSignInHelper.lacksAppFolderScope(currentAccount)) {
            MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme)
                .setTitle("Chat Backup")
                .setMessage("Looks like chat backup email is added to your account.Want to connect with Google Drive to search for chat Backup?")
                .setPositiveButton("okay") { dialog, which ->
                    startSignInWithEmail(emailId)
                }
                .setNegativeButton("Skip") { dialog, which -> openHomeActivity() }
                .show()
        } else {
            // searchDriveBackup suspends, so it runs in lifecycleScope and is cancelled if the
            // activity is destroyed.
            lifecycleScope.launch {
                searchDriveBackup(currentAccount!!)
            }
        }
    }


    private fun handleSignInResult(result: Intent) {
        lifecycleScope.launch {
            val task = GoogleSignIn.getSignedInAccountFromIntent(result)
            // Suspends until the sign-in task completes, then branches on its wrapped outcome.
            val response = task.awaitTask()
            when {
                response.isSuccess -> searchDriveBackup(response.requireData())
                // A recoverable failure relaunches with the same request code, so its result loops
                // back into this method.
                response.isUserRecoverable() -> startActivityForResult(
                    response.getUserRecoverableException().intent,
                    signInRequestCode
                )
                else -> {
                    // Other failures leave the user on this screen with only a toast; home is not
                    // opened.
                    response.exceptionOrFallback.printStackTrace()
                    Toast.makeText(this@UserSignup, "Something went wrong", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
    }

    private suspend fun searchDriveBackup(account: GoogleSignInAccount) {
        val driveService = DriveFileManager.DriveFactory.createDriveService(
            this,
            account, getString(R.string.app_name)
        )
        mDriveServiceHelper = DriveFileManager(driveService)
        val sharedObjects=PreferenceStore(App.factory.getContext())
        sharedObjects.setLoginState(0)
        // Only the final path part, ending in Solo<user id>.db, is used as the Drive search name.
        val userLocalBackupFile = File(AppConstants.databasePath+"Solo"+sharedObjects.getUserId()+".db")
        val backupFileName = userLocalBackupFile.name
        val response = mDriveServiceHelper.findFiles(backupFileName, DriveFileManager.sqliteMimeType).awaitTask()
        when {
            response.isSuccess -> {
                Log.d(logTag(), "searchFile:data "+response.requireData())
                if (response.requireData().isNotEmpty()) {
                    // After sorting, the first file is the most recently modified; an empty id is
                    // treated the same as no backup.
                    response.requireData().sortedWith(BackupFileComparator())
                        .getOrNull(0)?.id.also { backupFileId ->
                            if(backupFileId == null){
                                Log.d(logTag(), "searchFile: 0")
                                Toast.makeText(this, "Backup Not Found", Toast.LENGTH_SHORT).show()
                                openHomeActivity()
                            }else{
                                Toast.makeText(this, "Backup Found", Toast.LENGTH_SHORT).show()
                                // The Drive file id travels under "backupId", and finish keeps
                                // signup off the back stack.
                                val intent = Intent(this, RestoreDatabaseActivity::class.java)
                                intent.putExtra("backupId", backupFileId)
                                startActivity(intent)
                                finish()
                            }
                        }
                } else {
                    // No file on Drive with that name and type.
                    Log.d(logTag(), "searchFile: 1")
                    Toast.makeText(this, "Backup Not Found", Toast.LENGTH_SHORT).show()
                    openHomeActivity()
                }
            }
            // A recoverable Drive error starts the sign-in flow again, which leads back here
            // through handleSignInResult.
            response.isUserRecoverable() -> {
                App.factory.getLogger(logTag()).e("searchFile: 2",response.exceptionOrFallback)
                startActivityForResult(
                    response.getUserRecoverableException().intent,
                    signInRequestCode
                )
            }
            else -> {
                // Any other error is logged and the user continues to home without a restore.
                App.factory.getLogger(logTag()).e("searchFile: 2",response.exceptionOrFallback)
                response.exceptionOrFallback.printStackTrace()
                Toast.makeText(this, "Backup Not Found", Toast.LENGTH_SHORT).show()
                openHomeActivity()
            }

        }
    }

    /**
     * The client is tied to the backup email; its sign-in result arrives in onActivityResult.
     */
    private fun startSignInWithEmail(emailId: String) {
        signInClient = GoogleSignInHelper.getSignInClient(this, emailId)
        startActivityForResult(signInClient!!.signInIntent, signInRequestCode)
    }

    /**
     * Each exit to home finishes this activity, so back does not return to signup.
     */
    private fun openHomeActivity(){
        startActivity(Intent(this,HomeActivity::class.java))
        finish()
    }


    /**
     * The four step methods use the same animations and each replaces the container's content, so
     * only one step shows at a time.
     */
    fun showSetAgeFragment() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit
            )
            .replace(R.id.container, SetAgeFragment())
            .commit()

    }

    fun showSetGenderFragment() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit
            )
            .replace(R.id.container, SetGenderFragment())
            .commit()
    }

    fun showSetInterestsFragment() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit
            )
            .replace(R.id.container, SetInterestsFragment())
            .commit()
    }

    fun showSetUsernameFragment() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit
            )
            .replace(R.id.container, SetUsernameFragment())
            .commit()
    }

    /**
     * Only an OK result with data proceeds; a cancelled sign-in leaves the user here without a
     * message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == signInRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            handleSignInResult(data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.usersignup)
        // a recreated activity gets its fragments back from the fragment manager
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit
            )
            .add(R.id.container,SignupOptionsFragment())
            .commitAllowingStateLoss()

        // For a known user id (anything but "0"), the first unset step replaces the options
        // fragment in this order: username still "notset", gender, age, then interests. This check
        // runs on every create, including recreation.
        val sharedObjects=PreferenceStore(this)
        if(sharedObjects.getUserId() != "0") {
            if(sharedObjects.getUsername() == "notset"){
                showSetUsernameFragment()
            } else {
                if(!sharedObjects.isGenderSet()){
                    showSetGenderFragment()
                } else {
                    if(!sharedObjects.isAgeSet()){
                        showSetAgeFragment()
                    } else {
                        showSetInterestsFragment()
                    }
                }
            }
        }
    }

    /**
     * Null input returns at once; malformed JSON is logged and shown as a toast.
     */
    fun saveUserFromJson(alldata: String?) {
        alldata?: return
        try {
            val apiJSObj = JSONObject(alldata)
            // optString gives an empty string for missing keys, so absent fields are stored as
            // empty rather than failing.
            val userId = apiJSObj.optString("userid")
            val googleaccount = apiJSObj.optString("googleaccount")
            val username = apiJSObj.optString("username")
            val gender = apiJSObj.optString("gender")
            val age = apiJSObj.optString("age")
            val profilepicid = apiJSObj.optString("profilepicid")
            val coins = apiJSObj.optString("coins")
            val interests = apiJSObj.optString("interests")
            val isappear = apiJSObj.optString("isappear")


            val descriptor = apiJSObj.optString("descriptor")
            val livewith = apiJSObj.optString("livewith")
            val height = apiJSObj.optString("height")
            val about = apiJSObj.optString("about")
            val workprofile = apiJSObj.optString("workprofile")
            val degree = apiJSObj.optString("degree")
            val religion = apiJSObj.optString("religion")
            val community = apiJSObj.optString("community")

            val smoke = apiJSObj.optString("smoke")
            val drink = apiJSObj.optString("drink")
            val eating = apiJSObj.optString("eating")
            val workout = apiJSObj.optString("workout")

            val sharedObjects=PreferenceStore(this)

            // Arguments are positional strings and must follow setProfile's parameter order.
            sharedObjects.setProfile(
                userId, googleaccount, username, gender, age, profilepicid, coins,
                interests,isappear,descriptor,livewith,height,
                about,workprofile,degree,religion,
                community,smoke,drink,eating,workout
            )
            // Signup is marked done and the push token registered before any navigation, so both
            // happen whether or not a restore follows.
            sharedObjects.setSignUpSuccessful()
            PushTokenRegistrar.registerPushToken()
            // The id is read back from the store after setProfile.
            val userLocalBackupFile = File(AppConstants.databasePath+"Solo"+sharedObjects.getUserId()+".db")

            // A local database file, or an account of "none" or empty, skips the prompt; only a
            // real account with no local data is offered a restore.
            if (userLocalBackupFile.exists() || googleaccount=="none" || googleaccount.isNullOrEmpty()) {
                openHomeActivity()
            } else {
                promptBackupRestore(googleaccount)
            }
        } catch (e1: JSONException) {
            e1.printStackTrace()
            App.factory.getLogger(logTag()).e("useralreadyregistered:",e1)
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
        }
    }

}
