package com.tallevo.rho.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Response
import com.tallevo.rho.R
import com.tallevo.rho.Remote.Tradier.Authorize
import com.tallevo.rho.utilities.Common
import com.tallevo.rho.utilities.Constants
import kotlinx.android.synthetic.main.activity_pin.*

/**
 * The app's own PIN, where the device has no secure lock screen. The right PIN goes the way of a
 * confirmed device credential: the stored refresh token is traded for new tokens, then the main
 * screen; a refused refresh goes to sign-in.
 */
class PinActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pin)

        btnUnlock.setOnClickListener {
            if (edtPin.text.toString() != Common.sharedInsance.getListPreference(this, "pin")) {
                txtPinMessage.text = "Wrong PIN"
                return@setOnClickListener
            }
            Authorize(applicationContext,
                Constants.consumerKey,
                Constants.consumerSecret,
                Response.Listener { response -> LoginActivity.signedIn(this, response) },
                Response.ErrorListener {
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }, Common.sharedInsance.getListPreference(this, "refresh_token"))
        }
    }
}
