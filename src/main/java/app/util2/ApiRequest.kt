package app.util2

import com.android.volley.Request

// any Volley request the app queues: form posts and uploads
typealias ApiRequest = Request<*>
