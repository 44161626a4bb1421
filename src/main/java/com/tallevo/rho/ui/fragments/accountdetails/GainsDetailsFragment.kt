/*
 * Shows one Gains record as a list of label/value rows. onCreateView reads the record from the
 * "gain" argument and formats its symbol, quantity, cost, proceeds, total gain and two dates into
 * ItemView rows. It hands those rows to a GainsDetailsAdapter on the ListView, and takes the
 * background and divider colors from ThemeManager. onActivityCreated colors the action bar title
 * from the "darkTheme" preference, and onPrepareOptionsMenu hides two filter items.
 */
package com.tallevo.rho.ui.fragments.accountdetails

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.tallevo.rho.Decoder.OptionDecoder
import com.tallevo.rho.Decoder.StringParser
import com.tallevo.rho.R
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.Model.ChangeDirection
import com.tallevo.rho.ui.Model.Gains
import com.tallevo.rho.ui.Model.ItemView
import com.tallevo.rho.ui.adapter.GainsDetailsAdapter
import com.tallevo.rho.utilities.Common
import com.tallevo.rho.utilities.Constants

class GainsDetailsFragment : Fragment() {
    /**
     * Set only from the "gain" argument; without arguments it stays unset, and the first read of
     * totalGain throws.
     */
    lateinit var gains: Gains
    lateinit var adapter: GainsDetailsAdapter
    lateinit var gainDetailsListview: ListView
    lateinit var gainDetailsMain: LinearLayout
    /**
     * Kept by the fragment across view recreations, which is why onCreateView clears it before
     * adding rows.
     */
    val itemList: ArrayList<ItemView> = ArrayList<ItemView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_gains_list, container, false)
        if (getArguments() != null) {
            gains =
                getArguments()!!.getParcelable<Gains>("gain")
        }
        // Without this call, onPrepareOptionsMenu is not invoked and the filter items stay
        // visible.
        setHasOptionsMenu(true)
        val currency = Constants.currency
        var gainLabel = ""
        if (gains.totalGain < 0) {
            gainLabel = ""
        }
        // The label is the currencyFormatter output for any sign of totalGain.
        gainLabel = StringParser.sharedInstance.currencyFormatter(gains.totalGain)
        gainDetailsListview = view.findViewById(R.id.gainDetailsListview)
        // The order of these adds is the order of the rows on screen. A recreated view starts
        // from no rows.
        itemList.clear()
        itemList.add(
            ItemView(
                "Symbol",
                OptionDecoder.sharedInstance.parse(gains.symbol),
                0,
                false
            )
        )
        // Math.round rounds half up, so 2.5 shows as "3" and -2.5 as "-2".
        itemList.add(
            ItemView(
                "Quantity",
                Math.round(gains.quantity).toString() + "",
                0,
                false
            )
        )
        // Cost and Proceeds prefix Constants.currency to the comma-grouped number.
        itemList.add(
            ItemView(
                "Cost",
                currency + "" + Common.sharedInsance.formatNumberWithComma(gains.cost),
                0,
                false
            )
        )
        itemList.add(
            ItemView(
                "Proceeds",
                currency + "" + Common.sharedInsance.formatNumberWithComma(gains.proceeds),
                0,
                false
            )
        )
        // Only this row passes a color, chosen by ChangeDirection from the gain's sign as a Float;
        // the other rows pass 0.
        itemList.add(
            ItemView(
                "Total Gain",
                gainLabel + " " + "(" + Common.sharedInsance.formatNumber(gains.totalGaiPercn) + "%)",
                ChangeDirection.COLOR.getColor(gains.totalGain.toFloat()),
                false
            )
        )
        // Both date rows reparse from Constants.gainDateFormat into month abbreviation, two-digit
        // day and four-digit year.
        itemList.add(
            ItemView(
                "Open Date",

                Common.sharedInsance.parseDate(
                    gains.openData,
                    Constants.gainDateFormat,
                    "MMM dd, yyyy"
                ),
                0,
                false
            )
        )
        itemList.add(
            ItemView(
                "Close Date",
                Common.sharedInsance.parseDate(
                    gains.closeDate,
                    Constants.gainDateFormat,
                    "MMM dd, yyyy"
                ),
                0,
                false
            )
        )
        // The adapter receives itemList itself, so every row must be added before this point.
        adapter = GainsDetailsAdapter(activity, itemList)
        gainDetailsListview.adapter = adapter
        gainDetailsMain = view.findViewById(R.id.gainDetailsMain)
        var theme = ThemeManager.sharedInsance.theme
        gainDetailsMain.setBackgroundColor(theme.backgroundAccentColor)
        var lineColor =  ThemeManager.sharedInsance.theme.lineColor
        var divider =  ColorDrawable(lineColor)
        gainDetailsListview.divider = divider
        // Set after the divider, because assigning a divider resets the height from the drawable.
        gainDetailsListview.dividerHeight = 1

        return view
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The !! throws if the preference helper returns null for "darkTheme".
        val darkTheme = Common.sharedInsance.getBooleanPreference(
            activity, "darkTheme"
        )!!
        // The title is wrapped in a font tag: white text for the dark theme, black otherwise.
        if (darkTheme) {
            (activity as AppCompatActivity).supportActionBar!!.title =
                (Html.fromHtml("<font color='#FFFFFF'>" + getActivity()!!.resources
                    .getString(R.string.gaindetails) + "</font>"))
        } else {
            (activity as AppCompatActivity).supportActionBar!!.title =
                (Html.fromHtml("<font color='#000000'>" + getActivity()!!.resources
                    .getString(R.string.gaindetails) + "</font>"))
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Each item is looked up by id and may be absent from this menu, hence the null checks
        // before hiding it.
        var orderMenu = menu.findItem(R.id.filterOrder)
        if (orderMenu != null) {
            orderMenu.isVisible = false
        }
        var filterHistory = menu.findItem(R.id.filterHistory)
        if (filterHistory != null) {
            filterHistory.isVisible = false
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): GainsDetailsFragment {
            return GainsDetailsFragment()
        }
    }
}
