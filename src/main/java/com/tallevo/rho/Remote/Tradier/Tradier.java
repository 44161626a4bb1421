package com.tallevo.rho.Remote.Tradier;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one client per group of brokerage endpoints, all built with the same token and content
 * type. Every client sends through one RequestQueue, and Volley delivers the answers on the main
 * thread.
 */
public class Tradier {
    public static final String CONTENT_JSON = "application/json";

    /**
     * Starts without clients, so its fields are null until setValue is called or a Tradier is
     * built. Building a Tradier makes it the shared instance.
     */
    public static Tradier sharedInstance = new Tradier();

    public MarketClient market;
    public AccountClient user;
    public WatchlistClient watchlists;
    public OrderClient orderClient;

    private static RequestQueue queue;

    private Tradier() {
    }

    public Tradier(Context context, String token, String contentType) {
        setValue(context, token, contentType);
        sharedInstance = this;
    }

    /**
     * Replaces every client with one using the given token. The order client starts with no
     * account; callers set it with OrderClient.setId.
     */
    public void setValue(Context context, String token, String contentType) {
        market = new MarketClient(context, token, contentType);
        user = new AccountClient(null, context, token, contentType);
        watchlists = new WatchlistClient(context, token, contentType);
        orderClient = new OrderClient(null, context, token, contentType);
    }

    /**
     * The queue is made from the application context the first time, so later callers may pass
     * any context. The chart loads send through it as well.
     */
    public static synchronized RequestQueue requestQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    static Map<String, String> headers(String token, String contentType) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", contentType);
        headers.put("Authorization", "Bearer " + token);
        return headers;
    }

    /**
     * Sends a StringRequest. Params go in a form-encoded body (POST and PUT only); null keys and
     * values are left out. Requests other than GET are sent once, so a timed-out order is not
     * sent again.
     */
    static void send(RequestQueue queue, int method, String url, final Map<String, String> headers,
                     Map<String, String> params, Response.Listener<String> listener,
                     Response.ErrorListener errorListener) {
        final Map<String, String> body = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    body.put(entry.getKey(), entry.getValue());
                }
            }
        }
        StringRequest request = new StringRequest(method, url, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return body;
            }
        };
        if (method != Request.Method.GET) {
            request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
        queue.add(request);
    }
}
