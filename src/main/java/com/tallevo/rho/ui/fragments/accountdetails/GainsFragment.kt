/*
 * Shows an account's gains in a themed list and opens a details screen when a row is tapped. The
 * caller must set accountNumber before the activity is created, because only then does
 * onActivityCreated ask the view model to load data and start observing it. Each gainList emission
 * rebuilds the adapter from the current list, while a noGains emission swaps the list for an
 * empty-state label. Row clicks read the same gainList value by position, so they depend on that
 * list having been loaded.
 */
package com.tallevo.rho.ui.fragments.accountdetails

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.tallevo.rho.R
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.adapter.GainsAdapter
import com.tallevo.rho.ui.fragments.accountdetails.viewmodel.GainsViewModel

class GainsFragment : Fragment() {

    companion object {
        fun newInstance() = GainsFragment()
    }


    lateinit var gainsMain: RelativeLayout

    lateinit var gainListView: ListView
    lateinit var adapter: GainsAdapter

    /**
     * Must be assigned before onActivityCreated runs; if it is unset, nothing is loaded or
     * observed and the list stays empty.
     */
    lateinit var accountNumber: String

    private lateinit var viewModel: GainsViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val root = inflater.inflate(R.layout.gains_fragment, container, false)

        gainListView = root.findViewById<ListView>(R.id.gainListView)

        // Set Option Menu Override.
        setHasOptionsMenu(true)

        //Layout
        gainsMain = root.findViewById(R.id.gainsMain)

        val theme = ThemeManager.sharedInsance.theme
        // Colours come from the shared theme at view creation, so a theme change shows only after
        // the view is recreated.
        gainsMain.setBackgroundColor(theme.backgroundAccentColor)


        // Open the details of the clicked gain
        gainListView.onItemClickListener =object: AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                var args = Bundle()
                // The position indexes the same list the adapter was built from, so row 2 maps to
                // element 2; the !! throws if gainList has no value yet.
                val currentGains = viewModel.gainList.value!!.get(position)
                // Passed as a Parcelable under the key "gain", so the gain type must implement
                // Parcelable.
                args.putParcelable("gain", currentGains)
                var gainFragment = GainsDetailsFragment.newInstance()
                gainFragment.arguments = args
                val transaction = activity!!.supportFragmentManager.beginTransaction()

                transaction.add(R.id.frame_layout, gainFragment)
                transaction.addToBackStack(null)
                // The details fragment is added on top and the account screen is hidden, not
                // replaced, so popping the back stack shows this list again with its adapter intact.
                transaction.hide(parentFragment!!)
                transaction.commit()

            }

        }

        // Customize List View Dividers
        val currentTheme = ThemeManager.sharedInsance.theme
        val color = currentTheme.lineColor
        val colorDrawable = ColorDrawable(color)
        gainListView.setDivider(colorDrawable)
        // The height is in pixels, so the divider stays one pixel thick at any screen density.
        gainListView.setDividerHeight(1)

        return root
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(GainsViewModel::class.java)

        // Without this guard, reading an unset lateinit accountNumber would throw.
        if(this::accountNumber.isInitialized) {
            viewModel.loadData(activity!!, accountNumber)
            var txtNoGains = view!!.findViewById<TextView>(R.id.txtNoGains)
            val theme = ThemeManager.sharedInsance.theme
            txtNoGains.setTextColor(theme.informationLabelColor)

            // The emitted value is ignored; any emission hides the list and shows the label.
            viewModel.noGains.observe(this, Observer {
                gainListView.visibility = View.GONE
               var txtNoGains = view!!.findViewById<TextView>(R.id.txtNoGains)
                txtNoGains.visibility = View.VISIBLE

            })

            // A new adapter is built on every emission from the LiveData's current value,
            // replacing the previous one.
            viewModel.gainList.observe(this, Observer {

                adapter = GainsAdapter(activity, viewModel.gainList.value)
                gainListView.setAdapter(adapter)
            })
        }

    }

    override fun onResume() {
        super.onResume()
    }
    /**
     * findItem returns null when the menu lacks that item, so each hide is guarded; this keeps
     * both filter items out of the menu while this screen is shown.
     */
    override  fun onPrepareOptionsMenu(menu: Menu) {

        var itemOrder = menu.findItem(R.id.filterOrder)
        if(itemOrder != null) {
            itemOrder.setVisible(false)
        }

        var itemHistory = menu.findItem(R.id.filterHistory)
        if(itemHistory != null) {
            itemHistory.setVisible(false)
        }
    }
}
