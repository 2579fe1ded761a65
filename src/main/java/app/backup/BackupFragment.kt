/*
 * Lets the user pick a Google account for chat backups, registers that account with the server,
 * makes sure it is signed in with the required scope, and then schedules backups while showing
 * WorkManager progress on the backup button. On creation it wires the listeners, builds one radio
 * button per candidate account and observes the view model's work LiveData. A backup click signs
 * out any other signed-in account, posts the chosen account to the server, and on success either
 * schedules backups or first runs the Google sign-in flow. The radio buttons are built from
 * accountNames, and onActivityResult routes results by the two request codes.
 */
package app.backup

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.RadioButton
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.work.WorkInfo
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.gartalix.App
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.common.AccountPicker
import app.ui.binding.BackupBinding
import app.backup2.ChatBackupScheduler
import app.backup2.GoogleSignInHelper
import app.util2.AppConstants
import app.util2.VolleyRequests
import app.util2.awaitTask
import app.util2.getUserRecoverableException
import app.util2.isSuccess
import app.util2.isUserRecoverable
import app.backup3.BackupViewModel
import app.prefs.PreferenceStore
import network.FormPostRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BackupFragment : Fragment() {
    /**
     * These request codes let onActivityResult tell sign-in results from account-picker results.
     */
    private val signInRequestCode = 100
    private val accountPickerRequestCode = 101
    private lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * Backs the radio buttons: the entry at index i becomes the button with id i + 1, so the list
     * must be filled before addAccountRadioButtons runs.
     */
    private val accountNames = ArrayList<String>()
    private val tag = BackupFragment::class.java.simpleName
    /**
     * Created on first use, then reused for every read and write of the account, user id and
     * backup frequency.
     */
    private val repository by lazy { PreferenceStore(App.factory.create()) }
    private lateinit var binding: BackupBinding
    private val viewModel by viewModels<BackupViewModel> { ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = BackupBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        rebuildAccountViews()
        observeBackupState()
    }

    private fun observeBackupState() {
        viewModel.progressWork.observe(viewLifecycleOwner) { logBackupProgress(it) }
        viewModel.stateWork.observe(viewLifecycleOwner) { updateBackupButton(it) }
    }

    /**
     * Only the first WorkInfo is read, and an empty list logs nothing.
     */
    private fun logBackupProgress(workInfo: List<WorkInfo>) {
        if (workInfo.size > 0) {
            Log.d(tag, "addObservers:chat  ${workInfo[0].progress.getDouble("progress", 0.0)}")
        }
    }

    /**
     * Only a RUNNING first entry changes the button, so other states leave the button's text and
     * clickability as they were.
     */
    private fun updateBackupButton(workStatus: List<WorkInfo>) {
        if (workStatus.size > 0 && workStatus[0].state == WorkInfo.State.RUNNING) {
            // The double is truncated: a progress of 99.7 becomes 99 and shows "Creating Backup
            // 99%", so the button becomes clickable again only when progress reaches exactly 100.
            val progressValue = workStatus[0].progress.getDouble("progress", 0.0).toInt()
            if (progressValue == 100) {
                binding.backupButton.isClickable = true
                Toast.makeText(requireContext(), "Backup Success", Toast.LENGTH_SHORT).show()
                binding.backupButton.text = "Create Backup"
            } else {
                binding.backupButton.isClickable = false
                binding.backupButton.text = "Creating Backup $progressValue%"
            }
        }
    }

    /**
     * Ids start at 1 because RadioGroup reports -1 for no selection. For count 3 the ids are 1, 2
     * and 3, and only the first button starts checked; count must not exceed accountNames.size.
     */
    private fun addAccountRadioButtons(count: Int) {
        if (count == 0) return

        val firstButton = RadioButton(activity).apply {
            id = 1
            isChecked = true
            textSize = 18f
            setPadding(8, 8, 8, 8)
            text = accountNames[0]
        }
        binding.accountRadioGroup.addView(firstButton)

        for (i in 1 until count) {
            val radioButton = RadioButton(activity).apply {
                id = i + 1
                textSize = 18f
                setPadding(8, 8, 8, 8)
                text = accountNames[i]
            }
            binding.accountRadioGroup.addView(radioButton)
        }
    }

    /**
     * This runs from a Volley callback, so the fragment may already be detached when it is called;
     * the null check stops requireContext from throwing.
     */
    private fun handleAccountSelected(emailId: String) {
        if (context == null) return
        val lastAccount = GoogleSignIn.getLastSignedInAccount(requireContext())
        // If the last signed-in account fails the helper's scope check, a sign-in for the chosen
        // email starts, and scheduling then happens in handleSignInResult.
        if (GoogleSignInHelper.lacksAppFolderScope(lastAccount)) {
            startSignIn(emailId)
        } else {
            ChatBackupScheduler.scheduleBackups()
        }
    }

    private fun switchAccount(accountName: String) {
        val lastSignedAccount = GoogleSignIn.getLastSignedInAccount(requireContext())
        // A different account is signed in: sign it out before saving the chosen one
        if (lastSignedAccount != null && lastSignedAccount.email != accountName) {
            // If the signed-in account has no email, an empty string is passed to build the
            // client.
            mGoogleSignInClient = GoogleSignInHelper.getSignInClient(requireContext(), lastSignedAccount.email ?: "")
            lifecycleScope.launch {
                // If sign-out fails, the chosen account is neither saved nor posted.
                val signOutResult = awaitTask(mGoogleSignInClient.signOut())
                if (signOutResult.isSuccess()) requestBackupAccount(accountName)
            }
        } else {
            requestBackupAccount(accountName)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        when (requestCode) {
            signInRequestCode -> if (resultCode == Activity.RESULT_OK && resultData != null) handleSignInResult(resultData)
            accountPickerRequestCode -> if (resultCode == Activity.RESULT_OK && resultData != null) {
                // The picked account replaces the whole list, so the group shows just that one
                // checked button.
                resultData.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)?.let {
                    accountNames.clear()
                    accountNames.add(it)
                    binding.accountRadioGroup.removeAllViews()
                    addAccountRadioButtons(accountNames.size)
                }
            }
        }
    }

    private fun handleSignInResult(result: Intent) {
        // The sign-in task is awaited off the main thread, and view rebuilding is switched back to
        // Main.
        lifecycleScope.launch(Dispatchers.IO) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(result)
            val signInResult = awaitTask(task)
            if (!signInResult.isSuccess()) {
                // A recoverable failure relaunches its resolution intent with the same request
                // code, so the result returns to this method.
                if (!signInResult.isUserRecoverable()) showSomethingWentWrong() else startActivityForResult(signInResult.getUserRecoverableException().intent, signInRequestCode)
            } else {
                withContext(Dispatchers.Main) { rebuildAccountViews() }
                ChatBackupScheduler.scheduleBackups()
            }
        }
    }

    private fun setupListeners() {
        binding.run {
            chooseAccountButton.setOnClickListener { launchAccountPicker(it) }
            backupButton.setOnClickListener { onBackupClicked(it) }
            // The spinner position itself is stored as the backup frequency, and the saved
            // position is restored here before the listener is attached.
            accountSpinner.setSelection(repository.getGoogleDriveBackupFrequency())
            accountSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    repository.setGoogleDriveBackupFrequency(position)
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
    }

    private fun launchAccountPicker(view: View) {
        val intent = AccountPicker.newChooseAccountIntent(AccountPicker.AccountChooserOptions.Builder().setAllowableAccountsTypes(listOf("com.google")).build())
        startActivityForResult(intent, accountPickerRequestCode)
    }

    private fun onBackupClicked(view: View) {
        // RadioGroup returns -1 when no button is checked; in that case the account is stored as
        // "none" and nothing is posted.
        val selectedRadioButtonId = binding.accountRadioGroup.checkedRadioButtonId
        if (selectedRadioButtonId != -1) {
            // The id is looked up in the activity's view tree and resolves to the button added by
            // addAccountRadioButtons.
            val selectedAccount = requireActivity().findViewById<RadioButton>(selectedRadioButtonId).text.toString()
            switchAccount(selectedAccount)
        } else {
            repository.setGoogleAccount("none")
        }
    }

    private fun requestBackupAccount(accountName: String) {
        // The hosting activity's result is set to OK before the request is even sent.
        requireActivity().setResult(Activity.RESULT_OK)
        Log.d(tag, "saveGoogleaccount: $accountName")
        val url = AppConstants.BASE_URL + AppConstants.SAVE_ACCOUNT_URL
        VolleyRequests.requestQueue.add(object : FormPostRequest(Request.Method.POST, url, Response.Listener { onBackupAccountReceived(accountName, it) }, Response.ErrorListener { showVolleyError(it) }) {
            // Volley calls getParams when it builds the request body, so the repository is written
            // only at that moment, and only while the fragment is attached; when it is detached,
            // userid is left out and only gaccount is sent.
            override fun getParams(): MutableMap<String, String> = HashMap<String, String>().apply {
                if (activity != null) {
                    repository.setGoogleAccount(accountName)
                    put("userid", repository.getUserId())
                }
                put("gaccount", accountName)
            }
        })
    }

    /**
     * The response body is not read; any successful response moves straight on to the account
     * check.
     */
    private fun onBackupAccountReceived(account: String, response: String) {
        handleAccountSelected(account)
    }

    private fun showVolleyError(e: VolleyError) {
        context?.let { Toast.makeText(it, "Something went wrong", Toast.LENGTH_SHORT).show() }
    }

    /**
     * Declared suspend because it is called from the IO coroutine in handleSignInResult, and it
     * switches to Main to show the Toast.
     */
    private suspend fun showSomethingWentWrong() {
        withContext(Dispatchers.Main) { Toast.makeText(requireContext(), "Something went wrong", Toast.LENGTH_SHORT).show() }
    }

    private fun startSignIn(emailId: String) {
        mGoogleSignInClient = GoogleSignInHelper.getSignInClient(requireContext(), emailId)
        startActivityForResult(mGoogleSignInClient.signInIntent, signInRequestCode)
    }

    /**
     * Appends to accountNames without clearing it; rebuildAccountViews clears the list first. An
     * exception is only logged, and the no-accounts text is left as it was.
     */
    private fun loadDeviceAccounts() {
        try {
            val am = AccountManager.get(activity)
            val accts = am.getAccountsByType("com.google")
            for (ac in accts) accountNames.add(ac.name)
            binding.noAccountsText.visibility = if (accountNames.isNotEmpty()) View.GONE else View.VISIBLE
        } catch (e: Exception) {
            Log.i("Exception", "Exception:$e")
        }
    }

    /**
     * The last signed-in account takes precedence and becomes the only entry, with an empty string
     * if it has no email. Device accounts are loaded only when no account is signed in.
     */
    private fun rebuildAccountViews() {
        binding.accountRadioGroup.removeAllViews()
        accountNames.clear()

        GoogleSignIn.getLastSignedInAccount(requireContext())?.let {
            accountNames.clear()
            accountNames.add(it.email ?: "")
        } ?: loadDeviceAccounts()

        addAccountRadioButtons(accountNames.size)
    }
}
