/*
 * Fetches an account's cost-basis data through AccountClient and publishes the closed positions as
 * Gains objects. loadData builds a client with the stored access token and registers a listener
 * that parses the JSON with org.json and Gson. It then starts the request, and results reach
 * observers only through the two LiveData fields.
 */
package com.tallevo.rho.ui.fragments.accountdetails.viewmodel

import android.app.Activity
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.android.volley.Response
import com.google.gson.Gson
import com.tallevo.rho.Remote.Tradier.AccountClient
import com.tallevo.rho.Remote.Tradier.Tradier
import com.tallevo.rho.ui.Model.Gains
import com.tallevo.rho.utilities.Common

import org.json.JSONArray
import org.json.JSONObject

class GainsViewModel : ViewModel() {

     /**
      * Receives the parsed closed positions; a single position is still delivered as a one-item
      * list.
      */
     var gainList = MutableLiveData<List<Gains>>()
     /**
      * Set to an empty string when no closed positions could be read; observers react to the
      * change, not to its content.
      */
     var noGains = MutableLiveData<String>()


    fun loadData(
        activity: Activity,
        accountNumber: String
    ) {
        val client = AccountClient(
            accountNumber,
            activity,
            Common.sharedInsance.getListPreference(activity, "access_token"),
            Tradier.CONTENT_JSON
        )

        val responseListener = Response.Listener<String> { response: String? ->
            val gson = Gson()
            val mainObject = JSONObject(response)

            // A gainloss value that is not an object, such as a plain string, means the account
            // has no gains.
            if (mainObject.get("gainloss") is JSONObject) {

                val gainLossObject = mainObject.getJSONObject("gainloss")

                // An array, or a single object for one closed position, is parsed; any other
                // shape of closed_position is reported as no gains.
                if(gainLossObject.get("closed_position") is JSONArray){
                    gainList.value = gson.fromJson(gainLossObject.getJSONArray("closed_position").toString(), Array<Gains>::class.java).asList()
                }
                else if(gainLossObject.get("closed_position") is JSONObject){
                    gainList.value = listOf(gson.fromJson(gainLossObject.getJSONObject("closed_position").toString(), Gains::class.java))
                }
                else{
                    noGains.value = ""
                }

            }else{
                noGains.value = ""
            }



        }

        val errorListener = Response.ErrorListener {
            Log.d("Error.Response", "${it.message}")

        }

        client.getCostBasis(responseListener, errorListener)


    }


}
