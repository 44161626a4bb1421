/*
 * Shows an options chain for one symbol: a header with last price and change, a horizontal strip
 * of expiration dates, a call/put toggle and a list of option quotes. OptionsViewModel supplies
 * expirations and chains as LiveData. When expirations arrive, the first date is selected and its
 * chain is fetched: once if the market preference is closed, or by a repeating Timer if it reads
 * "Open". Each chain delivery is filtered to the selected option type, sorted by strike and handed
 * to the list adapter, and the list scrolls near the current price once per expiration. A separate
 * quote Observable keeps the header and lastPrice current.
 */
package com.tallevo.rho.ui.fragments.symboldetails

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.tallevo.rho.Decoder.StringParser
import com.tallevo.rho.R
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.Model.ChangeDirection
import com.tallevo.rho.ui.Model.Quote
import com.tallevo.rho.ui.activities.OptionDetailsActivity
import com.tallevo.rho.ui.activities.SymbolDetailActivity
import com.tallevo.rho.ui.adapter.ExpirationsAdapter
import com.tallevo.rho.ui.adapter.TradeOptionsChainAdapter
import com.tallevo.rho.ui.fragments.symboldetails.viewmodel.OptionsViewModel
import com.tallevo.rho.utilities.Common
import com.tallevo.rho.utilities.Constants

import info.hoang8f.android.segmented.SegmentedGroup

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import java.util.Timer
import java.util.TimerTask

@Suppress("NAME_SHADOWING")
class OptionsFragment: androidx.fragment.app.Fragment() {

    /**
     * Change values shown in the header when the view is built; the quote subscription overwrites
     * them, so a rebuilt view shows the latest ones.
     */
    var change: Double = 0.0
    var changePer:Double = 0.0
    lateinit var symbol: String
    private lateinit var viewModel: OptionsViewModel
    var expirationView: androidx.recyclerview.widget.RecyclerView? = null
    var chainListView: ListView? = null
    lateinit var observer: Observable<Quote>
    lateinit var adapter: ExpirationsAdapter
    /**
     * Either "call" or "put"; it is matched against each quote's option_type to filter the chain,
     * and it picks the scroll rule in goToMiddle.
     */
    var selectedOptionType: String = "call"
    /**
     * Index of the chosen date in the view model's expiration list; the row click handler and
     * every poll tick read it.
     */
    var selectEXpirations = 0
    /**
     * Latest underlying price, passed to the chain adapter and used as the reference for the
     * scroll in goToMiddle.
     */
    var lastPrice = 0.0
    lateinit var chainadapter:TradeOptionsChainAdapter
    /**
     * Rows as last filtered and sorted by goToMiddle or the call/put toggle; the row click handler
     * indexes into it.
     */
    lateinit var list:List<Quote>
    var timer = Timer()
    var tradeMainOptions: LinearLayout? = null
    /**
     * One entry per expiration: true only at the selected index and null elsewhere. It is passed
     * to ExpirationsAdapter.
     */
    lateinit var selectedItem:Array<Boolean?>
    /**
     * Reset to false when an expiration is picked, so the next chain delivery scrolls. goToMiddle
     * sets it to true, so later poll refreshes leave the scroll position alone.
     */
    var goToMiddleLoaded = false
    /**
     * Holds the quote subscription, cleared in onDestroyView. onActivityCreated subscribes again
     * for the next view.
     */
    private val disposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_trade_options, container, false)

        expirationView = rootView.findViewById(com.tallevo.tradehawk.R.id.expirationView)
        chainListView = rootView.findViewById(com.tallevo.tradehawk.R.id.chainListView)

        tradeMainOptions = rootView.findViewById(com.tallevo.tradehawk.R.id.tradeMainOptions)
        tradeMainOptions!!.setBackgroundColor(ThemeManager.sharedInsance.theme.navigationColor)

        val layoutManager = androidx.recyclerview.widget.LinearLayoutManager(activity, androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, false)
        expirationView!!.layoutManager = layoutManager

        val divLineColor = ThemeManager.sharedInsance.theme.lineColor
        val colorDrawable = ColorDrawable(divLineColor)
        rootView.findViewById<android.widget.ListView>(com.tallevo.tradehawk.R.id.chainListView).setDivider(colorDrawable)
        rootView.findViewById<android.widget.ListView>(com.tallevo.tradehawk.R.id.chainListView).setDividerHeight(1)

        rootView.findViewById<android.widget.ListView>(com.tallevo.tradehawk.R.id.chainListView).setOnItemClickListener { _, _, position, _ ->
            val intent = Intent(activity!!, OptionDetailsActivity::class.java)
            // Clicks outside list are ignored. The tapped quote reaches OptionDetailsActivity
            // through its companion field, while the selected expiration's date string and the
            // symbol travel as extras.
            if (position < list.size) {
                val item = list[position]
                OptionDetailsActivity.quote = item
                val strExpiration = viewModel.expirationList.value!![selectEXpirations]
                intent.putExtra("date", strExpiration)
                intent.putExtra("symbol", symbol)
                startActivity(intent)
            }

        }
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(OptionsViewModel::class.java)
        // Expirations are requested only when the host has set symbol; otherwise nothing loads.
        if(this::symbol.isInitialized){
            viewModel.loadData(activity!!,symbol)
        }
        view!!.findViewById<TextView>(R.id.txtHeaderLast).setTextColor(ThemeManager.sharedInsance.theme.informationLabelColor)
        view!!.findViewById<TextView>(R.id.txtHeaderPerChange).setTextColor(ThemeManager.sharedInsance.theme.informationLabelColor)
        view!!.findViewById<TextView>(R.id.txtHeaderBid).setTextColor(ThemeManager.sharedInsance.theme.informationLabelColor)
        view!!.findViewById<TextView>(R.id.txtHeaderAsk).setTextColor(ThemeManager.sharedInsance.theme.informationLabelColor)
        view!!.findViewById<TextView>(R.id.txtHeaderStrike).setTextColor(ThemeManager.sharedInsance.theme.informationLabelColor)

        view!!.findViewById<TextView>(R.id.txtLastPrice).text = StringParser.sharedInstance.currencyFormatter(lastPrice)
        view!!.findViewById<TextView>(R.id.txtChange).text = Common.sharedInsance.formatNumberWithComma(change) + " (" + Common.sharedInsance.formatNumberWithComma(changePer) + "%)"
        view!!.findViewById<TextView>(R.id.txtChange).setTextColor(ChangeDirection.COLOR.getColor(change.toFloat()))
        view!!.findViewById<TextView>(R.id.txtLastPrice).setTextColor(ThemeManager.sharedInsance.theme.sectionHeaderLabelColor)

        view!!.findViewById<SegmentedGroup>(R.id.optionSegment).setTintColor(ThemeManager.sharedInsance.theme.tintColor)
        view!!.findViewById<SegmentedGroup>(R.id.optionSegment).setTintColor(ThemeManager.sharedInsance.theme.tintColor, ThemeManager.sharedInsance.theme.backgroundColor)

        view!!.findViewById<SegmentedGroup>(R.id.optionSegment).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.btnCall -> {selectedOptionType = "call"

                    // If no chain has arrived yet, only selectedOptionType changes, and the chain
                    // observer applies it when data comes. Otherwise the rows are rebuilt and the
                    // list scrolls near the price at once.
                    if (viewModel.chainList.value != null){
                        list = viewModel.chainList.value!!.filter { it.option_type == this.selectedOptionType }
                        list = list.sortedBy { it.strike }
                        chainadapter.setValue(list, this.lastPrice)
                        chainadapter.notifyDataSetChanged()

                        goToMiddle()
                    }

                }
                R.id.btnPut -> {selectedOptionType = "put"
                    if (viewModel.chainList.value != null){
                        list = viewModel.chainList.value!!.filter { it.option_type == this.selectedOptionType }
                        list = list.sortedBy { it.strike }
                        chainadapter.setValue(list, this.lastPrice)
                        chainadapter.notifyDataSetChanged()

                        goToMiddle()
                    }

                }

            }
        }
        loadData()
        // The adapter starts with no rows, so it exists before the first chain arrives.
        var items = emptyList<Quote>()
        chainadapter = TradeOptionsChainAdapter(activity!!,items, lastPrice)
        chainListView!!.adapter = chainadapter
        // Runs on each chain delivery, including every poll result while the market is open. It
        // scrolls only on the first delivery after a load or an expiration change.
        viewModel.chainList.observe(this, androidx.lifecycle.Observer { chain ->
            items = chain.filter { it.option_type == this.selectedOptionType }
            items = items.sortedBy { it.strike }
            chainadapter.setValue(items, this.lastPrice)

            chainadapter.notifyDataSetChanged()

            if (!goToMiddleLoaded)
                goToMiddle()
        } )

        // The view check skips updates once the view is gone, and the fields are written only
        // inside it. The lastPrice stored here is used by the next filter and by goToMiddle.
        disposable.add(observer.subscribe { it: Quote ->
            if (view?.findViewById<TextView>(R.id.txtLastPrice) != null){
                view!!.findViewById<TextView>(R.id.txtLastPrice).text = StringParser.sharedInstance.currencyFormatter(it.last)
                view!!.findViewById<TextView>(R.id.txtChange).text = Common.sharedInsance.formatNumber(it.change) + " (" + Common.sharedInsance.formatNumber(it.change_percentage) + "%)"
                view!!.findViewById<TextView>(R.id.txtChange).setTextColor(ChangeDirection.COLOR.getColor(it.change.toFloat()))
                this.change = it.change
                this.changePer = it.change_percentage
                this.lastPrice = it.last
            }
        })
    }

    fun goToMiddle() {
        goToMiddleLoaded = true
        // Uses the same filter and sort as the chain observer, so list matches the rows just given
        // to the adapter.
        list = viewModel.chainList.value!!.filter { it.option_type == this.selectedOptionType }
        list = list.sortedBy { it.strike }
        var index = -1
        if (this.selectedOptionType == "call"){
            // Example: strikes run from 80 to 120 in steps of 5, and lastPrice is 102. For calls,
            // the first strike at or above the price is 105, at index 5. The selection becomes 1,
            // so 85 sits at the top and the near-the-money rows are about four rows down.
            index = list.indexOfFirst { it.strike >= lastPrice }
            if (index != 0)
                index -= 4
            chainListView!!.setSelection(index)
        } else {

            // With the same strikes and price, the last strike at or below 102 is 100, at index 4,
            // so the selection becomes 0.
            index = list.indexOfLast { it.strike <= lastPrice }
            if (index != 0)
                index -= 4
            chainListView!!.setSelection(index)
        }
    }


    fun loadData() {
        // Each expiration delivery replaces the strip adapter, resets the selection to the first
        // date and starts loading that date's chain.
        viewModel.expirationList.observe(this, androidx.lifecycle.Observer {  expirations ->
            selectedItem = arrayOfNulls(viewModel.expirationList.value!!.size)
            selectedItem[0] = true
            adapter = ExpirationsAdapter(activity, viewModel.expirationList.value,selectedItem)
            expirationView!!.adapter = adapter

            selectEXpirations = 0
            loadChains(0)
           // Subscribes to the new adapter's selection stream. A tap records the index, rearms the
           // auto-scroll and reloads that expiration's chain.
           adapter.selectedExpiration.subscribe { position: Int ->

                selectEXpirations = position
                    goToMiddleLoaded = false
                    loadChains(position)

            }

        } )
    }

    fun loadChains(current:Int) {
        // Marks current as the only selected expiration and redraws the strip before fetching.
        selectedItem = arrayOfNulls(viewModel.expirationList.value!!.size)
        selectedItem[current] = true
        adapter.setData(viewModel.expirationList.value,selectedItem)
        adapter.notifyDataSetChanged()
        // The stored "marketOpen" preference decides between repeated polling and a single fetch.
        if (Common.sharedInsance.getListPreference(activity,"marketOpen") == "Open" ) {
            // The previous timer is cancelled, so only one keeps polling. A cancelled Timer cannot
            // take new tasks, and onPause/onDetach/onDestroy cancel it. A new Timer is needed on
            // every call.
            timer.cancel()
            timer = Timer()
            val pollTask = object : TimerTask() {
                override fun run() {
                    //UI Elements cant be taped here.Only background task can be done
                    if (viewModel != null && activity != null && viewModel.expirationList != null){
                        // Runs on the Timer's thread. It reads selectEXpirations on each tick, so
                        // it always fetches the current selection.
                        viewModel.loadChains(activity!!, symbol, viewModel.expirationList.value!![selectEXpirations])
                    }

                }
            }
            // A delay of zero makes the first fetch immediate; later fetches follow every
            // Constants.timerCounter milliseconds.
            timer.schedule(pollTask, 0L, Constants.timerCounter.toLong())
        } else {
            // Market closed: the chain for the selected expiration is fetched once, with no
            // polling.
            viewModel.loadChains(activity!!, symbol, viewModel.expirationList.value!![selectEXpirations])
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable.clear()
    }
    override fun onDetach() {
        super.onDetach()
       timer.cancel()
    }
    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }
    override fun onPause() {
        super.onPause()
        timer.cancel()
    }
    override fun onResume() {
        super.onResume()
        // Restarts the polling onPause cancelled, once the expirations are shown.
        if (this::adapter.isInitialized && Common.sharedInsance.getListPreference(activity,"marketOpen") == "Open") loadChains(selectEXpirations)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // When the fragment becomes visible, it writes symbol into the host activity's shared
            // header label.
            SymbolDetailActivity.txtSymbol.text = symbol
        }
    }
}
