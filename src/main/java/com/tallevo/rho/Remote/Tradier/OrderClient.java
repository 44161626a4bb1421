/*
 * Sends order requests for one account to BASE_URL + "accounts/<id>/orders". The id is read each
 * time a URL is built, so setId affects only later calls. Preview and create POST the same kind of
 * form, and preview adds preview=true. Change uses PUT and delete uses DELETE, both at the order's
 * own path. All go through Tradier.send, so a timed-out request is not retried.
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
 * Order endpoints for one account, which setId can change. Parameters are sent as a form; null
 * values are left out. A non-empty query is added to the URL after "?".
 */
public class OrderClient {
    /**
     * Not final, unlike the queue and headers, because setId replaces it; ordersUrl reads it on
     * every call.
     */
    private String accountId;
    private final RequestQueue queue;
    private final Map<String, String> headers;

    public OrderClient(String accountId, Context context, String token, String contentType) {
        this.accountId = accountId;
        queue = Tradier.requestQueue(context);
        headers = Tradier.headers(token, contentType);
    }

    public void setId(String accountId) {
        this.accountId = accountId;
    }

    public void previewOrderFormParameters(Response.Listener<String> listener, Response.ErrorListener errorListener,
                                           Map<String, String> params, String query) {
        // The caller's map is copied, so adding preview=true leaves it unchanged for a later
        // createOrderForm with the same parameters. A null params throws here, while
        // createOrderForm passes null through as an empty form.
        Map<String, String> form = new HashMap<>(params);
        form.put("preview", "true");
        send(Request.Method.POST, ordersUrl() + query(query), form, listener, errorListener);
    }

    public void createOrderForm(Response.Listener<String> listener, Response.ErrorListener errorListener,
                                Map<String, String> params, String query) {
        send(Request.Method.POST, ordersUrl() + query(query), params, listener, errorListener);
    }

    public void changeOrder(String orderId, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, Map<String, String> params) {
        // orderId is appended to the path as given.
        send(Request.Method.PUT, ordersUrl() + "/" + orderId, params, listener, errorListener);
    }

    public void deleteOrder(String orderId, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        // DELETE carries no form, so null goes in as params.
        send(Request.Method.DELETE, ordersUrl() + "/" + orderId, null, listener, errorListener);
    }

    private String ordersUrl() {
        return BuildConfig.BASE_URL + "accounts/" + accountId + "/orders";
    }

    private static String query(String query) {
        // For example, "a=1" becomes "?a=1", while null and "" add nothing to the URL.
        return query == null || query.isEmpty() ? "" : "?" + query;
    }

    private void send(int method, String url, Map<String, String> params, Response.Listener<String> listener,
                      Response.ErrorListener errorListener) {
        Tradier.send(queue, method, url, headers, params, listener, errorListener);
    }
}
