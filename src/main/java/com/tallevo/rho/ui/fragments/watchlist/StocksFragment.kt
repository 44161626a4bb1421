/*
 * Shows the user's watchlist quotes in a list and refreshes them on a timer while the fragment is
 * resumed. The quote data lives in WatchListManager.sharedInstance: onResume subscribes to its
 * quotesForSymbols source, starts an initial load and schedules repeated loadQuotesData calls.
 * onPause undoes all of that. A single Timer in the companion object is shared by every instance,
 * so any instance, the back stack listener or stopTimers can cancel it. Tapping a row opens
 * SymbolDetailActivity for that quote's symbol.
 */
package com.tallevo.rho.ui.fragments.watchlist

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.tallevo.rho.R
import com.tallevo.rho.Remote.Tradier.Tradier
import com.tallevo.rho.Remote.Tradier.WatchlistClient
import com.tallevo.rho.Remote.WatchListManager
import com.tallevo.rho.Theme.MessageEvent
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.Model.Quote
import com.tallevo.rho.ui.activities.SymbolDetailActivity
import com.tallevo.rho.ui.activities.WatchListAllActivity
import com.tallevo.rho.ui.adapter.WatchListSymbolAdapter
import com.tallevo.rho.ui.fragments.watchlist.viewmodel.StocksViewModel
import com.tallevo.rho.utilities.Common
import com.tallevo.rho.utilities.Constants

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import java.util.Timer
import java.util.TimerTask

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_stocksfragment_list.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StocksFragment : Fragment() {

    /**
     * Set to true once the first emission after a resume has built the adapter, and reset in
     * onPause so the next resume builds a fresh adapter.
     */
    var valueLoaded = false

    private lateinit var viewModel: StocksViewModel
    private val compositeDisposable = CompositeDisposable()
    lateinit var quoteListView: ListView
    lateinit var stocksMain: LinearLayout
    lateinit var client: WatchlistClient
    lateinit var tradierClient: Tradier

    /**
     * Stays null until the first quote emission after a resume; onPause uses it to release the
     * adapter's own subscriptions.
     */
    var adapter: WatchListSymbolAdapter? = null

    fun loadData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(
            R.layout.fragment_stocksfragment_list, container, false
        )

        setHasOptionsMenu(true)
        quoteListView = view.findViewById<ListView>(com.tallevo.tradehawk.R.id.stocksListView)
        stocksMain = view.findViewById<LinearLayout>(R.id.stocksMain)

        val theme = ThemeManager.sharedInsance.theme
        stocksMain.setBackgroundColor(theme.getBackgroundAccentColor())

        // After each back stack change, the shared timer is cancelled if the fragment now in
        // frame_layout is DashboardFragment (matched by class-name substring), so refreshes stop
        // once the dashboard is shown. A new listener is added on every onCreateView.
        fragmentManager!!.addOnBackStackChangedListener {
            if (fragmentManager != null) {

                val currentFragment = fragmentManager!!.findFragmentById(R.id.frame_layout)
                if (currentFragment != null) {
                    val className = currentFragment.javaClass.name
                    if(className.contains("com.tallevo.rho.ui.fragments.DashboardFragment")){
                        timer.cancel()
                    }
                }
            }
        }

        quoteListView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The position indexes the manager's current quote list, so that list must be in the
                // same order as the rows the adapter shows.
                val intent = Intent(activity, SymbolDetailActivity::class.java)
                val quotes = WatchListManager.sharedInstance.quotesForSymbols.value
                val selectedQuote = quotes!![position]
                intent.putExtra("symbol", selectedQuote.getSymbol())
                startActivity(intent)
            }
        }
        return view;
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(StocksViewModel::class.java)

        val theme = ThemeManager.sharedInsance.theme
        val color: Int = theme.getLineColor()
        val drawable = ColorDrawable(color)
        this.getView()!!.stocksListView.setDivider(drawable)
        this.getView()!!.stocksListView.setDividerHeight(1)

        // Both clients are built with the same token, read from the "access_token" list
        // preference, and the JSON content type.
        client = WatchlistClient(
            this.getActivity(),
            Common.sharedInsance
                .getListPreference(this.getActivity(), "access_token"),
            Tradier.CONTENT_JSON
        )

        tradierClient = Tradier(
            this.getActivity(),
            Common.sharedInsance
                .getListPreference(this.getActivity(), "access_token"),
            Tradier.CONTENT_JSON
        )
    }

    /**
     * Stops the periodic refresh and drops the quote subscription. Clearing valueLoaded makes the
     * next onResume create a new adapter instead of keeping the old one.
     */
    override fun onPause() {
        super.onPause()
        timer.cancel()
        compositeDisposable.clear()
        valueLoaded = false

        val adapter = this.adapter
        if (adapter != null) {
            adapter.deleteDisposable()
        }
    }

    override fun onResume() {
        super.onResume()


        // A cancelled java.util.Timer cannot accept new tasks, so a new one is created on every
        // resume. It is stored in the companion so that stopTimers and other code cancel this same
        // instance.
        timer = Timer()
        // Refreshes the quotes of the current symbols while the page is shown.
        timer.schedule(object : TimerTask() {
            override fun run() {
                WatchListManager.sharedInstance.loadQuotesData()
            }
        }, Constants.timerCounter, Constants.timerCounter)
        // Every emitted list reaches this consumer, but only the first one after a resume creates
        // the adapter. The adapter is also handed the quotesForSymbols source itself, while this
        // consumer ignores later lists.
        val disposable = WatchListManager.sharedInstance.quotesForSymbols
            .subscribe(object : Consumer<List<Quote?>> {

                override fun accept(quotes: List<Quote?>) {
                    if (!valueLoaded) {
                        adapter = WatchListSymbolAdapter(
                            activity,
                            quotes,
                            WatchListManager.sharedInstance.quotesForSymbols
                        )
                        quoteListView.setAdapter(adapter)

                        valueLoaded = true
                    }
                }
            })

        compositeDisposable.add(disposable)



        // Starts the first load right after the subscription is attached, since the timer's first
        // loadQuotesData call only comes after a full interval.
        WatchListManager.sharedInstance.loadQuotes();
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The watchlist item cancels the shared timer and opens WatchListAllActivity. The method
     * returns true for every item, including ones it does not handle.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.getItemId()) {
            R.id.watchlist -> {
                val intent = Intent(
                    getActivity(),
                    WatchListAllActivity::class.java
                )
                timer.cancel()
                startActivity(
                    Intent(
                        getActivity(),
                        WatchListAllActivity::class.java
                    )
                )
            }
            else -> {
            }
        }
        return true
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registration here is paired with unregister in onDetach, so the fragment receives events
        // only while attached.
        EventBus.getDefault().register(this);
    }

    /**
     * Sticky events are delivered on the main thread, including one posted before registration;
     * the "marketOpen" branch performs no action.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageEvent) {
        if (event.message == "marketOpen") {

        }
    }

    /**
     * Each item is made visible only if the current menu contains it.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val searchItem = menu.findItem(R.id.action_search)
        if (searchItem != null) searchItem.isVisible = true
        val watchlistItem = menu.findItem(R.id.watchlist)
        if (watchlistItem != null) watchlistItem.isVisible = true
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
    }

    /**
     * Cancels the shared timer in case the fragment is detached without passing through onPause.
     */
    override fun onDetach() {
        super.onDetach()
        timer.cancel()
        EventBus.getDefault().unregister(this)
    }

    companion object {

        /**
         * Shared by all instances; onResume replaces it, and any cancel stops whichever instance
         * is current.
         */
        @JvmStatic
        var timer = Timer()

        @JvmStatic
        fun stopTimers(){
            timer.cancel()
        }
    }


}
