/*
 * Exposes VolleyRequests' shared request queue as a top-level function.
 */
package util

import app.util2.VolleyRequests
import com.android.volley.RequestQueue

fun getRequestQueue(): RequestQueue = VolleyRequests.requestQueue
