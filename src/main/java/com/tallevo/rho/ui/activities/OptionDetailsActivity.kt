/*
 * Shows one option's details by styling the screen from the shared theme, binding a list adapter
 * to the view model's data streams, and refreshing that data while the screen is visible. The
 * option comes from the companion property quote, while the intent extras supply the symbol and
 * date used for the chain request. onCreate builds the view model before the adapter reads its
 * properties. onResume requests time-and-sales for three ranges, then either polls the quote and
 * chain on a Timer when the stored market preference reads "Open" or loads them once. onPause
 * cancels that Timer.
 */
package com.tallevo.rho.ui.activities

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.widget.Button
import android.widget.ListView
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import com.tallevo.rho.R
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.Model.Quote
import com.tallevo.rho.ui.activities.viewmodel.OptionDetailsViewModel
import com.tallevo.rho.ui.adapter.OptionDetailsAdapter
import com.tallevo.rho.utilities.Common
import com.tallevo.rho.utilities.Constants

import java.util.Timer
import java.util.TimerTask

class OptionDetailsActivity : AppCompatActivity() {

    val quotesListList = ArrayList<String>()
    /**
     * Starts as an unscheduled Timer so onPause can cancel it even if nothing was scheduled; a
     * cancelled Timer cannot be rescheduled, so onResume replaces it.
     */
    var timer = Timer()
    lateinit var mViewModel: OptionDetailsViewModel

    /**
     * Read from the intent in onCreate and passed with date to loadChains.
     */
    var symbol = ""
    var date = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_option_details)

        // Must exist before the adapter below is built, because the adapter takes its stream
        // properties.
        mViewModel = ViewModelProviders.of(this).get(OptionDetailsViewModel::class.java)

        // Any exception while styling is caught and ignored, leaving default colours without
        // stopping setup.
        try {
            val button = findViewById<Button>(R.id.btnTrade)
            val drawable = button.background as GradientDrawable
            drawable.setStroke(2, ThemeManager.sharedInsance.theme.tintColor)
            drawable.setColor(ThemeManager.sharedInsance.theme.tintColor)
            findViewById<Button>(R.id.btnTrade).setTextColor(ThemeManager.sharedInsance.theme.backgroundColor)

            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setBackgroundDrawable(ColorDrawable(ThemeManager.sharedInsance.theme.navigationColor))
            val arrow = resources.getDrawable(R.drawable.abc_ic_ab_back_material)
            arrow.setColorFilter(ThemeManager.sharedInsance.theme.navigationTextColorInt, PorterDuff.Mode.SRC_ATOP)
            supportActionBar!!.setHomeAsUpIndicator(arrow)
            // The title colour is set through an HTML font tag built from the theme's navigation
            // text colour string.
            supportActionBar!!.title = Html.fromHtml("<font color='" + ThemeManager.sharedInsance.theme.navigationTextColor + "'>Option Details</font>")
            findViewById<RelativeLayout>(R.id.optionsDetailsLayout).setBackgroundColor(ThemeManager.sharedInsance.theme.backgroundColor)
        } catch (e: Exception) {
        }

        // Both extras must be present; a missing one makes !! throw during creation.
        date = intent.getStringExtra("date")!!
        symbol = intent.getStringExtra("symbol")!!

        // Setup Options Details Adapter
        findViewById<ListView>(R.id.optionsDetailsListview).adapter = OptionDetailsAdapter(this, quote, mViewModel.quote, mViewModel.barDataBehavior, mViewModel.barData5DayBehavior,
                mViewModel.barData1MonthBehavior, mViewModel.candleStickDataBehavior, mViewModel.candleStickData5DayBehavior,
                mViewModel.candleStickData1MonthBehavior, mViewModel.symbolData, mViewModel.FiveDsymbolData, mViewModel.OneMonthSymbolData, mViewModel.quotesBehavior)

        // Does nothing while quote is null; otherwise opens TradeActivity with the quote's symbol.
        findViewById<Button>(R.id.btnTrade).setOnClickListener {
            val intent1 = Intent(this@OptionDetailsActivity, TradeActivity::class.java)
            if (quote != null) {
                intent1.putExtra("symbol", quote!!.symbol)
                startActivity(intent1)
            }
        }
    }

    /**
     * Only the up arrow is acted on, by closing the screen, yet every item is reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // With no quote nothing is requested, not even the chain for the intent's symbol.
        if (quote != null) {
            mViewModel.loadTimeSales(quote!!.symbol, this@OptionDetailsActivity)
            mViewModel.loadTime5DaySales(quote!!.symbol, this@OptionDetailsActivity)
            mViewModel.loadTime1MonthSales(quote!!.symbol, this@OptionDetailsActivity)
            // Polls only when the stored preference equals "Open" exactly; any other value takes
            // the one-time load below.
            if (Common.sharedInsance.getListPreference(this@OptionDetailsActivity, "marketOpen") == "Open") {
                timer = Timer()
                // The first run has no delay, later runs follow every Constants.timerCounter
                // milliseconds, all on the Timer's background thread rather than the main thread.
                timer.schedule(object : TimerTask() {
                    // Periodically refresh the quote and the option chain
                    override fun run() {
                        mViewModel.loadQuote(quote!!.symbol)
                        mViewModel.loadChains(symbol, date)
                    }
                }, 0, Constants.timerCounter)
            } else {

                mViewModel.loadChains(symbol, date)
                mViewModel.loadQuote(quote!!.symbol)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops polling while the screen is hidden; cancelling the initial unscheduled Timer has
        // no effect.
        timer.cancel()
    }

    companion object {
        /**
         * Shared by every instance; it must be set before this screen starts, or no data loads and
         * trading does nothing.
         */
        var quote: Quote? = null
    }
}
