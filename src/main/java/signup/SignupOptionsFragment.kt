/*
 * Runs a signup screen with three sign-in routes: Facebook, Google and Truecaller. Each route's
 * success produces an identifier, a name and an email, which requestSoloSignup posts to the
 * server. handleSoloLoginResponse stores the returned user id and coins in the preference store,
 * then runs a continuation chosen by the route. Google fetches birthday and gender from the People
 * API, Facebook reads age range and gender from its Graph profile, and Truecaller moves straight
 * on. Every continuation ends in routeAfterSignup, which picks the next setup screen.
 * onActivityResult dispatches sign-in results by request code, and the Truecaller SDK is
 * initialized in onCreate and cleared in onDestroy.
 */
package signup

import android.accounts.Account
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope

import app.signup.SignupStep
import util.Url
import util.getRequestQueue
import app.util2.isTrue
import app.util2.setVisible

import com.android.volley.Request
import com.android.volley.Response
import com.gartalix.App
import com.gartalix.features.login.activity.UserSignup
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.android.material.snackbar.Snackbar
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.people.v1.PeopleService
import com.solodating.R
import com.truecaller.android.sdk.ITrueCallback
import com.truecaller.android.sdk.TrueError
import com.truecaller.android.sdk.TrueProfile
import com.truecaller.android.sdk.TruecallerSDK
import com.truecaller.android.sdk.TruecallerSdkScope

import extensions.toColor

import app.analytics.ui.BaseFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import user.UserHelper

import org.json.JSONObject

import network.FormPostRequest
import app.dates.DateUtils
import app.prefs.PreferenceStore
import com.google.android.gms.tasks.Task
import app.util2.awaitTask
import app.util2.exceptionOrFallback
import app.util2.isSuccess
import app.util2.requireData
import com.facebook.GraphResponse
import com.google.api.services.people.v1.model.Date
import com.google.api.services.people.v1.model.Person

/**
 * Serves as the click listener for both the Facebook and Google buttons, and onClick dispatches by
 * view id.
 */
class SignupOptionsFragment : BaseFragment(), View.OnClickListener {
    /**
     * Assigned in onCreateView. startFacebookLogin reads it, so a Facebook login can only start
     * after the view exists.
     */
    private lateinit var fb: LoginButton
    /**
     * Null until the first showProgressDialog call. It is replaced on each call, and
     * dismissProgressDialog only acts when it is showing.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Created anew on every Facebook button click. onActivityResult forwards unmatched results to
     * it and does nothing while it is still null.
     */
    private var facebookLoginManager: CallbackManager? = null
    /**
     * Matched in onActivityResult to send the Google sign-in result to handleGoogleSignIn.
     */
    private val googleSignInRequestCode = 101
    /**
     * Built on first access. It holds the username, gender, age, user id and coins that
     * routeAfterSignup and the store methods read.
     */
    private val session by lazy {
        createPreferenceStore()
    }

    /**
     * Passed to the Truecaller SDK scope in onCreate. The SDK calls it after onActivityResult
     * hands over the share-profile result.
     */
    private val trueCallerCallback = object : ITrueCallback {
        override fun onSuccessProfileShared(trueProfile: TrueProfile) {
            logEvent(SignupStep.TC_SIGNUP, bundleOf(
                "state" to "success"
            ))
            // Blank parts drop out after trim. First name "Ann" with a null last name gives "Ann
            // ", which trims to "Ann". Both names null gives "".
            val name = "${trueProfile.firstName ?: ""} ${trueProfile.lastName ?: ""}".trim()
            // The Truecaller phone number is sent as the token. The continuation goes straight to
            // routing, with no extra profile lookup.
            requestSoloSignup(
                trueProfile.phoneNumber,
                name,
                trueProfile.email,
                NavigateNextAction(this@SignupOptionsFragment)
            )
        }

        override fun onFailureProfileShared(trueError: TrueError) {
            logEvent(SignupStep.TC_SIGNUP, bundleOf(
                "state" to "error",
                "error_type" to trueError.errorType
            ))
            showSignInFailed()
        }

        override fun onVerificationRequired(trueError: TrueError?) {

        }
    }

    /**
     * Safe to call when no dialog was ever shown, because the null-aware check skips dismissal.
     */
    private fun dismissProgressDialog() {
        if (progressDialog?.isShowing.isTrue()) {
            progressDialog?.dismiss()
        }
    }

    /**
     * Runs as the continuation after the signup response has stored the user id, so storeAgeRange
     * and storeGender save against that id. With {"age_range":{"min":21},"gender":"male"}, the age
     * range code for 21 and gender 0 are stored. Any value other than "female" maps to 0, and
     * routing always follows.
     */
    internal fun parseFacebookProfile(profile: JSONObject) {
        if (profile.has("age_range")) {
            val ageRange = profile.getJSONObject("age_range")
            if (ageRange.has("min")) {
                val ageMin = ageRange.getString("min")
                storeAgeRange(ageMin.toInt())
            }
        }

        if (profile.has("gender")) {
            val gender = profile.getString("gender")
            storeGender(if (gender == "female") 1 else 0)
        }

        routeAfterSignup()
    }

    /**
     * execute() is a blocking network call, so it runs on the IO dispatcher, and the result is
     * applied on the main dispatcher. On any exception, the error is logged and routing continues
     * without birthday or gender.
     */
    private fun fetchPeopleProfile(userEmail: String?) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val credential = GoogleAccountCredential.usingOAuth2(
                    activity,
                    listOf("profile")
                )
                // Binds the OAuth credential to the Google account whose email came from sign-in.
                credential.selectedAccount = Account(userEmail, "com.google")
                // Requests only the fields that applyBirthdayAndGender later reads, plus names and
                // emails.
                val person = PeopleService.Builder(
                    NetHttpTransport(),
                    GsonFactory.getDefaultInstance(),
                    credential
                ).setApplicationName(getString(R.string.app_name))
                    .build()
                    .people().get("people/me")
                    .setPersonFields("names,emailAddresses,genders,birthdays")
                    .execute()
                withContext(Dispatchers.Main) {
                    applyBirthdayAndGender(person)
                }
            } catch (ex: java.lang.Exception) {
                App.factory.getLogger(logTag).error("peopleApi:", ex)
                routeAfterSignup()
            }
        }
    }

    /**
     * The Google account id fills the token slot, which requestSoloSignup sends as "phone" and
     * uses for the device id. A null id or name becomes "", and the continuation fetches the
     * People profile by email.
     */
    internal fun handleGoogleAccount(acct: GoogleSignInAccount) {
        val name = acct.displayName
        val email = acct.email
        val token = acct.id
        logEvent(SignupStep.GOOGLE_SIGNUP, bundleOf(
            "state" to "success",
            "user_name" to name,
            "user_email" to email,
            "login_id" to token
        ))
        requestSoloSignup(token ?: "", name ?: "", email) {
            fetchPeopleProfile(email)
        }
    }

    // The first character of the response is the user type; the JSON payload starts at index 2.
    private fun handleSoloLoginResponse(response: String, soloLoginSuccess: () -> Unit) {
        // Rejects the bare "0" reply and the empty body before any substring is taken, so at least
        // one character exists for the user type.
        if (response == "0" || response.isEmpty()) {
            logEvent(SignupStep.SOLO_SIGNUP, bundleOf(
                "state" to "error",
                "error_type" to "solo_server_error"
            ))
            showSignInFailed()
            return
        }
        // For a reply such as 0 followed by a separator and {"userid":"5","coins":"10"}, the user
        // type is "0" and the JSON is read from index 2.
        val userType = response.substring(0, 1)
        if (userType == "0") {
            logEvent(SignupStep.SOLO_SIGNUP, bundleOf(
                "state" to "success",
                "user_type" to "old_user"
            ))
            val profile = response.substring(2)
            if (profile.isEmpty()) {
                showSignInFailed()
                return
            }
            val obj = JSONObject(profile)
            // A registered existing user hands the raw JSON to the activity to save, and the
            // continuation is skipped. An unregistered one stores id and coins and goes on with
            // setup.
            if (UserHelper.isRegistered(obj)) {
                dismissProgressDialog()
                (activity as UserSignup?)?.saveUserFromJson(response.substring(2))
            } else {
                session.setUserId(obj.getString("userid"))
                session.setCoins(obj.getString("coins"))
                soloLoginSuccess()
            }
        } else if (userType == "1") {
            logEvent(SignupStep.SOLO_SIGNUP, bundleOf(
                "state" to "success",
                "user_type" to "new_user"
            ))
            // A malformed new-user payload is caught, shown as a failed sign-in and logged, and
            // the continuation is not run.
            try {
                val profile = response.substring(2)
                val obj = JSONObject(profile)
                session.setUserId(obj.getString("userid"))
                session.setCoins(obj.getString("coins"))
                soloLoginSuccess()
            } catch (e: Exception) {
                showSignInFailed()
                App.factory.getLogger(logTag).error("invalid json:", e)
            }
        } else {
            // Any first character other than "0" or "1" is treated as a blocked account.
            showUserBlocked()
        }
    }

    /**
     * Pairs words with spans by index, so the span array needs at least as many entries as the
     * word array. Each span covers the first occurrence of its word in the view's current text.
     * LinkMovementMethod is what lets the spans receive taps.
     */
    private fun applyClickableLinks(
        targetView: TextView,
        wordsToSpan: Array<String>,
        clickableSpans: Array<ClickableSpan>
    ) {
        val spannableString = SpannableString(targetView.text)
        for (i in wordsToSpan.indices) {
            val clickableSpan = clickableSpans[i]
            val word = wordsToSpan[i]
            val startIndexOfLink = targetView.text.toString().indexOf(word)
            spannableString.setSpan(
                clickableSpan, startIndexOfLink, startIndexOfLink + word.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        targetView.movementMethod =
            LinkMovementMethod.getInstance()
        targetView.setText(spannableString, TextView.BufferType.SPANNABLE)
    }

    /**
     * Returns early when detached. The checks run in order: a missing or "notset" username goes to
     * the username screen, then an unset gender goes to the gender screen. After that, a set age
     * goes to interests and an unset age goes to the age screen. For example, username "ann" with
     * gender set and age unset shows the age screen. If the host is not UserSignup, no screen is
     * shown.
     */
    internal fun routeAfterSignup() {
        if (activity == null) return;
        dismissProgressDialog()
        val activity = activity as? UserSignup
        val username = session.getUsername()
        if (username.isNullOrEmpty() || username == "notset") {
            activity?.showSetUsernameFragment()
        } else {
            if (!session.isGenderSet()) {
                activity?.showSetGenderFragment()
            } else if (session.isAgeSet()) {
                activity?.showSetInterestsFragment()
            } else {
                activity?.showSetAgeFragment()
            }
        }
    }

    /**
     * Registers a callback on a fresh CallbackManager each time it runs. The requested permissions
     * include age range and gender so that parseFacebookProfile can read them from the Graph
     * profile.
     */
    private fun startFacebookLogin() {
        logEvent(SignupStep.FB_SIGNUP, bundleOf(
            "state" to "started"
        ))
        facebookLoginManager = CallbackManager.Factory.create()
        with(fb) {
            permissions = listOf("email", "public_profile", "user_age_range", "user_gender")
            setFragment(this@SignupOptionsFragment)
            registerCallback(facebookLoginManager!!, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    // Asks the Graph API for the current user with explicit fields.
                    // FacebookProfileCallback receives the result.
                    val request =
                        GraphRequest.newMeRequest(
                            loginResult.accessToken,
                            FacebookProfileCallback(this@SignupOptionsFragment)
                        )
                    val parameters = Bundle()
                    parameters.putString(
                        "fields",
                        "name,id,email,age_range,gender"
                    )
                    request.parameters = parameters
                    // Shown before the async request. It is dismissed later by routeAfterSignup, a
                    // registered-user save, or the signup error listener.
                    showProgressDialog()
                    request.executeAsync()
                }

                // Cancel and error only log events. No progress dialog has been shown yet at this
                // point, so there is nothing to dismiss.
                override fun onCancel() {
                    logEvent(SignupStep.FB_SIGNUP, bundleOf(
                        "state" to "error",
                        "error_type" to "user_cancelled"
                    ))
                    App.factory.getLogger(logTag).log("fb signup cancelled")
                }

                override fun onError(exception: FacebookException) {
                    logEvent(SignupStep.FB_SIGNUP, bundleOf(
                        "state" to "error",
                        "error_type" to "fb_error"
                    ))
                    App.factory.getLogger(logTag).error(
                        "fb signup exception:",
                        exception
                    )
                }
            })
        }
    }

    /**
     * Posts a form where the token is both the "phone" field and the input to the device id, and a
     * null email is sent as "none". soloLoginSuccess is only invoked from handleSoloLoginResponse
     * after the user id and coins are stored.
     */
    internal fun requestSoloSignup(
        token: String,
        userName: String,
        email: String?,
        soloLoginSuccess: () -> Unit
    ) {
        val url = Url.domain + Url.SOLO_SIGNUP_PATH
        val responseListener = Response.Listener<String> {
            // Email and username are saved before the attachment check, so the session records
            // them even if the fragment has since detached.
            session.setGoogleAccount(email)
            session.setUsername(userName)
            // Response handling needs the view and the host activity, so it is skipped once the
            // fragment is detached.
            if (activity == null) {
                return@Listener
            }
            handleSoloLoginResponse(it, soloLoginSuccess)
        }
        val errorListener = Response.ErrorListener {
            logEvent(SignupStep.SOLO_SIGNUP, bundleOf(
                "state" to "error",
                "error_type" to "volley_error"
            ))
            dismissProgressDialog()
            showSignInFailed()
        }
        // Parameters are built when Volley asks for the request body, not when the request object
        // is created.
        val request = object : FormPostRequest(Request.Method.POST, url, responseListener, errorListener) {
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["deviceid"] = UserHelper.getDeviceId(requireContext().applicationContext, token)
                params["phone"] = token
                params["name"] = userName
                params["email"] = email ?: "none"
                return params
            }
        }
        // Shown before enqueueing. Both the success path and the error listener eventually dismiss
        // it.
        showProgressDialog();
        logEvent(SignupStep.SOLO_SIGNUP, bundleOf(
            "state" to "started"
        ))
        getRequestQueue().add(request)
    }

    /**
     * Both links open pages on the same domain through ACTION_VIEW. The literal phrases must
     * appear in the view's text exactly as written for the spans to land on them.
     */
    private fun setupTermsLink(link: TextView) {
        val termsListener: (View) -> Unit = {
            val url = Url.domain + Url.termsofservice
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        }

        val privacyPolicyListener: (View) -> Unit = {
            val url = Url.domain + Url.privacypolicy
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        }

        applyClickableLinks(
            link, arrayOf("Terms of service", "Privacy Policy"), arrayOf(
                object : ClickableSpan() {
                    override fun onClick(view: View) {
                        termsListener(view)
                    }
                },
                object : ClickableSpan() {
                    override fun onClick(view: View) {
                        privacyPolicyListener(view)
                    }
                }
            )
        )
    }

    /**
     * Creates a new dialog on each call and does nothing while the fragment is not attached to an
     * activity.
     */
    private fun showProgressDialog() {
        activity?.let { activity ->
            progressDialog = ProgressDialog(activity).apply {
                setMessage("Connecting...")
            }
            progressDialog?.show()
        }
    }

    internal fun showSignInFailed() {
        Snackbar.make(requireView(), "SignIn failed.Please try again later", Snackbar.LENGTH_LONG).show()
    }

    /**
     * Converts the age into a range code through UserHelper, keeps it in the session as a string,
     * and saves it for the current user id.
     */
    internal fun storeAgeRange(age: Int) {
        val ageRange = UserHelper.getAgeRangeCode(age)
        session.setAge(ageRange.toString())
        UserHelper.saveAgeRange(session.getUserId(), ageRange)
    }

    /**
     * Callers pass 1 for female and 0 otherwise. The value is kept in the session and saved for
     * the current user id.
     */
    internal fun storeGender(userGender: Int) {
        session.setGender(userGender.toString())
        UserHelper.saveGender(session.getUserId(), userGender)
    }

    private fun showUserBlocked() {
        Snackbar.make(requireView(), "User is blocked", Snackbar.LENGTH_LONG).show()
    }

    /**
     * The Truecaller request code is checked first, whether or not data is null. The Google and
     * Facebook branches both need non-null data. Every other result goes to the Facebook manager
     * if one was created.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TruecallerSDK.SHARE_PROFILE_REQUEST_CODE) {
            TruecallerSDK.getInstance().onActivityResultObtained(
                requireActivity(), requestCode, resultCode, data
            )
        } else if (data != null && requestCode == googleSignInRequestCode) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            // handleGoogleSignIn suspends while awaiting the task, so it runs in lifecycleScope
            // and is cancelled when the fragment's lifecycle ends.
            lifecycleScope.launch {
                handleGoogleSignIn(task)
            }
        } else if (data != null) {
            facebookLoginManager?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fb -> startFacebookLogin()
            R.id.google -> {
                try {
                    logEvent(SignupStep.GOOGLE_SIGNUP, bundleOf(
                        "state" to "started"
                    ))
                    // Email and profile are requested so that the account carries the email and
                    // display name that handleGoogleAccount reads.
                    val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestProfile()
                        .build()
                    val mSignInClient = GoogleSignIn.getClient(requireContext(), options)
                    val signInIntent: Intent = mSignInClient.signInIntent
                    startActivityForResult(signInIntent, googleSignInRequestCode)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    logEvent(SignupStep.GOOGLE_SIGNUP, bundleOf(
                        "state" to "error",
                        "error_type" to "google_setup_error"
                    ))
                    App.factory.getLogger(logTag).error("on google click", ex)
                }
            }
        }
    }

    /**
     * The SDK is initialized here so that onCreateView can query isUsable. The scope sets the
     * consent sheet styling, the policy links and the without-OTP option.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val trueScope = TruecallerSdkScope.Builder(requireContext(), trueCallerCallback)
            .consentMode(TruecallerSdkScope.CONSENT_MODE_BOTTOMSHEET)
            .buttonColor(requireContext().toColor(R.color.solo_color))
            .buttonTextColor(requireContext().toColor(R.color.white))
            .loginTextPrefix(TruecallerSdkScope.LOGIN_TEXT_PREFIX_TO_GET_STARTED)
            .loginTextSuffix(TruecallerSdkScope.LOGIN_TEXT_SUFFIX_PLEASE_VERIFY_MOBILE_NO)
            .ctaTextPrefix(TruecallerSdkScope.CTA_TEXT_PREFIX_USE)
            .buttonShapeOptions(TruecallerSdkScope.BUTTON_SHAPE_ROUNDED)
            .privacyPolicyUrl(Url.domain + Url.privacypolicy)
            .termsOfServiceUrl(Url.domain + Url.termsofservice)
            .footerType(TruecallerSdkScope.FOOTER_TYPE_NONE)
            .consentTitleOption(TruecallerSdkScope.SDK_CONSENT_TITLE_LOG_IN)
            .sdkOptions(TruecallerSdkScope.SDK_OPTION_WITHOUT_OTP)
            .build()
        TruecallerSDK.init(trueScope)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.signupfb, container, false)
        fb = view.findViewById(R.id.fb)
        view.findViewById<SignInButton>(R.id.google).setOnClickListener(this)
        fb.setOnClickListener(this)

        val link = view.findViewById<TextView>(R.id.link)
        setupTermsLink(link)

        val loginWithTrueCallerButton = view.findViewById<Button>(R.id.loginTrueCaller)
        // The Truecaller button is visible only when the SDK reports itself usable on this device.
        val isTrueCallerReady = TruecallerSDK.getInstance().isUsable
        loginWithTrueCallerButton.setVisible(isTrueCallerReady)
        setupTrueCallerButton(loginWithTrueCallerButton)
        return view
    }

    /**
     * A tap asks the SDK for the profile. The answer comes back through onActivityResult and then
     * trueCallerCallback.
     */
    private fun setupTrueCallerButton(trueCallerButton: Button?) {
        trueCallerButton?.setOnClickListener {
            logEvent(SignupStep.TC_SIGNUP, bundleOf(
                "state" to "started"
            ))
            TruecallerSDK.getInstance().getUserProfile(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with TruecallerSDK.init in onCreate.
        TruecallerSDK.clear()
    }
}

/**
 * Uses only the first birthday and the first gender, and skips null or empty lists. A birthday
 * whose date computes to age 30 stores the range code for 30, and a first gender of "female"
 * stores 1. Routing always follows.
 */
internal fun SignupOptionsFragment.applyBirthdayAndGender(person: Person) {
    person.birthdays?.takeIf { it.isNotEmpty() }?.let { birthdays ->
        val date: Date = birthdays[0].date
        storeAgeRange(DateUtils.getAge(
            year = date.year,
            month = date.month,
            day = date.day
        ).toInt())
    }
    person.genders?.takeIf { it.isNotEmpty() }?.let { genders ->
        storeGender(if (genders[0].value == "female") 1 else 0)
    }

    routeAfterSignup()
}

/**
 * Awaits the Google task. On success the account goes to handleGoogleAccount. On failure the error
 * is logged, a snackbar is shown, and no signup request is made.
 */
internal suspend fun SignupOptionsFragment.handleGoogleSignIn(task: Task<GoogleSignInAccount>) {
    val result = task.awaitTask()
    when {
        result.isSuccess() -> {
            handleGoogleAccount(result.requireData())
        }
        else -> {
            logEvent(SignupStep.GOOGLE_SIGNUP, bundleOf(
                "state" to "error",
                "error_type" to "google_response_error"
            ))
            App.logger(requireContext())
                .error("googleResponseError: ", result.exceptionOrFallback)

            showSignInFailed()
        }
    }

}

// Initializer for the fragment's lazily created preference store.
internal fun createPreferenceStore(): PreferenceStore =
    PreferenceStore(App.instance())

/**
 * Function object used as the Truecaller continuation. Invoking it routes to the next setup
 * screen.
 */
internal class NavigateNextAction(
      val fragment: SignupOptionsFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.routeAfterSignup()
    }

}

/**
 * Runs when the Facebook Graph "me" request completes.
 */
internal class FacebookProfileCallback(
    private val fragment: SignupOptionsFragment,
) : GraphRequest.GraphJSONObjectCallback {
    override fun onCompleted(`object`: JSONObject?, response: GraphResponse?) {
        // Proceeds only with no response error and a non-null object. The Facebook id is sent as
        // the token, and the continuation parses age range and gender from the same object.
        // Otherwise the event is logged and no signup request is made.
        if (response?.error == null && `object` != null) {
            val email: String = `object`.optString("email") ?: "none"
            val userId: String = `object`.optString("id") ?: ""
            val userName: String = `object`.optString("name") ?: ""

            fragment.logEvent(SignupStep.FB_SIGNUP, bundleOf(
                "state" to "success",
                "user_name" to userName,
                "user_email" to email,
                "login_id" to userId
            ))

            fragment.requestSoloSignup(
                token = userId,
                userName = userName,
                email = email
            ) {
                fragment.parseFacebookProfile(`object`)
            }
        } else {
            fragment.logEvent(SignupStep.FB_SIGNUP, bundleOf(
                "state" to "error",
                "error_type" to "graph_api_error"
            ))

            App.logger(fragment.requireContext())
                .log("fb success error response:$response")
        }
    }
}
