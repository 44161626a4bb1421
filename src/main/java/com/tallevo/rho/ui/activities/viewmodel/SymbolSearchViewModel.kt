/*
 * Runs a symbol lookup through client.market.lookup and posts the parsed matches to lookUpResult.
 * The securities.security field may be either a single object or an array, and both shapes become
 * a List<Lookup>. Any parse failure is only logged, including a missing securities object, so
 * lookUpResult keeps its previous value.
 */
package com.tallevo.rho.ui.activities.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.volley.Response
import com.google.gson.Gson
import com.tallevo.rho.Remote.Tradier.Tradier
import com.tallevo.rho.ui.Model.SymbolSearch.Lookup
import org.json.JSONObject

class SymbolSearchViewModel : ViewModel() {
    var lookUpResult = MutableLiveData<List<Lookup>>()
    fun loadSearch(url: String, client: Tradier) {
        Log.d("", "" + url)
        val success = Response.Listener<String> { res ->
            try {
                Log.d("", "" + res)
                val json = JSONObject(res)
                val gson = Gson()
                // A single security object is wrapped in a one-element list. Anything else is read
                // as an array, and a value that is neither throws and is only logged.
                if (json.getJSONObject("securities").get("security") is JSONObject){
                    val result = gson.fromJson(
                        json.getJSONObject("securities").getJSONObject("security")
                            .toString(), Lookup::class.java
                    )
                    lookUpResult.value = listOf(result)
                }else{
                    val result = gson.fromJson(
                        json.getJSONObject("securities").getJSONArray("security")
                            .toString(), Array<Lookup>::class.java
                    )
                    lookUpResult.value = result.asList()
                }



            } catch (e: Exception) {
                Log.d("Exception in", e.message + "")
            }
        }
        // A network failure is only logged; lookUpResult is not touched, so observers see no
        // change.
        val failure = Response.ErrorListener { error ->
            Log.d("Error.Response", error.message + "")
        }
        // The lookup is started from a new thread, so loadSearch returns at once and its result
        // arrives only through lookUpResult.
        Thread { client.market.lookup(url, success, failure) }.start()
    }

}
