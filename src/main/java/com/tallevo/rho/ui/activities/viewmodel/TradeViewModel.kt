/*
 * Supports a trade screen with three network flows: loading quotes through the shared market
 * client, previewing an order through a per-call OrderClient, and changing an order through the
 * shared orderClient. Quotes are published on the stocksArray BehaviorSubject. Preview responses,
 * update responses and error text go to LiveData fields. changeOrder configures the shared
 * orderClient with the account before sending, so that call must come first.
 */
package com.tallevo.rho.ui.activities.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.tallevo.rho.Decoder.NewOrderOrderType
import com.tallevo.rho.Decoder.NewOrderTimeInForce
import com.tallevo.rho.Remote.Tradier.OrderClient
import com.tallevo.rho.Remote.Tradier.Tradier
import com.tallevo.rho.ui.Model.Order.CreateOrder
import com.tallevo.rho.ui.Model.Quote
import com.tallevo.rho.utilities.Common
import io.reactivex.subjects.BehaviorSubject
import java.nio.charset.Charset
import org.json.JSONArray
import org.json.JSONObject

class TradeViewModel : ViewModel() {
    var stocks = BehaviorSubject.create<Quote>()
    /**
     * Each quote response is published here as a list; a response holding a single quote object
     * becomes a one-element list.
     */
    var stocksArray = BehaviorSubject.create<List<Quote>>()
    /**
     * Holds the raw preview response text, unparsed.
     */
    var previewOrderResponse = MutableLiveData<String>()
    var updateOrderResponse = MutableLiveData<String>()
    /**
     * Holds either the server's error body, decoded as UTF-8, or the fixed text "Unable to load"
     * when no response arrived.
     */
    var errorLive = MutableLiveData<String>()

    /**
     * Holds a reference to the caller's list, not a copy, so later changes the caller makes to
     * that list show up here.
     */
    var requestedSymbols = ArrayList<String>()
    /**
     * Quotes are requested for every entry in quotesListList. The same list is also kept in requestedSymbols.
     */
    fun loadQuote(symbol: String, quotesListList: ArrayList<String>) {
        requestedSymbols = quotesListList

        val success = Response.Listener<String> { res ->
            try {
                Log.d("", "" + res)
                val json = JSONObject(res)
                val quote = json.getJSONObject("quotes")
                val gson = Gson()
                // The quotes.quote field is an array when it holds several quotes and an object
                // otherwise; both shapes end up as a List<Quote>.
                if(quote.get("quote") is JSONArray){
                    val stocksList =
                        gson.fromJson(quote.getJSONArray("quote").toString(), Array<Quote>::class.java)
                    stocksArray.onNext(stocksList.asList())
                }else{
                    val stock =
                        gson.fromJson(quote.getJSONObject("quote").toString(), Quote::class.java)
                    stocksArray.onNext(listOf(stock))
                }

            } catch (e: Exception) {
                e.printStackTrace()
                Log.d("Exception in", e.message + "")
            }
        }
        val failure = Response.ErrorListener { error ->
            Log.d("Error.Response", error.message + "")
        }
        Tradier.sharedInstance.market.getQuote(quotesListList, success, failure)
    }


    fun preViewOrder(
        account_number: String,
        queryString: String,
        context: Context,
        extraParameters: HashMap<String, String>
    ) {
        // Works like placeOrder in PreviewViewModel but calls the preview endpoint.
        // extraParameters is passed with an empty query string in place of a caller value.
        OrderClient(
            account_number,
            context,
            Common.sharedInsance
                .getListPreference(context, "access_token"), Tradier.CONTENT_JSON
        ).previewOrderFormParameters(
            Response.Listener { res ->
                try {
                    Log.d("", "" + res)
                    previewOrderResponse.value = res
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.d("Exception in", e.message + "")
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError?) {
                    // When error is null the whole block is skipped, so errorLive is not updated
                    // and only the absence of a response signals failure.
                    error?.let {
                        if (error.networkResponse != null) {
                            // networkResponse is non-null only when the server replied, so its
                            // body can be decoded as the error text.
                            val myError = error.networkResponse.data
                            val errorStr = String(myError, Charset.forName("UTF-8"))
                            errorLive.value = errorStr
                        } else {
                            errorLive.value = "Unable to load"
                        }
                        Log.d("Error.Response", error.message + "")

                    }

                }

            }, extraParameters, ""
        )
    }

    /**
     * Builds form parameters from the CreateOrder and sends them to the shared orderClient.
     * Success text goes to updateOrderResponse; a network failure is only logged.
     */
    fun changeOrder(order: CreateOrder, orderId: String, account_number: String) {
        Log.d("", "")
        val success = Response.Listener<String> { res ->
            try {
                Log.d("", "" + res)
                updateOrderResponse.value = res
            } catch (e: Exception) {
                e.printStackTrace()
                val json = JSONObject(res)
                errorLive.value = json.getJSONObject("errors").getString("error")

                Log.d("Exception in", e.message + "")
            }
        }
        val failure = Response.ErrorListener { error ->
            Log.d("Error.Response", error.message + "")
        }

        // The account is set on the shared orderClient instance rather than in this view model,
        // and it must be set before the changeOrder call below.
        Tradier.sharedInstance.orderClient.setId(account_number)
        val parameters = HashMap<String, String?>()
        // type and duration hold the strings returned by getFromValue, and the when below switches
        // on that same type string.
        parameters["type"] = NewOrderOrderType.getFromValue(order.type)
        parameters["duration"] = NewOrderTimeInForce.getFromValue(order.duration)
        parameters["account_id"] = account_number
        // LIMIT and NETDEBIT add price, STOP adds stop, and STOP_LIMIT adds both; any other type
        // sends only type, duration and account_id. For example, a STOP_LIMIT order sends five
        // keys, and price or stop may be null because the map allows null values.
        when (NewOrderOrderType.getFromValue(order.type)) {

            NewOrderOrderType.LIMIT.toString() -> {
                parameters["price"] = order.price
            }

            NewOrderOrderType.NETDEBIT.toString() -> {
                parameters["price"] = order.price
            }
            NewOrderOrderType.STOP.toString() -> {
                parameters["stop"] = order.stop
            }
            NewOrderOrderType.STOP_LIMIT.toString() -> {
                parameters["price"] = order.price
                parameters["stop"] = order.stop
            }
            else -> {
            }
        }
        Tradier.sharedInstance.orderClient.changeOrder(
            orderId, success, failure,
            parameters
        )
    }

}
