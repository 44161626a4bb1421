/*
 * Keeps watchlist state in one shared instance and pushes it to observers through RxJava
 * BehaviorSubjects. Each operation sends a Volley request, either through the shared Tradier
 * client or through a WatchlistClient built from the stored access token. The reply is parsed in a
 * listener, stored in a field and then emitted. Symbol edits replace symbolsForCurrentWatchlist
 * with the list the server returns and emit it again. loadQuotes subscribes to that emission, so
 * each new symbol list starts a quote request whose result lands in latestQuotes and
 * quotesForSymbols. The watchlist id comes from the "watchlistid" preference, and an empty value
 * becomes "default".
 */
package com.tallevo.rho.Remote

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.volley.Response
import com.google.gson.Gson
import com.tallevo.rho.Remote.Tradier.Tradier
import com.tallevo.rho.Remote.Tradier.WatchlistClient
import com.tallevo.rho.ui.Model.Quote
import com.tallevo.rho.ui.Model.WatchList
import com.tallevo.rho.ui.Model.WatchListSymbol
import com.tallevo.rho.utilities.Common
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList

class WatchListManager {

    /**
     * Latest parsed list of watchlists; a BehaviorSubject replays its last value to each new
     * subscriber.
     */
    val watchlists: BehaviorSubject<List<WatchList>>
    /**
     * Cached copy read directly by symbolExistsInList and loadQuotesData; every writer assigns it
     * before emitting on symbolsForCurrentWatchlistBehaviour, so both hold the same list.
     */
    var symbolsForCurrentWatchlist: List<WatchListSymbol>
    val symbolsForCurrentWatchlistBehaviour: BehaviorSubject<List<WatchListSymbol>>
    val quotesForSymbols: BehaviorSubject<List<Quote>>

    /**
     * Only true is ever emitted on these two subjects; network errors are just logged by the error
     * listeners and emit nothing.
     */
    val deleteSuccess: BehaviorSubject<Boolean> = BehaviorSubject.create()
    val addSuccess: BehaviorSubject<Boolean> = BehaviorSubject.create()

    /**
     * Quotes from the last successful loadQuotesData reply, emitted on quotesForSymbols as well.
     */
    var latestQuotes: List<Quote>


    init {
        this.watchlists = BehaviorSubject.create()
        this.symbolsForCurrentWatchlist = emptyList()
        this.symbolsForCurrentWatchlistBehaviour = BehaviorSubject.create()
        this.quotesForSymbols = BehaviorSubject.create()
        this.latestQuotes = emptyList()
    }

    companion object {
        @JvmStatic
        val sharedInstance: WatchListManager = WatchListManager()
    }


    fun loadAllWatchList(activity: Activity) {
        val callback = Response.Listener<String> { response ->
            try {
                Log.d("", "" + response)
                val gson = Gson()

                // A missing "watchlists" key throws JSONException, which the catch below logs, so
                // watchlists emits nothing for that reply.
                val watchlistsJo = JSONObject(response)
                val watchListJoWatchlist = watchlistsJo.getJSONObject("watchlists")

                // The API returns an array for several watchlists and a single object for one
                if (watchListJoWatchlist["watchlist"] is JSONArray) {
                    val watchListJa = watchListJoWatchlist.getJSONArray("watchlist")
                    // Gson parses into an array and asList wraps it, so two watchlist objects
                    // become a two-element list.
                    this@WatchListManager.watchlists.onNext(gson.fromJson(watchListJa.toString(), Array<WatchList>::class.java).asList())
                }
                else {
                    val watchListJo = watchListJoWatchlist.getJSONObject("watchlist")
                    this@WatchListManager.watchlists.onNext(listOf(gson.fromJson(watchListJo.toString(), WatchList::class.java)))
                }


            } catch (ex: Exception) {
                Log.d("Exception in", "" + ex.message)
            }
        }
        val errorCallback = Response.ErrorListener { error -> Log.d("Error.Response", "" + error.message) }

        // The safe call skips the request entirely when the watchlists client is null.
        Tradier.sharedInstance.watchlists?.getAllWatchlists(callback, errorCallback)

    }

    fun loadAllSymbolsForCurrentWatchList(activity: Context) {
        // Unlike loadAllWatchList, this listener has no try/catch, so malformed JSON throws out of
        // the callback.
        val callback = Response.Listener<String> { response ->
            val gson = Gson()

            val watchListJo = JSONObject(response)

            if (watchListJo.has("watchlist")) {
                val watchlistJo = watchListJo.getJSONObject("watchlist")

                // An "items" value that is present but not an object gives an empty symbol list. A
                // missing "items" key makes get throw.
                if (watchlistJo["items"] is JSONObject) {

                    // A single symbol arrives as an object and several arrive as an array; both
                    // branches end up as a List.
                    if (watchlistJo.getJSONObject("items")["item"] is JSONObject) {
                        val itemJo =watchlistJo.getJSONObject("items").getJSONObject("item")
                        symbolsForCurrentWatchlist = listOf(gson.fromJson(itemJo.toString(), WatchListSymbol::class.java))
                        this@WatchListManager.symbolsForCurrentWatchlistBehaviour.onNext(symbolsForCurrentWatchlist)
                    }
                    else {
                        val itemJa = watchlistJo.getJSONObject("items").getJSONArray("item")
                        symbolsForCurrentWatchlist = (gson.fromJson(itemJa.toString(), Array<WatchListSymbol>::class.java).asList())
                        this@WatchListManager.symbolsForCurrentWatchlistBehaviour.onNext(symbolsForCurrentWatchlist)
                    }
                }
                else {
                    symbolsForCurrentWatchlist = emptyList()
                    this@WatchListManager.symbolsForCurrentWatchlistBehaviour.onNext(symbolsForCurrentWatchlist)
                }
            }
            else {
                symbolsForCurrentWatchlist = emptyList()
                this@WatchListManager.symbolsForCurrentWatchlistBehaviour.onNext(symbolsForCurrentWatchlist)
            }
        }
        val errorCallback = Response.ErrorListener { error -> Log.d("Error.Response", "" + error.message) }

        // An empty preference becomes "default", but a null preference stays null and is passed to
        // the client unchanged.
        var watchListId = Common.sharedInsance.getListPreference(activity,"watchlistid")
        if (watchListId != null) {
            if (watchListId == "") {
                watchListId = "default"
            }
        }

        // Without a client, nothing is requested and the cached symbols keep their previous value.
        if (Tradier.sharedInstance.watchlists != null) {
            Tradier.sharedInstance.watchlists.getSpecificWatchlist(watchListId, callback, errorCallback)
        }

    }

    /**
     * Checks only the cached list, not the server, using an exact case-sensitive match. For
     * example, with [AAPL, MSFT] cached, "MSFT" gives true, "msft" gives false, and an empty cache
     * gives false.
     */
    fun symbolExistsInList(symbol: String): Boolean {
        var exists = false
        if (symbolsForCurrentWatchlist.count() > 0) {
            var filterArray = ArrayList<WatchListSymbol>()
            symbolsForCurrentWatchlist.forEach {
                if (it.symbol == symbol) {
                    filterArray.add(it)
                }
            }
            if (filterArray.count() > 0) {
                exists = true
            }
        }

        return exists
    }

    fun addSymbol(symbol: String, context: Context) {
        // A new client is built on each call from the "access_token" preference, rather than using
        // Tradier.sharedInstance.
        val watchlist = WatchlistClient(
                context,
                Common.sharedInsance.getListPreference(context,"access_token"),
                Tradier.CONTENT_JSON)

        val callback = Response.Listener<String> { response ->
            val gson = Gson()

            val watchListJo = JSONObject(response)

            // The reply holds the whole updated watchlist, which replaces the cache. Here
            // "watchlist" and "items" must both be objects, or getJSONObject throws.
            val watchlistJo = watchListJo.getJSONObject("watchlist")
            val jo = watchlistJo.getJSONObject("items")

            if (jo["item"] is JSONObject) {
                symbolsForCurrentWatchlist = listOf(gson.fromJson(jo.getJSONObject("item").toString(), WatchListSymbol::class.java))
                // addSuccess fires before the new list is emitted, but after the cache is
                // assigned, so its subscribers can already read the updated symbols.
                addSuccess.onNext(true)
            }
            else {
                symbolsForCurrentWatchlist = (gson.fromJson(jo.getJSONArray("item").toString(), Array<WatchListSymbol>::class.java).asList())
                addSuccess.onNext(true)
            }
            this@WatchListManager.symbolsForCurrentWatchlistBehaviour.onNext(symbolsForCurrentWatchlist)
        }
        val errorCallback = Response.ErrorListener { error -> Log.d("Error.Response", "" + error.message) }

        var watchListId = Common.sharedInsance.getListPreference(context,"watchlistid")
        if (watchListId != null) {
            if (watchListId == "") {
                watchListId = "default"
            }
        }

        watchlist.addSymbols(watchListId, symbol, callback, errorCallback)
    }


    fun deleteSymbol(symbol: String, context: Context) {
        val callback = Response.Listener<String> { response ->
            val gson = Gson()

            val watchListJo = JSONObject(response)

            val jo = watchListJo.getJSONObject("watchlist")
            // When "items" is present but not an object, the cache is cleared and deleteSuccess
            // still reports true.
            if (jo["items"] is JSONObject) {

                if (jo.getJSONObject("items")["item"] is JSONObject) {
                    symbolsForCurrentWatchlist = listOf(gson.fromJson(jo.getJSONObject("items").getJSONObject("item").toString(), WatchListSymbol::class.java))
                    deleteSuccess.onNext(true)
                }
                else {
                    symbolsForCurrentWatchlist = (gson.fromJson(jo.getJSONObject("items").getJSONArray("item").toString(), Array<WatchListSymbol>::class.java).asList())
                    deleteSuccess.onNext(true)
                }

                this@WatchListManager.symbolsForCurrentWatchlistBehaviour.onNext(symbolsForCurrentWatchlist)
            }
            else {
                symbolsForCurrentWatchlist = emptyList()
                deleteSuccess.onNext(true)
                this@WatchListManager.symbolsForCurrentWatchlistBehaviour.onNext(symbolsForCurrentWatchlist)
            }
        }
        val errorCallback = Response.ErrorListener { error -> Log.d("Error.Response", "" + error.message) }

        var watchListId = Common.sharedInsance.getListPreference(context,"watchlistid")
        if (watchListId != null) {
            if (watchListId == "") {
                watchListId = "default"
            }
        }

        // Unlike loadAllSymbolsForCurrentWatchList, this call has no null check on the watchlists
        // client.
        Tradier.sharedInstance.watchlists.deleteSymbol(watchListId, symbol, callback, errorCallback)
    }



    /**
     * Each call adds another unstored subscription, so every later symbol emission runs once per
     * subscription. Because the subject replays, subscribing after a list was emitted triggers an
     * immediate run.
     */
    fun loadQuotes() {

        symbolsForCurrentWatchlistBehaviour.subscribe(Consumer { t: List<WatchListSymbol> ->

            if (symbolsForCurrentWatchlist.size == 0) {
                quotesForSymbols.onNext(listOf())
            }
            else {
                loadQuotesData()
            }

        })


    }

    fun loadQuotesData(){
        // Symbols are collected in list order, so [AAPL, MSFT] requests quotes for AAPL and MSFT
        // in that order.
        val symbols = ArrayList<String>()

        var i = 0
        while (i < symbolsForCurrentWatchlist.size){
            val symbol = symbolsForCurrentWatchlist[i]
            symbols.add(symbol.symbol)
            i++
        }

        val callback = Response.Listener<String> { response ->
            try {
                Log.d("", "" + response)
                val gson = Gson()

                val responseJo = JSONObject(response)
                val quotesJo = responseJo.getJSONObject("quotes")

                // Anything that is not an object is read as an array. A missing "quote" key, or a
                // value of another type, throws and is logged by the catch, leaving latestQuotes
                // unchanged.
                if (quotesJo["quote"] !is JSONObject) {
                    val quoteJa = quotesJo.getJSONArray("quote")
                    latestQuotes = gson.fromJson(quoteJa.toString(), Array<Quote>::class.java).asList()
                    this@WatchListManager.quotesForSymbols.onNext(latestQuotes)
                }
                else {
                    val quoteJo = quotesJo.getJSONObject("quote")
                    latestQuotes = listOf(gson.fromJson(quoteJo.toString(), Quote::class.java))
                    this@WatchListManager.quotesForSymbols.onNext(latestQuotes)
                }

            } catch (ex: Exception) {
                Log.d("Exception in", "" + ex.message)
            }
        }
        val errorCallback = Response.ErrorListener { error -> Log.d("Error.Response", "" + error.message) }

        Tradier.sharedInstance.market.getQuote(symbols, callback, errorCallback)
    }


}
