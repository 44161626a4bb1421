/*
 * Shows one account-history entry as a list of label and value rows. onCreateView reads the
 * History from the fragment arguments, parseDetails turns it into ItemView rows in itemList, and a
 * HistoryDetailsAdapter shows that list in the ListView, styled from the current theme.
 * onPrepareOptionsMenu hides three menu items, and onActivityCreated colours the action-bar title
 * from the darkTheme preference. history must be set before parseDetails runs.
 */
package com.tallevo.rho.ui.fragments.accountdetails

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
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
import com.tallevo.rho.Theme.Theme
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.Model.History
import com.tallevo.rho.ui.Model.ItemView
import com.tallevo.rho.ui.adapter.HistoryDetailsAdapter
import com.tallevo.rho.utilities.Common
import com.tallevo.rho.utilities.Constants
import java.util.ArrayList

/**
 * Holds no state apart from the chosen History and the rows built from it.
 */
class HistoryDetailsFragment : Fragment() {

    lateinit var history: History
    lateinit var historyDetailsListview: ListView
    lateinit var historyDetailsMain: LinearLayout

    /**
     * The adapter is given this same list, so its contents are the rows on screen. parseDetails
     * only appends, and nothing here empties it.
     */
    val itemList: ArrayList<ItemView> = ArrayList()
    lateinit var adapter: HistoryDetailsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_history_details, container, false)
        // Arguments must hold a History under the key "history". Without them, history stays
        // uninitialised and the first read in parseDetails throws.
        if (arguments != null) {
            history = arguments!!.getParcelable<Parcelable>("history") as History
        }
        historyDetailsListview = rootView.findViewById(R.id.historyDetailsListview)

        setHasOptionsMenu(true)
        // Runs before the adapter is attached, so the rows already exist when the ListView first
        // asks for them. Nothing here notifies the adapter of later changes.
        parseDetails()
        adapter = HistoryDetailsAdapter(activity, itemList)
        historyDetailsListview.adapter = adapter

        historyDetailsMain = rootView.findViewById(R.id.historyDetailsMain)

        val theme: Theme = ThemeManager.sharedInsance.theme
        historyDetailsMain.setBackgroundColor(theme.backgroundAccentColor)

        val lineColor = theme.lineColor
        val divider: Drawable = ColorDrawable(lineColor)
        historyDetailsListview.divider = divider
        // ListView divider height is in pixels, so this draws a one-pixel line in the theme's line
        // colour.
        historyDetailsListview.dividerHeight = 1

        return rootView
    }

    /**
     * Chooses rows by kind of entry. Trades get six rows, and every other entry gets Description,
     * Amount and Date. Each date is converted from Constants.historyDateFormat to a form such as
     * "Mar 05, 2021", and a null result from parseDate throws.
     */
    fun parseDetails() {
        val amount = StringParser.sharedInstance.currencyFormatter(history.amount)
        // A trade requires history.trade to be non-null, because every access below uses !!.
        if (history.operation == "trade") {
            val symbol = OptionDecoder.sharedInstance.parse(history.trade!!.symbol)!!
            itemList.add(ItemView("Symbol", symbol, 0, false))
            itemList.add(ItemView("Quantity", history.trade!!.quantity.toString(), 0, false))
            itemList.add(ItemView("Amount", amount, 0, false))
            // The sign is handled by hand. A commission of -2.5 becomes "-" followed by the
            // currency and the formatted 2.5, so the minus comes before the currency symbol.
            if (history.trade!!.commission >= 0) {
                itemList.add(ItemView("Commision", Constants.currency + "" + Common.sharedInsance.formatNumberWithComma(history.trade!!.commission), 0, false))
            } else {
                itemList.add(ItemView("Commision", "-" + Constants.currency + "" + Common.sharedInsance.formatNumberWithComma(Math.abs(history.trade!!.commission)), 0, false))
            }
            itemList.add(ItemView("Total Price", Constants.currency + "" + Common.sharedInsance.formatNumberWithComma(history.trade!!.price), 0, false))
            val date = Common.sharedInsance.parseDate(history.date, Constants.historyDateFormat, "MMM dd, yyyy")
            itemList.add(ItemView("Date", date!!, 0, false))
        } else {
            // A journal description is used before an adjustment description. When both are null,
            // "-" is shown instead.
            if (history.journal != null) {
                itemList.add(ItemView("Description", history.journal!!.description, 0, false))
                itemList.add(ItemView("Amount", amount, 0, false))
                val date = Common.sharedInsance.parseDate(history.date, Constants.historyDateFormat, "MMM dd, yyyy")
                itemList.add(ItemView("Date", date!!, 0, false))
            } else if (history.adjustment != null) {
                itemList.add(ItemView("Description", history.adjustment!!.description, 0, false))
                itemList.add(ItemView("Amount", amount, 0, false))
                val date = Common.sharedInsance.parseDate(history.date, Constants.historyDateFormat, "MMM dd, yyyy")
                itemList.add(ItemView("Date", date!!, 0, false))
            } else {
                itemList.add(ItemView("Description", "-", 0, false))
                itemList.add(ItemView("Amount", amount, 0, false))
                val date = Common.sharedInsance.parseDate(history.date, Constants.historyDateFormat, "MMM dd, yyyy")
                itemList.add(ItemView("Date", date!!, 0, false))
            }
        }
    }

    /**
     * findItem returns null when the menu lacks that id, and the safe calls then skip it.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val watchlist = menu.findItem(R.id.watchlist)
        watchlist?.isVisible = false
        val filterHistory = menu.findItem(R.id.filterHistory)
        filterHistory?.isVisible = false
        val filterOrder = menu.findItem(R.id.filterOrder)
        filterOrder?.isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing preference (null) makes !! throw. The title is wrapped in an HTML font tag,
        // which is white for the dark theme and black otherwise.
        val darkTheme = Common.sharedInsance.getBooleanPreference(activity, "darkTheme")!!
        if (darkTheme) {
            (activity as AppCompatActivity).supportActionBar!!.title = Html.fromHtml("<font color='#FFFFFF'>" + activity!!.resources.getString(R.string.historydetails) + "</font>")
        } else {
            (activity as AppCompatActivity).supportActionBar!!.title = Html.fromHtml("<font color='#000000'>" + activity!!.resources.getString(R.string.historydetails) + "</font>")
        }
    }

    override fun onPause() {
        super.onPause()

    }

    companion object {
        /**
         * Sets no arguments, so the caller must supply the "history" bundle before the view is
         * created.
         */
        @JvmStatic
        fun newInstance() = HistoryDetailsFragment()
    }
}
