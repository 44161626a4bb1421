/*
 * Logs each Volley error's message under the tag "Error.Response" at debug level and takes no
 * other action, so callers see no failure.
 */
package com.tallevo.rho.ui.activities

import android.util.Log

import com.android.volley.Response
import com.android.volley.VolleyError

internal object LoadRootSymbolQuoteDataErrorListener : Response.ErrorListener {
    override fun onErrorResponse(e: VolleyError) {
        Log.d("Error.Response", e.message + "")
    }
}
