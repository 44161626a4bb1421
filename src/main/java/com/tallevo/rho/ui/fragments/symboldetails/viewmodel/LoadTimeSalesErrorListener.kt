/*
 * Volley failure callback for loadTimeSales: it logs the error, and the intraday fields keep their
 * previous values.
 */
package com.tallevo.rho.ui.fragments.symboldetails.viewmodel

import android.util.Log
import com.android.volley.Response
import com.android.volley.VolleyError

internal object LoadTimeSalesErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        Log.e("Error.Response", error.toString())
    }
}
