/*
 * Shows an account's balances as a sectioned list, rebuilding the rows whenever the activity-level
 * view model publishes new balance data. onCreateView creates an adapter over a local list, then
 * registers two sources: a LiveData observer on balanceData and an Rx subscription on
 * balanceDataRx. Each emission clears that list, refills it from the entry returned for
 * accountNumber and notifies the adapter. The sections after ACCOUNT STATS depend on account_type:
 * "cash", "pdt", or any other value, which is shown as margin. accountNumber and dashboardBalances
 * are never assigned in this class, so they must be set before data arrives; the Rx subscription
 * is cleared in onDestroyView, and onPrepareOptionsMenu hides filter menu items.
 */
package com.tallevo.rho.ui.fragments.accountdetails

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.tallevo.rho.Decoder.OtherParsers
import com.tallevo.rho.Decoder.StringParser
import com.tallevo.rho.R
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.Main3Activity
import com.tallevo.rho.ui.Model.BalanceArray
import com.tallevo.rho.ui.Model.DashboardBalances
import com.tallevo.rho.ui.adapter.BalanceAdapter
import com.tallevo.rho.ui.fragments.accountdetails.viewmodel.BalanceViewModel
import com.tallevo.rho.utilities.Common
import com.tallevo.rho.utilities.Constants

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class BalanceFragment : Fragment() {

    /**
     * Fragment-scoped view model, created in onActivityCreated, so it is not available during
     * onCreateView.
     */
    private lateinit var viewModel: BalanceViewModel
    /**
     * Bound in onCreateView from the inflated layout; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var balanceListView: ListView
    /**
     * Built in onCreateView over the local row list; both data callbacks call notifyDataSetChanged
     * on it after refilling that list.
     */
    lateinit var adapter: BalanceAdapter
    lateinit var dashboardObservable: Observable<Array<DashboardBalances>>
    /**
     * Selects which account's balances are shown. The LiveData path skips emissions while this is
     * unset, but the Rx path reads it directly.
     */
    lateinit var accountNumber: String
    /**
     * Only its classification is read, as the first word of the Account Type row.
     */
    lateinit var dashboardBalances: DashboardBalances
    /**
     * Root layout, looked up in onCreateView after the data sources are registered.
     */
    lateinit var balanceMain: LinearLayout
    // The Rx subscription made with the view; cleared when it is destroyed.
    private val disposables = CompositeDisposable()

    /**
     * Inflates the layout, wires the list to the adapter, registers both data sources and tints
     * the action bar's up arrow. It always returns the inflated view, even when registering the
     * sources throws.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.balance_fragment, container, false)
        balanceListView = view.findViewById(R.id.balanceList)
        // Without this call onPrepareOptionsMenu below would not be invoked for this fragment.
        setHasOptionsMenu(true)

        // Both callbacks refill this same list object instead of creating a new adapter. Each then
        // calls notifyDataSetChanged so the ListView redraws from the current contents.
        val balList: ArrayList<Item> = arrayListOf()
        adapter = BalanceAdapter(activity as Context, balList)
        balanceListView.adapter = adapter

        try {
            // Main3Activity.viewModel is shared through the activity class rather than this
            // fragment's own viewModel. Its balanceData and balanceDataRx feed the same rows.
            Main3Activity.viewModel.balanceData
                .observe(this, Observer {
                    // Emissions that arrive before accountNumber is assigned are dropped; a later
                    // emission is needed to fill the list.
                    if (this::accountNumber.isInitialized) {
                        // The emitted array and accountNumber go to findDashboardBalanceArray, and
                        // every row below is read from the balances of its result.
                        val bal = OtherParsers.sharedInstance.findDashboardBalanceArray(it, accountNumber)

                        // Clearing first makes each emission replace the rows; without it a second
                        // emission would append a duplicate set of sections.
                        balList.clear()
                        balList.add(SectionItem("ACCOUNT STATS", ""))
                        // Any null field used with !! throws NullPointerException inside this
                        // callback, after onCreateView has returned, so the try/catch around the
                        // registration does not catch it.
                        balList.add(EntryItem("Portfolio Value", StringParser.sharedInstance.currencyFormatter(bal.balances.total_equity!!)))
                        // The P/L rows are built as Constants.currency plus formatNumber instead
                        // of going through currencyFormatter, unlike the other money rows.
                        balList.add(EntryItem("Unrealized P/L", Constants.currency + Common.sharedInsance.formatNumber(bal.balances.open_pl)))
                        balList.add(EntryItem("Realized P/L", Constants.currency + Common.sharedInsance.formatNumber(bal.balances.close_pl)))
                        balList.add(EntryItem("Pending Cash", StringParser.sharedInstance.currencyFormatter(bal.balances.pending_cash!!)))
                        balList.add(EntryItem("Uncleared Funds", StringParser.sharedInstance.currencyFormatter(bal.balances.uncleared_funds!!)))
                        // dashboardBalances must already be set here. Only the first letter of
                        // each part is upper-cased, so "individual" and "margin" read "Individual
                        // Margin".
                        balList.add(EntryItem("Account Type", dashboardBalances.classification.capitalize() + " " + bal.balances.account_type!!.capitalize()))

                        // Cash
                        if (bal.balances.account_type == "cash")
                        {
                            balList.add(SectionItem("CASH STATS", ""))
                            // Settled funds are total_cash minus cash.unsettled_funds, e.g. 1500.0
                            // - 200.0 gives 1300.0. For a "cash" account both total_cash and cash
                            // must be non-null.
                            balList.add(EntryItem("Funds Available (Settled)", StringParser.sharedInstance.currencyFormatter(bal.balances.total_cash!!.toDouble() - bal.balances.cash!!.unsettled_funds)))
                            balList.add(EntryItem("Unsettled Funds", StringParser.sharedInstance.currencyFormatter(bal.balances.cash!!.unsettled_funds)))
                            balList.add(EntryItem("Sweep", StringParser.sharedInstance.currencyFormatter(bal.balances.cash!!.sweep)))
                        }
                        else if(bal.balances.account_type == "pdt")
                        {
                            // PDT rows read bal.balances.pdt with !!, so a "pdt" account without a
                            // pdt object throws.
                            balList.add(SectionItem("PDT STATS", ""))
                            balList.add(EntryItem("Stock Buying Power", StringParser.sharedInstance.currencyFormatter(bal.balances.pdt!!.stock_buying_power)))
                            balList.add(EntryItem("Option Buying Power", StringParser.sharedInstance.currencyFormatter(bal.balances.pdt!!.option_buying_power)))
                            balList.add(EntryItem("Maintenance Call", StringParser.sharedInstance.currencyFormatter(bal.balances.pdt!!.maintenance_call)))
                            balList.add(EntryItem("Fed Call", StringParser.sharedInstance.currencyFormatter(bal.balances.pdt!!.fed_call)))
                            balList.add(EntryItem("Day Trade Buying Power", StringParser.sharedInstance.currencyFormatter(bal.balances.pdt!!.day_trade_buying_power)))
                        }
                        else // margin
                        {
                            // Any account_type other than "cash" or "pdt" lands here and gets the
                            // MARGIN STATS header.
                            balList.add(SectionItem("MARGIN STATS", ""))

                            // With no margin object the MARGIN STATS header is shown with no rows
                            // under it.
                            if (bal.balances.margin != null)
                            {
                                balList.add(EntryItem("Stock Buying Power", StringParser.sharedInstance.currencyFormatter(bal.balances.margin!!.stock_buying_power)))
                                balList.add(EntryItem("Option Buying Power", StringParser.sharedInstance.currencyFormatter(bal.balances.margin!!.option_buying_power)))
                                balList.add(EntryItem("Maintenance Call", StringParser.sharedInstance.currencyFormatter(bal.balances.margin!!.maintenance_call)))
                                balList.add(EntryItem("Fed Call", StringParser.sharedInstance.currencyFormatter(bal.balances.margin!!.fed_call)))
                                balList.add(EntryItem("Sweep", StringParser.sharedInstance.currencyFormatter(bal.balances.margin!!.sweep)))
                            }
                        }

                        // Positions
                        balList.add(SectionItem("POSITION STATS", ""))
                        balList.add(EntryItem("Long Stock Value", StringParser.sharedInstance.currencyFormatter(bal.balances.stock_long_value!!)))
                        balList.add(EntryItem("Long Option Value", StringParser.sharedInstance.currencyFormatter(bal.balances.option_long_value!!)))
                        balList.add(EntryItem("Long Market Value", StringParser.sharedInstance.currencyFormatter(bal.balances.long_market_value!!)))
                        // Only an account_type of exactly "margin" with a non-null margin shows
                        // stock_short_value; a "pdt" or "cash" account, or a margin account with
                        // margin null, shows 0.0.
                        balList.add(EntryItem("Short Stock Value", StringParser.sharedInstance.currencyFormatter(if (bal.balances.account_type == "margin") bal.balances.margin?.stock_short_value ?: 0.0 else 0.0)))
                        balList.add(EntryItem("Short Option Value", StringParser.sharedInstance.currencyFormatter(bal.balances.option_short_value!!)))
                        balList.add(EntryItem("Short Market Value", StringParser.sharedInstance.currencyFormatter(bal.balances.short_market_value!!)))
                        // toInt() drops any fractional part, so the count is shown as a whole
                        // number such as "3".
                        balList.add(EntryItem("Pending Orders Count", bal.balances.pending_orders_count!!.toInt().toString()))

                        balList.add(SectionItem("REQUIREMENTS", ""))
                        balList.add(EntryItem("Option Requirement", StringParser.sharedInstance.currencyFormatter(bal.balances.option_requirement!!)))
                        balList.add(EntryItem("Current Requirement", StringParser.sharedInstance.currencyFormatter(bal.balances.current_requirement!!)))

                        // The rows are rebuilt in full before this single notification, so the
                        // ListView never draws a half-filled list.
                        adapter.notifyDataSetChanged()
                        Log.d("", "")
                    }
                })

            // Unlike the LiveData observer, this callback reads accountNumber and
            // dashboardBalances with no isInitialized check, so both must be assigned before
            // the first emission. It builds the same rows as the observer above, so any row change
            // must be made in both places.
            disposables.add(Main3Activity.viewModel.balanceDataRx.subscribe(object: Consumer<Array<BalanceArray>> {
                override fun accept(t: Array<BalanceArray>?) {
                    // A null emitted array throws at t!!, and accountNumber must already be
                    // assigned or this throws UninitializedPropertyAccessException.
                    val bal = OtherParsers.sharedInstance.findDashboardBalanceArray(t!!, accountNumber)

                    balList.clear()
                    balList.add(SectionItem("ACCOUNT STATS", ""))
                    balList.add(EntryItem("Portfolio Value", StringParser.sharedInstance.currencyFormatter(bal.balances.total_equity!!)))
                    balList.add(EntryItem("Unrealized P/L", Constants.currency + Common.sharedInsance.formatNumber(bal.balances.open_pl)))
                    balList.add(EntryItem("Realized P/L", Constants.currency + Common.sharedInsance.formatNumber(bal.balances.close_pl)))
                    balList.add(EntryItem("Pending Cash", StringParser.sharedInstance.currencyFormatter(bal.balances.pending_cash!!)))
                    balList.add(EntryItem("Uncleared Funds", StringParser.sharedInstance.currencyFormatter(bal.balances.uncleared_funds!!)))
                    // dashboardBalances is read here with no initialization check.
                    balList.add(EntryItem("Account Type", dashboardBalances.classification.capitalize() + " " + bal.balances.account_type!!.capitalize()))

                    // Cash
                    if (bal.balances.account_type == "cash")
                    {
                        balList.add(SectionItem("CASH STATS", ""))
                        balList.add(EntryItem("Funds Available (Settled)", StringParser.sharedInstance.currencyFormatter(bal.balances.total_cash!!.toDouble() - bal.balances.cash!!.unsettled_funds)))
                        balList.add(EntryItem("Unsettled Funds", StringParser.sharedInstance.currencyFormatter(bal.balances.cash!!.unsettled_funds)))
                        balList.add(EntryItem("Sweep", StringParser.sharedInstance.currencyFormatter(bal.balances.cash!!.sweep)))
                    }
                    else if(bal.balances.account_type == "pdt")
                    {
                        balList.add(SectionItem("PDT STATS", ""))
                        balList.add(EntryItem("Stock Buying Power", StringParser.sharedInstance.currencyFormatter(bal.balances.pdt!!.stock_buying_power)))
                        balList.add(EntryItem("Option Buying Power", StringParser.sharedInstance.currencyFormatter(bal.balances.pdt!!.option_buying_power)))
                        balList.add(EntryItem("Maintenance Call", StringParser.sharedInstance.currencyFormatter(bal.balances.pdt!!.maintenance_call)))
                        balList.add(EntryItem("Fed Call", StringParser.sharedInstance.currencyFormatter(bal.balances.pdt!!.fed_call)))
                        balList.add(EntryItem("Day Trade Buying Power", StringParser.sharedInstance.currencyFormatter(bal.balances.pdt!!.day_trade_buying_power)))
                    }
                    else // margin
                    {
                        balList.add(SectionItem("MARGIN STATS", ""))

                        if (bal.balances.margin != null)
                        {
                            balList.add(EntryItem("Stock Buying Power", StringParser.sharedInstance.currencyFormatter(bal.balances.margin!!.stock_buying_power)))
                            balList.add(EntryItem("Option Buying Power", StringParser.sharedInstance.currencyFormatter(bal.balances.margin!!.option_buying_power)))
                            balList.add(EntryItem("Maintenance Call", StringParser.sharedInstance.currencyFormatter(bal.balances.margin!!.maintenance_call)))
                            balList.add(EntryItem("Fed Call", StringParser.sharedInstance.currencyFormatter(bal.balances.margin!!.fed_call)))
                            balList.add(EntryItem("Sweep", StringParser.sharedInstance.currencyFormatter(bal.balances.margin!!.sweep)))
                        }
                    }

                    // Positions
                    balList.add(SectionItem("POSITION STATS", ""))
                    balList.add(EntryItem("Long Stock Value", StringParser.sharedInstance.currencyFormatter(bal.balances.stock_long_value!!)))
                    balList.add(EntryItem("Long Option Value", StringParser.sharedInstance.currencyFormatter(bal.balances.option_long_value!!)))
                    balList.add(EntryItem("Long Market Value", StringParser.sharedInstance.currencyFormatter(bal.balances.long_market_value!!)))
                    balList.add(EntryItem("Short Stock Value", StringParser.sharedInstance.currencyFormatter(if (bal.balances.account_type == "margin") bal.balances.margin?.stock_short_value ?: 0.0 else 0.0)))
                    balList.add(EntryItem("Short Option Value", StringParser.sharedInstance.currencyFormatter(bal.balances.option_short_value!!)))
                    balList.add(EntryItem("Short Market Value", StringParser.sharedInstance.currencyFormatter(bal.balances.short_market_value!!)))
                    balList.add(EntryItem("Pending Orders Count", bal.balances.pending_orders_count!!.toInt().toString()))

                    balList.add(SectionItem("REQUIREMENTS", ""))
                    balList.add(EntryItem("Option Requirement", StringParser.sharedInstance.currencyFormatter(bal.balances.option_requirement!!)))
                    balList.add(EntryItem("Current Requirement", StringParser.sharedInstance.currencyFormatter(bal.balances.current_requirement!!)))

                    // Runs on whatever thread balanceDataRx emits on, since no scheduler is set on
                    // this subscription.
                    adapter.notifyDataSetChanged()
                    Log.d("", "")
                }
            }))
        }
        catch (e: Exception) {
            // Exceptions thrown while registering the observer or the subscription are swallowed,
            // and the view is still set up and returned below.
            Log.d("", "")
        }

        balanceMain = view.findViewById(R.id.balanceMain)
        // The stock back-arrow drawable is tinted with the theme's navigation text color; SRC_ATOP
        // keeps the arrow's shape and replaces its color.
        val upArrow = resources.getDrawable(R.drawable.abc_ic_ab_back_material)
        upArrow.setColorFilter(
            ThemeManager.sharedInsance.theme.getNavigationTextColorInt(),
            PorterDuff.Mode.SRC_ATOP
        )

        (activity as AppCompatActivity).getSupportActionBar()?.setHomeAsUpIndicator(upArrow)

        // The action bar is reached through a cast to AppCompatActivity, so the host activity must
        // be one.
        return view
    }

    /**
     * Clearing the disposables stops the Rx callback from touching the adapter of a destroyed
     * view. Because clear leaves the container usable, the next onCreateView can add a new
     * subscription to it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProviders.of(this) scopes the view model to this fragment, so the same instance
        // is returned across configuration changes.
        viewModel = ViewModelProviders.of(this).get(BalanceViewModel::class.java)
    }

    /**
     * The safe calls leave the menu unchanged when a filter item is absent. filterOrder is both
     * hidden and disabled, while filterHistory is only hidden.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        menu!!.findItem(R.id.filterOrder)?.setVisible(false)
        menu.findItem(R.id.filterOrder)?.setEnabled(false)
        menu.findItem(R.id.filterHistory)?.setVisible(false)
    }
}
