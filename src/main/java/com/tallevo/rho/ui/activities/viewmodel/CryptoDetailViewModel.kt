/*
 * Fetches the full crypto list with a Volley GET to EndPoints.crypto, parses it with Gson and
 * publishes the entry whose symbol equals the requested one on the crypto subject. Because crypto
 * is a BehaviorSubject, a subscriber that arrives after the response still gets the latest match.
 * If no entry matches, nothing is emitted and any earlier value stays current.
 */
package com.tallevo.rho.ui.activities.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.tallevo.rho.Remote.Tradier.Tradier
import com.tallevo.rho.ui.Model.Crypto.Crypto
import com.tallevo.rho.utilities.EndPoints
import io.reactivex.subjects.BehaviorSubject
import org.json.JSONArray
import org.json.JSONException

class CryptoDetailViewModel : ViewModel() {
    /**
     * Starts with no value and replays only the most recent Crypto to each new subscriber.
     */
    var crypto = BehaviorSubject.create<Crypto>()
    /**
     * Holds every entry from the latest parsed response and is replaced whole on each successful
     * load.
     */
    lateinit var cryptos: Array<Crypto>
    fun loadCryptos(activity: Context, symbol: String) {
        val requestQueue = Tradier.requestQueue(activity)
        val myStringRequest = object : StringRequest(Request.Method.GET, EndPoints.crypto,
            Response.Listener { response ->
                try {
                    val gson = Gson()
                    // A body that is not a top-level JSON array throws JSONException here, which
                    // is caught below, so neither cryptos nor crypto changes.
                    val jsonArray = JSONArray(response)
                    // cryptos is lateinit, so reading it before the first successful response
                    // throws.
                    cryptos = gson.fromJson(
                        jsonArray.toString(),
                        Array<Crypto>::class.java
                    )
                    // The match is exact and case-sensitive, so "btc" does not match an entry
                    // whose symbol is "BTC".
                    val matching = cryptos.filter { res -> res.symbol == symbol }
                    val list = matching.toMutableList()
                    val depth = list.size
                    if (list.isNotEmpty()) {
                        // When several entries share the symbol, only the first one in response
                        // order is emitted.
                        crypto.onNext(list[0])
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { error ->
                Log.e("Error.Response", error.toString())
            }) {
        }
        requestQueue.add(myStringRequest)
        myStringRequest.setRetryPolicy(
            DefaultRetryPolicy(
                1000000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
    }
}
