/*
 * Loads option expiration dates and option chains for a symbol through the Tradier client and
 * publishes them as LiveData. Each load starts a request from a new thread and hands it a success
 * and an error listener. The success listener parses the response with JSONObject, then maps the
 * nested array with Gson into the matching list. Errors are only logged and leave both lists
 * unchanged.
 */
package com.tallevo.rho.ui.fragments.symboldetails.viewmodel

import android.app.Activity
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.tallevo.rho.Remote.Tradier.Tradier
import com.tallevo.rho.ui.Model.Quote
import com.tallevo.rho.utilities.Common

import org.json.JSONObject

class OptionsViewModel : ViewModel() {
    var expirationList = MutableLiveData<List<String>>()
    var chainList = MutableLiveData<List<Quote>>()

    fun loadData(activity:Activity, symbol:String){
        var onSuccess:Response.Listener<String>
        var onError:Response.ErrorListener
        var symbols = ArrayList<String>()
        symbols.add(symbol)
        // Builds a new Tradier client on each call, using the access token stored in the list
        // preferences.
        var tradier = Tradier(activity, Common.sharedInsance.getListPreference(activity, "access_token"), Tradier.CONTENT_JSON)

        onSuccess = object : Response.Listener<String> {
            override fun onResponse(response:String){
                Log.d("",response)
                var jObject = JSONObject(response)


                // A missing "expirations" key makes get throw a JSONException; a present but
                // non-object value leaves the list unchanged.
                if(jObject.get("expirations") is JSONObject){
                    val gson = Gson()
                    // Reads the string array at expirations.date.
                    expirationList.value = gson.fromJson(jObject.getJSONObject("expirations").getJSONArray("date").toString(), Array<String>::class.java).asList()
                }
            }

        }

          onError = object: Response.ErrorListener {

                override fun onErrorResponse(error:VolleyError) {
                    Log.d("Error.Response", error.message + "")
                }

            }

            var runnable = object: Runnable {
                override fun run() {
                    tradier.market.getOptionExpiration(symbols,onSuccess, onError)
                }
            }


            // The request starts from a new thread, and the listeners set LiveData from whatever
            // thread the client calls them on.
            Thread(runnable).start()

    }

    fun loadChains(activity:Activity, symbol:String, date:String){
        var onSuccess:Response.Listener<String>
        var onError:Response.ErrorListener
        var symbols = ArrayList<String>()

        // "SPXW" is requested as "spx", and every other symbol is sent as given.
        if(symbol == "SPXW"){
            symbols.add("spx")
        }
        else {
            symbols.add(symbol)
        }


        onSuccess = object : Response.Listener<String> {
            override fun onResponse(response:String){
                Log.d("",response)
                var jObject = JSONObject(response)
                val gson = Gson()


                if(jObject.get("options") is JSONObject){
                    // Reads options.option as an array of Quote.
                    chainList.value = gson.fromJson(jObject.getJSONObject("options").getJSONArray("option").toString(),Array<Quote>::class.java).asList()
                }
                else {
                    // If options is not an object, the list is set to empty so observers see no
                    // chain instead of the previous one.
                    chainList.value = emptyList<Quote>()
                }
                Log.d("","")
            }

        }

        onError = object: Response.ErrorListener {

            override fun onErrorResponse(error:VolleyError) {
                Log.d("Error.Response", error.message + "")
            }

        }

        var runnable = object: Runnable {
            override fun run() {
                // Uses the shared Tradier instance rather than building a client from the
                // activity.
                Tradier.sharedInstance.market.getOptionChain(symbols,date,onSuccess, onError)
            }
        }


        Thread(runnable).start()
    }
}
