package app.drive

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.HttpRequest
import com.google.api.client.http.HttpRequestInitializer

/**
 * Stand-in for the Drive client's OAuth credential. GoogleAccountCredential asks Play services for the signed-in
 * account's token, and Play services doesn't exist here, so the Drive client is built with this one instead: it
 * keeps the chosen account and adds no token to the requests. The Drive it talks to is stubs/server.py's
 * (at the server address from the settings), which asks for none.
 */
class StandInCredential(val credential: GoogleAccountCredential) : HttpRequestInitializer {
    override fun initialize(request: HttpRequest) {}
}
