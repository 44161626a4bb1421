/*
 * Loads the user's Tradier watchlists, the symbols of one chosen watchlist, and market quotes for
 * those symbols, and publishes each result through its own LiveData. Requests go through
 * WatchlistClient or the shared Tradier market client, and the listeners parse the JSON with
 * JSONObject before mapping it with Gson. loadQuotes reads watchListSymbol, so loadData must have
 * delivered symbols before loadQuotes is called. Where the API returns one item as a single object
 * and several as an array, both shapes are turned into lists.
 */
package com.tallevo.rho.ui.fragments.watchlist.viewmodel

import android.app.Activity
import android.util.Log
import android.widget.Toast

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.android.volley.Response
import com.google.gson.Gson
import com.tallevo.rho.Remote.Tradier.Tradier
import com.tallevo.rho.Remote.Tradier.WatchlistClient
import com.tallevo.rho.ui.Model.Quote
import com.tallevo.rho.ui.Model.WatchList
import com.tallevo.rho.ui.Model.WatchListSymbol
import com.tallevo.rho.utilities.Common

import org.json.JSONException
import org.json.JSONObject

class StocksViewModel : ViewModel() {

    /**
     * Symbols of the watchlist chosen in loadData, which loadQuotes reads.
     */
    val watchListSymbol = MutableLiveData<List<WatchListSymbol>>()

    /**
     * Quotes for the symbols in watchListSymbol, emptied at the start of each loadQuotes call.
     */
    val quotes = MutableLiveData<List<Quote>>()

    /**
     * All watchlists returned by loadWatchLists.
     */
    val watchList = MutableLiveData<List<WatchList>>()

    /**
     * Reads the saved watchlist id, uses "default" when it is empty, and fetches that watchlist on
     * a new thread through the given client. The listener fills watchListSymbol.
     */
    fun loadData(activity: Activity, watchlistClient: WatchlistClient) {

        val responseListener =
            Response.Listener<String> {
                val gson = Gson()
                val jsonObject = JSONObject(it).getJSONObject("watchlist")
                // A non-object "item" is parsed as an array and a single object (one symbol) as a
                // list of one; if "items" is not an object, watchListSymbol keeps its old value.
                if (jsonObject.get("items") is JSONObject) {
                    if (jsonObject.getJSONObject("items").get("item") !is JSONObject) {
                        val symbols: Array<WatchListSymbol> = gson.fromJson(
                            jsonObject.getJSONObject("items")
                                .getJSONArray("item").toString(), Array<WatchListSymbol>::class.java
                        )

                        watchListSymbol.value = symbols.asList()
                    } else {
                        watchListSymbol.value = listOf(gson.fromJson(
                            jsonObject.getJSONObject("items").getJSONObject("item").toString(), WatchListSymbol::class.java))
                    }
                }
            }


        val responseError = Response.ErrorListener {
            Log.d("Error.Response", it.message + "")
        }

        var watchlistId = Common.sharedInsance.getListPreference(activity, "watchlistid")
        Toast.makeText(activity, watchlistId, Toast.LENGTH_LONG).show()
        // For example, a stored id of "" is requested as "default", and any other stored value is
        // sent unchanged.
        if (watchlistId == "") {
            watchlistId = "default";
        }

        // This copy is a val, so the Runnable captures a fixed id rather than the reassignable
        // var.
        val chosenWatchlistId = watchlistId
        Thread(Runnable {
            watchlistClient.getSpecificWatchlist(chosenWatchlistId, responseListener, responseError)
        }).start()

    }

    fun loadQuotes(activity: Activity) {

        val symbols = ArrayList<String>()

        // It is cleared first, so observers see an empty list while the request runs and also
        // after a failed parse.
        quotes.value = listOf()


        // watchListSymbol.value must already be set, because a null value makes the !! throw
        // NullPointerException. The symbols are collected in list order, for example [AAPL, MSFT].
        for (i in 0..this.watchListSymbol.value!!.size - 1) {
            symbols.add(watchListSymbol.value!!.get(i).symbol)
        }


        val responseListener =
            Response.Listener<String> {

                try {
                    Log.d("", it + "")
                    val gson = Gson()
                    val jsonObject =
                        JSONObject(it).getJSONObject("quotes")
                    // One symbol comes back as a single quote object, several as an array.
                    val quoteArray: Array<Quote> = if (jsonObject.get("quote") is JSONObject)
                        arrayOf(gson.fromJson(jsonObject.getJSONObject("quote").toString(), Quote::class.java))
                    else gson.fromJson(
                        jsonObject.getJSONArray("quote").toString(),
                        Array<Quote>::class.java
                    )
                    // For example, a request for one symbol yields a list with one Quote. Any
                    // parse failure is logged and leaves the empty list from the reset above.
                    quotes.value = quoteArray.asList()
                } catch (e: Exception) {
                    Log.d("Exception in", e.message + "")
                }
            }


        val responseError = Response.ErrorListener {
            Log.d("Error.Response", it.message + "")
        }


        // This request is issued on the caller's thread, unlike loadData and loadWatchLists, which
        // start their own Thread.
        Tradier.sharedInstance.market.getQuote(symbols, responseListener, responseError)

    }

    fun loadTimeAndSales(activity: Activity) {

        val symbols = ArrayList<String>()
        symbols.add("AAPL")
        val client = Tradier(
            activity, Common.sharedInsance.getListPreference(
                activity,
                "access_token"
            ), Tradier.CONTENT_JSON
        )


        val responseListener =
            Response.Listener<String> {

                try {
                    Log.d("", it + "")
                    val gson = Gson()
                } catch (e: Exception) {
                    Log.d("Exception in", e.message + "")
                }
            }


        val responseError = Response.ErrorListener {
            Log.d("Error.Response", it.message + "")
        }

        Thread(Runnable {
        }).start()

    }

    /**
     * Builds a new WatchlistClient with the stored access token and requests all watchlists on a
     * background thread. The result goes to watchList.
     */
    fun loadWatchLists(activity: Activity) {

        val client = WatchlistClient(
            activity,
            Common.sharedInsance.getListPreference(activity, "access_token"),
            Tradier.CONTENT_JSON
        )

        val responseListener =
            Response.Listener<String> {

                try {
                    Log.d("", it + "")
                    val gson = Gson()
                    // A response without "watchlists" or "watchlist" is logged and leaves
                    // watchList unchanged. One watchlist comes back as a single object.
                    val jsonObject = JSONObject(it).getJSONObject("watchlists")
                    val watchLists: Array<WatchList> = if (jsonObject.get("watchlist") is JSONObject)
                        arrayOf(gson.fromJson(jsonObject.getJSONObject("watchlist").toString(), WatchList::class.java))
                    else gson.fromJson(
                        jsonObject.getJSONArray("watchlist").toString(),
                        Array<WatchList>::class.java
                    )
                    watchList.value = watchLists.asList()
                } catch (e: Exception) {
                    Log.d("Exception in", e.message + "")
                }
            }


        val responseError = Response.ErrorListener {
            Log.d("Error.Response", it.message + "")
        }

        Thread(Runnable {
            client.getAllWatchlists(responseListener, responseError)
        }).start()

    }


    fun loadTimeSales() {

        val responseListener =
            Response.Listener<String> {
                val gson = Gson()
                try {
                    val jsonObject = JSONObject(it)
                    var series = ArrayList<Any>()
                    if (jsonObject.getJSONObject("series").get("data") is JSONObject) {

                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }


        val responseError = Response.ErrorListener {
            Log.d("", "")
        }
        Thread(Runnable {
            // The query asks for time and sales of AAPL and DIA at a 5-minute interval.
            Tradier.sharedInstance.market
                .getTimeAndSales(responseListener, responseError, "/timesales?symbol=AAPL,DIA&interval=5min")
        }).start()

    }

}
