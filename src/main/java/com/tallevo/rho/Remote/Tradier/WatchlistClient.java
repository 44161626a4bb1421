/*
 * Sends watchlist requests relative to BuildConfig.BASE_URL. GET reads all lists or one, and POST
 * creates a list or adds symbols. PUT sends a list's name and symbols, and DELETE removes a list
 * or one of its symbols. Each method builds a path and an optional form map and hands both to
 * send. send adds the headers fixed at construction and uses the shared queue.
 */
package com.tallevo.rho.Remote.Tradier;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.tallevo.rho.BuildConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Watchlist endpoints. An id may be "default". symbols is a comma-separated list; a null one is
 * not sent.
 */
public class WatchlistClient {
    private final RequestQueue queue;
    private final Map<String, String> headers;

    /**
     * The headers are fixed here, so a new token needs a new client, and Tradier.setValue makes
     * one.
     */
    public WatchlistClient(Context context, String token, String contentType) {
        queue = Tradier.requestQueue(context);
        headers = Tradier.headers(token, contentType);
    }

    public void getAllWatchlists(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Reads send no form, so null params give an empty body.
        send(Request.Method.GET, "watchlists", null, listener, errorListener);
    }

    public void getSpecificWatchlist(String id, Response.Listener<String> listener,
                                     Response.ErrorListener errorListener) {
        send(Request.Method.GET, "watchlists/" + id, null, listener, errorListener);
    }

    public void addSymbols(String id, String symbols, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        // A new map is made on each call; Tradier.send drops a null symbols entry.
        Map<String, String> params = new HashMap<>();
        params.put("symbols", symbols);
        send(Request.Method.POST, "watchlists/" + id + "/symbols", params, listener, errorListener);
    }

    public void deleteSymbol(String id, String symbol, Response.Listener<String> listener,
                             Response.ErrorListener errorListener) {
        // The symbol goes into the path as given, so each call removes one symbol, while
        // addSymbols takes a comma-separated list.
        send(Request.Method.DELETE, "watchlists/" + id + "/symbols/" + symbol, null, listener, errorListener);
    }

    public void createWatchlist(String name, String symbols, Response.Listener<String> listener,
                                Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        // Tradier.send drops a null name or null symbols, so the form holds only the fields that
        // were given.
        params.put("symbols", symbols);
        send(Request.Method.POST, "watchlists", params, listener, errorListener);
    }

    public void deleteWatchlist(String id, Response.Listener<String> listener,
                                Response.ErrorListener errorListener) {
        send(Request.Method.DELETE, "watchlists/" + id, null, listener, errorListener);
    }

    public void renameWatchlist(String id, String name, String symbols, Response.Listener<String> listener,
                                Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("symbols", symbols);
        // The same form as createWatchlist, sent with PUT to the list's own path, so the list's
        // symbols can be replaced along with its name.
        send(Request.Method.PUT, "watchlists/" + id, params, listener, errorListener);
    }

    private void send(int method, String path, Map<String, String> params, Response.Listener<String> listener,
                      Response.ErrorListener errorListener) {
        // The paths have no leading slash, so BASE_URL must end with one; Tradier.send sends POST,
        // PUT and DELETE here only once.
        Tradier.send(queue, method, BuildConfig.BASE_URL + path, headers, params, listener, errorListener);
    }
}
