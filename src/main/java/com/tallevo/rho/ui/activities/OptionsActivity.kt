/*
 * Lets the user pick an option contract for an underlying symbol and returns it to the caller.
 * onCreate reads the quote summary from the intent, themes the header and wires a horizontal
 * expiration picker, a call/put toggle and a strike list. loadData waits for the view model's
 * expirations, and loadChains fetches the chain for the selected one, polling on a Timer while the
 * market is open. Each chain update is filtered to the current option type, sorted by strike and
 * shown, and goToMiddle scrolls near the last price. Tapping a row sets the result and finishes.
 */
package com.tallevo.rho.ui.activities

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tallevo.rho.Decoder.OptionDecoder
import com.tallevo.rho.Decoder.StringParser
import com.tallevo.rho.R
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.Model.ChangeDirection
import com.tallevo.rho.ui.Model.Quote
import com.tallevo.rho.ui.adapter.ExpirationsAdapter
import com.tallevo.rho.ui.adapter.TradeOptionsChainAdapter
import com.tallevo.rho.ui.fragments.symboldetails.viewmodel.OptionsViewModel
import com.tallevo.rho.utilities.Common
import com.tallevo.rho.utilities.Constants
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_options.*
import java.util.Timer
import java.util.TimerTask

class OptionsActivity : AppCompatActivity() {
    private lateinit var viewModel: OptionsViewModel
    lateinit var adapter: ExpirationsAdapter
    /**
     * One slot per expiration: the selected index holds true and the rest stay null. It is rebuilt
     * on each selection and handed to the expirations adapter.
     */
    lateinit var selectedItem: Array<Boolean?>
    lateinit var symbol: String
    lateinit var observer: Observable<Quote>
    lateinit var chainadapter: TradeOptionsChainAdapter
    /**
     * Lets the chain scroll to the last price only on the first update for an expiration, so
     * polling refreshes do not move the list. It is reset when a new expiration is picked.
     */
    var goToMiddleLoaded = false
    var selectedOptionType = "call"
    /**
     * Index into viewModel.expirationList; loadChains fetches with this field, not with its
     * argument.
     */
    var selectedExpiration = 0
    /**
     * Read from the intent and passed back unchanged to setResult as the result code.
     */
    var resultCode = 0
    var lastPrice = 0.0
    var index = 0
    var change = 0.0
    var changePer = 0.0
    lateinit var list: List<Quote>
    var timer = Timer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_options)
        viewModel = ViewModelProviders.of(this).get(OptionsViewModel::class.java)
        // Throws if the caller did not supply "symbol".
        symbol = intent.getStringExtra("symbol")!!
        resultCode = intent.getIntExtra("resultCode", 0)
        lastPrice = intent.getDoubleExtra("lastPrice", 0.0)
        change = intent.getDoubleExtra("change", 0.0)
        index = intent.getIntExtra("index", 0)
        changePer = intent.getDoubleExtra("changePer", 0.0)

        symbol = OptionDecoder.sharedInstance.parseOnlySymbol(symbol)
        viewModel.loadData(this, symbol)
        txtHeaderLast.setTextColor(ThemeManager.sharedInsance.theme.informationLabelColor)
        txtHeaderPerChange.setTextColor(ThemeManager.sharedInsance.theme.informationLabelColor)
        txtHeaderBid.setTextColor(ThemeManager.sharedInsance.theme.informationLabelColor)
        txtHeaderAsk.setTextColor(ThemeManager.sharedInsance.theme.informationLabelColor)
        txtHeaderStrike.setTextColor(ThemeManager.sharedInsance.theme.informationLabelColor)
        txtLastPrice.text = StringParser.sharedInstance.currencyFormatter(lastPrice)
        txtChange.text = Common.sharedInsance.formatNumberWithComma(change) + " (" + Common.sharedInsance.formatNumberWithComma(changePer) + "%)"
        txtChange.setTextColor(ChangeDirection.COLOR.getColor(change.toFloat()))
        txtLastPrice.setTextColor(ThemeManager.sharedInsance.theme.sectionHeaderLabelColor)
        tradeMainOptions.setBackgroundColor(ThemeManager.sharedInsance.theme.navigationColor)

        expirationView.layoutManager = LinearLayoutManager(this@OptionsActivity, RecyclerView.HORIZONTAL, false)
        val drawable = ColorDrawable(ThemeManager.sharedInsance.theme.lineColor)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        chainListView.setDivider(drawable)
        chainListView.dividerHeight =
            1 // set height

        // Registers the expirations observer; it creates the expirations adapter that loadChains
        // later needs.
        loadData()
        optionSegment.setTintColor(ThemeManager.sharedInsance.theme.tintColor)
        optionSegment.setTintColor(ThemeManager.sharedInsance.theme.tintColor, ThemeManager.sharedInsance.theme.backgroundColor)

        // Returns the tapped contract's symbol, the caller's index echoed back, and the selected
        // expiration string.
        chainListView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val returnIntent = Intent()
                val item = list[position]
                returnIntent.putExtra("symbol", list[position].symbol)
                returnIntent.putExtra("index", index)
                returnIntent.putExtra("date", viewModel.expirationList.value!!.get(selectedExpiration))
                setResult(resultCode, returnIntent)
                finish()
            }
        }

        // Both branches repeat the observer's filter-and-sort for the new type; the null check
        // keeps goToMiddle from dereferencing a chain that has not loaded yet.
        optionSegment.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.btnCall) {
                selectedOptionType = "call"
                if (viewModel.chainList.value != null) {
                    list = viewModel.chainList.value!!.filter { it.option_type == selectedOptionType }
                    list = list.sortedBy { it.strike }
                    chainadapter.setValue(list, lastPrice)
                    chainadapter.notifyDataSetChanged()
                    goToMiddle()
                }
            } else if (checkedId == R.id.btnPut) {
                selectedOptionType = "put"
                if (viewModel.chainList.value != null) {
                    list = viewModel.chainList.value!!.filter { it.option_type == selectedOptionType }
                    list = list.sortedBy { it.strike }
                    chainadapter.setValue(list, lastPrice)
                    chainadapter.notifyDataSetChanged()
                    goToMiddle()
                }
            }
        }

        // Starts empty so the list has an adapter before the first chain arrives.
        var filteredChain: List<Quote> = listOf()
        chainadapter = TradeOptionsChainAdapter(this, filteredChain, lastPrice)
        chainListView.adapter = chainadapter

        // Runs on every chain update, including each poll; it always refilters by the current
        // selectedOptionType.
        viewModel.chainList.observe(this, Observer<List<Quote>> { chains ->
            filteredChain = chains.filter { it.option_type == selectedOptionType }
            filteredChain = filteredChain.sortedBy { it.strike }
            chainadapter.setValue(filteredChain, lastPrice)
            chainadapter.notifyDataSetChanged()
            if (!goToMiddleLoaded) {
                goToMiddle()
            }
        })
    }

    // Scrolls the chain so the strikes around the last price are in view.
    fun goToMiddle() {
        goToMiddleLoaded = true
        // Rebuilds the same filtered, strike-sorted list the adapter shows, so indexes here match
        // list rows. Requires chainList to hold a value.
        list = viewModel.chainList.value!!.filter { it.option_type == selectedOptionType }
        list = list.sortedBy { it.strike }

        if (selectedOptionType == "call") {
            // This local hides the index field that is sent back with the result.
            var index = -1
            list.forEachIndexed { i, quote ->
                if (quote.strike >= lastPrice && index == -1) {
                    index = i
                }
            }
            if (index != 0) {
                // Scrolls four rows above the match so strikes below the price stay visible; in
                // the example, selection becomes 1.
                index -= 4
            }
            chainListView.setSelection(index)
            return
        }

        var index = -1
        // Starts past the end so the backward walk finds the highest strike at or below the last
        // price.
        val iter: ListIterator<Quote> = list.listIterator(list.count())

        while (iter.hasPrevious()) {
            if (iter.previous().strike <= lastPrice) {
                // After previous(), nextIndex() is the index of the element just read. With the
                // strikes above and 102, it stops at 100, index 4, which becomes 0 after the
                // offset.
                index = iter.nextIndex()
                break
            }
        }

        if (index != 0) {
            index -= 4
        }
        chainListView.setSelection(index)
    }

    fun loadData() {
        viewModel.expirationList.observe(this, object : Observer<List<String>> {
            override fun onChanged(t: List<String>?) {
                // Expects at least one expiration, since slot 0 is set straight away. The first
                // expiration starts selected.
                selectedItem = arrayOfNulls(viewModel.expirationList.value!!.size)
                selectedItem.set(0, true)
                adapter = ExpirationsAdapter(this@OptionsActivity, viewModel.expirationList.value, selectedItem)
                expirationView.adapter = adapter
                // selectedExpiration is still its current value here, which is 0 on the first
                // load.
                loadChains(0)
                // Sets the field before loadChains because the fetch reads selectedExpiration.
                adapter.selectedExpiration.subscribe { current ->
                    selectedExpiration = current
                    goToMiddleLoaded = false
                    loadChains(current)
                }
            }
        })
    }

    fun loadChains(current: Int) {
        selectedItem = arrayOfNulls(viewModel.expirationList.value!!.size)
        selectedItem.set(current, true)
        adapter.setData(viewModel.expirationList.value, selectedItem)
        adapter.notifyDataSetChanged()
        // With the market open, the chain is polled; otherwise it is fetched once.
        if (Common.sharedInsance.getListPreference(this, "marketOpen") == "Open") {
            // Stops polling for the previous expiration. A cancelled Timer cannot take new tasks,
            // so a fresh one is made.
            timer.cancel()
            timer = Timer()
            val chainPollTask = object : TimerTask() {
                override fun run() {
                    if (viewModel != null && viewModel.expirationList != null) {
                        // This runs on the timer thread. It reads selectedExpiration on each tick,
                        // so it uses the latest selection.
                        viewModel.loadChains(this@OptionsActivity,
                            this@OptionsActivity.symbol, viewModel.expirationList.value!!.get(selectedExpiration)
                        )
                    }
                }
            }
            // First fetch runs at once, then repeats every Constants.timerCounter milliseconds.
            timer.schedule(chainPollTask, 0, Constants.timerCounter)
        } else {
            viewModel.loadChains(this, symbol, viewModel.expirationList.value!!.get(selectedExpiration))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the chain polling started in loadChains.
        timer.cancel()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * The up button finishes without setResult, so the caller gets the default canceled result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
