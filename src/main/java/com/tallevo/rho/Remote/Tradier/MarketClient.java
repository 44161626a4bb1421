package com.tallevo.rho.Remote.Tradier;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.tallevo.rho.utilities.EndPoints;

import java.util.List;
import java.util.Map;

/**
 * Market data endpoints, relative to EndPoints.marketBaseUrl. Symbols are joined with commas and
 * sent as given.
 */
public class MarketClient {
    private final RequestQueue queue;
    private final Map<String, String> headers;

    MarketClient(Context context, String token, String contentType) {
        queue = Tradier.requestQueue(context);
        headers = Tradier.headers(token, contentType);
    }

    /**
     * The listener is a wildcard so that callers holding a Listener of unknown type can pass it;
     * it is called with the response text. A null listener is allowed.
     */
    @SuppressWarnings("unchecked")
    public void getQuote(List<String> symbols, Response.Listener<?> listener,
                         Response.ErrorListener errorListener) {
        get("/quotes?symbols=" + TextUtils.join(",", symbols),
                (Response.Listener<String>) listener, errorListener);
    }

    /**
     * pathAndQuery is appended to the market base URL, e.g. "/timesales?symbol=S&interval=5min".
     */
    public void getTimeAndSales(Response.Listener<String> listener, Response.ErrorListener errorListener,
                                String pathAndQuery) {
        get(pathAndQuery, listener, errorListener);
    }

    public void getOptionChain(List<String> symbols, String date, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        get("/options/chains?symbol=" + TextUtils.join(",", symbols) + "&expiration=" + date + "&greeks=true",
                listener, errorListener);
    }

    public void getOptionExpiration(List<String> symbols, Response.Listener<String> listener,
                                    Response.ErrorListener errorListener) {
        get("/options/expirations?symbol=" + TextUtils.join(",", symbols), listener, errorListener);
    }

    public void getIntradayStatus(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get("/clock", listener, errorListener);
    }

    /**
     * pathAndQuery is appended to the market base URL, e.g. EndPoints.lookup("ABC").
     */
    public void lookup(String pathAndQuery, Response.Listener<String> listener,
                       Response.ErrorListener errorListener) {
        get(pathAndQuery, listener, errorListener);
    }

    private void get(String pathAndQuery, Response.Listener<String> listener,
                     Response.ErrorListener errorListener) {
        Tradier.send(queue, Request.Method.GET, EndPoints.marketBaseUrl + pathAndQuery, headers, null,
                listener, errorListener);
    }
}
