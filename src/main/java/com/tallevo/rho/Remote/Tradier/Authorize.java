/*
 * Gets OAuth tokens by POSTing a form to oauth/accesstoken. The constructor sends a refresh grant,
 * and exchangeCode sends an authorization-code grant. Each builds its own parameters and hands
 * them to send. send adds HTTP Basic credentials and a JSON Accept header, then uses Tradier.send
 * on the shared queue, so the POST is not retried.
 */
package com.tallevo.rho.Remote.Tradier;

import android.content.Context;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tallevo.rho.BuildConfig;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Token requests to oauth/accesstoken, authenticated with the consumer key and secret. The answer
 * holds access_token and refresh_token.
 */
public class Authorize {

    /**
     * Sends the request at once, trading the refresh token for new tokens.
     */
    public Authorize(Context context, String consumerKey, String consumerSecret,
                     Response.Listener<String> listener, Response.ErrorListener errorListener,
                     String refreshToken) {
        // An Authorize object keeps no state; constructing one only starts the request.
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refreshToken);
        send(context, consumerKey, consumerSecret, params, listener, errorListener);
    }

    /**
     * Trades the authorization code from the sign-in redirect for tokens.
     */
    public static void exchangeCode(Context context, String consumerKey, String consumerSecret, String code,
                                    Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "authorization_code");
        params.put("code", code);
        send(context, consumerKey, consumerSecret, params, listener, errorListener);
    }

    private static void send(Context context, String consumerKey, String consumerSecret,
                             Map<String, String> params, Response.Listener<String> listener,
                             Response.ErrorListener errorListener) {
        // Basic authentication sends "key:secret" in Base64. NO_WRAP keeps line breaks out, since
        // a break would split the header value.
        String credentials = consumerKey + ":" + consumerSecret;
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", Tradier.CONTENT_JSON);
        headers.put("Authorization", "Basic "
                + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        // Tradier.send leaves a null code or null refresh token out of the form instead of sending
        // it empty.
        Tradier.send(Tradier.requestQueue(context), Request.Method.POST, BuildConfig.BASE_URL + "oauth/accesstoken",
                headers, params, listener, errorListener);
    }
}
