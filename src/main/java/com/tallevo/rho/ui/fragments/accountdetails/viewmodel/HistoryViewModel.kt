/*
 * Fetches an account's history through AccountClient and publishes its events as History objects.
 * loadData builds the client with the stored access token and defines listeners that parse the
 * JSON body with org.json and Gson. It then issues getHistory from a newly started thread, and
 * results reach observers only through historyList or noHistory.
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
import com.tallevo.rho.ui.Model.History
import com.tallevo.rho.utilities.Common

import org.json.JSONArray
import org.json.JSONObject

class HistoryViewModel : ViewModel() {

   var historyList = MutableLiveData<List<History>>()
   /**
    * Set to an empty string when the response holds no history object.
    */
   var noHistory = MutableLiveData<String>()

    fun loadData(
        activity: Activity,
        accountNumber: String
    ) {
        val client = AccountClient(
            accountNumber,
            activity,
            Common.sharedInsance.getListPreference(activity, "access_token"), Tradier.CONTENT_JSON
        )

        val responseListener = Response.Listener<String> {
            val gson = Gson()
            val mainObject = JSONObject(it)

            // Any history value that is not an object is treated as an empty history rather than
            // parsed.
            if (mainObject.get("history") is JSONObject) {

                val historyObject = mainObject.getJSONObject("history")

                if (historyObject.get("event") is JSONArray) {

                    historyList.value = gson.fromJson(mainObject.getJSONObject("history").getJSONArray("event").toString(), Array<History>::class.java).asList()

                } else {
                    // A single event comes as an object instead of an array
                    historyList.value = listOf(gson.fromJson(mainObject.getJSONObject("history").getJSONObject("event").toString(), History::class.java))
                }
            }else{
                noHistory.value = ""
            }
        }

        val errorListener = Response.ErrorListener {
            // Failures are only logged, so neither LiveData changes and observers see no update.
            Log.d("Error.Response", "${it.message}")

        }



        Thread(Runnable { client.getHistory(responseListener, errorListener) }).start()
    }

}
