/*
 * Shows live quote details for one crypto symbol, which arrives with a company name in the intent
 * extras "symbol" and "company". onCreate themes the screen and builds a custom action bar, then
 * subscribes to the view model's crypto stream and writes every emitted quote into the price,
 * range, volume and bid/ask views. onResume starts a Timer that asks the view model to load the
 * symbol at once and then every 2000 ms, and onPause cancels it, so polling runs only while the
 * screen is in the foreground. The subscription is held in a CompositeDisposable and disposed in
 * onDestroy.
 */
package com.tallevo.rho.ui.activities

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import com.tallevo.rho.R
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.Model.ChangeDirection
import com.tallevo.rho.ui.activities.viewmodel.CryptoDetailViewModel
import com.tallevo.rho.utilities.Common
import com.tallevo.rho.utilities.Constants

import io.reactivex.disposables.CompositeDisposable

import java.util.Timer
import java.util.TimerTask

class CryptoDetailActivity : AppCompatActivity() {
    lateinit  var mViewModel : CryptoDetailViewModel
    /**
     * Only the first three characters are shown and used to pick the icon, so a symbol shorter
     * than three characters makes substring throw StringIndexOutOfBoundsException.
     */
    lateinit  var symbol : String
    lateinit  var company : String
    /**
     * Replaced in every onResume, because a java.util.Timer that has been cancelled throws
     * IllegalStateException on any later schedule call.
     */
    var timer = Timer()
    /**
     * The quote subscription, held from create to destroy: the view model outlives this activity.
     */
    private val disposable = CompositeDisposable()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crypto_detail)
        // The !! makes a missing extra fail here with a NullPointerException instead of later.
        symbol = intent.getStringExtra("symbol")!!
        company = intent.getStringExtra("company")!!
        // ViewModelProviders hands back the same instance across configuration changes, so quotes
        // already loaded survive a rotation.
        mViewModel = ViewModelProviders.of(this).get(CryptoDetailViewModel::class.java)
        // Must come after setContentView, since applyTheme looks up views in that layout.
        applyTheme()
        supportActionBar!!.setCustomView(R.layout.custom_actionbar_crypto_details)
        supportActionBar!!.setDisplayShowCustomEnabled(true)
        //change the color based on a theme
        supportActionBar!!.setBackgroundDrawable(ColorDrawable(ThemeManager.sharedInsance.theme.navigationColor))
        val view: View = supportActionBar!!.customView

        val imgClose = view.findViewById<ImageButton>(com.tallevo.tradehawk.R.id.btnCancel)
        val txtSymbol = view.findViewById<TextView>(com.tallevo.tradehawk.R.id.txtSymbol)
        val txtSubTitle = view.findViewById<TextView>(R.id.txtSubTitle)
        // For example, "BTCUSD" is shown as "BTC".
        txtSymbol.text = symbol.substring(0, 3)

        var imageView = findViewById<ImageView>(R.id.imgIcon)
        imageView.setImageResource(
            Common.sharedInsance.getCryptoImage(
                symbol.substring(
                    0,
                    3
                )
            )
        )

        txtSymbol.setTextColor(ThemeManager.sharedInsance.theme.sectionHeaderLabelColor)
        txtSubTitle.setTextColor(ThemeManager.sharedInsance.theme.informationLabelColor)

        // For "Bitcoin USD" the index is 7 and the subtitle becomes "Bitcoin"; a name with no
        // space is kept whole.
        var index = company.indexOf(" ") //get first position of empty space
        if (index != -1)
            company = company.substring(0, index) //keep only the first word of the company name

        txtSubTitle.text = company
        imgClose.setImageResource(ThemeManager.sharedInsance.theme.cancelIcon)

        //event
        imgClose.setOnClickListener {
            finish()
        }

        // Each emission rewrites every value view, so the screen always shows the latest quote in
        // full.
        disposable.add(mViewModel.crypto.subscribe{ crypto ->
            val txtValue = findViewById<TextView>(R.id.txtValue)
            txtValue.text = Constants.currency + Common.sharedInsance.formatNumberWithComma(crypto.latestPrice)

            val txtValueValueChange = findViewById<TextView>(R.id.txtValueValueChange)
            // changePercent is treated as a fraction: 0.0125 becomes 1.25 before formatting and
            // the "%" sign is appended.
            txtValueValueChange.text = Common.sharedInsance.formatNumberWithComma(crypto.change) +
                    " (" + Common.sharedInsance.formatNumber(crypto.changePercent * 100) + "%)"

            // The text color comes from ChangeDirection, chosen from the change value as a float.
            findViewById<TextView>(R.id.txtValueValueChange).setTextColor(
                ChangeDirection.COLOR.getColor(crypto.change.toFloat()))

            val txtOpen = findViewById<TextView>(R.id.txtOpen)
            txtOpen.text = Constants.currency + Common.sharedInsance.formatNumberWithComma(crypto.open)

            val txtHigh = findViewById<TextView>(R.id.txtHigh)
            txtHigh.text = Constants.currency + Common.sharedInsance.formatNumberWithComma(crypto.high)

            val txtLow = findViewById<TextView>(R.id.txtLow)
            txtLow.text = Constants.currency + Common.sharedInsance.formatNumberWithComma(crypto.low)

            val txtClose = findViewById<TextView>(R.id.txtClose)
            txtClose.text = Constants.currency + Common.sharedInsance.formatNumberWithComma(crypto.close)

            val txtVolume = findViewById<TextView>(R.id.txtVolume)
            txtVolume.text = Common.sharedInsance.withSuffix(crypto.latestVolume.toLong())

            val txtBid = findViewById<TextView>(R.id.txtBid)
            // Reads as price, then " x ", then size; the size goes through Common.formatter rather
            // than the comma formatter.
            txtBid.text = Common.sharedInsance.formatNumberWithComma(crypto.bidPrice) + " x " + Common.formatter.format(crypto.bidSize)

            val txtAsk = findViewById<TextView>(R.id.txtAsk)
            txtAsk.text = Common.sharedInsance.formatNumberWithComma(crypto.askPrice) + " x " + Common.formatter.format(crypto.askSize)

            // The bar shows the bid size as a percentage of bid plus ask size: bid 3.0 and ask 1.0
            // give 3.0 / 4.0 * 100 = 75, and toInt drops any fraction.
            val total = crypto.bidSize + crypto.askSize
            val progress = (crypto.bidSize / total) * 100

            val bar = findViewById<ProgressBar>(R.id.progress_view)
            bar.progress = progress.toInt()
        })


    }

    /**
     * Colors the layout from ThemeManager's current theme, with label views taking
     * informationLabelColor and value views taking informationValueLabelColor; bid and ask have
     * only their value views recolored.
     */
    fun applyTheme() {
        findViewById<LinearLayout>(R.id.crptoMain).setBackgroundColor(
            ThemeManager.sharedInsance.theme.navigationColor)

        findViewById<View>(R.id.sectionTopView).setBackgroundColor(
            ThemeManager.sharedInsance.theme.backgroundAccentColor)

        findViewById<TextView>(R.id.txtValue).setTextColor(
            ThemeManager.sharedInsance.theme.sectionHeaderLabelColor)

        findViewById<TextView>(R.id.txtOpenLabel).setTextColor(
            ThemeManager.sharedInsance.theme.informationLabelColor)
        findViewById<TextView>(R.id.txtOpen).setTextColor(
            ThemeManager.sharedInsance.theme.informationValueLabelColor)
        findViewById<TextView>(R.id.txtHighLabel).setTextColor(
            ThemeManager.sharedInsance.theme.informationLabelColor)
        findViewById<TextView>(R.id.txtHigh).setTextColor(
            ThemeManager.sharedInsance.theme.informationValueLabelColor)
        findViewById<TextView>(R.id.txtLowLabel).setTextColor(
            ThemeManager.sharedInsance.theme.informationLabelColor)
        findViewById<TextView>(R.id.txtLow).setTextColor(
            ThemeManager.sharedInsance.theme.informationValueLabelColor)
        findViewById<TextView>(R.id.txtCloseLabel).setTextColor(
            ThemeManager.sharedInsance.theme.informationLabelColor)
        findViewById<TextView>(R.id.txtClose).setTextColor(
            ThemeManager.sharedInsance.theme.informationValueLabelColor)
        findViewById<TextView>(R.id.txVolumeLabel).setTextColor(
            ThemeManager.sharedInsance.theme.informationLabelColor)
        findViewById<TextView>(R.id.txtVolume).setTextColor(
            ThemeManager.sharedInsance.theme.informationValueLabelColor)
        findViewById<TextView>(R.id.txtBid).setTextColor(
            ThemeManager.sharedInsance.theme.informationValueLabelColor)
        findViewById<TextView>(R.id.txtAsk).setTextColor(
            ThemeManager.sharedInsance.theme.informationValueLabelColor)
    }
    override fun onPause(){
        super.onPause()
        // Stops the two-second polling while the screen is not in the foreground.
        timer.cancel()
    }
    override fun onDestroy() {
        super.onDestroy()
        // Ends the subscription so the view model's stream no longer calls into this activity's
        // views.
        disposable.dispose()
    }
    override fun onResume() {
        super.onResume()
        timer = Timer() //reset timer
        // Delay 0 loads at once, then the period repeats every 2000 ms; run executes on the
        // Timer's own thread, not the main thread.
        timer.schedule(object: TimerTask() {
            override fun run() {
                mViewModel.loadCryptos(this@CryptoDetailActivity, symbol)
            }
        },0,2000L)
    }
}
