/*
 * Shows one order from the account's order list as label/value rows, and lets the user cancel it
 * or open the trade screen to change it. The fragment arguments give the account and the list
 * index. Each emission of the shared order list picks the order at that index, rebuilds the rows
 * through loadItemList and refreshes the adapter. Cancelling goes through a confirmation dialog to
 * the view model, and observers then close the screen or show an error. The view model is only
 * created in onActivityCreated, after onCreateView, so it is used only from click handlers that
 * run later.
 */
package com.tallevo.rho.ui.fragments.accountdetails

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.tallevo.rho.AccountManager
import com.tallevo.rho.Decoder.NewOrderTimeInForce
import com.tallevo.rho.Decoder.OptionDecoder
import com.tallevo.rho.Decoder.Side
import com.tallevo.rho.Decoder.StringParser
import com.tallevo.rho.R
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.Model.ItemView
import com.tallevo.rho.ui.Model.Order.Order
import com.tallevo.rho.ui.activities.SymbolDetailActivity
import com.tallevo.rho.ui.activities.TradeActivity
import com.tallevo.rho.ui.adapter.OrderDetailsAdapter
import com.tallevo.rho.ui.fragments.accountdetails.viewmodel.OrderDetailsViewModel
import com.tallevo.rho.utilities.Common
import com.tallevo.rho.utilities.Constants

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList

class OrderDetailsFragment : Fragment() {
    private lateinit var viewModel: OrderDetailsViewModel
    lateinit var accountNumber: String
    lateinit var order: Order
    lateinit var orderDetailsListview: ListView
    lateinit var adapter: OrderDetailsAdapter
    lateinit var orderDetailsMain: RelativeLayout
    lateinit var btnDelete: Button
    lateinit var btnUpdate: Button
    lateinit var linearLayout: LinearLayout
    /**
     * Index into the emitted order list, read from the arguments; stays 0 when no arguments are
     * supplied.
     */
    var position: Int = 0
    /**
     * Holds the order-list subscription so onDestroyView can stop it.
     */
    private val disposables = CompositeDisposable()
    /**
     * The adapter keeps this same list object, so loadItemList must change it in place rather than
     * replace it.
     */
    val itemList = ArrayList<ItemView>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_order_details, container, false)
        if (arguments != null) {
            accountNumber = arguments!!.getString("accountNumber")
            position = arguments!!.getInt("position")
        }
        setHasOptionsMenu(true)
     // The callback indexes the emitted list by position, so it throws if position is past the
     // end. An empty list leaves order and the rows unchanged.
     val subscription =   AccountManager.sharedInstance.orderListSubject.subscribe{
            val orderList = it
            setTitle()
            if (orderList.size > 0) {
                order = orderList[position]
                loadItemList()
                // the subject may emit before the adapter is created
                if (this::adapter.isInitialized) {
                    adapter.notifyDataSetChanged()
                }
            }

        }
        disposables.add(subscription)
        orderDetailsListview = view.findViewById(R.id.orderDetailsListview)
        // The adapter receives itemList itself. Rows added by later emissions appear after
        // notifyDataSetChanged without a new adapter.
        adapter = OrderDetailsAdapter(activity, itemList)
        orderDetailsListview.adapter = adapter
        orderDetailsMain = view.findViewById(R.id.orderDetailsMain)
        btnDelete = view.findViewById(R.id.btnDelete)
        btnUpdate = view.findViewById(R.id.btnUpdate)
        linearLayout = view.findViewById(com.tallevo.tradehawk.R.id.linearLayout)
        // order is set here only if the subscription above already delivered a non-empty list.
        // Otherwise the action buttons keep the visibility given in the layout.
        if (this::order.isInitialized) {
            // Only open or pending orders show the cancel and update buttons.
            if (order.status == "open" || order.status == "pending") {
                linearLayout.visibility = View.VISIBLE
            }
        }
        applyTheme()
        setTitle()
        btnDelete.setOnClickListener {
            showConfirmDialog()
        }
        btnUpdate.setOnClickListener {
            // The "update" extra marks the trade screen as editing an existing order. The rest of
            // the extras copy this order's fields.
            val intent = Intent(activity, TradeActivity::class.java)
            intent.putExtra("update", "update")
            intent.putExtra("ordertype", order.ordertype)
            intent.putExtra("orderclass", order.orderclass)
            intent.putExtra("side", order.side)
            intent.putExtra("id", order.id.toString())
            intent.putExtra("accountNumber", accountNumber)
            intent.putExtra("quantity", order.quantity)
            if (order.price != null) {
                intent.putExtra("price", order.price)
            }
            // Passes the value returned by NewOrderTimeInForce.getFromValue rather than the raw
            // timeinforce field.
            intent.putExtra("timeinforce", NewOrderTimeInForce.getFromValue(order.timeinforce))
            val optionSymbol = order.option_symbol
            val num_legs = order.num_legs
            // Legs are sent as one Gson JSON string and only for multi-leg orders. Single-leg
            // orders send neither extra.
            if (order.num_legs > 0) {
                intent.putExtra("num_legs", order.num_legs)
                intent.putExtra("legs", Gson().toJson(order.legs))
            }
            // For option orders, option_symbol fills both symbol and root_symbol, and the options
            // flag tells the trade screen which kind it is.
            if (order.orderclass == "option") {
                intent.putExtra("symbol", order.option_symbol)
                intent.putExtra("options", true)
                intent.putExtra("root_symbol", order.option_symbol)
            } else {
                intent.putExtra("symbol", order.symbol)
            }


            // Adds the price extras that match the order type. The stop types unwrap stop_price
            // with !!, so a missing stop price throws here. Market and other types add no price
            // extras.
            when (order.ordertype) {
                "limit" -> {
                    intent.putExtra("limit", order.price.toDouble())
                }
                "stop_limit" -> {
                    intent.putExtra("limit", order.price.toDouble())
                    intent.putExtra("stop", order.stop_price!!.toDouble())
                }
                "stop" -> {
                    intent.putExtra("stop", order.stop_price!!.toDouble())
                }
                else -> {

                }
            }
            startActivity(intent)
        }
        return view
    }

    /**
     * Must run after viewModel is assigned. The observers are tied to this fragment's lifecycle,
     * so they fire only while it is active.
     */
    fun observers() {
        viewModel.deleteResponse.observe(this, Observer {
            // A successful cancel leaves the details screen by popping the back stack.
            fragmentManager!!.popBackStack()
        })
        viewModel.deleteError.observe(this, Observer {
            Toast.makeText(activity, "The order could not be cancelled.", Toast.LENGTH_LONG).show()
        })
    }

    /**
     * Both button backgrounds are cast to GradientDrawable, so the layout must give them shape
     * drawables. The theme tint fills and strokes them, and the navigation color is used for their
     * text.
     */
    fun applyTheme() {
        val deleteShape = btnDelete.background as GradientDrawable
        deleteShape.setStroke(2, ThemeManager.sharedInsance.theme.tintColor!!)
        deleteShape.setColor(ThemeManager.sharedInsance.theme.tintColor!!)
        btnDelete.setTextColor(ThemeManager.sharedInsance.theme.navigationColor!!)
        btnUpdate.setTextColor(ThemeManager.sharedInsance.theme.navigationColor!!)
        val updateShape = btnUpdate.background as GradientDrawable
        updateShape.setStroke(2, ThemeManager.sharedInsance.theme.tintColor!!)
        updateShape.setColor(ThemeManager.sharedInsance.theme.tintColor!!)
        orderDetailsMain.setBackgroundColor(ThemeManager.sharedInsance.theme.backgroundAccentColor!!)

        val dividercolor = ThemeManager.sharedInsance.theme.lineColor
        val dividerDrawable = ColorDrawable(dividercolor!!)
        orderDetailsListview.setDivider(dividerDrawable)
        // A 1-pixel divider in the theme's line color separates the rows.
        orderDetailsListview.setDividerHeight(1)


    }

    /**
     * Rebuilds the action bar title on each call because other screens may have changed it. The
     * host must be an AppCompatActivity with a support action bar, and a missing darkTheme
     * preference throws at the !! below.
     */
    fun setTitle() {
        val darkTheme = Common.sharedInsance.getBooleanPreference(activity, "darkTheme")
        if (darkTheme!!) {
            (activity as AppCompatActivity).supportActionBar!!.title = Html.fromHtml("<font color='#FFFFFF'>" + activity!!.resources.getString(R.string.orderdetails) + "</font>")
        } else {
            (activity as AppCompatActivity).supportActionBar!!.title = Html.fromHtml("<font color='#000000'>" + activity!!.resources.getString(R.string.orderdetails) + "</font>")
        }
    }

    /**
     * newInstance sets no arguments. Callers must supply accountNumber and position, or
     * accountNumber stays uninitialized.
     */
    companion object {
        @JvmStatic
        fun newInstance() = OrderDetailsFragment()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model is scoped to this fragment, so it lives as long as the fragment and not
        // the activity.
        viewModel = ViewModelProviders.of(this).get(OrderDetailsViewModel::class.java)
        observers()
    }

    override fun onPause() {
        super.onPause()

    }

    /**
     * The menu is built only when the order has a symbol. Every item gets the title "View " plus
     * the parsed symbol, tinted over its full length: for a parsed symbol ABC the span covers 0 to
     * 8.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (order.symbol != null) {
            menu!!.clear()
            inflater!!.inflate(R.menu.order_details_menu, menu)
            val n = menu.size()
            var i = 0
            while (i < n) {
                val item = menu.getItem(i)
                val spanString = SpannableString("View " + OptionDecoder.sharedInstance.parseOnlySymbol(order.symbol))
                val end = spanString.length
                val tintColor = ThemeManager.sharedInsance.theme.tintColor
                spanString.setSpan(ForegroundColorSpan(tintColor!!), 0, end, 0)
                item.title = spanString
                i++
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * No item id is checked. Any selection opens the symbol detail screen for the parsed symbol
     * and reports the event as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val intent = Intent(activity!!, SymbolDetailActivity::class.java)
        intent.putExtra("symbol", OptionDecoder.sharedInstance.parseOnlySymbol(order.symbol))
        startActivity(intent)

        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }


    /**
     * Confirming only starts the cancel request. The result comes back through the observers set
     * up in observers().
     */
    fun showConfirmDialog() {
        val color = Color.RED
        AlertDialog.Builder(activity!!)
                .setTitle("Cancel Order?")
                .setMessage("Are you sure you want to Cancel this order?")
                .setPositiveButton("Cancel Order") { _, _ ->
                    viewModel.deleteOrder(order.id.toString(), accountNumber)
                }
                .setNegativeButton("Go Back") { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
                .show().getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color)
    }


    /**
     * Clears and rebuilds every row from order. Side and quantity appear at the top level only for
     * single-leg orders, and each leg then adds its own block below. For example, a two-leg order
     * ends with a "LEG 1" block followed by a "LEG 2" block.
     */
    fun loadItemList() {
        itemList.clear()
        // Option orders show the decoded option symbol. Other orders show the plain symbol, or no
        // symbol row when it is null.
        if (order.orderclass == "option") {
            val parsedSymbol = OptionDecoder.sharedInstance.parse(order.option_symbol)
            itemList.add(ItemView("Symbol", parsedSymbol, 0, false))
        } else {
            if (order.symbol != null) {
                itemList.add(ItemView("Symbol", order.symbol, 0, false))
            }
        }
        if (order.side != null) {
            if (order.num_legs == 0) {
                val side = Side.getFromValue(order.side)
                itemList.add(ItemView("Side", side, 0, false))
            }
        }
        if (order.quantity != null) {
            if (order.num_legs == 0) {
                itemList.add(ItemView("Quantity", order.quantity, 0, false))
            }

        }
        if (order.ordertype != null) {
            // The row shows the decoded order type. The when below adds the price rows for that
            // type, and other types add none.
            val orderType = com.tallevo.rho.Decoder.OrderType.getFromValue(order.ordertype)
            itemList.add(ItemView("Order Type", orderType, 0, false))

            when (order.ordertype) {
                "limit" -> {
                    val limitPrice = Common.sharedInsance.formatNumber(order.price.toDouble())
                    itemList.add(ItemView("Limit Price", limitPrice, 0, false))
                }
                "credit" -> {
                    val limitPrice = Common.sharedInsance.formatNumber(order.price.toDouble())
                    itemList.add(ItemView("Net Credit", limitPrice, 0, false))
                }
                "stop_limit" -> {
                    val stopPrice = Common.sharedInsance.formatNumber(order.stop_price!!.toDouble())
                    itemList.add(ItemView("Stop Price", stopPrice, 0, false))
                    val limitPrice = Common.sharedInsance.formatNumber(order.price.toDouble())
                    itemList.add(ItemView("Limit Price", limitPrice, 0, false))
                }
                "stop" -> {
                    // An open stop order shows its stop_price. Any other status shows avgprice
                    // under the same "Stop Price" label.
                    if (order.status != null && order.status == "open") {
                        val stopPrice = Common.sharedInsance.formatNumber(order.stop_price!!.toDouble())
                        itemList.add(ItemView("Stop Price", stopPrice, 0, false))
                    } else {
                        val stopPrice = Common.sharedInsance.formatNumber(order.avgprice)
                        itemList.add(ItemView("Stop Price", stopPrice, 0, false))
                    }
                }
                "debit" -> {
                    val limitPrice = Common.sharedInsance.formatNumber(order.price.toDouble())
                    itemList.add(ItemView("Net Debit", limitPrice, 0, false))
                }
                else -> {
                }
            }
        }
        if (order.create_date != null) {
            // Reformats the creation time from Constants.orderDateFormat into month, day, year and
            // 12-hour time.
            val date = Common.sharedInsance.parseDateOrder(order.create_date, Constants.orderDateFormat, "MMM dd, yyyy hh:mm a")
            itemList.add(ItemView("Order Submitted", date, 0, false))
        }
        if (order.timeinforce != null) {
            val timeinforce = NewOrderTimeInForce.getFromValue(order.timeinforce)
            itemList.add(ItemView("Time In Force", timeinforce, 0, false))
        }
        // Status is always added, capitalized by StringParser.
        val orderStatus = StringParser.sharedInstance.capitalize(order.status)
        itemList.add(ItemView("Status", orderStatus, 0, false))
        if (order.avgprice != null) {
            val avgPrice = Common.sharedInsance.formatNumberWithComma(order.avgprice)
            itemList.add(ItemView("Average Price", avgPrice, 0, false))
        }
        // remainingQuantity is unwrapped with !!, so an order without it throws here.
        val remainingQuantity = order.remainingQuantity!!.toString()
        itemList.add(ItemView("Remaining Quantity", remainingQuantity, 0, false))

        var i = 0
        // The loop trusts num_legs. legs must be non-null and hold at least that many entries, or
        // the indexing throws.
        val n = order.num_legs!!
        while (i < n) {
            val leg = order.legs!![i]
            // A header row with an empty value and the flag set to true starts each leg's block.
            // Numbering starts at 1.
            itemList.add(ItemView("LEG " + (i + 1), "", 0, true))
            // Only equity legs show a plain symbol. Every other leg class is decoded as an option
            // and needs option_symbol.
            if (leg.orderclass == "equity") {
                itemList.add(ItemView("Stock", leg.symbol, 0, false))
            } else {
                val parsedSymbol = OptionDecoder.sharedInstance.parse(leg.option_symbol!!)
                itemList.add(ItemView("Option", parsedSymbol, 0, false))
            }
            val side = Side.getFromValue(leg.side)
            itemList.add(ItemView("Side", side, 0, false))
            if (leg.quantity != null) {
                itemList.add(ItemView("Quantity", leg.quantity, 0, false))
            }
            if (leg.ordertype != null) {
                val orderType = com.tallevo.rho.Decoder.OrderType.getFromValue(leg.ordertype)
                itemList.add(ItemView("Order Type", orderType, 0, false))

                when (leg.ordertype) {
                    "limit" -> {
                        val limitPrice = Common.sharedInsance.formatNumber(leg.price.toDouble())
                        itemList.add(ItemView("Limit Price", limitPrice, 0, false))
                    }
                    "credit" -> {
                        val limitPrice = Common.sharedInsance.formatNumber(leg.price.toDouble())
                        itemList.add(ItemView("Net Credit", limitPrice, 0, false))
                    }
                    "stop_limit" -> {
                        val stopPrice = Common.sharedInsance.formatNumber(leg.stop_price!!.toDouble())
                        itemList.add(ItemView("Stop Price", stopPrice, 0, false))
                        val limitPrice = Common.sharedInsance.formatNumber(leg.price.toDouble())
                        itemList.add(ItemView("Limit Price", limitPrice, 0, false))
                    }
                    "stop" -> {
                        // The stop branch for legs checks the parent order's status, not the
                        // leg's, to pick between stop_price and avgprice.
                        if (order.status != null && order.status == "open") {
                            val stopPrice = Common.sharedInsance.formatNumber(leg.stop_price!!.toDouble())
                            itemList.add(ItemView("Stop Price", stopPrice, 0, false))
                        } else {
                            val stopPrice = Common.sharedInsance.formatNumber(leg.avgprice)
                            itemList.add(ItemView("Stop Price", stopPrice, 0, false))
                        }
                    }
                    "debit" -> {
                        val limitPrice = Common.sharedInsance.formatNumber(leg.price.toDouble())
                        itemList.add(ItemView("Net Debit", limitPrice, 0, false))
                    }
                    else -> {
                    }
                }

            }
            // Time in force, average price and remaining quantity in each leg block come from the
            // parent order, so they repeat the top-level values. Only status is read from the leg.
            if (order.timeinforce != null) {
                val timeinforce = NewOrderTimeInForce.getFromValue(order.timeinforce)
                itemList.add(ItemView("Time In Force", timeinforce, 0, false))
            }
            val orderStatus = StringParser.sharedInstance.capitalize(leg.status)
            itemList.add(ItemView("Status", orderStatus, 0, false))
            if (order.avgprice != null) {
                val avgPrice = Common.sharedInsance.formatNumberWithComma(order.avgprice)
                itemList.add(ItemView("Average Price", avgPrice, 0, false))
            }
                var remainingQuantity = order.remainingQuantity!!.toString()
                itemList.add(ItemView("Remaining Quantity", remainingQuantity, 0, false))
            ++i
        }
    }

    /**
     * Sets the title as soon as the fragment joins its activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        setTitle()
    }

    /**
     * Sets the title again when the fragment leaves its activity.
     */
    override fun onDetach() {
        super.onDetach()
        setTitle()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * clear disposes the subscription but keeps the container usable, so a recreated view can add
     * a new subscription in onCreateView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    /**
     * Refreshes the title when a pager makes this page visible, since visibility can change
     * without the view being recreated.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            setTitle()
        }
    }

    /**
     * Only logs the visibility change. The title is not refreshed here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)


        if (hidden)
            Log.d("", " is NOT on screen")
        else
            Log.d("", " is NOT on screen")

    }
}
