/*
 * Shows the current watchlist as two swipeable tabs, stocks and crypto, and manages the action bar
 * and a shared timer around them. On creation it stops the dashboard refresh timer and builds the
 * tab pager. On each resume it sets the action bar title from the saved watchlist name and
 * installs a fresh companion timer, which onPause, onDetach and stopTimers cancel. The options
 * menu is rebuilt from its own resource with themed icons, and its watchlist item opens
 * WatchListAllActivity.
 */
package com.tallevo.rho.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.tallevo.rho.R
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.activities.WatchListAllActivity
import com.tallevo.rho.ui.fragments.watchlist.CryptoFragment
import com.tallevo.rho.ui.fragments.watchlist.StocksFragment
import com.tallevo.rho.utilities.Common

import java.util.Timer

/**
 * The watchlist tab: two pages, the current watchlist's stocks and crypto, under the title of
 * the current watchlist.
 */
class WatchListFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(false)
        val view = inflater.inflate(R.layout.fragment_watch_list, container, false)

        // Stop the dashboard refresh timer while the watch list is shown
        if (DashboardFragment.timerDataState) {
            DashboardFragment.timerData.cancel()
            // Clearing the shared flag after cancelling means a later visit does not cancel the
            // same dashboard timer again.
            DashboardFragment.timerDataState = false
        }

        // CryptoFragment polls from setUserVisibleHint, which this adapter calls as pages are shown.
        val pager = view.findViewById<ViewPager>(R.id.viewpager)
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getCount() = 2
            // Position 0 gives stocks and any other position gives crypto; the pager's fragment
            // manager asks for a page only when it holds none for that position.
            override fun getItem(position: Int): Fragment = if (position == 0) StocksFragment() else CryptoFragment()
            override fun getPageTitle(position: Int) = if (position == 0) "STOCKS" else "CRYPTO"
        }
        view.findViewById<TabLayout>(R.id.tabs).setupWithViewPager(pager)
        return view
    }

    override fun onPause() {
        super.onPause()
        // Cancels the shared companion timer; onResume replaces it, because a cancelled
        // java.util.Timer accepts no new tasks.
        timer.cancel()
        timer.cancel()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops items already in the menu, so only items from watchlist_menu
        // remain.
        menu!!.clear()
        inflater!!.inflate(R.menu.watchlist_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Shows the watchlist and search actions and hides both filter items on this screen.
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


    companion object {
        /**
         * Kept in the companion, so every instance and any caller of stopTimers works on the same
         * timer object.
         */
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
        // Returning true marks every selected item as handled, not only the watchlist item.
        return true
    }

    override fun onResume() {
        super.onResume()

        var watchlistname: String

        val listPreference = Common.sharedInsance.getListPreference(
            getActivity(),
            "watchlistname"
        )
        // An empty stored name falls back to "default", so the title is never blank.
        if (listPreference == "") {
            watchlistname = "default"
        } else {
            watchlistname = listPreference
        }

        // The capitalized name goes into an HTML font tag so the title is drawn in the theme's
        // navigation text colour.
        watchlistname = Common.sharedInsance.capitalizer(watchlistname)

        (activity as AppCompatActivity).supportActionBar!!.title =
            Html.fromHtml("<font color='" + ThemeManager.sharedInsance.theme!!.navigationTextColor + "'>" + watchlistname + "</font>")

        // A new Timer on each resume replaces the one cancelled in onPause.
        timer = Timer()
    }

    override fun onDetach() {
        super.onDetach()
        timer.cancel()
    }
}
