/*
 * Shows one account's orders in a list, reloads them on a timer while the fragment is resumed, and
 * filters them by status through a dialog opened from the options menu. onResume schedules a Timer
 * that calls the view model's loadData; the orderList LiveData observer sorts each result newest
 * first, builds or refreshes the adapter, then calls filterBy to reapply the chosen filter.
 * filterBy also publishes the filtered list to AccountManager's orderListSubject. All shared state
 * sits in the companion object, so the static dialog can reach it and each new view overwrites the
 * references of the last. The view model must be set in onActivityCreated before filterBy runs,
 * and the timer is cancelled on pause, hide, view teardown, destroy and detach.
 */
package com.tallevo.rho.ui.fragments.accountdetails

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.tallevo.rho.AccountManager
import com.tallevo.rho.R
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.Model.Order.Order
import com.tallevo.rho.ui.adapter.OrdersAdapter
import com.tallevo.rho.ui.fragments.accountdetails.viewmodel.OrdersViewModel
import com.tallevo.rho.utilities.Constants

import java.util.Timer
import java.util.TimerTask

class OrdersFragment : Fragment() {
    lateinit var ordersMain: RelativeLayout
    var dialogLoaded: Boolean = false

    /**
     * A cancelled java.util.Timer accepts no new tasks, so onResume and setUserVisibleHint replace
     * it with a fresh one instead of rescheduling this one.
     */
    var timer = Timer()
    // The listener added to the activity's manager with the view; removed with the view.
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    /**
     * These values are static, so they outlive any one fragment and are shared by every instance.
     */
    companion object {
        lateinit var accountNumber: String
        var adapter: OrdersAdapter? = null
        var dataLoaded = false
        lateinit var orderList: List<Order>
        lateinit var orderListView: ListView
        /**
         * Index of the active filter, which matches the dialog's item positions (0 All, 1 Active,
         * 2 Filled, 3 Canceled). It is remembered so that every data refresh reapplies it.
         */
        var filterBy = 0
        /**
         * Assigned in onActivityCreated. Calling filterBy before that reads an uninitialized
         * lateinit and throws.
         */
        private lateinit var viewModel: OrdersViewModel

        fun newInstance(): OrdersFragment = OrdersFragment()

        @JvmStatic
        fun showFilterDialog(activity: Activity) {
            // Each label's position is the index passed to filterBy.
            val types = arrayOf<CharSequence>("All", "Active", "Filled", "Canceled")

            val builder = AlertDialog.Builder(activity)
            builder.setTitle("Filter")

            // -1 starts the dialog with no item checked. A tap applies that filter at once and
            // closes the dialog.
            builder.setSingleChoiceItems(types, -1) { dialog, item ->
                filterBy(item)
                dialog.dismiss()
            }

            builder.create().show()
        }

        /**
         * Each branch starts again from the view model's full list, not the current orderList, so
         * switching filters never narrows an already narrowed list. It sorts by create_date
         * descending, then keeps the matching statuses, compared in lower case. An index outside
         * 0..3 leaves orderList empty, changes neither the adapter nor the filterBy field, and
         * publishes nothing. Example: statuses FILLED, open, rejected with item 3 give only the
         * rejected order.
         */
        fun filterBy(item: Int) {
            // Until the view model holds a list, a filter choice has no effect and isn't
            // remembered.
            if (viewModel.orderList.value != null) {
                orderList = emptyList()
                when (item) {
                    0 -> {
                        filterBy = 0
                        orderList = viewModel.orderList.value!!.sortedByDescending { it.create_date }
                        adapter?.setData(orderList)
                        adapter?.notifyDataSetChanged()
                    }
                    1 -> {
                        orderList = viewModel.orderList.value!!.sortedByDescending { it.create_date }
                        filterBy = 1
                        // Unlike branches 2 and 3, the status is not trimmed here, so it must
                        // equal one of these four words exactly once lowercased.
                        orderList = orderList.filter {
                            it.status.toLowerCase() in
                                    listOf(
                                        "submitted",
                                        "open",
                                        "pending",
                                        "partially_filled"
                                    )
                        }
                        adapter?.setData(orderList)
                        adapter?.notifyDataSetChanged()
                    }
                    2 -> {
                        filterBy = 2
                        orderList = viewModel.orderList.value!!.sortedByDescending { it.create_date }
                        orderList = orderList.filter { it.status.toLowerCase().trim() == "filled" }
                        adapter?.setData(orderList)
                        adapter?.notifyDataSetChanged()
                    }
                    3 -> {
                        filterBy = 3
                        orderList = viewModel.orderList.value!!.sortedByDescending { it.create_date }
                        // Rejected orders are grouped with canceled ones.
                        orderList =
                            orderList.filter { it.status.toLowerCase().trim() == "canceled" || it.status.toLowerCase().trim() == "rejected" }
                        adapter?.setData(orderList)
                        adapter?.notifyDataSetChanged()
                    }
                }
                // orderList now holds the filtered result, so subscribers (Order Details, which
                // indexes it by the row's position) get only orders matching the current filter,
                // and nothing when the filter matches none.
                if (orderList.size > 0) {
                    AccountManager.sharedInstance.orderListSubject.onNext(orderList)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is rebuilt each time it is created, so the list view, adapter and back-stack
        // listener are set up here, not once per fragment.
        val view = inflater.inflate(R.layout.orders_fragment, container, false)
        ordersMain = view.findViewById(R.id.ordersMain)
        orderListView = view.findViewById(com.tallevo.tradehawk.R.id.ordersListView)
        // A new list view: the next data builds an adapter for it, not for the old one.
        adapter = null
        val theme = ThemeManager.sharedInsance.theme
        ordersMain.setBackgroundColor(theme.backgroundAccentColor)
        // When the dashboard becomes the fragment in frame_layout, the adapter is dropped and
        // polling stops. The check matches the current fragment's class name by substring.
        activity!!.supportFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                if (fragmentManager != null) {
                    val currentFragment = activity!!.supportFragmentManager.findFragmentById(R.id.frame_layout)
                    if (currentFragment != null) {
                        if (currentFragment.javaClass.name.toString().contains("com.tallevo.rho.ui.fragments.DashboardFragment")) {
                            adapter = null
                            timer.cancel()
                        }
                    }
                }
            }
        }.also { backStackListener = it })
        // The tapped position indexes orderList, the list last given to the adapter, so the
        // details screen gets the order shown in that row.
        orderListView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                val args = Bundle()
                args.putParcelable("order", orderList[position])
                args.putString("accountNumber", accountNumber)
                args.putInt("position", position)

                val fragment = OrderDetailsFragment.newInstance()
                fragment.arguments = args

                val transaction = activity!!.supportFragmentManager.beginTransaction()
                transaction.add(R.id.frame_layout, fragment)
                transaction.addToBackStack(null)
                // Adding over the hidden account screen, rather than replacing it, keeps this view
                // and its list when the details screen is popped.
                transaction.hide(parentFragment!!)
                transaction.commit()
            }
        })
        // Lets this fragment add the filter item to the activity's options menu.
        setHasOptionsMenu(true)
        val color = theme.lineColor
        val colorDrawable = ColorDrawable(color)
        orderListView.divider = colorDrawable
        // ListView divider height is in pixels, so this draws a one-pixel line in the theme's line
        // color.
        orderListView.dividerHeight = 1
        ActivityCompat.invalidateOptionsMenu(activity)
        return view
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first stops items left by other screens from piling up before order_menu is
        // inflated. Each title then gets the theme's tint color as a span over its full length.
        menu.clear()

        inflater.inflate(R.menu.order_menu, menu)
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            val title = SpannableString(item.title.toString())

            val theme = ThemeManager.sharedInsance.theme
            val color = theme.tintColor
            title.setSpan(ForegroundColorSpan( color), 0, title.length, 0)
            item.setTitle(title)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.filterOrder) {
            // Returns true so the selection is consumed here.
            showFilterDialog(activity!!)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<ListView>(R.id.ordersListView).setAnimationCacheEnabled(false)
        view!!.findViewById<ListView>(R.id.ordersListView).isScrollingCacheEnabled = false
        view!!.findViewById<ListView>(R.id.ordersListView).setAnimationCacheEnabled(false)

        // The view model is scoped to this fragment, and the observers below use the fragment as
        // their lifecycle owner.
        viewModel = ViewModelProviders.of(this).get(OrdersViewModel::class.java)
        val noOrdersLabel = view!!.findViewById<TextView>(R.id.txtNoOrder)
        val theme = ThemeManager.sharedInsance.theme
        noOrdersLabel.setTextColor(theme.informationLabelColor)


        // Any emitted string hides the list and shows the empty note. The string's text itself is
        // not used.
        viewModel.noOrders.observe(this, object : Observer<String> {
            override fun onChanged(info: String) {
                val list = view!!.findViewById<ListView>(R.id.ordersListView)
                list.visibility = View.GONE
                val emptyNote = view!!.findViewById<TextView>(R.id.txtNoOrder)
                emptyNote.visibility = View.VISIBLE
            }
        })

        // An empty list is ignored, so an empty update leaves the earlier rows on screen. A
        // non-empty list is first loaded in full, then narrowed by filterBy in the same call. For
        // example, with filterBy 2 and five new orders of which two are filled, the adapter gets
        // all five and then those two.
        viewModel.orderList.observe(this, object : Observer<List<Order>> {
            override fun onChanged(list: List<Order>) {
                if (list.size > 0) {
                    // Orders may come after the empty note was shown.
                    orderListView.visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.txtNoOrder).visibility = View.GONE
                    if (viewModel.orderList != null) {
                        orderList = list.sortedByDescending { it.create_date }
                        // The adapter is null after a new view is created or after leaving for the
                        // dashboard or being hidden. A new one is then bound to the current list
                        // view.
                        if (adapter == null) {
                            adapter = OrdersAdapter(activity, orderList)
                            orderListView.adapter = adapter
                        } else {
                            adapter?.setData(orderList)
                            adapter?.notifyDataSetChanged()
                        }
                        filterBy(filterBy)
                    }
                }
            }
        })

        ActivityCompat.invalidateOptionsMenu(activity)
    }

    override fun onResume() {
        super.onResume()
        // If accountNumber was never assigned, reading it throws, the catch ignores the exception
        // and no polling starts.
        try {
            if (OrdersFragment.accountNumber != "") {
                timer = Timer()

                // Reload the orders right away and then periodically
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        // This skips the load once the fragment is no longer attached.
                        if (activity != null) {
                            viewModel.loadData(activity!!, OrdersFragment.accountNumber)
                        }
                    }
                }, 0, Constants.timerCounter)
                // Each resume resets the filter to All. The dialog choice lasts only until the
                // next resume.
                filterBy = 0
            }
        } catch (e: Exception) {
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

    }

    /**
     * Shows and enables the order filter item and hides filterHistory on this screen.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        if (menu != null) {
            val menuItem = menu.findItem(R.id.filterOrder)
            if (menuItem != null) menuItem.setVisible(true)

            val filterOrder = menu.findItem(R.id.filterOrder)
            if (filterOrder != null) filterOrder.setEnabled(true)

            val filterHistory = menu.findItem(R.id.filterHistory)
            if (filterHistory != null) filterHistory.setVisible(false)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Becoming visible only creates an idle Timer. Tasks are scheduled only in onResume.
        if (isVisibleToUser) {
            timer = Timer()
        } else {
            // When hidden, the adapter is dropped so the next data builds a new one, and polling
            // stops.
            adapter = null
            timer.cancel()
        }
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Calling cancel again on a Timer that is already cancelled has no effect, so the repeated
        // cancels across these callbacks are harmless.
        timer.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        timer.cancel()
        // Removing the listener stops the activity's manager from keeping this fragment and
        // calling into it after its view is gone.
        backStackListener?.let { activity?.supportFragmentManager?.removeOnBackStackChangedListener(it) }
    }

    override fun onPause() {
        super.onPause()
        timer.cancel()
    }

    override fun onDetach() {
        super.onDetach()
        timer.cancel()
    }
}
