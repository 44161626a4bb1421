/*
 * Fetches an account's orders through AccountClient and publishes them as Order objects. The
 * response listener handles three shapes of the orders field: a string for no orders, an object
 * holding one order, or an object holding an array of orders.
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
import com.tallevo.rho.ui.Model.Order.Order
import com.tallevo.rho.utilities.Common

import org.json.JSONArray
import org.json.JSONObject

class OrdersViewModel : ViewModel() {

     var orderList = MutableLiveData<List<Order>>()
     /**
      * Assigned only in the single-order branch; reading it before then throws
      * UninitializedPropertyAccessException.
      */
     lateinit var listOfOrders: List<Order>



    /**
     * Set to n when the orders field is a string.
     */
    var noOrders = MutableLiveData<String>()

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

        val responseListener = Response.Listener<String> {
            val gson = Gson()
            val mainObject = JSONObject(it)
            if (mainObject.get("orders") is String) {
                noOrders.value = "n"
            } else if (mainObject.getJSONObject("orders").get("order") is JSONObject) {
                listOfOrders = listOf(
                    gson.fromJson(
                        mainObject.getJSONObject("orders").getJSONObject("order").toString(),
                        Order::class.java
                    )!!
                )
                orderList.value = listOfOrders

            } else if (mainObject.getJSONObject("orders").get("order") is JSONArray) {
                val orders =
                    mainObject.getJSONObject("orders").getJSONArray("order").toString()
                orderList.value = gson.fromJson(orders, Array<Order>::class.java).asList()
            }


        }

        val errorListener = Response.ErrorListener {
            Log.d("Error.Response", "${it.message}")

        }
        client.getOrders(responseListener, errorListener)

    }


}
