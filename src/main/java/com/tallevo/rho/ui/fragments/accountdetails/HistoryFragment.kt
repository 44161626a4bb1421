/*
 * Shows an account's transaction history in a themed ListView and loads it through
 * HistoryViewModel, but only if accountNumber was set before onActivityCreated. Each historyList
 * emission replaces listHistory and the adapter, and a noHistory emission swaps the list for an
 * empty-state label. Tapping a row opens HistoryDetailsFragment with that History parceled. The
 * options-menu filter narrows the rows to trade or journal operations, each time starting again
 * from the view model's full list.
 */
package com.tallevo.rho.ui.fragments.accountdetails

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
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
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.tallevo.rho.R
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.Model.History
import com.tallevo.rho.ui.adapter.HistoryAdapter
import com.tallevo.rho.ui.fragments.accountdetails.viewmodel.HistoryViewModel

class HistoryFragment : Fragment() {


    lateinit var historyListView: ListView
    lateinit var adapter: HistoryAdapter
    /**
     * Holds exactly what the adapter shows, either the full list or a filtered one, so row
     * positions from clicks index into it correctly.
     */
    lateinit var listHistory: List<History>
    lateinit var historyMain: RelativeLayout
    private lateinit var viewModel: HistoryViewModel
    /**
     * Must be assigned before onActivityCreated runs; if it is not, no load is started and neither
     * observer ever fires.
     */
    lateinit var accountNumber: String


    companion object {
        fun newInstance() = HistoryFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        val view: View = inflater.inflate(R.layout.history_fragment, container, false)
        historyListView = view.findViewById(R.id.historyListView)
        historyMain = view.findViewById(R.id.historyMain)
        // Without this, the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
        // called.
        setHasOptionsMenu(true);
        historyMain.setBackgroundColor(ThemeManager.sharedInsance.theme.backgroundAccentColor)


        historyListView.onItemClickListener =
                AdapterView.OnItemClickListener { _, _, position, _ ->
                    var bundle = Bundle()
                    // Because the filter keeps listHistory and the adapter data in step, this
                    // parcels the History of the tapped row even while a filter is active.
                    bundle.putParcelable("history", listHistory[position])
                    val fragment: HistoryDetailsFragment =
                        HistoryDetailsFragment.newInstance()
                    fragment.setArguments(bundle)
                    // Adding on top and hiding the account screen, rather than replacing it, keeps
                    // this fragment's view and loaded list alive; popping the back stack shows it
                    // again unchanged.
                    activity!!.supportFragmentManager.beginTransaction().run {
                        add(R.id.frame_layout, fragment)
                        addToBackStack(null)
                        // Hides the fragment that contains this one, not this fragment itself, so
                        // this fragment must be nested or the !! throws.
                        hide(parentFragment!!)
                        commit()
                    }



                }

        val divider: Drawable = ColorDrawable(ThemeManager.sharedInsance.theme.lineColor)
        historyListView.divider = divider
        // The height is in pixels, so this draws a one-pixel line in the theme's lineColor.
        historyListView.dividerHeight = 1



        return view;
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the loaded list outlives configuration changes for as long
        // as the fragment does.
        viewModel = ViewModelProviders.of(this).get(HistoryViewModel::class.java)
        var txtNoTransaction = requireView().findViewById<TextView>(R.id.txtNoTransaction)
        txtNoTransaction.setTextColor(ThemeManager.sharedInsance.theme.informationLabelColor)



        if (::accountNumber.isInitialized){
            viewModel.loadData(activity!!, accountNumber)
        }

        // The list is hidden only once this fires; until then, an empty ListView shows with no
        // label.
        viewModel.noHistory.observe(this, Observer {
            historyListView.visibility = View.GONE
            var txtNoTransaction = requireView().findViewById<TextView>(R.id.txtNoTransaction)
            txtNoTransaction.visibility = View.VISIBLE

        })
        // Every emission rebuilds the adapter from the unfiltered list, so a new load drops any
        // filter that was chosen.
        viewModel.historyList.observe(this, Observer {
            listHistory = it
            adapter = HistoryAdapter(activity!!, listHistory)
            historyListView.adapter = adapter
        })


    }

    override fun onResume() {
        super.onResume()


    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears every item already in the menu, including ones other fragments or the activity
        // added, so only history_menu's items remain.
        menu!!.clear()
        inflater!!.inflate(R.menu.history_menu, menu)
        for (i in 0 until menu.size()) {
            val menuItem: MenuItem = menu.getItem(i)
            val spannableString = SpannableString(menu.getItem(i).title.toString())
            // Spans the whole title text so the menu item is drawn in the theme's tint colour
            // instead of the default colour.
            spannableString.setSpan(
                ForegroundColorSpan(ThemeManager.sharedInsance.theme.tintColor),
                0,
                spannableString.length,
                0
            )
            menuItem.title = spannableString

        }


        super.onCreateOptionsMenu(menu, inflater)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

            if (item!!.itemId == R.id.filterHistory) {
                showFilterDialog()

        }
        return super.onOptionsItemSelected(item)

    }

    /**
     * The index of the tapped choice selects the case below: 0 All, 1 Trade, 2 Journal. The -1
     * means no choice starts checked. Each case filters the view model's full list again, so
     * filters never stack: choosing Trade and then Journal gives the journal rows, not an empty
     * list.
     */
    fun showFilterDialog(){
        val list = arrayOf("All", "Trade", "Journal")

        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle("Filter")
        builder.setSingleChoiceItems(list, -1, object: DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {

                // While nothing is loaded, the adapter has not been created yet, so this guard
                // keeps any choice from touching it and the dialog simply closes.
                if (viewModel.historyList.value != null) {
                    when (which) {
                        0 -> {
                            listHistory = viewModel.historyList.value!!
                            adapter.setData(listHistory)
                            adapter.notifyDataSetChanged()
                            dialog.dismiss()
                        }
                        1 -> {
                            listHistory = viewModel.historyList.value!!
                            listHistory =
                                listHistory.filter { it.operation.toLowerCase() == "trade" }
                            adapter.setData(listHistory)
                            adapter.notifyDataSetChanged()
                            dialog.dismiss()
                        }
                        2 -> {
                            listHistory = viewModel.historyList.value!!
                            // The journal test also trims spaces, so " Journal " matches here; the
                            // trade test does not trim, so " Trade" is left out.
                            listHistory =
                                listHistory.filter { it.operation.toLowerCase().trim() == "journal" }
                            adapter.setData(listHistory)
                            adapter.notifyDataSetChanged()
                            dialog.dismiss()
                        }

                    }
                }
                dialog.dismiss()
            }
        })
        builder.create().show()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // Runs after the menu is created and again whenever it is invalidated; it keeps the
        // history filter visible and enabled and hides filterOrder if any menu supplied it.
        val filterItem = menu!!.findItem(R.id.filterHistory)
        if (filterItem != null) {
            filterItem.isVisible = true
        }
        val filterItemToEnable = menu.findItem(R.id.filterHistory)
        if (filterItemToEnable != null) {
            filterItemToEnable.isEnabled = true
        }
        val orderFilterItem = menu.findItem(R.id.filterOrder)
        if (orderFilterItem != null) {

            orderFilterItem.isVisible = false
        }
    }



}
