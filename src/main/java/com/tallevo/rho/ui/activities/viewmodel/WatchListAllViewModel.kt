/*
 * Runs create, delete and rename requests for watchlists and publishes the parsed results through
 * LiveData. Each method builds a WatchlistClient with the stored access token and JSON content
 * type, then passes a success listener and an error listener to it. Create publishes the one new
 * list to watchList. Delete and rename publish a whole set to watchListAll and keep the stored
 * selected id and name preferences in step. Parse and network failures are only logged and leave
 * both LiveData values unchanged.
 */
package com.tallevo.rho.ui.activities.viewmodel

import android.app.Activity
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.tallevo.rho.Remote.Tradier.Tradier
import com.tallevo.rho.Remote.Tradier.WatchlistClient
import com.tallevo.rho.Remote.WatchListManager
import com.tallevo.rho.ui.Model.WatchList
import com.tallevo.rho.utilities.Common
import org.json.JSONObject

class WatchListAllViewModel : ViewModel() {
    /**
     * Receives the full set of watchlists after a delete or a rename; create never writes it.
     */
    val watchListAll: MutableLiveData<List<WatchList>> = MutableLiveData<List<WatchList>>()

    /**
     * Receives only the list made by createWatchlist.
     */
    val watchList = MutableLiveData<WatchList>()

    fun createWatchlist(activity: Activity, watchlisttitle: String) {
        val watchlistClient = WatchlistClient(
            activity,
            Common.sharedInsance.getListPreference(activity, "access_token"),
            Tradier.CONTENT_JSON
        )
        val listener = Response.Listener { response: String? ->
            try {
                Log.d("", "" + response)

                // The body must hold a "watchlist" object with name, id and public_id strings; a
                // missing key throws, and the catch below only logs it.
                val jsonObject = JSONObject(response)
                val watchlistJSONObject = jsonObject.getJSONObject("watchlist")

                // Assigning value directly relies on Volley delivering listeners on the main
                // thread, which it does by default.
                watchList.value = WatchList(
                    watchlistJSONObject.getString("name"),
                    watchlistJSONObject.getString("id"),
                    watchlistJSONObject.getString("public_id")
                )
            } catch (e: Exception) {
                Log.d("Exception in", e.message + "")
            }
        }

        // Only logs; observers get no update, so the UI cannot tell a failed request from a
        // pending one.
        val errorListener = Response.ErrorListener { error: VolleyError? ->
            Log.d("Error.Response", error!!.message + "")
        }

        watchlistClient.createWatchlist(watchlisttitle, null, listener, errorListener)
    }

    fun deleteWatchlist(activity: Activity, id: String) {
        val watchlistClient = WatchlistClient(
            activity,
            Common.sharedInsance.getListPreference(activity, "access_token"),
            Tradier.CONTENT_JSON
        )
        val listener = Response.Listener { response: String? ->
            try {
                val gson = Gson()
                // The delete response lists the watchlists that remain, under "watchlists".
                val jsonObject: JSONObject =
                    JSONObject(response).getJSONObject("watchlists")
                // "watchlist" may be a single object or an array of objects
                if (jsonObject["watchlist"] is JSONObject) {
                    // With one remaining list the server sends an object, which is wrapped into a
                    // single-element list; with two or more it sends an array, handled below.
                    val watchList = gson.fromJson(
                        jsonObject.getJSONObject("watchlist").toString(), WatchList::class.java
                    )
                    watchListAll.value = listOf(watchList)
                } else {
                    val watchLists =
                        gson.fromJson<Array<WatchList>>(
                            jsonObject.getJSONArray("watchlist").toString(),
                            Array<WatchList>::class.java
                        )
                    watchListAll.value = watchLists.asList()
                }

                // Runs after the new set is published, so observers see the remaining lists before
                // the selection changes.
                val currentWatchListId =
                    Common.sharedInsance.getListPreference(activity, "watchlistid")

                // If the deleted list was the selected one, the selection (id and name) falls back
                // to "default" and its symbols are reloaded, so the stored id stops naming the
                // removed list.
                if (currentWatchListId == id) {
                    Common.sharedInsance.saveStringPreference(
                        "default",
                        activity,
                        "watchlistid"
                    )
                    Common.sharedInsance.saveStringPreference("default", activity, "watchlistname")
                    // The saved id now reads "default", so the manager reloads that list's
                    // symbols.
                    WatchListManager.sharedInstance.loadAllSymbolsForCurrentWatchList(activity)
                }
            } catch (e: Exception) {
                Log.d("Exception in", e.message + "")
            }
        }

        val errorListener = Response.ErrorListener { error: VolleyError? ->
            Log.d("Error.Response", error!!.message + "")
        }

        watchlistClient.deleteWatchlist(id, listener, errorListener)

    }

    fun renameWatchList(activity: Activity, id: String, newName: String) {
        val watchlistClient = WatchlistClient(
            activity,
            Common.sharedInsance.getListPreference(activity, "access_token"),
            Tradier.CONTENT_JSON
        )
        // Unlike delete, the rename response holds only the changed list, so the full set comes
        // from WatchListManager.
        val listener: Response.Listener<String?> = Response.Listener { response: String? ->
            try {
                val gson = Gson()

                val jsonObject =
                    JSONObject(response).getJSONObject("watchlist")
                // If WatchListManager has no lists loaded, the set published below holds just this
                // renamed list.
                val watchList = gson.fromJson(
                    jsonObject.toString(), WatchList::class.java
                )
                // The current list's stored name follows a rename, as the title shows it.
                if (Common.sharedInsance.getListPreference(activity, "watchlistid") == id) {
                    Common.sharedInsance.saveStringPreference(watchList.name, activity, "watchlistname")
                }
                // Observers of watchListAll receive the whole set, with the renamed watchlist in
                // its place.
                watchListAll.value = WatchListManager.sharedInstance.watchlists.value?.map { if (it.id == id) watchList else it } ?: listOf(watchList)
            } catch (e: Exception) {
                Log.d("Exception in", e.message + "")
            }
        }

        val errorListener = Response.ErrorListener { error: VolleyError? ->
            Log.d("Error.Response", error!!.message + "")
        }

        // Any parsing or network failure leaves the stored name and watchListAll unchanged.
        watchlistClient.renameWatchlist(id, newName, null, listener, errorListener)
    }
}
