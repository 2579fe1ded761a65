/*
 * Posts a user's position to the given URL, with the response and error handled by the passed
 * listeners.
 */
package com.gartalix.features.home.activity

import com.android.volley.Request
import com.android.volley.Response
import network.FormPostRequest

class LocationUpdateRequest(
    private val userId: String,
    private val latitude: Double,
    private val longitude: Double,
    url: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : FormPostRequest(Request.Method.POST, url, listener, errorListener) {

    /**
     * Volley reads the POST body from this map; coordinates are sent via Double.toString, so 12.5
     * becomes "12.5".
     */
    override fun getParams(): MutableMap<String, String> {
        return hashMapOf(
            "userid" to userId,
            "latitude" to latitude.toString(),
            "longitude" to longitude.toString(),
        )
    }

}
