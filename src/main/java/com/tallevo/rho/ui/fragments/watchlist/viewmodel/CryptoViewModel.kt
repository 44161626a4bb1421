/*
 * Fetches the crypto endpoint with Volley on a background thread, parses the JSON array body into
 * Crypto objects with Gson, and publishes them through the cryptoSymbol LiveData for observers.
 * The request queue is created on the first load and reused by later loads.
 */
package com.tallevo.rho.ui.fragments.watchlist.viewmodel

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.tallevo.rho.ui.Model.Crypto.Crypto
import com.tallevo.rho.ui.Model.Crypto.CryptoList
import com.tallevo.rho.utilities.EndPoints

import io.reactivex.subjects.BehaviorSubject

import org.json.JSONArray
import org.json.JSONException

class CryptoViewModel : ViewModel() {

    lateinit var queue : RequestQueue

    val cryptoSymbol = MutableLiveData<List<Crypto>>()
    val cryptoListSymbol = ArrayList<CryptoList>()
    val cryptoSymbolSubjects = BehaviorSubject.create<Array<CryptoList>>()

    fun loadCryptos(context: Context) {
        Thread(Runnable {

            // The queue is built from the context of the first call and kept for every later call,
            // so later contexts are not used for it.
            if(!(::queue.isInitialized)){
                queue = Volley.newRequestQueue(context)
            }

            val stringRequest = object : StringRequest(
                Request.Method.GET,
                EndPoints.crypto,
                Response.Listener {
                    try {
                        val gson = Gson()
                        // A body that is not a JSON array throws JSONException here, which is
                        // caught and printed, so cryptoSymbol keeps its previous value.
                        val jsonArray = JSONArray(it)

                        val cryptos: Array<Crypto> = gson.fromJson(jsonArray.toString(), Array<Crypto>::class.java)

                        cryptoSymbol.value = cryptos.asList()

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener {
                    Log.e("Error.Response", it.toString())
                }
            ) {

            }
            queue.add(stringRequest)
            // The timeout is 1000000 ms, with one retry and a backoff multiplier of 1.0, so the
            // timeout stays the same on the retry.
            stringRequest.retryPolicy = DefaultRetryPolicy(
                1000000,
                1,
                1.0f
            )
        }).start()
    }




}
