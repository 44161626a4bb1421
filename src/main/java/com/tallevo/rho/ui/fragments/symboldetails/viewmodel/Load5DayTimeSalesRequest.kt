/*
 * Volley string request for the five-day time and sales call that adds a JSON Accept header and a
 * Bearer token header. Volley calls getHeaders when it sends the request, so the access_token
 * preference is read at that moment; ChartViewModel's listener parses the body as a String.
 */
package com.tallevo.rho.ui.fragments.symboldetails.viewmodel

import android.content.Context
import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.tallevo.rho.utilities.Common
import java.util.HashMap

internal class Load5DayTimeSalesRequest(private val model: ChartViewModel, private val context: Context, private val url : String, method: Int, requestUrl: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener) : StringRequest(method, requestUrl, listener, errorListener) {
    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        val params: MutableMap<String, String> = HashMap()
        params["Accept"] = "application/json"
        params["Authorization"] = "Bearer " + Common.sharedInsance.getListPreference(context, "access_token")
        return params
    }
}
