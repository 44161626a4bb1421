/*
 * Builds the balance screen as a flat list of section headers and label/value rows, then hands
 * that list to BalanceAdapter for the ListView. Everything happens in onCreate, which reads the
 * balance object from the companion field. The middle section depends on account_type: "cash" gets
 * cash stats, "pdt" gets PDT stats, and every other value gets margin stats. Colours for the
 * action bar, the up arrow and the background come from ThemeManager, and the home button closes
 * the screen.
 */
package com.tallevo.rho.ui.activities

import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity

import com.tallevo.rho.Decoder.StringParser
import com.tallevo.rho.R
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.Model.DashboardBalances
import com.tallevo.rho.ui.adapter.BalanceAdapter
import com.tallevo.rho.ui.fragments.accountdetails.EntryItem
import com.tallevo.rho.ui.fragments.accountdetails.Item
import com.tallevo.rho.ui.fragments.accountdetails.SectionItem
import com.tallevo.rho.utilities.Common
import com.tallevo.rho.utilities.Constants

/**
 * Read-only list of account balances. Rows come from the static dashboardBalances, not from
 * the intent.
 */
class BalanceActivity : AppCompatActivity() {

    /**
     * These views are assigned in onCreate right after setContentView, so reading them before that
     * throws.
     */
    lateinit var balanceListView: ListView
    lateinit var balanceMain: LinearLayout
    lateinit var adapter: BalanceAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.balance_fragment)


        // The !! throws if the preference getter returns null. Otherwise the title is drawn white
        // on a dark theme and black otherwise, using an HTML font tag.
        if (Common.sharedInsance.getBooleanPreference(this,"darkTheme")!!) {
            supportActionBar!!.title = Html.fromHtml("<font color='#FFFFFF'>Balances</font>")

        } else {
            supportActionBar!!.title = Html.fromHtml("<font color='#000000'>Balances</font>")
        }

        // Any exception here is swallowed. If the theme lookup fails, the bar keeps its default
        // background and the up button may stay disabled.
        try {
            supportActionBar!!.setBackgroundDrawable(ColorDrawable(ThemeManager.sharedInsance.theme.navigationColor))
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setBackgroundDrawable(ColorDrawable(ThemeManager.sharedInsance.theme.navigationColor))

        } catch (e: Exception) {

        }
        // The arrow takes the theme's navigation text colour. SRC_ATOP keeps the arrow's shape and
        // replaces only its colour.
        val upArrow = resources.getDrawable(R.drawable.abc_ic_ab_back_material)
        upArrow.setColorFilter(ThemeManager.sharedInsance.theme.navigationTextColorInt, PorterDuff.Mode.SRC_ATOP)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)
        // The caller must set dashboardBalances before starting this activity. Otherwise
        // reading the lateinit property throws.
        val balances = dashboardBalances.balance

        balanceMain = findViewById<LinearLayout>(R.id.balanceMain)
        balanceListView = findViewById<ListView>(R.id.balanceList)


        // Rows show in the order they are added. A SectionItem is a header with an empty second
        // value, and an EntryItem is a label/value pair.
        val items = arrayListOf<Item>()

        items.add(SectionItem("ACCOUNT STATS", ""))

        var values: String
        // Rows built this way get Constants.currency in front of formatNumber's output. The
        // account-type sections use StringParser.currencyFormatter instead, so the two groups can
        // be formatted differently.
        values = Constants.currency+Common.sharedInsance.formatNumber(balances.total_equity)
        items.add(EntryItem("Portfolio Value", values))

        values = Constants.currency+Common.sharedInsance.formatNumber(balances.open_pl)
        items.add(EntryItem("Unrealized P/L", values))

        values = Constants.currency+Common.sharedInsance.formatNumber(balances.close_pl)
        items.add(EntryItem("Realized P/L", values))

        values = Constants.currency+Common.sharedInsance.formatNumber(balances.pending_cash)
        items.add(EntryItem("Pending Cash", values))

        values = Constants.currency+Common.sharedInsance.formatNumber(balances.uncleared_funds)
        items.add(EntryItem("Uncleared Funds", values))

        // capitalize upper-cases only the first character, so "individual" and "cash" become
        // "Individual Cash". The !! throws when account_type is null.
        values = dashboardBalances.classification.capitalize() + " " + balances.account_type!!.capitalize()
        items.add(EntryItem("Account Type", values))

        // The match is exact and case-sensitive. "Cash" or a null type does not match and falls
        // through to the margin section.
        if (balances.account_type == "cash") {
            items.add(SectionItem("CASH STATS", ""))

            // Settled funds are total cash minus unsettled funds, for example 1000.0 - 250.0 =
            // 750.0. Either missing value throws through its !!.
            values = StringParser.sharedInstance.currencyFormatter(balances.total_cash!! - balances.cash!!.unsettled_funds)
            items.add(EntryItem("Funds Available (Settled)", values))

            values = Constants.currency+Common.sharedInsance.formatNumber(balances.cash!!.unsettled_funds)
            items.add(EntryItem("Unsettled Funds", values))

            values = Constants.currency+Common.sharedInsance.formatNumber(balances.cash?.sweep)
            items.add(EntryItem("Sweep", values))
        } else {
            // Unlike the margin branch, this one has no fallback. Each row goes through pdt!!, so
            // a missing pdt block throws here.
            if (balances.account_type == "pdt") {
                items.add(SectionItem("PDT STATS", ""))

                values = StringParser.sharedInstance.currencyFormatter(balances.pdt!!.stock_buying_power)
                items.add(EntryItem("Stock Buying Power", values))

                values = StringParser.sharedInstance.currencyFormatter(balances.pdt!!.option_buying_power)
                items.add(EntryItem("Option Buying Power", values))

                values = StringParser.sharedInstance.currencyFormatter(balances.pdt!!.maintenance_call)
                items.add(EntryItem("Maintenance Call", values))

                values = StringParser.sharedInstance.currencyFormatter(balances.pdt!!.fed_call)
                items.add(EntryItem("Fed Call", values))

                values = StringParser.sharedInstance.currencyFormatter(balances.pdt!!.day_trade_buying_power)
                items.add(EntryItem("Day Trade Buying Power", values))

            } else {
                items.add(SectionItem("MARGIN STATS", ""))

                // With no margin block, the same five rows appear with zero values, so the
                // section's layout does not change.
                if (balances.margin == null) {
                    values = StringParser.sharedInstance.currencyFormatter(0.0)
                    items.add(EntryItem("Stock Buying Power", values))

                    values = StringParser.sharedInstance.currencyFormatter(0.0)
                    items.add(EntryItem("Option Buying Power", values))

                    values = StringParser.sharedInstance.currencyFormatter(0.0)
                    items.add(EntryItem("Maintenance Call", values))

                    values = StringParser.sharedInstance.currencyFormatter(0.0)
                    items.add(EntryItem("Fed Call", values))

                    values = StringParser.sharedInstance.currencyFormatter(0.0)
                    items.add(EntryItem("Sweep", values))
                } else {
                    values = StringParser.sharedInstance.currencyFormatter(balances.margin!!.stock_buying_power)
                    items.add(EntryItem("Stock Buying Power", values))

                    values = StringParser.sharedInstance.currencyFormatter(balances.margin!!.option_buying_power)
                    items.add(EntryItem("Option Buying Power", values))

                    values = StringParser.sharedInstance.currencyFormatter(balances.margin!!.maintenance_call)
                    items.add(EntryItem("Maintenance Call", values))

                    values = StringParser.sharedInstance.currencyFormatter(balances.margin!!.fed_call)
                    items.add(EntryItem("Fed Call", values))

                    values = StringParser.sharedInstance.currencyFormatter(balances.margin!!.sweep)
                    items.add(EntryItem("Sweep", values))
                }
            }
        }

        // This section and the requirements section are added for every account type.
        items.add(SectionItem("POSITION STATS", ""))

        values = Constants.currency+Common.sharedInsance.formatNumber(balances.stock_long_value)
        items.add(EntryItem("Long Stock Value", values))

        values = Constants.currency+Common.sharedInsance.formatNumber(balances.option_long_value)
        items.add(EntryItem("Long Option Value", values))

        values = Constants.currency+Common.sharedInsance.formatNumber(balances.long_market_value)
        items.add(EntryItem("Long Market Value", values))

        // Short stock value is only reported for margin accounts, and is zero when the margin block
        // is missing, as in the margin section above.
        values = Constants.currency+Common.sharedInsance.formatNumber(if(balances.account_type == "margin") balances.margin?.stock_short_value ?: 0.0 else 0.0)
        items.add(EntryItem("Short Stock Value", values))

        values = Constants.currency+Common.sharedInsance.formatNumber(balances.option_short_value)
        items.add(EntryItem("Short Option Value", values))

        values = Constants.currency+Common.sharedInsance.formatNumber(balances.short_market_value)
        items.add(EntryItem("Short Market Value", values))

        // The count is shown as a plain number with no currency prefix. toInt drops any fraction,
        // so 3.0 shows as "3", and the !! throws when the count is absent.
        values = balances.pending_orders_count!!.toInt().toString()
        items.add(EntryItem("Pending Orders Count", values))

        items.add(SectionItem("REQUIREMENTS", ""))

        // Unlike the other requirement value, this one is forced non-null and throws when missing.
        values = Constants.currency+Common.sharedInsance.formatNumber(balances.option_requirement!!)
        items.add(EntryItem("Option Requirement", values))

        values = Constants.currency+Common.sharedInsance.formatNumber(balances.current_requirement)
        items.add(EntryItem("Current Requirement", values))

        // The adapter is built once from this snapshot. Changing dashboardBalances later does not
        // update an open screen; only a new onCreate reads it again.
        adapter = BalanceAdapter(this, items)
        balanceListView.adapter = adapter


        // The background is set last, after the list is filled.
        balanceMain.setBackgroundColor(ThemeManager.sharedInsance.theme.backgroundAccentColor)
    }

    /**
     * The home id is the up arrow enabled in onCreate. Finishing returns to whatever activity is
     * below this one in the back stack.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * The companion is shared by all instances, so whoever starts this screen passes the data
     * through it instead of through the intent.
     */
    companion object {

        /**
         * The value stays set after the activity finishes, so a later launch shows the same
         * balances unless the caller replaces them.
         */
        lateinit var dashboardBalances: DashboardBalances

    }

    /**
     * Only defers to the superclass; there is no start-time work.
     */
    override fun onStart() {
        super.onStart()
    }
}
