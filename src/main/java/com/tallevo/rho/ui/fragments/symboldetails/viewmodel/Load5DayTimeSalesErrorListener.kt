/*
 * Volley failure callback for load5DayTimeSales: it logs the error, and every five-day field keeps
 * its previous value.
 */
package com.tallevo.rho.ui.fragments.symboldetails.viewmodel

import android.util.Log
import com.android.volley.Response
import com.android.volley.VolleyError

internal object Load5DayTimeSalesErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        Log.e("Error.Response", error.toString())
    }
}
