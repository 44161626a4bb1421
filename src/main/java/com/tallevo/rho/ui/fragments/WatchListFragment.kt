package com.tallevo.rho.ui.fragments

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.tallevo.rho.R
import com.tallevo.rho.Remote.WatchListManager
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.activities.SymbolDetailActivity
import com.tallevo.rho.ui.activities.WatchListAllActivity
import com.tallevo.rho.ui.adapter.WatchListSymbolAdapter
import com.tallevo.rho.ui.fragments.watchlist.viewmodel.StocksViewModel
import com.tallevo.rho.utilities.Common

import io.reactivex.disposables.CompositeDisposable

import java.util.Timer

class WatchListFragment : Fragment() {
    lateinit var quoteListView: ListView
    private var viewModel: StocksViewModel? = null
    private val compositeDisposable = CompositeDisposable()
    var adapter: WatchListSymbolAdapter? = null
    lateinit var stocksMain: LinearLayout
    var valueLoaded = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(false)
        val view = inflater.inflate(R.layout.fragment_stocksfragment_list, container, false)
        quoteListView = view.findViewById(com.tallevo.tradehawk.R.id.stocksListView)
        stocksMain = view.findViewById(R.id.stocksMain)

        val theme = ThemeManager.sharedInsance.theme
        stocksMain.setBackgroundColor(theme!!.backgroundAccentColor)

        // Stop the dashboard refresh timer while the watch list is shown
        if (DashboardFragment.timerDataState) {
            DashboardFragment.timerData.cancel()
            DashboardFragment.timerDataState = false
        }

        quoteListView.onItemClickListener =
            AdapterView.OnItemClickListener { adapterView, itemView, position, l ->
                val intent =
                    Intent(getActivity(), SymbolDetailActivity::class.java)
                // The clicked position indexes the current quote list, so its order must match the
                // adapter rows; this throws if no value has arrived yet.
                intent.putExtra(
                    "symbol",
                    WatchListManager.sharedInstance.quotesForSymbols.value!![position].symbol
                )
                startActivity(intent)
            }
        return view
    }

    override fun onPause() {
        super.onPause()
        timer.cancel()
        timer.cancel()
        // clear() rather than dispose() keeps the container usable, so the subscription added in
        // the next onResume is not disposed at once.
        compositeDisposable.clear()
        // Resetting the flag lets the next onResume build a new adapter from its first emission.
        valueLoaded = false
        adapter?.deleteDisposable()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Cleared first so only this fragment's watch list items stay.
        menu!!.clear()
        inflater!!.inflate(R.menu.watchlist_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        menu!!.findItem(R.id.watchlist)?.isVisible = true
        menu.findItem(R.id.filterHistory)?.isVisible = false
        menu.findItem(R.id.action_search)?.isVisible = true
        menu.findItem(R.id.filterHistory)?.isVisible = false
        menu.findItem(R.id.filterOrder)?.isVisible = false

        //update menu icons by theme
        menu.findItem(R.id.action_search).setIcon(ThemeManager.sharedInsance.theme!!.searchIcon)
        menu.findItem(R.id.watchlist).setIcon(ThemeManager.sharedInsance.theme!!.watchListIcon)

        super.onPrepareOptionsMenu(menu)
    }


    /**
     * The timer lives here so other screens can stop it through stopTimers.
     */
    companion object {
        @JvmStatic
        var timer = Timer()

        @JvmStatic
        fun stopTimers() {
            timer.cancel()
        }

        @JvmStatic
        fun newInstance(): WatchListFragment {
            return WatchListFragment()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item!!.itemId == R.id.watchlist) {
            val intent =
                Intent(getActivity(), WatchListAllActivity::class.java)
            startActivity(intent)
        }
        // Every item is reported as handled, not only the watch list item.
        return true
    }

    override fun onResume() {
        super.onResume()

        var watchlistname: String

        val listPreference = Common.sharedInsance.getListPreference(
            getActivity(),
            "watchlistname"
        )
        // An empty preference falls back to "default", which is then capitalized for the title.
        if (listPreference == "") {
            watchlistname = "default"
        } else {
            watchlistname = listPreference
        }

        watchlistname = Common.sharedInsance.capitalizer(watchlistname)

        (activity as AppCompatActivity).supportActionBar!!.title =
            Html.fromHtml("<font color='" + ThemeManager.sharedInsance.theme!!.navigationTextColor + "'>" + watchlistname + "</font>")

        // A cancelled java.util.Timer cannot schedule new tasks, so each resume starts from a
        // fresh instance after onPause or onDetach cancelled the old one.
        timer = Timer()

        val disposable =
            WatchListManager.sharedInstance.quotesForSymbols.subscribe { quotes ->
                if (!valueLoaded) {
                    // The adapter is built only from the first emission after a resume; later
                    // emissions are left to the adapter, which gets the same source.
                    adapter = WatchListSymbolAdapter(
                        activity,
                        quotes,
                        WatchListManager.sharedInstance.quotesForSymbols
                    )
                    quoteListView.adapter = adapter
                    valueLoaded = true
                }
            }
        // Held here so onPause can drop the subscription.
        compositeDisposable.add(disposable)

        // The subscription is already in place when loading starts.
        WatchListManager.sharedInstance.loadQuotes()

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(StocksViewModel::class.java)
        val lineColor = ThemeManager.sharedInsance.theme!!.lineColor
        val colorDrawable2 = ColorDrawable(lineColor)
        view!!.findViewById<ListView>(R.id.stocksListView)
            .divider = colorDrawable2
        // Set after the divider, because assigning a divider resets the height to the drawable's
        // own.
        view!!.findViewById<ListView>(R.id.stocksListView)
            .dividerHeight = 1
    }

    override fun onDetach() {
        super.onDetach()
        timer.cancel()
    }
}
