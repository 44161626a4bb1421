/*
 * Issues GET requests for account data. Each URL is BuildConfig.BASE_URL plus a path, and each
 * request goes through Tradier.send with the bearer headers built once in the constructor. All
 * requests share the one queue from Tradier.requestQueue, and the listener receives the raw
 * response text.
 */
package com.tallevo.rho.Remote.Tradier;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.tallevo.rho.BuildConfig;

import java.util.Map;

/**
 * User endpoints (balances, positions, profile) cover every account of the token, so they need no
 * account number. Gain/loss, history and orders are for the account given to the constructor.
 */
public class AccountClient {
    /**
     * Fixed for the client's lifetime, unlike OrderClient, whose account setId can replace.
     */
    private final String accountId;
    private final RequestQueue queue;
    private final Map<String, String> headers;

    public AccountClient(String accountId, Context context, String token, String contentType) {
        this.accountId = accountId;
        queue = Tradier.requestQueue(context);
        // The headers are built once here, so a new token needs a new client, and Tradier.setValue
        // makes one.
        headers = Tradier.headers(token, contentType);
    }

    public void getBalances(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get("user/balances", listener, errorListener);
    }

    public void getPositions(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get("user/positions", listener, errorListener);
    }

    public void getProfile(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get("user/profile", listener, errorListener);
    }

    public void getCostBasis(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get("accounts/" + accountId + "/gainloss", listener, errorListener);
    }

    public void getHistory(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get("accounts/" + accountId + "/history", listener, errorListener);
    }

    public void getOrders(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get("accounts/" + accountId + "/orders", listener, errorListener);
    }

    /**
     * The paths have no leading slash, so BASE_URL must end with one; a GET carries no form, so
     * null goes in as params.
     */
    private void get(String path, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Tradier.send(queue, Request.Method.GET, BuildConfig.BASE_URL + path, headers, null, listener,
                errorListener);
    }
}
