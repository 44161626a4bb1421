/*
 * Shows one held position in a popup: its quantity, cost basis, live quote, gain, a pie of its
 * share of total account equity, and price and volume charts for one day, five days or one month.
 * onCreate reads the symbol and balance from the intent and derives option details from the
 * symbol. It then builds the view model and, in that order, configures the charts, subscribes to
 * the view model's streams, applies the theme and wires the range buttons. Quotes come from the
 * Tradier client and pass through the symbolquote1 subject to one subscriber, which recomputes
 * market value, gain and allocation. onResume starts the loads, once or on the shared companion
 * timer when the stored market state is "Open", and onPause and onDestroy cancel that timer.
 */
package com.tallevo.rho.ui.activities

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import com.android.volley.Response
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.gson.Gson
import com.tallevo.rho.CustomMarkerView
import com.tallevo.rho.Decoder.OptionDecoder
import com.tallevo.rho.Decoder.OtherParsers
import com.tallevo.rho.Decoder.QuartAxisValueFormatter
import com.tallevo.rho.Decoder.StringParser
import com.tallevo.rho.R
import com.tallevo.rho.Remote.Tradier.Tradier
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.Model.Balance
import com.tallevo.rho.ui.Model.ChangeDirection
import com.tallevo.rho.ui.Model.Positions.Position
import com.tallevo.rho.ui.Model.Quote
import com.tallevo.rho.ui.activities.viewmodel.PositionDetailsViewModel
import com.tallevo.rho.utilities.Common
import com.tallevo.rho.utilities.Constants

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

/**
 * Activity whose fields cache the latest quote, the chart data for each range and the selected
 * range, so a range button can show data that arrived while another range was on screen.
 */
class PositionDetailPopupActivity : AppCompatActivity() {

    /**
     * Full symbol from the intent; rootSymbol holds what parseOnlySymbol extracts from it, and
     * that root is what the share price row and the "view" link use.
     */
    lateinit var symbol : String
    private lateinit var viewModel : PositionDetailsViewModel
    lateinit var client: Tradier

    lateinit var stock: Quote
    /**
     * Set once in onCreate by OptionDecoder; when true, cost basis is divided by 100 and market
     * value multiplied by 100 in the calculations below.
     */
    var whetherSymbolOption = false
    var rootSymbol = ""
    /**
     * Carries each parsed quote from loadQuoteData to the single subscriber registered in
     * onCreate; being a BehaviorSubject, it also replays its latest quote to any later subscriber.
     */
    var symbolquote1: BehaviorSubject<Quote> = BehaviorSubject.create<Quote>()
    /**
     * Written by both loadQuoteData and loadRootSymbolQuoteData, so for options it holds whichever
     * quote response was handled last.
     */
    var lastPrice = 0.0
    lateinit var observer: Observable<Quote>

    /**
     * Latest chart data per range, kept even when that range is not shown so the range buttons can
     * swap it in; each stays null until its stream first emits.
     */
    internal var candleDataDaily: CombinedData? = null
    internal var barDataDaily: BarData? = null
    internal var fiveDayCandleDataDaily: CombinedData? = null
    internal var fiveDayBarDataDaily: BarData? = null
    internal var oneMonthCandleDataDaily: CombinedData? = null
    internal var oneMonthBarDataDaily: BarData? = null
    var loaded = false
    /**
     * Marker on the price chart; assigned in configureChart and toggled between date and no-date
     * display by the range handlers.
     */
    lateinit var mv: CustomMarkerView
    internal var btn1: GradientDrawable? = null
    internal var btnMonth1: GradientDrawable? = null
    internal var btnDay5: GradientDrawable? = null

    /**
     * Range key written by the range buttons and checked by the observers: "one", "day5" or
     * "1month". An emission reaches the chart only when its key matches, otherwise it is just
     * cached.
     */
    var selectedDay = "one"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_item_detail_popup)
        // The custom action bar layout must be set before the cancel button and the symbol labels
        // are looked up in supportActionBar.customView below.
        supportActionBar!!.setCustomView(R.layout.topbarlayout)
        supportActionBar!!.setDisplayShowCustomEnabled(true)

        // Built with the stored access token and JSON content type; both quote loaders use this
        // client.
        client = Tradier(this, Common.sharedInsance.getListPreference(this, "access_token"), Tradier.CONTENT_JSON)

        val cancel = supportActionBar!!.customView.findViewById<ImageButton>(R.id.btnCancel)
        val txtSymbol = supportActionBar!!.customView.findViewById<TextView>(R.id.txtSymbol)
        val symbolTV = supportActionBar!!.customView.findViewById<TextView>(R.id.symbolTV)
        val relativeLayout = findViewById<RelativeLayout>(R.id.rootRel)
        val linearLayout = findViewById<LinearLayout>(R.id.bottomLin)
        val quantityTV = findViewById<TextView>(R.id.quantityTV)
        val coasBasisTV = findViewById<TextView>(R.id.coasBasisTV)
        val avgTV = findViewById<TextView>(R.id.avgTV)
        val sell = findViewById<Button>(R.id.sellButton)

        // Any exception in this theming block is swallowed, so the steps after the failing one are
        // skipped while onCreate carries on.
        try {

            // In MPAndroidChart the hole radius is a percent of the pie radius, so 92 leaves only
            // a thin ring around the center text.
            findViewById<PieChart>(R.id.chart1).holeRadius = 92f
            findViewById<PieChart>(R.id.chart1).setNoDataText("")

            quantityTV.setTextColor(ThemeManager.sharedInsance.theme.sectionHeaderLabelColor)
            avgTV.setTextColor(ThemeManager.sharedInsance.theme.sectionHeaderLabelColor)
            // These solid button colors are replaced later, when configureTheme gives both buttons
            // a rounded shape background.
            sell.setBackgroundColor(ThemeManager.sharedInsance.theme.tintColor)
            sell.setTextColor(ThemeManager.sharedInsance.theme.backgroundColor)
            val buy = findViewById<Button>(R.id.buyButton)
            buy.setBackgroundColor(ThemeManager.sharedInsance.theme.tintColor)
            buy.setTextColor(ThemeManager.sharedInsance.theme.backgroundColor)

            cancel.setImageResource(ThemeManager.sharedInsance.theme.cancelIcon)
            txtSymbol.setTextColor(ThemeManager.sharedInsance.theme.sectionHeaderLabelColor)
            symbolTV.setTextColor(ThemeManager.sharedInsance.theme.tintColor)

            supportActionBar!!.setBackgroundDrawable(ColorDrawable(ThemeManager.sharedInsance.theme.navigationColor))
            relativeLayout.setBackgroundColor(ThemeManager.sharedInsance.theme.navigationColor)
            linearLayout.setBackgroundColor(ThemeManager.sharedInsance.theme.navigationColor)

            val chartsettings = findViewById<ImageView>(R.id.chartsettings)
            chartsettings.setImageResource(ThemeManager.sharedInsance.theme.chartSettingsIcon)

            // The chart settings icon opens ChartSettingsActivity on top of this popup.
            findViewById<ImageView>(R.id.chartsettings).setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View?) {
                    val intent = Intent(this@PositionDetailPopupActivity, ChartSettingsActivity::class.java)
                    startActivity(intent)
                }

            })
        } catch (e: Exception) {
        }
        intent.extras!!.containsKey("balance")

        // symbol and balance come from the launching intent; position is not read from it and must
        // already be held in the companion object when the lines below read it.
        symbol = intent.getStringExtra("symbol")
        balance = intent.getParcelableExtra("balance")

        // The header shows OptionDecoder's parsed form of the symbol, while symbolTV names the
        // root symbol and opens its detail screen.
        findViewById<TextView>(R.id.txtSymbol).text = OptionDecoder.sharedInstance.parse(symbol)
        whetherSymbolOption = OptionDecoder.sharedInstance.whetherOption(symbol)
        rootSymbol = OptionDecoder.sharedInstance.parseOnlySymbol(symbol)
        symbolTV.text = getString(R.string.view) + " " + rootSymbol

        // The view model must exist before configurObservers subscribes to its streams and before
        // onResume starts its loads.
        viewModel = ViewModelProviders.of(this).get(PositionDetailsViewModel::class.java)

        // configureChart runs first because it assigns mv, which the five-day and one-month
        // observer handlers call.
        configureChart()
        configurObservers()
        configureTheme()
        configureTimeButtons()

        // Both trade buttons pass the same extras to TradeActivity and differ only in the side,
        // which OtherParsers derives from the symbol and the action word; the quantity is read at
        // tap time, so a refreshed position is used.
        findViewById<Button>(R.id.buyButton).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@PositionDetailPopupActivity, TradeActivity::class.java)

                intent.putExtra("symbol", symbol)
                intent.putExtra("position","position")
                intent.putExtra("side", OtherParsers.sharedInstance.getSide(symbol, "buy"))
                intent.putExtra("accountNumber", balance.account_number)
                intent.putExtra("quantity", position.quantity.toString())
                startActivity(intent)
            }
        })

        sell.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@PositionDetailPopupActivity, TradeActivity::class.java)
                intent.putExtra("symbol", symbol)
                intent.putExtra("position","position")
                intent.putExtra("accountNumber", balance.account_number)
                intent.putExtra("quantity", position.quantity.toString())
                intent.putExtra("side", OtherParsers.sharedInstance.getSide(symbol, "sell"))
                startActivity(intent)
            }
        })

        // A whole quantity is shown without decimals: 10.0 shows "10", while 2.5 shows "2.5".
        if(position.quantity % 1 == 0.0) //withZeroesQuantity Whose modulo from 1 is zero.
            quantityTV!!.text = position.quantity.toInt().toString()
        else
            quantityTV!!.text = position.quantity.toString()

        // For options the cost basis is divided by 100 before display, so 450.0 shows 4.5; this
        // raw value stays until positionData emits and its handler shows the per-unit amount
        // instead.
        var spp = if(whetherSymbolOption) position!!.cost_basis /100 else position!!.cost_basis
        avgTV.text = spp.toString()

        // Runs for every quote pushed through symbolquote1 and redraws every quote-derived field,
        // ending with the allocation pie.
        symbolquote1.subscribe(object : Consumer<Quote> {
            override fun accept(quoteData: Quote) {

                val last = quoteData.getLast()
                val quantity = position.quantity.toString().toDouble()

                // Options count 100 units per contract: 2 contracts at 3.0 give 600, while 10
                // shares at 110.0 give 1100.
                var marketValue = last * quantity
                if(whetherSymbolOption) {
                    marketValue = quantity * last * 100
                }
                findViewById<TextView>(R.id.equityTV).text = StringParser.sharedInstance.currencyFormatter(marketValue)

                findViewById<TextView>(R.id.LastPrice).text = StringParser.sharedInstance.currencyFormatter(quoteData.last)
                findViewById<TextView>(R.id.change).setText(StringParser.sharedInstance.currencyFormatter(quoteData.change)+ " (" + Common.sharedInsance.formatNumberWithComma(quoteData.change_percentage) +"%)")
                findViewById<TextView>(R.id.change).setTextColor(ChangeDirection.COLOR.getColor(quoteData.change.toFloat()))
                val bidTV = findViewById<TextView>(R.id.txtBid)
                // Bid and ask each show the formatted price, then " x ", then the size from the
                // quote.
                bidTV.text = Common.sharedInsance.formatNumber(quoteData.bid) + " x "  + quoteData.bidsize
                val askTV = findViewById<TextView>(R.id.txtAsk)
                askTV.text = Common.sharedInsance.formatNumber(quoteData.ask) + " x "  + quoteData.asksize

                // Worked values: a stock with cost basis 1000, quantity 10 and last 110 gives gain
                // 1100 - 1000 = 100 and 10 percent. An option with cost basis 500, quantity 2 and
                // last 3.0 gives spp 5, gain (6 - 5) * 100 = 100, percentage 100 / 5 * 100 = 2000,
                // then 20 after the division at gainPercentage.
                var spp : Double = position!!.cost_basis

                if(whetherSymbolOption){
                    spp /= 100
                }
                var gain = (quoteData.last * position.quantity) - spp

                if(whetherSymbolOption) {
                    gain *= 100
                }
                val percentage = (gain/spp) * 100

                val gainPercentage =  if(whetherSymbolOption) percentage/100 else percentage

                coasBasisTV.text = StringParser.sharedInstance.currencyFormatter(gain)+ " (" + Common.sharedInsance.formatNumberWithComma(gainPercentage) +"%)"
                // The text color follows the sign of the gain through ChangeDirection, as the
                // change label above does with the day's change.
                coasBasisTV.setTextColor(ChangeDirection.COLOR.getColor(gain.toFloat()))

                // Allocation is market value as a percent of the balance's total equity, so 2500
                // of 10000 gives 25, which chartData draws.
                val allocation = (marketValue/balance.total_equity!!) * 100

                chartData(allocation)
            }
        })

        cancel.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

        symbolTV.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@PositionDetailPopupActivity, SymbolDetailActivity::class.java)
                intent.putExtra("symbol", rootSymbol)
                startActivity(intent)
            }
        })

    }

    /**
     * Draws a two-slice pie of the position's share and the remainder, so 25 gives slices 25 and
     * 75, and puts the formatted share, a percent sign and "Allocation" on two lines in the hole.
     * Both slice values go through formatNumber and are parsed back with toFloat, so
     * formatNumber's output must parse as a Float. A new data set is built on every quote.
     */
    fun chartData(positionData: Double) {
        var yValueList =  ArrayList<PieEntry>()
        yValueList.add(PieEntry(Common.sharedInsance.formatNumber(positionData).toFloat(), 0))
        yValueList.add(PieEntry(Common.sharedInsance.formatNumber(100 - positionData).toFloat(), 0))

        val pieDataSet = PieDataSet(yValueList , "")
        // Colors apply in entry order: the tint marks the position's slice and the accent color
        // the remainder.
        pieDataSet.setColors(*intArrayOf(ThemeManager.sharedInsance.theme.tintColor, ThemeManager.sharedInsance.theme.backgroundAccentColor))

        pieDataSet.setDrawValues(false)
        pieDataSet.setDrawIcons(false)
        pieDataSet.sliceSpace = 0f

        val pieData = PieData(pieDataSet)

        val chartDescription = Description()
        chartDescription.text = ""
        findViewById<PieChart>(R.id.chart1).holeRadius = 92f
        findViewById<PieChart>(R.id.chart1).setNoDataText("tessst")
        findViewById<PieChart>(R.id.chart1).description.isEnabled = false
        findViewById<PieChart>(R.id.chart1).setDrawSliceText(false)

        findViewById<PieChart>(R.id.chart1).setHoleColor(ThemeManager.sharedInsance.theme.backgroundColor)

        var centerText = Common.sharedInsance.formatNumber(positionData)

        centerText = "$centerText%"
        centerText += "\n"
        centerText += "Allocation"

        findViewById<PieChart>(R.id.chart1).setTransparentCircleRadius(0.5f)
        findViewById<PieChart>(R.id.chart1).legend.isEnabled = false
        findViewById<PieChart>(R.id.chart1).description = chartDescription
        findViewById<PieChart>(R.id.chart1).centerText = "$centerText"
        findViewById<PieChart>(R.id.chart1).setCenterTextSize(16f)
        findViewById<PieChart>(R.id.chart1).setHoleColor(ThemeManager.sharedInsance.theme.backgroundColor)

        findViewById<PieChart>(R.id.chart1).setCenterTextColor(ThemeManager.sharedInsance.theme.sectionHeaderLabelColor)
        // Assigning data and then calling invalidate is what redraws the pie with the new slices
        // and center text.
        findViewById<PieChart>(R.id.chart1).data = pieData
        findViewById<PieChart>(R.id.chart1).invalidate()
    }

    /**
     * Applies the current ThemeManager colors to labels, values, divider lines and the trade
     * buttons. It is called from onCreate after the observers are subscribed and before the range
     * buttons are wired.
     */
    fun configureTheme() {
/*
  Text Colors
 */
        findViewById<TextView>(R.id.txtTotalGainLabel).setTextColor(ThemeManager.sharedInsance.theme.informationLabelColor)
        findViewById<TextView>(R.id.txtEquityLabel).setTextColor(ThemeManager.sharedInsance.theme.informationLabelColor)
        findViewById<TextView>(R.id.txtQuantityLabel).setTextColor(ThemeManager.sharedInsance.theme.informationLabelColor)
        findViewById<TextView>(R.id.txtAvgLabel).setTextColor(ThemeManager.sharedInsance.theme.informationLabelColor)

        findViewById<TextView>(R.id.quantityTV).setTextColor(ThemeManager.sharedInsance.theme.informationValueLabelColor)
        findViewById<TextView>(R.id.equityTV).setTextColor(ThemeManager.sharedInsance.theme.informationValueLabelColor)
        findViewById<TextView>(R.id.avgTV).setTextColor(ThemeManager.sharedInsance.theme.informationValueLabelColor)

        findViewById<TextView>(R.id.txtBidLabel).setTextColor(ThemeManager.sharedInsance.theme.informationLabelColor)
        findViewById<TextView>(R.id.txtAskLabel).setTextColor(ThemeManager.sharedInsance.theme.informationLabelColor)
        findViewById<TextView>(R.id.txtSharePriceLabel).setTextColor(ThemeManager.sharedInsance.theme.informationLabelColor)

        findViewById<TextView>(R.id.txtSymbol).setTextColor(ThemeManager.sharedInsance.theme.informationValueLabelColor)
        findViewById<TextView>(R.id.txtSharePrice).setTextColor(ThemeManager.sharedInsance.theme.informationValueLabelColor)
        findViewById<TextView>(R.id.txtBid).setTextColor(ThemeManager.sharedInsance.theme.informationValueLabelColor)
        findViewById<TextView>(R.id.txtAsk).setTextColor(ThemeManager.sharedInsance.theme.informationValueLabelColor)
        findViewById<TextView>(R.id.LastPrice).setTextColor(ThemeManager.sharedInsance.theme.informationValueLabelColor)

        findViewById<Button>(R.id.buyButton).setTextColor(ThemeManager.sharedInsance.theme.backgroundColor)
        findViewById<Button>(R.id.sellButton).setTextColor(ThemeManager.sharedInsance.theme.backgroundColor)

/*
  Divider Lines
 */

        findViewById<View>(R.id.listDivider).setBackgroundColor(ThemeManager.sharedInsance.theme.backgroundAccentColor)
        findViewById<View>(R.id.quantityView).setBackgroundColor(ThemeManager.sharedInsance.theme.lineColor)
        findViewById<View>(R.id.avgView).setBackgroundColor(ThemeManager.sharedInsance.theme.lineColor)
        findViewById<View>(R.id.sectionDivider1).setBackgroundColor(ThemeManager.sharedInsance.theme.backgroundAccentColor)

        findViewById<View>(R.id.sectionDivider0).setBackgroundColor(ThemeManager.sharedInsance.theme.backgroundAccentColor)
        findViewById<View>(R.id.sectionDivider2).setBackgroundColor(ThemeManager.sharedInsance.theme.backgroundAccentColor)

        findViewById<TextView>(R.id.stocksTV).setTextColor(ThemeManager.sharedInsance.theme.sectionHeaderLabelColor)


/*
  Buy / Sell
 */

        val shape = GradientDrawable()
        shape.cornerRadius = 10f
        shape.setColor(ThemeManager.sharedInsance.theme.tintColor)

        findViewById<Button>(R.id.buyButton).setBackgroundDrawable(shape)
        findViewById<Button>(R.id.sellButton).setBackgroundDrawable(shape)

    }

    /**
     * Subscribes to the view model's streams. Chart streams cache their data per range and push it
     * to the charts only when that range is selected; the five-day and one-month bar streams only
     * cache, so the bar chart gets that data when its range button is tapped. positionData
     * refreshes quantity and average price, and a true positionSoldOffData closes the popup.
     */
    fun configurObservers() {
        viewModel.candleStickDataBehavior.subscribe(object : Consumer<CombinedData> {
            override fun accept(combinedData: CombinedData) {
                candleDataDaily = combinedData
                if (selectedDay == "one") {
                    findViewById<CombinedChart>(R.id.combinedChart).data = candleDataDaily
                    // One-day axis labels come from symbolData with the date flag false; the other
                    // two ranges pass true and also turn on the marker's date.
                    findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter = QuartAxisValueFormatter(viewModel!!.symbolData.value, null, false)
                    findViewById<CombinedChart>(R.id.combinedChart).invalidate()
                }
            }
        })

        viewModel.barDataBehavior.subscribe(object : Consumer<BarData> {
            override fun accept(barData: BarData) {
                barDataDaily = barData
                if (selectedDay == "one") {
                    findViewById<BarChart>(R.id.barChart).data = barDataDaily
                    findViewById<BarChart>(R.id.barChart).invalidate()
                }
            }
        })

        viewModel.barData5DayBehavior.subscribe(object : Consumer<BarData> {
            override fun accept(barData: BarData) {
                fiveDayBarDataDaily = barData
            }
        })

        viewModel.barData1MonthBehavior.subscribe(object : Consumer<BarData> {
            override fun accept(barData: BarData) {
                oneMonthBarDataDaily = barData
            }
        })

        viewModel.candleStickData5DayBehavior.subscribe(object : Consumer<CombinedData> {
            override fun accept(combinedData: CombinedData) {
                fiveDayCandleDataDaily = combinedData
                if (selectedDay == "day5") {
                    findViewById<CombinedChart>(R.id.combinedChart).data = fiveDayCandleDataDaily
                    findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter = QuartAxisValueFormatter(viewModel.fiveDsymbolData, null, true)
                    findViewById<CombinedChart>(R.id.combinedChart).invalidate()
                    // Clearing the highlight drops a selection made on the previous range's data.
                    findViewById<CombinedChart>(R.id.combinedChart).highlightValue(null)
                    mv.setShouldDisplayDate(true)
                }
            }
        })

        viewModel.candleStickData1MonthBehavior.subscribe(object : Consumer<CombinedData> {
            override fun accept(combinedData: CombinedData) {
                oneMonthCandleDataDaily = combinedData
                if (selectedDay == "1month") {
                    findViewById<CombinedChart>(R.id.combinedChart).data = oneMonthCandleDataDaily
                    findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter = QuartAxisValueFormatter(viewModel.oneMonthSymbolData.value, null, true)
                    findViewById<CombinedChart>(R.id.combinedChart).invalidate()
                    findViewById<CombinedChart>(R.id.combinedChart).highlightValue(null)
                    // The one-month handler also clears the bar chart's highlight, which the
                    // five-day handler above leaves as it is.
                    findViewById<BarChart>(R.id.barChart).highlightValue(null)
                    mv.setShouldDisplayDate(true)
                }
            }
        })

        viewModel.positionData.subscribe(object: Consumer<Position> {
            override fun accept(refreshed: Position) {
                // Replaces the shared companion position, so the trade buttons and the quote
                // subscriber use the refreshed values from here on.
                position = refreshed
                if(position.quantity % 1 == 0.0) //withZeroesQuantity Whose modulo from 1 is zero.
                    findViewById<TextView>(R.id.quantityTV).text = position.quantity.toInt().toString()
                else
                    findViewById<TextView>(R.id.quantityTV).text = position?.quantity.toString()

                var spp : Double = position!!.cost_basis
                if(whetherSymbolOption) {
                    spp /= 100
                }
                // Average price per unit: a stock with cost basis 1500 and quantity 10 gives 150;
                // an option with cost basis 900 and quantity 3 gives 9 / 3 = 3.
                var asp = spp / position!!.quantity
                findViewById<TextView>(R.id.avgTV).text = StringParser.sharedInstance.currencyFormatter(asp)
            }
        })

        // Closes the popup once the view model reports the position as sold off; a false value
        // leaves it open.
        viewModel.positionSoldOffData.subscribe(object: Consumer<Boolean> {
            override fun accept(soldOff: Boolean) {
                if(soldOff){
                    finish()
                }
            }
        })
    }

    /**
     * Sets up the price chart as touchable and draggable but not scalable, with right-axis labels
     * inside the chart, and the volume bar chart with touch, labels, axes and grid lines turned
     * off. The marker is attached to the combined chart and kept in mv so the range handlers can
     * toggle its date display.
     */
    fun configureChart() {
        mv = CustomMarkerView(this, R.layout.custom_marker_view_layout)
        findViewById<CombinedChart>(R.id.combinedChart).setMarkerView(mv)
        mv.chartView = findViewById<CombinedChart>(R.id.combinedChart)

        // Fixed viewport offsets replace MPAndroidChart's automatic offset calculation: 80 at the
        // top of the price chart, and 15 at the bottom of the bar chart further down.
        findViewById<CombinedChart>(R.id.combinedChart).setViewPortOffsets(2f, 80f, 2f, 0f);
        findViewById<CombinedChart>(R.id.combinedChart).setTouchEnabled(true); // Touch Event to zoom the charts
        findViewById<CombinedChart>(R.id.combinedChart).setDragEnabled(true); // Drag the chars like swiping from left to right
        findViewById<CombinedChart>(R.id.combinedChart).xAxis.setDrawGridLines(true);// Grid lines are the vertical and horizontal Lines that are formed in chart
        findViewById<CombinedChart>(R.id.combinedChart).xAxis.setDrawAxisLine(true);
        findViewById<CombinedChart>(R.id.combinedChart).xAxis.setDrawLabels(true); // Numbers along the X axis

        findViewById<CombinedChart>(R.id.combinedChart).xAxis.setAvoidFirstLastClipping(true)
        findViewById<CombinedChart>(R.id.combinedChart).xAxis.setGridColor(ThemeManager.sharedInsance.theme.lineColor)
        findViewById<CombinedChart>(R.id.combinedChart).xAxis.setAxisLineColor(ThemeManager.sharedInsance.theme.lineColor)
        findViewById<CombinedChart>(R.id.combinedChart).xAxis.setLabelCount(5)
        findViewById<CombinedChart>(R.id.combinedChart).xAxis.setTextColor(ThemeManager.sharedInsance.theme.sectionHeaderLabelColor)

        findViewById<CombinedChart>(R.id.combinedChart).axisLeft.setDrawGridLines(false); // Horizontal Lines of the Chart
        findViewById<CombinedChart>(R.id.combinedChart).axisRight.setDrawAxisLine(false);
        findViewById<CombinedChart>(R.id.combinedChart).axisRight.setDrawGridLines(true);
        findViewById<CombinedChart>(R.id.combinedChart).axisRight.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART)
        findViewById<CombinedChart>(R.id.combinedChart).axisRight.setGridColor(ThemeManager.sharedInsance.theme.lineColor)
        findViewById<CombinedChart>(R.id.combinedChart).axisRight.setAxisLineColor(ThemeManager.sharedInsance.theme.lineColor)
        findViewById<CombinedChart>(R.id.combinedChart).axisRight.setTextColor(ThemeManager.sharedInsance.theme.sectionHeaderLabelColor)

        findViewById<CombinedChart>(R.id.combinedChart).description.isEnabled = false; // The Description to be not enabled
        findViewById<CombinedChart>(R.id.combinedChart).axisLeft.setDrawLabels(false); // Numbers along the Y axis
        findViewById<CombinedChart>(R.id.combinedChart).axisLeft.setDrawAxisLine(false)
        findViewById<CombinedChart>(R.id.combinedChart).setDrawBorders(false); // Border line of the graph

        findViewById<CombinedChart>(R.id.combinedChart).setScaleEnabled(false); // Scaling of Graph
        findViewById<CombinedChart>(R.id.combinedChart).axisRight.setDrawLabels(true);
        findViewById<CombinedChart>(R.id.combinedChart).legend.isEnabled = false

        // Empty no-data text keeps both charts blank, with no message, until their data arrives.
        findViewById<CombinedChart>(R.id.combinedChart).setNoDataText("")
        findViewById<BarChart>(R.id.barChart).setNoDataText("")

        findViewById<BarChart>(R.id.barChart).setViewPortOffsets(2f, 0f, 2f, 15f);

        findViewById<BarChart>(R.id.barChart).xAxis.setDrawGridLines(false);// Grid lines are the vertical and horizontal Lines that are formed in chart
        findViewById<BarChart>(R.id.barChart).xAxis.setDrawAxisLine(false);

        findViewById<BarChart>(R.id.barChart).axisLeft.setDrawGridLines(false);
        findViewById<BarChart>(R.id.barChart).axisLeft.setDrawAxisLine(false);
        findViewById<BarChart>(R.id.barChart).axisRight.setDrawGridLines(false)
        findViewById<BarChart>(R.id.barChart).description.isEnabled = false;
        findViewById<BarChart>(R.id.barChart).axisLeft.setDrawLabels(false);
        findViewById<BarChart>(R.id.barChart).axisLeft.setDrawAxisLine(false)
        findViewById<BarChart>(R.id.barChart).setDrawBorders(false); // Border line of the graph

        findViewById<BarChart>(R.id.barChart).setScaleEnabled(false); // Scaling of Graph

        findViewById<BarChart>(R.id.barChart).axisRight.setDrawLabels(false);
        findViewById<BarChart>(R.id.barChart).xAxis.setDrawLabels(false);
        findViewById<BarChart>(R.id.barChart).legend.isEnabled = false
        findViewById<BarChart>(R.id.barChart).setTouchEnabled(false)

        // A selection on the price chart is applied to the bar chart too, so the touch-disabled
        // bar chart follows the price chart's highlight.
        findViewById<CombinedChart>(R.id.combinedChart).setOnChartValueSelectedListener(object: OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry, h: Highlight) {
                findViewById<CombinedChart>(R.id.combinedChart).highlightValue(h)
                findViewById<BarChart>(R.id.barChart).highlightValue(h)
            }

            override fun onNothingSelected() {

            }

        })
    }

    /**
     * Starts with the one-day button filled and the other two transparent, then gives each range
     * button a handler that sets selectedDay, fills its own background, clears the other two,
     * swaps in that range's cached data and resets highlights.
     */
    fun configureTimeButtons(){
        // Each button background must be a GradientDrawable or this cast throws; the three
        // drawables are captured by the handlers below, which recolor and reassign them.
        val gd = findViewById<Button>(R.id.btn1D).background as GradientDrawable
        gd.setColor(ThemeManager.sharedInsance.theme.tintColor)

        val gd5Day = findViewById<Button>(R.id.btn5D).background as GradientDrawable
        gd5Day.setColor(Color.TRANSPARENT)

        val gd1Month = findViewById<Button>(R.id.btn1Month).background as GradientDrawable
        gd1Month.setColor(Color.TRANSPARENT)

        findViewById<Button>(R.id.btn1D).setTextColor(ThemeManager.sharedInsance.theme.buttonTitleColor)
        findViewById<Button>(R.id.btn5D).setTextColor(ThemeManager.sharedInsance.theme.tintColor)
        findViewById<Button>(R.id.btn1Month).setTextColor(ThemeManager.sharedInsance.theme.tintColor)

        findViewById<Button>(R.id.btn5D).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                selectedDay = "day5"
                gd5Day.setColor(ThemeManager.sharedInsance.theme.tintColor)
                findViewById<Button>(R.id.btn5D).setBackground(gd5Day)
                findViewById<Button>(R.id.btn5D).setTextColor(ThemeManager.sharedInsance.theme.buttonTitleColor)

                gd.setColor(Color.TRANSPARENT)
                findViewById<Button>(R.id.btn1D).setBackground(gd)
                findViewById<Button>(R.id.btn1D).setTextColor(ThemeManager.sharedInsance.theme.tintColor)

                gd1Month.setColor(Color.TRANSPARENT)
                findViewById<Button>(R.id.btn1Month).setBackground(gd1Month)
                findViewById<Button>(R.id.btn1Month).setTextColor(ThemeManager.sharedInsance.theme.tintColor)

                // Until that range's stream has emitted, these cached fields are still null and
                // the charts are given null data.
                findViewById<CombinedChart>(R.id.combinedChart).data = fiveDayCandleDataDaily
                findViewById<BarChart>(R.id.barChart).data = fiveDayBarDataDaily

                findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter = QuartAxisValueFormatter(viewModel!!.fiveDsymbolData, null, true)

                findViewById<CombinedChart>(R.id.combinedChart).invalidate()
                findViewById<BarChart>(R.id.barChart).invalidate()

                findViewById<CombinedChart>(R.id.combinedChart).highlightValue(null)
                findViewById<BarChart>(R.id.barChart).highlightValue(null)
                mv.setShouldDisplayDate(true)
            }
        })

        findViewById<Button>(R.id.btn1Month).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                selectedDay = "1month"
                gd5Day.setColor(Color.TRANSPARENT)
                findViewById<Button>(R.id.btn5D).setBackground(gd5Day)
                findViewById<Button>(R.id.btn5D).setTextColor(ThemeManager.sharedInsance.theme.tintColor)

                gd.setColor(Color.TRANSPARENT)
                findViewById<Button>(R.id.btn1D).setBackground(gd)
                findViewById<Button>(R.id.btn1D).setTextColor(ThemeManager.sharedInsance.theme.tintColor)

                gd1Month.setColor(ThemeManager.sharedInsance.theme.tintColor)
                findViewById<Button>(R.id.btn1Month).setBackground(gd1Month)
                findViewById<Button>(R.id.btn1Month).setTextColor(ThemeManager.sharedInsance.theme.buttonTitleColor)

                findViewById<CombinedChart>(R.id.combinedChart).data = oneMonthCandleDataDaily
                findViewById<BarChart>(R.id.barChart).data = oneMonthBarDataDaily

                findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter = QuartAxisValueFormatter(viewModel.oneMonthSymbolData.value, null, true)

                findViewById<CombinedChart>(R.id.combinedChart).invalidate()
                findViewById<BarChart>(R.id.barChart).invalidate()

                findViewById<CombinedChart>(R.id.combinedChart).highlightValue(null)
                findViewById<BarChart>(R.id.barChart).highlightValue(null)
                mv.setShouldDisplayDate(true)
            }
        })

        findViewById<Button>(R.id.btn1D).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                selectedDay = "one"
                // shouldDrawDay is false for one day, so both the axis formatter and the marker
                // leave the date out, unlike the other two ranges.
                val shouldDrawDay = false
                gd5Day.setColor(Color.TRANSPARENT)
                findViewById<Button>(R.id.btn5D).setBackground(gd5Day)
                findViewById<Button>(R.id.btn5D).setTextColor(ThemeManager.sharedInsance.theme.tintColor)

                gd.setColor(ThemeManager.sharedInsance.theme.tintColor)
                findViewById<Button>(R.id.btn1D).setBackground(gd)
                findViewById<Button>(R.id.btn1D).setTextColor(ThemeManager.sharedInsance.theme.buttonTitleColor)

                gd1Month.setColor(Color.TRANSPARENT)
                findViewById<Button>(R.id.btn1Month).setBackground(gd1Month)
                findViewById<Button>(R.id.btn1Month).setTextColor(ThemeManager.sharedInsance.theme.tintColor)

                findViewById<CombinedChart>(R.id.combinedChart).data = candleDataDaily
                findViewById<BarChart>(R.id.barChart).data = barDataDaily

                findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter = QuartAxisValueFormatter(viewModel.symbolData.value, null, shouldDrawDay)

                findViewById<CombinedChart>(R.id.combinedChart).invalidate()
                findViewById<BarChart>(R.id.barChart).invalidate()

                findViewById<CombinedChart>(R.id.combinedChart).highlightValue(null)
                findViewById<BarChart>(R.id.barChart).highlightValue(null)
                mv.setShouldDisplayDate(shouldDrawDay)
            }
        })
    }

    /**
     * Requests a quote for symbol and, on success, parses quotes.quote with Gson into a Quote,
     * publishes it through symbolquote1 and records its last price. Parse failures are logged and
     * dropped and request errors are only printed, so the screen keeps its previous values.
     */
    fun loadQuoteData() {
        var symbols= ArrayList<String>()
        symbols.add(symbol)

        val listener = Response.Listener<String> { response ->
            try {
                Log.d("", ""+ response)

                // The response must hold a single quote object under quotes.quote; any other shape
                // throws a JSONException here, which the catch below logs.
                val obj = JSONObject(response).getJSONObject("quotes").getJSONObject("quote")
                val gson = Gson()
                stock =  gson.fromJson(obj.toString(), Quote::class.java)
                symbolquote1.onNext(stock)
                lastPrice = stock.last
                observer = symbolquote1
            } catch (e: Exception) {
                e.printStackTrace()
                Log.d("Exception in", "" + e.message)
            }
        }

        // The request is started on a new thread, separate from the caller's thread.
        val errorListener = Response.ErrorListener { error -> error.printStackTrace() }
        // The quote request runs off the main thread
        Thread(Runnable { client.market.getQuote(symbols, listener, errorListener) }).start()
    }

    /**
     * Fetches the root symbol's quote for option positions and shows its last price in
     * txtSharePrice. It writes the same stock and lastPrice fields as loadQuoteData. Unlike
     * loadQuoteData, it calls getQuote on the calling thread.
     */
    fun loadRootSymbolQuoteData() {
        var symbols= ArrayList<String>()
        symbols.add(rootSymbol)

        val listener = Response.Listener<String> { response ->
            try {
                Log.d("", ""+ response)

                val obj = JSONObject(response).getJSONObject("quotes").getJSONObject("quote")
                val gson = Gson()
                stock =  gson.fromJson(obj.toString(), Quote::class.java)
                lastPrice = stock.last
                findViewById<TextView>(R.id.txtSharePrice).text = StringParser.sharedInstance.currencyFormatter(lastPrice)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.d("Exception in", "" + e.message)
            }
        }
        val errorListener = Response.ErrorListener { error -> error.printStackTrace() }

        client.market.getQuote(symbols,listener, errorListener )
    }

    /**
     * Reloads the three time-sales ranges on every resume, reveals the option-only rows, and loads
     * the position and quotes either once or every Constants.timerCounter milliseconds with no
     * initial delay.
     */
    override fun onResume(){
        super.onResume()

        viewModel.loadTimeSales(symbol, this)
        viewModel.loadTime5DaySales(symbol, this)
        viewModel.loadTime1MonthSales(symbol, this)

        // The root share price row and its dividers are shown only for options, and the label
        // names the root symbol.
        if(whetherSymbolOption) {
            findViewById<RelativeLayout>(R.id.relativeLayout).setVisibility(View.VISIBLE)
            findViewById<View>(R.id.sectionDivider1).setVisibility(View.VISIBLE)
            findViewById<View>(R.id.sectionDivider0).setVisibility(View.VISIBLE)
            findViewById<View>(R.id.sectionDivider2).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.txtSharePriceLabel).setText("$rootSymbol Share Price")
        }

        // Repeated refresh happens only while the stored "marketOpen" preference equals "Open"; a
        // new Timer is created each time because a cancelled java.util.Timer cannot schedule tasks
        // again.
        if(Common.sharedInsance.getListPreference(this, "marketOpen") == "Open") {
            timer = Timer()
            // The task runs on the timer's own background thread, and loadQuoteData then starts
            // another thread for its request.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    try {
                        // balance and position are lateinit companion properties, so reading
                        // either before assignment throws UninitializedPropertyAccessException,
                        // which is caught and skips the rest of this tick's refresh.
                        viewModel?.getPositionsData(balance?.account_number!!, position?.symbol!!)
                        loadQuoteData()
                        if(whetherSymbolOption) {
                            loadRootSymbolQuoteData()
                        }
                    } catch (ups: UninitializedPropertyAccessException) {
                        println("ups")
                    }
                }
            }, 0, Constants.timerCounter)
        } else {
            try {
                viewModel?.getPositionsData(balance?.account_number!!, position?.symbol!!)
                loadQuoteData()
                if(whetherSymbolOption) {
                    loadRootSymbolQuoteData()
                }
            } catch (ups: UninitializedPropertyAccessException) {
                println("ups")
            }
        }

    }

    /**
     * Stops the repeated refresh while the popup is in the background; onResume schedules a fresh
     * Timer. Calling cancel on an already cancelled Timer has no further effect, so the second
     * call in onDestroy changes nothing.
     */
    override fun onPause() {
        super.onPause()
        timer.cancel()

    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }

    /**
     * Shared by every instance of this activity: balance is set from each launching intent,
     * position is assigned here only by the positionData handler and must already hold a value
     * when onCreate reads it, and timer is replaced in onResume.
     */
    companion object {
        lateinit var balance: Balance
        @JvmStatic
        lateinit var position: Position
        /**
         * Created together with the companion, so onPause can cancel it even when onResume took
         * the market-closed path and scheduled nothing.
         */
        var timer = Timer()
    }
}
