package signup

import app.bundle.bundleOf
import app.dates.DateUtils
import app.prefs.PreferenceStore
import app.signup.SignupStep
import app.tasks.DriveTask
import app.util2.awaitTask
import app.util2.exceptionOrFallback
import app.util2.isSuccess
import com.gartalix.App
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.api.services.people.v1.model.Date
import com.google.api.services.people.v1.model.Person
import org.json.JSONObject

internal fun SignupOptionsFragment.applyBirthdayAndGender(person: Person) {
    person.birthdays?.takeIf { it.isNotEmpty() }?.let { birthdays ->
        val date: Date = birthdays[0].date
        age = DateUtils.getAge(
            year = date.year,
            month = date.month,
            day = date.day
        ).toInt()
    }
    person.genders?.takeIf { it.isNotEmpty() }?.let { genders ->
        gender = if (genders[0].value == "female") 1 else 0
    }

    navigateNext()
}

internal suspend fun SignupOptionsFragment.handleGoogleSignIn(task: DriveTask<GoogleSignInAccount>) {
    val result = task.awaitTask()
    when {
        result.isSuccess() -> {
            googleAccount = result.getData()
        }
        else -> {
            logEvent(SignupStep.GOOGLE_SIGNUP, bundleOf(
                "state" to "error",
                "error_type" to "google_response_error"
            ))
            App.logger(requireContext())
                .error("googleResponseError: ", result.exceptionOrFallback)

            signInFailed()
        }
    }

}

// Initializer for the fragment's lazily created preference store.
internal fun createPreferenceStore(): PreferenceStore =
    PreferenceStore(App.instance())

internal class NavigateNextAction(
      val fragment: SignupOptionsFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.navigateNext()
    }

}

internal class FacebookProfileCallback(
    private val fragment: SignupOptionsFragment,
) : GraphRequest.GraphJSONObjectCallback {
    override fun onCompleted(`object`: JSONObject?, response: GraphResponse?) {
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

            fragment.soloSignup(
                userId = userId,
                userName = userName,
                email = email
            ) {
                fragment.bindFacebookData(data = `object`)
            }
        } else {
            fragment.logEvent(SignupStep.FB_SIGNUP, bundleOf(
                "state" to "error",
                "error_type" to "graph_api_error"
            ))

            App.logger(fragment.requireContext())
                .log("${"fb success error response:"}$response")
        }
    }
}
