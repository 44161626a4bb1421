/*
 * Shows one account in four tabs (balances, orders, gains, history), paged by a ViewPager that is
 * kept in step with a TabLayout. onCreateView reads the account number from the arguments and
 * colours the up arrow and tab strip from the current theme. It also registers a listener on the
 * outer fragment manager that sets the action bar title to the account number; onDestroyView
 * removes that listener. The inner adapter builds each page and hands it the account number, so
 * this fragment's fields must be filled before the pager asks for its first page.
 */
package com.tallevo.rho.ui.fragments

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.tallevo.rho.R
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.Model.DashboardBalances
import com.tallevo.rho.ui.fragments.accountdetails.BalanceFragment
import com.tallevo.rho.ui.fragments.accountdetails.GainsFragment
import com.tallevo.rho.ui.fragments.accountdetails.HistoryFragment
import com.tallevo.rho.ui.fragments.accountdetails.OrdersFragment
import com.tallevo.rho.utilities.Common

import io.reactivex.Observable

class AccountDetailsFragment : Fragment() {
    /**
     * Passed only to the balances page, together with dashboardBalances. Both must be set by the
     * caller before page 0 is built, or reading them throws.
     */
    lateinit var dashboardObservable: Observable<Array<DashboardBalances>>
    lateinit var dashboardBalances: DashboardBalances
    /**
     * Set only when arguments exist. Otherwise it stays unset, and the title listener and getItem
     * throw when they read it.
     */
    lateinit var  accountNumber: String
    /**
     * Created once per fragment. The adapter returns this same instance for position 1 every time
     * instead of building a new orders page.
     */
    val ordersfragment = OrdersFragment()
    // The title listener added to the outer manager with the view; removed with the view.
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {


        val view = inflater.inflate(R.layout.fragment_watch_list, container, false)
        if (arguments != null) {
            // The !! throws if the bundle has no "account" string.
            accountNumber = arguments!!.getString("account")!!
        }

        setHasOptionsMenu(true)

        // up button code
        var upArrow = resources.getDrawable(R.drawable.abc_ic_ab_back_material)
        var theme = ThemeManager.sharedInsance.theme
        // SRC_ATOP paints the navigation text colour over only the arrow's opaque pixels, so its
        // shape is kept.
        upArrow.setColorFilter(theme.navigationTextColorInt, PorterDuff.Mode.SRC_ATOP)


        val actionBar = (activity as AppCompatActivity).supportActionBar
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(upArrow);
        }
        val tabLayout = view.findViewById(com.tallevo.tradehawk.R.id.tabs) as TabLayout
        // These four tabs set tabCount to 4 for the adapter. setupWithViewPager later clears them
        // and rebuilds the tabs from the adapter, which is why the texts are set again after it.
        tabLayout.addTab(tabLayout.newTab().setText("BALANCES"))
        tabLayout.addTab(tabLayout.newTab().setText("ORDERS"))
        tabLayout.addTab(tabLayout.newTab().setText("GAINS"))
        tabLayout.addTab(tabLayout.newTab().setText("HISTORY"))


        // Fires on every back-stack change of the manager this fragment was added to. also stores
        // the listener so that onDestroyView can remove the same object.
        fragmentManager!!.addOnBackStackChangedListener(object :
            FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                if (fragmentManager != null) {
                    val fragment: Fragment? = fragmentManager!!.findFragmentById(R.id.frame_layout)
                    if (fragment != null){
                        var name = fragment.javaClass.name
                        // Retitles only when the fragment now in frame_layout is of this class;
                        // any other fragment there leaves the title unchanged.
                        if (name.contains("com.tallevo.rho.ui.fragments.AccountDetailsFragment")){
                            // A true darkTheme preference gives white title text, and anything
                            // else gives black. The !! throws if the lookup returns null.
                            val dark = (Common.sharedInsance.getBooleanPreference(activity, "darkTheme"))!!
                            if (dark){
                                var actionBar = (activity as AppCompatActivity).supportActionBar!!
                                actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + accountNumber + "</font>"))
                            }
                            else {
                                var actionBar = (activity as AppCompatActivity).supportActionBar!!
                                actionBar.setTitle(Html.fromHtml("<font color='#000000'>" + accountNumber + "</font>"))
                            }
                        }
                        Log.d("","")
                    }
                }
            }
        }.also { backStackListener = it })


        val pager: ViewPager = view.findViewById(com.tallevo.tradehawk.R.id.viewpager) as ViewPager
        // Keeps one page on each side of the current one alive. For example, on tab 0 only pages 0
        // and 1 exist.
        pager.setOffscreenPageLimit(1);
        theme = ThemeManager.sharedInsance.theme
        tabLayout.setSelectedTabIndicatorColor(theme.tintColor)
        theme = ThemeManager.sharedInsance.theme
        tabLayout.setTabTextColors(theme.sectionHeaderLabelColor, theme.tintColor)

        theme = ThemeManager.sharedInsance.theme
        tabLayout.setBackgroundColor(theme!!.navigationColor)

        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        //Adding adapter to pager; the pages live in this fragment's own manager and go with it
        pager.adapter = PagerAdapter(childFragmentManager, tabLayout.tabCount)
        // Swiping the pager moves the selected tab to the same position.
        pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        // The adapter does not supply page titles, so the tabs rebuilt here need their texts set
        // again below.
        tabLayout.setupWithViewPager(pager)
        var tabItem = tabLayout.getTabAt(0)!!
        tabItem.text = "BALANCES"

        tabItem = tabLayout.getTabAt(1)!!
        tabItem.text = "ORDERS"

        tabItem = tabLayout.getTabAt(2)!!
        tabItem.text = "GAINS"

        tabItem = tabLayout.getTabAt(3)!!
        tabItem.text = "HISTORY"

        // Selecting a tab moves the pager to the same position; unselect and reselect do nothing.
        tabLayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                pager.currentItem = tab.position

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

        })



        return view
    }

   override fun onActivityCreated(savedInstanceState: Bundle?) {
       super.onActivityCreated(savedInstanceState)

   }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the outer manager calling into this fragment once its view is gone. If
        // fragmentManager is already null, nothing is removed.
        backStackListener?.let { fragmentManager?.removeOnBackStackChangedListener(it) }
    }


    /**
     * Declared inner so that getItem reads the enclosing fragment's accountNumber, dashboard
     * fields and ordersfragment at the moment a page is built.
     */
    inner class PagerAdapter(fm: FragmentManager, internal var mNumOfTabs: Int) : FragmentStatePagerAdapter(fm) {

        /**
         * Balances, Gains and History get a new fragment on every call. Orders always gets the
         * shared ordersfragment. Positions outside 0 to 3 throw.
         */
        override fun getItem(position: Int): Fragment {
            when (position) {
                0 -> {
                    var fragment = BalanceFragment()
                    // Reading accountNumber, dashboardBalances and dashboardObservable here throws
                    // if any of them was never set.
                    fragment.accountNumber = accountNumber
                    fragment.dashboardBalances = dashboardBalances
                    fragment.dashboardObservable = dashboardObservable
                    return fragment

                }
                1 -> {
                    // Set through the class name, so it is one shared value that every
                    // OrdersFragment sees, not a field of this instance.
                    OrdersFragment.accountNumber = accountNumber
                    return ordersfragment
                }

                2 -> {
                    var fragment = GainsFragment()
                    fragment.accountNumber = accountNumber
                    return fragment
                }


                3 -> {
                    var fragment = HistoryFragment()
                    fragment.accountNumber = accountNumber
                    return fragment
                }
                else -> throw IllegalArgumentException("No page at position $position")
            }
        }

        /**
         * Equals the tab count passed in at construction, 4 here, so the valid positions are 0 to
         * 3.
         */
        override fun getCount(): Int {
            return mNumOfTabs
        }
    }


    companion object {
        /**
         * Lets Java callers call newInstance on the class directly. It sets no arguments, so
         * accountNumber stays unset unless the caller adds them.
         */
        @JvmStatic
        fun newInstance(): AccountDetailsFragment {
            return AccountDetailsFragment()
        }
    }
}
