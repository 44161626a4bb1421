/*
 * Cancels an order through the shared Tradier order client and reports the outcome through two
 * LiveData fields.
 */
package com.tallevo.rho.ui.fragments.accountdetails.viewmodel

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.android.volley.Response
import com.tallevo.rho.Remote.Tradier.Tradier

class OrderDetailsViewModel : ViewModel() {

    /**
     * Receives the raw response body of a successful delete, unparsed.
     */
    val deleteResponse = MutableLiveData<String>()

    /**
     * Receives the error message of a failed delete: the order was not cancelled.
     */
    val deleteError = MutableLiveData<String>()

    public fun deleteOrder(id: String, accountNumber: String) {
        val onDeleteResponseListener =
            Response.Listener<String> { response: String ->
                deleteResponse.value = response
            }

        val onDeleteErrorListener = Response.ErrorListener {
            Log.d("Error.Response", "${it.message}")
            deleteError.value = "${it.message}"
        }

        // The shared client is pointed at the account before the delete is issued; the id stays
        // set on that shared instance for later calls through it.
        Tradier.sharedInstance.orderClient.setId(accountNumber)
        Tradier.sharedInstance.orderClient.deleteOrder(
            id,
            onDeleteResponseListener,
            onDeleteErrorListener
        )

    }

}
