/*
 * Each run asks the shared Tradier market API for quotes on the given symbol list, passing the
 * possibly null result listener and the error listener through unchanged.
 */
package com.tallevo.rho.ui.activities

import com.android.volley.Response
import com.tallevo.rho.Remote.Tradier.Tradier

internal class QuoteDataRunnable(private val quotesListList: ArrayList<String>,
                                 private val mListener: Response.Listener<*>?,
                                 private val mErrorListener: Response.ErrorListener) : Runnable {

    override fun run() {
        Tradier.sharedInstance.market.getQuote(quotesListList, mListener, mErrorListener)
    }
}
