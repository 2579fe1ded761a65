/*
 * Builds a Google Sign-In client that asks for the Drive scope from DriveFileManager and the
 * user's email, pinned to a given account name. It also checks whether an account was granted that
 * same scope, so the request and the check stay in step.
 */
package app.backup2

import android.content.Context
import app.drive.DriveFileManager
import app.util2.isFalse
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

object GoogleSignInHelper {

    /**
     * Create the app’s GoogleSignIn client.
     */
    fun getSignInClient(context: Context, emailId: String): GoogleSignInClient {
        val options = GoogleSignInOptions
            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestScopes(DriveFileManager.getDriveScope())
            .requestEmail()
            .setAccountName(emailId)
            .build()

        return GoogleSignIn.getClient(context, options)
    }

    // True when there is no account or the account lacks the app-folder scope.
    fun lacksAppFolderScope(account: GoogleSignInAccount?): Boolean{
        // The null test runs first, so grantedScopes is only read on a real account.
        return account == null || account.grantedScopes.contains(DriveFileManager.getDriveScope()).isFalse()
    }

}
