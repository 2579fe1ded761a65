package network

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

// a Volley request that sends the form its callers give in getParams() and hands the reply to the listener
open class FormPostRequest(
    method: Int,
    url: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener?
) : StringRequest(method, url, listener, errorListener)
