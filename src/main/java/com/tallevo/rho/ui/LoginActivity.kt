package com.tallevo.rho.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Response
import com.tallevo.rho.BuildConfig
import com.tallevo.rho.R
import com.tallevo.rho.Remote.Tradier.Authorize
import com.tallevo.rho.utilities.Common
import com.tallevo.rho.utilities.Constants
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONObject

/**
 * Sign-in: opens the brokerage's authorize page in the browser; the page redirects to
 * redirectURI with a code, which is traded for the tokens. Saved tokens and loggedin lead on to
 * the main screen, as Splash's refresh path does.
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        btnLogin.setOnClickListener {
            val uri = Uri.parse(BuildConfig.BASE_URL + "oauth/authorize").buildUpon()
                .appendQueryParameter("client_id", Constants.consumerKey)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("scope", "read,write,market,trade,stream")
                .appendQueryParameter("redirect_uri", Constants.redirectURI)
                .build()
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
        handleRedirect(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleRedirect(intent)
    }

    private fun handleRedirect(intent: Intent) {
        val code = intent.data?.getQueryParameter("code") ?: return
        Authorize.exchangeCode(applicationContext,
            Constants.consumerKey,
            Constants.consumerSecret,
            code,
            Response.Listener { response -> signedIn(this, response) },
            Response.ErrorListener {
                txtLoginMessage.text = "Sign-in was refused. Please sign in again."
            })
    }

    companion object {
        /** Saves the tokens of an accesstoken answer and opens the main screen. */
        fun signedIn(activity: Activity, response: String) {
            val jsonObject = JSONObject(response)
            Common.sharedInsance.saveStringPreference(jsonObject.getString("access_token"), activity, "access_token")
            Common.sharedInsance.saveStringPreference(jsonObject.getString("refresh_token"), activity, "refresh_token")
            Common.sharedInsance.saveBooleanPreference(true, activity, "loggedin")
            activity.startActivity(Intent(activity, Main3Activity::class.java))
            activity.finish()
        }
    }
}
