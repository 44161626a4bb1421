/*
 * Shows a branded splash screen, then after a delay picks the next screen from the stored login
 * state and the device's security. The delayed runnable sends logged-out users to login. Logged-in
 * users with a secure lock screen confirm their device credential, and those without one go to a
 * PIN screen. A confirmed credential or a successful biometric callback leads to refreshToken,
 * which stores the new tokens through parseAndSaveData and opens the main screen, while a request
 * error returns to login.
 */
package com.tallevo.rho.ui

import android.app.KeyguardManager
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Response
import com.google.firebase.analytics.FirebaseAnalytics
import com.tallevo.rho.CreatePinActivity
import com.tallevo.rho.R
import com.tallevo.rho.Remote.Tradier.Authorize
import com.tallevo.rho.fingerprint.BiometricCallback
import com.tallevo.rho.fingerprint.BiometricManager
import com.tallevo.rho.utilities.Common
import com.tallevo.rho.utilities.Constants
import com.kaopiz.kprogresshud.KProgressHUD

import javax.crypto.Cipher

import org.json.JSONObject

class SplashActivity : AppCompatActivity(), BiometricCallback {


    /**
     * Delay in milliseconds before mRunnable runs, so 3000 gives three seconds of splash.
     */
    private val SPLASH_DELAY: Long = 3000 //3 seconds
    private val KEY_NAME = "my_key"
    private var cipher: Cipher? = null
    private var mKeyguardManager: KeyguardManager? = null
    private val SECRET_BYTE_ARRAY = byteArrayOf(
        0x0,
        0x0,
        0x0,
        0x0,
        0x0,
        0x0
    )

    private var firebaseAnalytics: FirebaseAnalytics? = null

    private var mDelayHandler: Handler? = null
    /**
     * Shown when a token refresh starts and dismissed by both the success and the error listener;
     * setCancellable(true) lets the user close it early.
     */
    private lateinit var progress: KProgressHUD

    /**
     * Request code that onActivityResult matches to recognise the result of the confirm-credential
     * screen.
     */
    private val REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 1

    var userResponse: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // The no-argument Handler binds to the looper of the calling thread, which in onCreate is
        // the main thread, so mRunnable runs on the UI thread.
        mDelayHandler = Handler()

        progress = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)

        // Used both to test for a secure lock screen and to build the confirm-credential intent,
        // so it must be set before mRunnable fires.
        mKeyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager


        //Delay the loading of content so the users can see the Branded Screen
        mDelayHandler!!.postDelayed(mRunnable, SPLASH_DELAY)

    }

    internal val mRunnable: Runnable = Runnable {
        // Skips all navigation if the activity is already finishing, for example when the user
        // left during the delay, so no screen is launched from a closed splash.
        if (!isFinishing) {



            if("release".equals("sandbox", ignoreCase = true) || "release".equals("staging", ignoreCase = true)){
                val mainScreen = Intent(applicationContext, Main3Activity::class.java)
                startActivity(mainScreen)

                finish()
            } else {
                val loggedin =
                    Common.sharedInsance.getBooleanPreference(this, "loggedin")

                if (loggedin) {
                    // Without a secure lock screen the device credential cannot be confirmed, so
                    // the flow falls back to the app's own PIN screens.
                    if (!mKeyguardManager!!.isKeyguardSecure) {
                        // Show a message that the user hasn't set up a lock screen.
                        Toast.makeText(
                            this,
                            "Secure lock screen hasn't set up.\n"
                                    + "Go to 'Settings -> Security -> Screenlock' to set up a lock screen",
                            Toast.LENGTH_LONG
                        ).show()

                        // A non-empty stored "pin" means a PIN was created earlier, so the user
                        // verifies it; an empty value sends them to create one first.
                        if (Common.sharedInsance.getListPreference(this, "pin") != "") {
                            val intent = Intent(this, PinActivity::class.java)
                            startActivity(intent)
                            finish()
                        } else {
                            val intent = Intent(this, CreatePinActivity::class.java)
                            startActivity(intent)
                            finish()
                        }

                    } else {
                        showAuthenticationScreen()
                    }
                } else {
                    val loginscreen = Intent(applicationContext, LoginActivity::class.java)
                    startActivity(loginscreen)

                    finish()
                }
            }
        }

    }


    override fun onResume() {
        super.onResume()
    }

    /**
     * Starts to refresh token
     */
    fun refreshToken() {
        progress.show()
        // Reads the refresh token saved by an earlier parseAndSaveData call and passes it, with
        // the consumer key and secret, to Authorize together with the two listeners.
        val refresh_token: String =
            Common.sharedInsance.getListPreference(this, "refresh_token")
        Authorize(applicationContext,
            Constants.consumerKey,
            Constants.consumerSecret,
            Response.Listener { response ->

                parseAndSaveData(response)

                progress.dismiss()
            }, Response.ErrorListener { error ->
                progress.dismiss()
                // On a request error the stored session is not reused; the user is sent to log in
                // again and this splash is closed.
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                finish()

                Log.d("Error Response", error.message.toString() + "")
            }, refresh_token)
    }



    /**
     * Builds the prompt with the app's BiometricManager and passes this activity as the callback,
     * so the outcome arrives in the overridden methods below, where only success acts.
     */
    fun displayBiometricPrompt() {
        BiometricManager.BiometricBuilder(this)
            .setTitle("Login")
            .setSubtitle( "Login to your RHO account")
            .setDescription("Place your finger on the device home button to verify your identity")
            .setNegativeButtonText("Cancel")
            .build().authenticate(this)
    }

    override fun onSdkVersionNotSupported() {
        Log.d("", "")
    }

    override fun onBiometricAuthenticationNotSupported() {
        Log.d("", "")
    }

    override fun onBiometricAuthenticationNotAvailable() {
        Log.d("", "")
    }

    override fun onBiometricAuthenticationPermissionNotGranted() {
        Log.d("", "")
    }

    override fun onBiometricAuthenticationInternalError(error: String?) {
        Log.d("", "")
    }

    override fun onAuthenticationFailed() {
        Log.d("", "")
    }

    override fun onAuthenticationCancelled() {
        Log.d("", "")
    }

    override fun onAuthenticationSuccessful() {
        // A verified fingerprint is treated like a confirmed device credential, so the session is
        // renewed the same way.
        refreshToken()
    }

    override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) {
        Log.d("", "")
    }

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
        Log.d("", "")
    }


    /**
     * Function to parse response
     */
    fun parseAndSaveData(response: String) {
        // JSONObject.getString throws a JSONException when a key is missing, so a response without
        // access_token stops before anything is saved, and one without only refresh_token stops
        // after the access token is saved; either way the main screen is not opened.
        val jsonObject = JSONObject(response)

        Common.sharedInsance.saveStringPreference(
            jsonObject.getString("access_token"),
            this, "access_token"
        )
        Common.sharedInsance.saveStringPreference(
            jsonObject.getString("refresh_token"),
            this, "refresh_token"
        )

        // Marks the session as logged in so the next launch takes the device-security branch in
        // mRunnable instead of the login screen.
        Common.sharedInsance.saveBooleanPreference(true,
            this,
            "loggedin")


        val intent = Intent(this, Main3Activity::class.java)
        startActivity(intent)
        finish()

    }

    private fun showAuthenticationScreen() {
        // Create the Confirm Credentials screen. You can customize the title and description. Or
        // we will provide a generic one for you if you leave it null
        val intent: Intent? = mKeyguardManager!!.createConfirmDeviceCredentialIntent(
             null, null)
        // createConfirmDeviceCredentialIntent returns null when no secure lock screen is set; then
        // nothing is started and the splash stays open.
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS) {
            // Only RESULT_OK, meaning the credential was confirmed, renews the tokens; cancelling
            // or failing the check goes to login.
            if (resultCode == RESULT_OK) {
                refreshToken()
            } else {
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }

}
