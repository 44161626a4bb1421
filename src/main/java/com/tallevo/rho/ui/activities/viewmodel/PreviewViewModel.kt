/*
 * Places an order through OrderClient.createOrderForm and reports the outcome through two LiveData
 * fields. The client uses the token stored under "access_token" and the JSON content type. On
 * success the raw response text goes to orderResponse. On failure errorLive gets the server's
 * error body or a fixed message, so observers must watch both fields to see either result.
 */
package com.tallevo.rho.ui.activities.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.volley.Response
import com.tallevo.rho.Remote.Tradier.OrderClient
import com.tallevo.rho.Remote.Tradier.Tradier
import com.tallevo.rho.utilities.Common
import java.nio.charset.Charset

class PreviewViewModel : ViewModel() {
    /**
     * Holds the response body exactly as received; it is not parsed here.
     */
    var orderResponse = MutableLiveData<String>()
    var errorLive = MutableLiveData<String>()
    fun placeOrder(
        account_number: String,
        queryString: String,
        context: Context,
        extraParameters: HashMap<String, String>
    ) {
        // A new OrderClient is built for each call, and the token is read at call time, so a token
        // stored after this view model was created is still used.
        OrderClient(
            account_number,
            context,
            Common.sharedInsance
                .getListPreference(context, "access_token"), Tradier.CONTENT_JSON
        ).createOrderForm(
            Response.Listener { res ->
                try {
                    Log.d("", "" + res)
                    orderResponse.value = res
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.d("Exception in", e.message + "")
                }
            },
            Response.ErrorListener { error ->
                val myError = error.networkResponse?.data
                // networkResponse is present only when the server replied. Timeouts and connection
                // failures leave it null, so there is no body to read and "Unable to load" is
                // posted instead.
                if (myError != null) {
                    // The body is decoded as UTF-8 whatever charset the server declares, and the
                    // whole text is posted to errorLive unparsed.
                    val errorStr = String(myError, Charset.forName("UTF-8"))
                    errorLive.value = errorStr
                } else {
                    errorLive.value = "Unable to load"
                }
                Log.d("Error.Response", error.message + "")
            }, extraParameters, queryString
        )
    }
}
