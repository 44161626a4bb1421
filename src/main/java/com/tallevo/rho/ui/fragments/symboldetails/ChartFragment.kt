/*
 * Shows one symbol's detail page: a combined price chart above a volume bar chart, live quote
 * fields, and tag, peer and volume-by-venue lists. Quotes come from an RxJava Observable the host
 * assigns. Each quote fills the quote text views, may rewrite the activity's title text, and asks
 * ChartViewModel to reload one-day, five-day and two-year time sales. The view model's LiveData
 * streams deliver bar and combined data per period, and each observer caches its value in a field.
 * Each combined-data observer draws its period only when selectedDay names it and loaded is false.
 * The period buttons change selectedDay, reset loaded, restyle all seven buttons and draw the
 * cached data at once when it has already arrived; otherwise the observer draws it on the next
 * emission.
 */
package com.tallevo.rho.ui.fragments.symboldetails

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.tallevo.rho.CustomMarkerView
import com.tallevo.rho.Decoder.QuartAxisValueFormatter
import com.tallevo.rho.Decoder.StringParser
import com.tallevo.rho.R
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.Model.ChangeDirection
import com.tallevo.rho.ui.Model.CompanyInfo.CompanyVolumeByVenue
import com.tallevo.rho.ui.Model.CompanyInfo.MarketHistory
import com.tallevo.rho.ui.Model.CompanyInfo.SymbolChartData
import com.tallevo.rho.ui.Model.Quote
import com.tallevo.rho.ui.activities.ChartSettingsActivity
import com.tallevo.rho.ui.activities.SymbolDetailActivity
import com.tallevo.rho.ui.activities.TradeActivity
import com.tallevo.rho.ui.adapter.PeersAdapter
import com.tallevo.rho.ui.adapter.TagsAdapter
import com.tallevo.rho.ui.adapter.VolumeAdapter
import com.tallevo.rho.ui.fragments.DashboardFragment
import com.tallevo.rho.ui.fragments.symboldetails.viewmodel.ChartViewModel
import com.tallevo.rho.utilities.Common

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ChartFragment : Fragment() {
    /**
     * Assigned by the host before use. The trade button, the scroll listener and
     * setUserVisibleHint all read it, and reading an unset lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var symbol: String
    /**
     * Key of the period on show: "one", "day5", "1month", "3month", "6month", "1year" or "2year".
     * The click handlers write it, and the combined-data observers compare against these exact
     * strings, so a new period needs a matching key in both places.
     */
    var selectedDay : String = "one"
    /**
     * Last price as formatted by StringParser.currencyFormatter. It is empty until the first
     * quote, so a scroll before any quote gives a title of the symbol followed by " - " and
     * nothing after it. For example, symbol "ABC" gives "ABC - ".
     */
    var lastValue : String = ""
    /**
     * Quote stream supplied by the host. onActivityCreated subscribes only if it was assigned by
     * then, so a fragment created without it leaves the quote fields as the layout has them.
     */
    lateinit var observer : Observable<Quote>
    lateinit var viewModel: ChartViewModel
    lateinit var tags:Array<String>
    /**
     * True while txtChange is not fully inside the scroll view's visible area. While it is true,
     * each quote writes the symbol with its price into the activity title instead of the symbol
     * alone.
     */
    var toDisplayInTopBar : Boolean = false
    /**
     * False means the next combined-data emission for the selected period is drawn. That observer
     * then sets it to true, so later emissions of the same stream only refresh the cache. Click
     * handlers and onResume reset it to false.
     */
    var loaded : Boolean = false
    /**
     * Set once the first one-day bar data has been put into the bar chart. After that, one-day bar
     * emissions only refresh dayOneBarData, which reaches the chart when 1 Day is clicked.
     */
    var barLoaded : Boolean = false
    /**
     * False until the first one-day combined data is drawn. While it is false, the one-day
     * observer draws whatever period selectedDay names.
     */
    var combinedLoaded : Boolean = false
    /**
     * Marker drawn over the combined chart at the highlighted entry. The period handlers switch
     * whether it shows a date.
     */
    lateinit var mv : CustomMarkerView
    private val count = 12
    /**
     * Updated by setUserVisibleHint. Quote handling only rewrites the shared activity title while
     * this is true, so a page that is off screen does not overwrite it.
     */
    var isVisibleFrag: Boolean = true
    /**
     * Holds the quote subscription, cleared in onDestroyView so quotes stop reaching a view that is
     * gone. onActivityCreated subscribes again for the next view.
     */
    private val disposable = CompositeDisposable()
    /**
     * Only inflates the layout. All view lookups and wiring happen in onActivityCreated, once
     * requireView can return this view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_trade_chart, container, false)
    }

    /**
     * Wires the screen in a fixed order: view model, list layout managers, chart styling, marker
     * and highlight sync, LiveData observers, theme colours, period buttons, then the quote
     * subscription and scroll listener. mv is created before configurObservers because the
     * observers call it. LiveData delivers nothing before the fragment starts, which happens after
     * this method returns, so every button and chart is set up before any observer runs.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProviders.of(this) scopes the view model to this fragment. The view model and
        // its LiveData values therefore outlive a re-creation of the view, and new observers
        // receive the latest values again.
        this.viewModel = ViewModelProviders.of(this).get(ChartViewModel::class.java)
        // Two managers are needed because a LinearLayoutManager can be attached to only one
        // RecyclerView at a time. Reusing one throws when the second list is given it.
        val horizontalLayoutManagaertags = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        val horizontalLayoutManagaerpeers = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.tagsList).layoutManager = horizontalLayoutManagaertags
        requireView().findViewById<RecyclerView>(R.id.peersList).layoutManager = horizontalLayoutManagaerpeers
        // The theme may be unset at this point. In that case the venue list keeps the divider from
        // its layout, and otherwise it gets a 1 px divider in the theme's line colour.
        if(ThemeManager.sharedInsance.theme!=null) {
            val theme = ThemeManager.sharedInsance.theme
            val colorDrawable = ColorDrawable(theme.getLineColor())
            requireView().findViewById<ListView>(R.id.volumeList).divider = colorDrawable
            requireView().findViewById<ListView>(R.id.volumeList).dividerHeight = 1
        }
        // Trade opens only after the dashboard has loaded at least one balance, and passes the
        // symbol as the "symbol" extra. With no balances it shows a dialog instead and starts
        // nothing.
        requireView().findViewById<Button>(R.id.btnTrade).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (DashboardFragment.dashboardBalances.size > 0) {
                    val intent = Intent(activity, TradeActivity::class.java)
                    intent.putExtra("symbol", symbol)
                    startActivity(intent)
                }else{
                    Common.sharedInsance.showDialog(activity,"Accounts data not available")
                }
            }
        })
        // Offsets are in pixels, in the order left, top, right, bottom. The 2 px sides match the
        // bar chart's, so both plots get the same width and a shared x value sits at the same
        // horizontal position in each.
        requireView().findViewById<CombinedChart>(R.id.combinedChart).setViewPortOffsets(2f, 80f, 2f, 0f)
        requireView().findViewById<CombinedChart>(R.id.combinedChart).setTouchEnabled(true)
        requireView().findViewById<CombinedChart>(R.id.combinedChart).setDragEnabled(true)
        requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.setDrawGridLines(true)
        requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.setDrawAxisLine(true)
        requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.setDrawLabels(true)
        requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.setAvoidFirstLastClipping(true)
        // Requests about five x-axis labels. With avoidFirstLastClipping on, the first and last
        // labels are moved inward instead of being cut off at the plot edge.
        requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.labelCount = 5
        if(ThemeManager.sharedInsance.theme!=null) {
            requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.textColor = ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor()
            requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.gridColor = ThemeManager.sharedInsance.theme.getLineColor()
            requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.axisLineColor = ThemeManager.sharedInsance.theme.getLineColor()
            requireView().findViewById<CombinedChart>(R.id.combinedChart).axisRight.gridColor = ThemeManager.sharedInsance.theme.getLineColor()
            requireView().findViewById<CombinedChart>(R.id.combinedChart).axisRight.axisLineColor = ThemeManager.sharedInsance.theme.getLineColor()
            requireView().findViewById<CombinedChart>(R.id.combinedChart).axisRight.textColor = ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor()
        }
        // Only the right axis is visible, with its labels drawn inside the plot and its grid lines
        // shown. The left axis draws no labels, line or grid, so the plot can use the full width
        // left by the 2 px offsets.
        requireView().findViewById<CombinedChart>(R.id.combinedChart).axisLeft.setDrawGridLines(false)
        requireView().findViewById<CombinedChart>(R.id.combinedChart).axisRight.setDrawAxisLine(false)
        requireView().findViewById<CombinedChart>(R.id.combinedChart).axisRight.setDrawGridLines(true)
        requireView().findViewById<CombinedChart>(R.id.combinedChart).axisRight.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART)
        requireView().findViewById<CombinedChart>(R.id.combinedChart).description.isEnabled = false
        requireView().findViewById<CombinedChart>(R.id.combinedChart).axisLeft.setDrawLabels(false)
        requireView().findViewById<CombinedChart>(R.id.combinedChart).axisLeft.setDrawAxisLine(false)
        requireView().findViewById<CombinedChart>(R.id.combinedChart).setDrawBorders(false)
        // Zoom is turned off while touch and drag stay on, so a touch selects entries without
        // changing the visible range.
        requireView().findViewById<CombinedChart>(R.id.combinedChart).setScaleEnabled(false)
        requireView().findViewById<CombinedChart>(R.id.combinedChart).axisRight.setDrawLabels(true)
        requireView().findViewById<CombinedChart>(R.id.combinedChart).legend.isEnabled = false

        // The bar chart ignores touches. Its highlight is set only by the combined chart's
        // selection listener and cleared by the period switches.
        requireView().findViewById<BarChart>(R.id.barChart).setTouchEnabled(false)
        // Marker view inflated from its own layout and tied to the combined chart, which it needs
        // to place itself inside the chart bounds.
        mv = CustomMarkerView(context, R.layout.custom_marker_view_layout)
        mv.setChartView(requireView().findViewById<CombinedChart>(R.id.combinedChart))
        mv.setShouldDisplayDate(false)
        requireView().findViewById<CombinedChart>(R.id.combinedChart).setMarkerView(mv)
        // A selection on the combined chart passes the same Highlight to both charts, so the bar
        // at that x is marked as well. The call on the combined chart repeats the selection it
        // already has.
        requireView().findViewById<CombinedChart>(R.id.combinedChart).setOnChartValueSelectedListener(object : OnChartValueSelectedListener{
            override fun onNothingSelected(){}
            override fun onValueSelected(e: Entry, h: Highlight) {
                requireView().findViewById<BarChart>(R.id.barChart).highlightValue(h)
                requireView().findViewById<CombinedChart>(R.id.combinedChart).highlightValue(h)
            }
        })
        // An empty no-data text leaves both charts blank, instead of showing the library's default
        // message, until their first data arrives.
        requireView().findViewById<CombinedChart>(R.id.combinedChart).setNoDataText("")
        requireView().findViewById<BarChart>(R.id.barChart).setNoDataText("")
        // No top offset and a 15 px bottom offset. The same 2 px sides as the combined chart keep
        // the two x scales aligned.
        requireView().findViewById<BarChart>(R.id.barChart).setViewPortOffsets(2f, 0f, 2f, 15f)
        requireView().findViewById<BarChart>(R.id.barChart).xAxis.setDrawGridLines(false)
        requireView().findViewById<BarChart>(R.id.barChart).xAxis.setDrawAxisLine(false)
        requireView().findViewById<BarChart>(R.id.barChart).axisLeft.setDrawGridLines(false)
        requireView().findViewById<BarChart>(R.id.barChart).axisRight.setDrawAxisLine(false)
        requireView().findViewById<BarChart>(R.id.barChart).axisRight.setDrawGridLines(false)
        requireView().findViewById<BarChart>(R.id.barChart).description.isEnabled = false
        requireView().findViewById<BarChart>(R.id.barChart).axisLeft.setDrawLabels(false)
        requireView().findViewById<BarChart>(R.id.barChart).axisLeft.setDrawAxisLine(false)
        requireView().findViewById<BarChart>(R.id.barChart).setDrawBorders(false)
        requireView().findViewById<BarChart>(R.id.barChart).setScaleEnabled(false)
        requireView().findViewById<BarChart>(R.id.barChart).axisRight.setDrawLabels(false)
        requireView().findViewById<BarChart>(R.id.barChart).xAxis.setDrawLabels(false)
        // The bar chart draws no axes, labels, grid, legend or description, so only the bars show
        // under the price chart.
        requireView().findViewById<BarChart>(R.id.barChart).legend.isEnabled = false
        // The observers are registered before configureTimeButtons runs but fire only after the
        // fragment starts. Both sets of code read the period buttons' GradientDrawable
        // backgrounds.
        configurObservers()
        configureTheme()
        configureTimeButtons()

        // Starts the page at the top, so the quote header with txtChange is in view at first.
        requireView().findViewById<ScrollView>(R.id.scroll).fullScroll(ScrollView.FOCUS_UP)
        // The stream is subscribed on a new thread and its results are delivered on the main
        // thread, so accept may touch views directly.
        if(this::observer.isInitialized){
            disposable.add(observer.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : io.reactivex.functions.Consumer<Quote> {
                @SuppressLint("SetTextI18n")
                override fun accept(response: Quote) {
                    // requireView throws IllegalStateException when the fragment has no view. This
                    // null test only covers a layout without txtLastPrice.
                    if(requireView().findViewById<TextView>(R.id.txtLastPrice)!=null) {
                        // Bid and ask read as price, " x ", then size. For example, bid 10.5 with
                        // bidsize 300 becomes formatNumber(10.5) + " x " + formatNumber(300).
                        requireView().findViewById<TextView>(R.id.txtBid).text =
                            Common.sharedInsance.formatNumber(response.bid!!) + " x " + Common.sharedInsance.formatNumber(response.bidsize!!)
                        requireView().findViewById<TextView>(R.id.txtAsk).text =
                            Common.sharedInsance.formatNumber(response.ask!!) + " x " + Common.sharedInsance.formatNumber(response.asksize!!)
                        requireView().findViewById<TextView>(R.id.txtLastPrice).text =
                            StringParser.sharedInstance.currencyFormatter(response.last!!)
                        requireView().findViewById<TextView>(R.id.txtHigh).text =
                            StringParser.sharedInstance.currencyFormatter(response.high!!)
                        requireView().findViewById<TextView>(R.id.txtLow).text =
                            StringParser.sharedInstance.currencyFormatter(response.low!!)
                        // The change text is the change, then the percentage in brackets with a
                        // percent sign. For example, change 1.2 and change_percentage 0.8 give
                        // formatNumber(1.2) + " (" + formatNumber(0.8) + "%)".
                        requireView().findViewById<TextView>(R.id.txtChange).text =
                            Common.sharedInsance.formatNumber(response.change!!) + " (" + Common.sharedInsance.formatNumber(
                                response.change_percentage!!
                            ) + "%)"
                        // Kept so the scroll listener and setUserVisibleHint can rebuild the title
                        // without a quote at hand.
                        lastValue = StringParser.sharedInstance.currencyFormatter(response.last!!)
                            // The title changes only while this page is visible. toDisplayInTopBar
                            // picks between symbol with price and symbol alone, matching what the
                            // scroll listener last decided.
                            if (isVisibleFrag) {
                                if (toDisplayInTopBar) {
                                    SymbolDetailActivity.txtSymbol.text = response.symbol + " - " + StringParser.sharedInstance.currencyFormatter(response.last!!)
                                }else{
                                    SymbolDetailActivity.txtSymbol.text = response.symbol
                                }
                        }


                        // ChangeDirection.COLOR maps the change, as a Float, to the text colour of
                        // the change field.
                        requireView().findViewById<TextView>(R.id.txtChange).setTextColor(
                            ChangeDirection.COLOR.getColor(response.change!!.toFloat())
                        )
                        // Every quote starts three reloads on the view model. Their results come
                        // back through the LiveData observers in configurObservers rather than
                        // here. activity!! throws if the fragment has been detached by the time a
                        // quote arrives.
                        viewModel.loadTimeSales(response.symbol!!,activity!!.applicationContext)
                        viewModel.load5DayTimeSales(response.symbol!!,activity!!.applicationContext)
                        viewModel.load2YearTimeSales(response.symbol!!,activity!!.applicationContext)
                    }
                }
            }))}
        // Runs on every scroll and checks whether txtChange is fully visible. When it is not, the
        // title becomes the symbol plus " - " and lastValue, for example "ABC - 12.50" for symbol
        // "ABC" and lastValue "12.50". toDisplayInTopBar records the choice for later quotes.
        // View.setOnScrollChangeListener exists from API level 23.
        requireView().findViewById<ScrollView>(R.id.scroll).setOnScrollChangeListener(object : View.OnScrollChangeListener {
            override fun onScrollChange(
                v: View,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                if (!requireView().findViewById<ScrollView>(R.id.scroll).isViewVisible(requireView().findViewById<TextView>(R.id.txtChange))) {
                    toDisplayInTopBar = true
                    SymbolDetailActivity.txtSymbol.text = symbol + " - " + lastValue
                } else {
                    SymbolDetailActivity.txtSymbol.text = symbol
                    toDisplayInTopBar = false
                }
            Log.d("","")
            }
        })
    }

    /**
     * Applies ThemeManager colours to the trade button, quote fields, section headers and
     * dividers, and wires the chart settings button. It reads the theme directly, so a theme must
     * be set when onActivityCreated calls it.
     */
    fun configureTheme(){
        requireView().findViewById<Button>(R.id.btnTrade).setTextColor(ThemeManager.sharedInsance.theme.getBackgroundColor())
        requireView().findViewById<TextView>(R.id.txtLastPrice).setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor())
        requireView().findViewById<TextView>(R.id.txtHigh).setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor())
        requireView().findViewById<TextView>(R.id.txtLow).setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor())
        // The root layout takes the theme's navigation colour as its background.
        requireView().findViewById<RelativeLayout>(R.id.tradeChartMain).setBackgroundColor(
            ThemeManager.sharedInsance.theme.getNavigationColor()
        )

        // Bid and ask share the information value colour used for high and low.
        requireView().findViewById<TextView>(R.id.txtBid).setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor())
        requireView().findViewById<TextView>(R.id.txtAsk).setTextColor(ThemeManager.sharedInsance.theme.getInformationValueLabelColor())

        // The tags, peers and venue placeholder views take the tint colour, and their headers take
        // the section header colour.
        requireView().findViewById<View>(R.id.placeHolderView).setBackgroundColor(ThemeManager.sharedInsance.theme.getTintColor())
        requireView().findViewById<TextView>(R.id.txtSectionHeader).setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor())

        // The four section dividers take the background accent colour.
        requireView().findViewById<View>(R.id.sectionDivider0).setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundAccentColor())
        requireView().findViewById<View>(R.id.sectionDivider1).setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundAccentColor())
        requireView().findViewById<View>(R.id.sectionDivider2).setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundAccentColor())
        requireView().findViewById<View>(R.id.sectionDivider3).setBackgroundColor(ThemeManager.sharedInsance.theme.getBackgroundAccentColor())

        requireView().findViewById<View>(R.id.placeHolderViewPeers).setBackgroundColor(ThemeManager.sharedInsance.theme.getTintColor())
        requireView().findViewById<TextView>(R.id.txtSectionHeaderPeers).setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor())

        requireView().findViewById<View>(R.id.placeHolderViewVenus).setBackgroundColor(ThemeManager.sharedInsance.theme.getTintColor())
        requireView().findViewById<TextView>(R.id.txtSectionHeaderVolume).setTextColor(ThemeManager.sharedInsance.theme.getSectionHeaderLabelColor())

        // The trade button gets a new rounded fill with a 10 px corner radius in the tint colour,
        // replacing its layout background. Its text colour was set to the background colour above,
        // so the text stands out against the fill.
        val shape = GradientDrawable()
        shape.cornerRadius = 10f
        shape.setColor(ThemeManager.sharedInsance.theme.getTintColor())
        requireView().findViewById<Button>(R.id.btnTrade).background = shape
        // The chart settings icon comes from the theme, so it can differ per theme.
        requireView().findViewById<ImageButton>(R.id.chartsettings).setImageResource(ThemeManager.sharedInsance.theme.getChartSettingsIcon())

        // Opens ChartSettingsActivity with no extras. Returning from it passes through onResume,
        // which resets loaded.
        requireView().findViewById<ImageButton>(R.id.chartsettings).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, ChartSettingsActivity::class.java)
                startActivity(intent)
            }
        })
    }

    /**
     * Latest bar data per period, filled by the observers and read by the period click handlers. A
     * handler checks only its combined cache with isInitialized before reading the matching bar
     * cache, so the bar field must already be set; reading an unset lateinit throws.
     */
    lateinit var dayOneBarData : BarData
    lateinit var dayFiveBarData : BarData
    lateinit var oneMonthBarData : BarData
    lateinit var threeMonthBarData : BarData
    lateinit var sixMonthBarData : BarData
    lateinit var oneYearBarData : BarData
    lateinit var twoYearBarData : BarData

    /**
     * Latest combined price data per period. The isInitialized test on these fields decides
     * whether a click can draw at once or must wait for the observer.
     */
    lateinit var dayOneCommonData : CombinedData
    lateinit var dayFiveCommonData : CombinedData
    lateinit var oneMonthCommonData : CombinedData
    lateinit var threeMonthCommonData : CombinedData
    lateinit var sixMonthCommonData : CombinedData
    lateinit var oneYearCommonData : CombinedData
    lateinit var twoYearCommonData : CombinedData

    /**
     * Observes every chart stream of the view model, with the fragment as lifecycle owner. Values
     * therefore arrive only while the fragment is started, and the observers stay registered until
     * the fragment is destroyed. Each observer first caches its value, and a null value throws at
     * its !!. Bar observers only cache, except for the first one-day emission. Combined observers
     * draw their period when selectedDay names it and loaded is false.
     */
    fun configurObservers() {
        // One-day bars. The first emission goes into the bar chart and marks 1 Day as selected.
        // Later emissions only refresh dayOneBarData, which the 1 Day button draws from.
        viewModel.barData.observe(this, object : Observer<BarData> {
            override fun onChanged(barData: BarData?) {
                dayOneBarData = barData!!
                if(!barLoaded) {
                    requireView().findViewById<BarChart>(R.id.barChart).data = barData
                    // Marks 1 Day as selected: its fill is the tint colour and its text the button
                    // title colour, while the other six get transparent fills and tint-coloured
                    // text. The cast requires each button's background to be a GradientDrawable,
                    // otherwise it throws ClassCastException.
                    val gd1Day = requireView().findViewById<Button>(R.id.btn1Day).background as GradientDrawable
                    gd1Day.setColor(ThemeManager.sharedInsance.theme.getTintColor())
                    val gd5Day = requireView().findViewById<Button>(R.id.btn5Day).background as GradientDrawable
                    gd5Day.setColor(Color.TRANSPARENT)
                    val gd1Month = requireView().findViewById<Button>(R.id.btn1Month).background as GradientDrawable
                    gd1Month.setColor(Color.TRANSPARENT)
                    val gd3Month = requireView().findViewById<Button>(R.id.btn3Month).background as GradientDrawable
                    gd3Month.setColor(Color.TRANSPARENT)
                    val gd6Month = requireView().findViewById<Button>(R.id.btn6Month).background as GradientDrawable
                    gd6Month.setColor(Color.TRANSPARENT)
                    val gd1Year = requireView().findViewById<Button>(R.id.btn1Year).background as GradientDrawable
                    gd1Year.setColor(Color.TRANSPARENT)
                    val gd2Year = requireView().findViewById<Button>(R.id.btn2Year).background as GradientDrawable
                    gd2Year.setColor(Color.TRANSPARENT)
                    // The same selection styling runs a second time, now also assigning each
                    // drawable back as its button's background. The result is the same state as
                    // the first pass.
                    gd5Day.setColor(Color.TRANSPARENT)
                    requireView().findViewById<Button>(R.id.btn5Day).background = gd5Day
                    requireView().findViewById<Button>(R.id.btn5Day).setTextColor(
                        ThemeManager.sharedInsance.theme.getTintColor())
                    gd1Day.setColor(
                        ThemeManager.sharedInsance.theme.getTintColor()
                    )
                    requireView().findViewById<Button>(R.id.btn1Day).background = gd1Day
                    requireView().findViewById<Button>(R.id.btn1Day).setTextColor(
                        ThemeManager.sharedInsance.theme.getButtonTitleColor())
                    gd1Month.setColor(
                        Color.TRANSPARENT
                    )
                    requireView().findViewById<Button>(R.id.btn1Month).background = gd1Month
                    requireView().findViewById<Button>(R.id.btn1Month).setTextColor(
                        ThemeManager.sharedInsance.theme.getTintColor())
                    gd3Month.setColor(
                        Color.TRANSPARENT
                    )
                    requireView().findViewById<Button>(R.id.btn3Month).background = gd3Month
                    requireView().findViewById<Button>(R.id.btn3Month).setTextColor(
                        ThemeManager.sharedInsance.theme.getTintColor())
                    gd6Month.setColor(
                        Color.TRANSPARENT
                    )
                    requireView().findViewById<Button>(R.id.btn6Month).background = gd6Month
                    requireView().findViewById<Button>(R.id.btn6Month).setTextColor(
                        ThemeManager.sharedInsance.theme.getTintColor())
                    gd1Year.setColor(
                        Color.TRANSPARENT
                    )
                    requireView().findViewById<Button>(R.id.btn1Year).background = gd1Year
                    requireView().findViewById<Button>(R.id.btn1Year).setTextColor(
                        ThemeManager.sharedInsance.theme.getTintColor())
                    gd2Year.setColor(
                        Color.TRANSPARENT
                    )
                    requireView().findViewById<Button>(R.id.btn2Year).background = gd2Year
                    requireView().findViewById<Button>(R.id.btn2Year).setTextColor(
                        ThemeManager.sharedInsance.theme.getTintColor())

                    // invalidate makes the bar chart redraw with the new data.
                    requireView().findViewById<BarChart>(R.id.barChart).invalidate()
                    barLoaded = true
                }
            }
        })
        // One-day price data. && binds tighter than ||, so the test reads !combinedLoaded ||
        // (selectedDay == "one" && !loaded). The first emission is always drawn, whatever period
        // is selected, and later ones only while 1 Day is selected and not yet loaded. Example:
        // with "3month" selected and combinedLoaded true, an emission is only cached.
        viewModel.combinedData1.observe(this, object : Observer<CombinedData> {
            override fun onChanged(combinedData: CombinedData?) {
                dayOneCommonData = combinedData!!
                if (!combinedLoaded || selectedDay == "one" && !loaded) {
                    loaded = true
                    // The formatter is cleared before the data swap and rebuilt from
                    // viewModel.symbolData afterwards. No formatter built for another period's
                    // array is attached while the new data is set. The cast needs symbolData to
                    // hold a value, because casting null to the non-null array type throws.
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter =
                        null
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).data = combinedData
                    combinedLoaded = true
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter =
                        QuartAxisValueFormatter(
                            viewModel.symbolData.value as Array<SymbolChartData>,
                            null,
                            false
                        )

                    // Restyles the period buttons to show 1 Day as selected, as the one-day bar
                    // observer does. The styling is also repeated further down.
                    val gd1Day = requireView().findViewById<Button>(R.id.btn1Day).background as GradientDrawable
                    gd1Day.setColor(
                        ThemeManager.sharedInsance.theme.getTintColor()
                    )
                    val gd5Day = requireView().findViewById<Button>(R.id.btn5Day).background as GradientDrawable
                    gd5Day.setColor(Color.TRANSPARENT)

                    val gd1Month = requireView().findViewById<Button>(R.id.btn1Month).background as GradientDrawable
                    gd1Month.setColor(
                        Color.TRANSPARENT
                    )
                    val gd3Month = requireView().findViewById<Button>(R.id.btn3Month).background as GradientDrawable
                    gd3Month.setColor(
                        Color.TRANSPARENT
                    )
                    val gd6Month = requireView().findViewById<Button>(R.id.btn6Month).background as GradientDrawable
                    gd6Month.setColor(
                        Color.TRANSPARENT
                    )
                    val gd1Year = requireView().findViewById<Button>(R.id.btn1Year).background as GradientDrawable
                    gd1Year.setColor(
                        Color.TRANSPARENT
                    )
                    val gd2Year = requireView().findViewById<Button>(R.id.btn2Year).background as GradientDrawable
                    gd2Year.setColor(
                        Color.TRANSPARENT
                    )
                    gd5Day.setColor(Color.TRANSPARENT)
                    requireView().findViewById<Button>(R.id.btn5Day).background = gd5Day
                    requireView().findViewById<Button>(R.id.btn5Day).setTextColor(
                        ThemeManager.sharedInsance.theme.getTintColor())
                    gd1Day.setColor(
                        ThemeManager.sharedInsance.theme.getTintColor()
                    )
                    requireView().findViewById<Button>(R.id.btn1Day).background = gd1Day
                    requireView().findViewById<Button>(R.id.btn1Day).setTextColor(
                        ThemeManager.sharedInsance.theme.getButtonTitleColor())
                    gd1Month.setColor(
                        Color.TRANSPARENT
                    )
                    requireView().findViewById<Button>(R.id.btn1Month).background = gd1Month
                    requireView().findViewById<Button>(R.id.btn1Month).setTextColor(
                        ThemeManager.sharedInsance.theme.getTintColor())
                    gd3Month.setColor(
                        Color.TRANSPARENT
                    )
                    requireView().findViewById<Button>(R.id.btn3Month).background = gd3Month
                    requireView().findViewById<Button>(R.id.btn3Month).setTextColor(
                        ThemeManager.sharedInsance.theme.getTintColor())
                    gd6Month.setColor(
                        Color.TRANSPARENT
                    )
                    requireView().findViewById<Button>(R.id.btn6Month).background = gd6Month
                    requireView().findViewById<Button>(R.id.btn6Month).setTextColor(
                        ThemeManager.sharedInsance.theme.getTintColor())
                    gd1Year.setColor(
                        Color.TRANSPARENT
                    )
                    requireView().findViewById<Button>(R.id.btn1Year).background = gd1Year
                    requireView().findViewById<Button>(R.id.btn1Year).setTextColor(
                        ThemeManager.sharedInsance.theme.getTintColor())
                    gd2Year.setColor(
                        Color.TRANSPARENT
                    )
                    requireView().findViewById<Button>(R.id.btn2Year).background = gd2Year
                    requireView().findViewById<Button>(R.id.btn2Year).setTextColor(
                        ThemeManager.sharedInsance.theme.getTintColor())

                    // The formatter is cleared and rebuilt from symbolData again after the
                    // restyling, with the same arguments as before.
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter = null
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter =
                        QuartAxisValueFormatter(
                            viewModel.symbolData.value as Array<SymbolChartData>,
                            null,
                            false
                        )
                    // After redrawing, highlights on both charts are cleared, and the marker shows
                    // no date for one-day data.
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).invalidate()
                    requireView().findViewById<CombinedChart>(R.id.combinedChart)
                        .highlightValue(null)
                    requireView().findViewById<BarChart>(R.id.barChart).highlightValue(null)
                    mv.setShouldDisplayDate(false)
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter =
                        QuartAxisValueFormatter(
                            viewModel.symbolData.value as Array<SymbolChartData>,
                            null,
                            false
                        )
                }
            }
        })
        // Bar data for periods other than one day is only cached here. It reaches the bar chart
        // through that period's click handler, or with the combined data when that period's
        // observer draws it.
        viewModel.FiveDayBarData.observe(this, object : Observer<BarData> {
            override fun onChanged(barData: BarData?) {
                dayFiveBarData = barData!!
            }
        })
        // Five-day price data is drawn only when "day5" is selected and not yet loaded. The x
        // formatter takes FiveDsymbolData as its first array with the flag true. The bar chart
        // takes the five-day bar LiveData's current value, which is null if that stream has not
        // emitted yet.
        viewModel.FiveCombinedData.observe(this, object : Observer<CombinedData> {
            override fun onChanged(combinedData: CombinedData?) {
                dayFiveCommonData = combinedData!!
                if(selectedDay == "day5" && !loaded){
                    loaded = true
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter =
                        QuartAxisValueFormatter(viewModel.FiveDsymbolData, null,true)
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).data = dayFiveCommonData
                    requireView().findViewById<BarChart>(R.id.barChart).data = viewModel.FiveDayBarData.value
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).invalidate()
                    requireView().findViewById<CombinedChart>(R.id.combinedChart)
                        .highlightValue(null)
                    requireView().findViewById<BarChart>(R.id.barChart).highlightValue(null)
                    // For five-day data the marker shows a date, unlike the one-day view.
                    mv.setShouldDisplayDate(true)
                }
            }
        })
        // Same gating for "1month". Here the formatter's second array is OneMonthSymbolData, which
        // must hold a value for the cast to succeed, and the bars come from OneMonthBarData's
        // current value.
        viewModel.OneMonthCombinedData.observe(this, object : Observer<CombinedData> {
            override fun onChanged(combinedData: CombinedData?) {
                oneMonthCommonData = combinedData!!
                if(selectedDay.equals("1month") && !loaded){
                    loaded = true
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).data = oneMonthCommonData
                    requireView().findViewById<BarChart>(R.id.barChart).data = viewModel.OneMonthBarData.value
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter =
                        QuartAxisValueFormatter(
                            null,
                            viewModel.OneMonthSymbolData.value as Array<MarketHistory>,
                            true
                        )
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).invalidate()
                    requireView().findViewById<CombinedChart>(R.id.combinedChart)
                        .highlightValue(null)
                    requireView().findViewById<BarChart>(R.id.barChart).highlightValue(null)
                    mv.setShouldDisplayDate(false)
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).invalidate()
                }
            }
        })
        viewModel.OneMonthBarData.observe(this, object : Observer<BarData> {
            override fun onChanged(barData: BarData?) {
                oneMonthBarData = barData!!
            }
        })
        // Same gating for "3month". The formatter is cleared before the new data is set and
        // rebuilt from ThreeMonthSymbolData afterwards.
        viewModel.ThreeMonthCombinedData.observe(this, object : Observer<CombinedData> {
            override fun onChanged(combinedData: CombinedData?) {
                Log.d("",""+selectedDay)
                threeMonthCommonData = combinedData!!
                if(selectedDay.equals("3month") && !loaded){
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter =  null
                    loaded = true
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).data = threeMonthCommonData
                    requireView().findViewById<BarChart>(R.id.barChart).data = viewModel.ThreeMonthBarData.value
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter =  QuartAxisValueFormatter(null,viewModel.ThreeMonthSymbolData.value as Array<MarketHistory>,true)
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).invalidate()
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).highlightValue(null)
                    requireView().findViewById<BarChart>(R.id.barChart).highlightValue(null)
                    mv.setShouldDisplayDate(false)
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).invalidate()
                }
            }
        })
        viewModel.ThreeMonthBarData.observe(this, object : Observer<BarData> {
            override fun onChanged(barData: BarData?) {
                threeMonthBarData = barData!!
            }
        })
        // Same gating for "6month", with the formatter built from SixeMonthSymbolData. Both charts
        // are invalidated here before the highlights are cleared.
        viewModel.SixMonthCombinedData.observe(this, object : Observer<CombinedData> {
            override fun onChanged(combinedData: CombinedData?) {
                sixMonthCommonData = combinedData!!
                if(selectedDay == "6month" && !loaded){
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter =  null
                    loaded = true
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).data = sixMonthCommonData
                    requireView().findViewById<BarChart>(R.id.barChart).data = viewModel.SixMonthBarData.value
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter =  QuartAxisValueFormatter(null,viewModel.SixeMonthSymbolData.value as Array<MarketHistory>,true)
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).invalidate()
                    requireView().findViewById<BarChart>(R.id.barChart).invalidate()
                    requireView().findViewById<CombinedChart>(R.id.combinedChart)
                        .highlightValue(null)
                    requireView().findViewById<BarChart>(R.id.barChart).highlightValue(null)
                    mv.setShouldDisplayDate(false)
                }
            }
        })
        viewModel.SixMonthBarData.observe(this, object : Observer<BarData> {
            override fun onChanged(barData: BarData?) {
                sixMonthBarData = barData!!
            }
        })
        // Same gating for "1year", with the formatter built from OneYearSymbolData and the bars
        // from OneYearBarData's current value.
        viewModel.OneYearCombinedData.observe(this, object : Observer<CombinedData> {
            override fun onChanged(combinedData: CombinedData?) {
                oneYearCommonData = combinedData!!
                if(selectedDay == "1year" && !loaded){
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter =  null
                    loaded = true
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).data = oneYearCommonData
                    requireView().findViewById<BarChart>(R.id.barChart).data = viewModel.OneYearBarData.value
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter =  QuartAxisValueFormatter(null,viewModel.OneYearSymbolData.value as Array<MarketHistory>,true)
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).invalidate()
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).highlightValue(null)
                    requireView().findViewById<BarChart>(R.id.barChart).highlightValue(null)
                    mv.setShouldDisplayDate(false)
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).invalidate()
                }
            }
        })
        viewModel.OneYearBarData.observe(this, object : Observer<BarData> {
            override fun onChanged(barData: BarData?) {
                oneYearBarData = barData!!
            }
        })
        // For "2year" the same data swap and highlight clearing run, but loaded and the marker's
        // date setting are left alone. Each two-year emission that arrives while 2 Year is
        // selected redraws the chart.
        viewModel.TwoYearCombinedData.observe(this, object : Observer<CombinedData> {
            override fun onChanged(combinedData: CombinedData?) {
                twoYearCommonData = combinedData!!
                if(selectedDay == "2year" && !loaded){
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter =  null
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).data = twoYearCommonData
                    requireView().findViewById<BarChart>(R.id.barChart).data = viewModel.TwoYearBarData.value
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter =  QuartAxisValueFormatter(null,viewModel.TwoYearSymbolData.value as Array<MarketHistory>,true)
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).invalidate()
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).highlightValue(null)
                    requireView().findViewById<BarChart>(R.id.barChart).highlightValue(null)
                }
            }
        })
        viewModel.TwoYearBarData.observe(this, object : Observer<BarData> {
            override fun onChanged(barData: BarData?) {
                twoYearBarData = barData!!
            }
        })
    }

    /**
     * Styles the seven period buttons with 1 Day selected and installs their click handlers. The
     * seven GradientDrawables are fetched once here and captured by every handler, so each click
     * recolours those same objects. A handler sets selectedDay, clears loaded, restyles the
     * buttons and draws that period's cached data if its combined data has arrived. Otherwise the
     * period's observer draws it on its next emission.
     */
    fun configureTimeButtons() {
        var gd1Day: GradientDrawable = requireView().findViewById<Button>(R.id.btn1Day).background as GradientDrawable
        gd1Day.setColor(ThemeManager.sharedInsance.theme.getTintColor());
        var gd5Day: GradientDrawable = requireView().findViewById<Button>(R.id.btn5Day).background as GradientDrawable
        gd5Day.setColor(Color.TRANSPARENT)
        var gd1Month: GradientDrawable = requireView().findViewById<Button>(R.id.btn1Month).background as GradientDrawable
        gd1Month.setColor(Color.TRANSPARENT)
        var gd3Month: GradientDrawable = requireView().findViewById<Button>(R.id.btn3Month).background as GradientDrawable
        gd3Month.setColor(Color.TRANSPARENT)
        var gd6Month: GradientDrawable = requireView().findViewById<Button>(R.id.btn6Month).background as GradientDrawable
        gd6Month.setColor(Color.TRANSPARENT)
        var gd1Year: GradientDrawable = requireView().findViewById<Button>(R.id.btn1Year).background as GradientDrawable
        gd1Year.setColor(Color.TRANSPARENT)
        var gd2Year: GradientDrawable = requireView().findViewById<Button>(R.id.btn2Year).background as GradientDrawable
        gd2Year.setColor(Color.TRANSPARENT)
        // Selected text uses the button title colour and unselected text uses the tint colour, the
        // inverse of the fills, so the selected button reads against its tinted fill. btn5Day's
        // text colour is set twice with the same value.
        requireView().findViewById<Button>(R.id.btn1Day).setTextColor(
            ThemeManager.sharedInsance.theme.getButtonTitleColor())
        requireView().findViewById<Button>(R.id.btn5Day).setTextColor(
            ThemeManager.sharedInsance.theme.getTintColor())
        requireView().findViewById<Button>(R.id.btn5Day).setTextColor(
            ThemeManager.sharedInsance.theme.getTintColor())
        requireView().findViewById<Button>(R.id.btn1Month).setTextColor(
            ThemeManager.sharedInsance.theme.getTintColor())
        requireView().findViewById<Button>(R.id.btn3Month).setTextColor(
            ThemeManager.sharedInsance.theme.getTintColor())
        requireView().findViewById<Button>(R.id.btn6Month).setTextColor(
            ThemeManager.sharedInsance.theme.getTintColor())
        requireView().findViewById<Button>(R.id.btn1Year).setTextColor(
            ThemeManager.sharedInsance.theme.getTintColor())
        requireView().findViewById<Button>(R.id.btn2Year).setTextColor(
            ThemeManager.sharedInsance.theme.getTintColor())

        // Example: a click before any one-day combined data has arrived leaves the charts as they
        // were. With selectedDay set to "one" and loaded false, the next combinedData1 emission
        // draws the one-day data.
        requireView().findViewById<Button>(R.id.btn1Day).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedDay = "one"
                loaded = false
                requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter = null
                gd5Day.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn5Day).background = gd5Day
                requireView().findViewById<Button>(R.id.btn5Day).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd1Day.setColor(
                    ThemeManager.sharedInsance.theme.getTintColor()
                )
                requireView().findViewById<Button>(R.id.btn1Day).background = gd1Day
                requireView().findViewById<Button>(R.id.btn1Day).setTextColor(
                    ThemeManager.sharedInsance.theme.getButtonTitleColor())
                gd1Month.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn1Month).background = gd1Month
                requireView().findViewById<Button>(R.id.btn1Month).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd3Month.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn3Month).background = gd3Month
                requireView().findViewById<Button>(R.id.btn3Month).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd6Month.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn6Month).background = gd6Month
                requireView().findViewById<Button>(R.id.btn6Month).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd1Year.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn1Year).background = gd1Year
                requireView().findViewById<Button>(R.id.btn1Year).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd2Year.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn2Year).background = gd2Year
                requireView().findViewById<Button>(R.id.btn2Year).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())

                requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter = null

                // this@ChartFragment reaches the fragment's property reference from inside the
                // anonymous listener, where plain this is the listener.
                if(this@ChartFragment::dayOneCommonData.isInitialized) {
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).data = dayOneCommonData
                    requireView().findViewById<BarChart>(R.id.barChart).data = dayOneBarData
                    // One-day formatting uses symbolData as the first array with the flag false.
                    // This matches what the one-day observer builds, so a click and an emission
                    // give the same axis.
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter =  QuartAxisValueFormatter(viewModel.symbolData.value as Array<SymbolChartData>,null,false)
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).invalidate()
                    requireView().findViewById<BarChart>(R.id.barChart).invalidate()
                }
                // Highlights are cleared even when nothing was redrawn, so the old period's
                // selection does not stay on screen.
                requireView().findViewById<CombinedChart>(R.id.combinedChart).highlightValue(null)
                requireView().findViewById<BarChart>(R.id.barChart).highlightValue(null)
                mv.setShouldDisplayDate(false)
            }
        })
        // Five-day selection. The formatter uses FiveDsymbolData as it is, not a LiveData value,
        // and the marker shows dates.
        requireView().findViewById<Button>(R.id.btn5Day).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedDay = "day5"
                loaded = false
                requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter = null
                gd5Day.setColor(
                    ThemeManager.sharedInsance.theme.getTintColor()
                )
                requireView().findViewById<Button>(R.id.btn5Day).background = gd5Day
                requireView().findViewById<Button>(R.id.btn5Day).setTextColor(
                    ThemeManager.sharedInsance.theme.getButtonTitleColor())
                gd1Day.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn1Day).background = gd1Day
                requireView().findViewById<Button>(R.id.btn1Day).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd1Month.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn1Month).background = gd1Month
                requireView().findViewById<Button>(R.id.btn1Month).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd3Month.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn3Month).background = gd3Month
                requireView().findViewById<Button>(R.id.btn3Month).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd6Month.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn6Month).background = gd6Month
                requireView().findViewById<Button>(R.id.btn6Month).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd1Year.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn1Year).background = gd1Year
                requireView().findViewById<Button>(R.id.btn1Year).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd2Year.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn2Year).background = gd2Year
                requireView().findViewById<Button>(R.id.btn2Year).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())

                requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter = null

                if(this@ChartFragment::dayFiveCommonData.isInitialized) {
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).data = dayFiveCommonData
                    requireView().findViewById<BarChart>(R.id.barChart).data = dayFiveBarData
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter =  QuartAxisValueFormatter(viewModel.FiveDsymbolData,null,true)
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).invalidate()
                    requireView().findViewById<BarChart>(R.id.barChart).invalidate()
                }
                requireView().findViewById<CombinedChart>(R.id.combinedChart).highlightValue(null)
                requireView().findViewById<BarChart>(R.id.barChart).highlightValue(null)
                mv.setShouldDisplayDate(true)
            }
        })
        // One-month selection. OneMonthSymbolData.value must be set once the cached data exists,
        // because the cast throws on null. The marker is set to show dates on this click.
        requireView().findViewById<Button>(R.id.btn1Month).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedDay = "1month"
                loaded = false
                requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter = null
                gd5Day.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn5Day).background = gd5Day
                requireView().findViewById<Button>(R.id.btn5Day).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd1Day.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn1Day).background = gd1Day
                requireView().findViewById<Button>(R.id.btn1Day).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd1Month.setColor(
                    ThemeManager.sharedInsance.theme.getTintColor()
                )
                requireView().findViewById<Button>(R.id.btn1Month).background = gd1Month
                requireView().findViewById<Button>(R.id.btn1Month).setTextColor(
                    ThemeManager.sharedInsance.theme.getButtonTitleColor())
                gd3Month.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn3Month).background = gd3Month
                requireView().findViewById<Button>(R.id.btn3Month).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd6Month.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn6Month).background = gd6Month
                requireView().findViewById<Button>(R.id.btn6Month).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd1Year.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn1Year).background = gd1Year
                requireView().findViewById<Button>(R.id.btn1Year).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd2Year.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn2Year).background = gd2Year
                requireView().findViewById<Button>(R.id.btn2Year).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())

                requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter = null

                if(this@ChartFragment::oneMonthCommonData.isInitialized) {
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).data = oneMonthCommonData
                    requireView().findViewById<BarChart>(R.id.barChart).data = oneMonthBarData
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter =  QuartAxisValueFormatter(null,viewModel.OneMonthSymbolData.value as Array<MarketHistory>,true)
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).invalidate()
                    requireView().findViewById<BarChart>(R.id.barChart).invalidate()
                }
                requireView().findViewById<CombinedChart>(R.id.combinedChart).highlightValue(null)
                requireView().findViewById<BarChart>(R.id.barChart).highlightValue(null)
                mv.setShouldDisplayDate(true)
            }
        })
        // Three-month selection. selectedDay and loaded are set after the first restyling steps,
        // and nothing in between reads them, so the order does not change the result.
        requireView().findViewById<Button>(R.id.btn3Month).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter = null
                gd5Day.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn5Day).background = gd5Day
                requireView().findViewById<Button>(R.id.btn5Day).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                selectedDay = "3month"
                loaded = false

                gd1Day.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn1Day).background = gd1Day
                requireView().findViewById<Button>(R.id.btn1Day).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd1Month.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn1Month).background = gd1Month
                requireView().findViewById<Button>(R.id.btn1Month).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd3Month.setColor(
                    ThemeManager.sharedInsance.theme.getTintColor()
                )
                requireView().findViewById<Button>(R.id.btn3Month).background = gd3Month
                requireView().findViewById<Button>(R.id.btn3Month).setTextColor(
                    ThemeManager.sharedInsance.theme.getButtonTitleColor())
                gd6Month.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn6Month).background = gd6Month
                requireView().findViewById<Button>(R.id.btn6Month).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd1Year.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn1Year).background = gd1Year
                requireView().findViewById<Button>(R.id.btn1Year).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd2Year.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn2Year).background = gd2Year
                requireView().findViewById<Button>(R.id.btn2Year).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())

                requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter = null

                if(this@ChartFragment::threeMonthCommonData.isInitialized) {
                    // Bar data is set before the combined data here, but both charts are
                    // invalidated afterwards, so the order does not affect what is drawn.
                    requireView().findViewById<BarChart>(R.id.barChart).data = threeMonthBarData
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).data = threeMonthCommonData
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter =  QuartAxisValueFormatter(null,viewModel.ThreeMonthSymbolData.value as Array<MarketHistory>,true)
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).invalidate()
                    requireView().findViewById<BarChart>(R.id.barChart).invalidate()
                }
                requireView().findViewById<CombinedChart>(R.id.combinedChart).highlightValue(null)
                requireView().findViewById<BarChart>(R.id.barChart).highlightValue(null)
                mv.setShouldDisplayDate(false)
            }
        })
        // Six-month selection. loaded is cleared after some of the restyling, which makes no
        // difference because only the observers read it. The formatter is built from
        // SixeMonthSymbolData.
        requireView().findViewById<Button>(R.id.btn6Month).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedDay = "6month"
                requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter = null
                gd5Day.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn5Day).background = gd5Day
                requireView().findViewById<Button>(R.id.btn5Day).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                loaded = false
                gd1Day.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn1Day).background = gd1Day
                requireView().findViewById<Button>(R.id.btn1Day).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())

                gd1Month.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn1Month).background = gd1Month
                requireView().findViewById<Button>(R.id.btn1Month).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd3Month.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn3Month).background = gd3Month
                requireView().findViewById<Button>(R.id.btn3Month).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd6Month.setColor(
                    ThemeManager.sharedInsance.theme.getTintColor()
                )
                requireView().findViewById<Button>(R.id.btn6Month).background = gd6Month
                requireView().findViewById<Button>(R.id.btn6Month).setTextColor(
                    ThemeManager.sharedInsance.theme.getButtonTitleColor())
                gd1Year.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn1Year).background = gd1Year
                requireView().findViewById<Button>(R.id.btn1Year).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd2Year.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn2Year).background = gd2Year
                requireView().findViewById<Button>(R.id.btn2Year).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter = null

                if(this@ChartFragment::sixMonthCommonData.isInitialized) {
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).data = sixMonthCommonData
                    requireView().findViewById<BarChart>(R.id.barChart).data = sixMonthBarData
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter =  QuartAxisValueFormatter(null,viewModel.SixeMonthSymbolData.value as Array<MarketHistory>,true)
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).invalidate()
                    requireView().findViewById<BarChart>(R.id.barChart).invalidate()
                }
                requireView().findViewById<CombinedChart>(R.id.combinedChart).highlightValue(null)
                requireView().findViewById<BarChart>(R.id.barChart).highlightValue(null)
                mv.setShouldDisplayDate(false)
            }
        })
        // One-year selection. Unlike most handlers, this one does not clear the formatter before
        // restyling; it clears it only just before the data swap.
        requireView().findViewById<Button>(R.id.btn1Year).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedDay = "1year"
                loaded = false
                gd5Day.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn5Day).background = gd5Day
                requireView().findViewById<Button>(R.id.btn5Day).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd1Day.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn1Day).background = gd1Day
                requireView().findViewById<Button>(R.id.btn1Day).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd1Month.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn1Month).background = gd1Month
                requireView().findViewById<Button>(R.id.btn1Month).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd3Month.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn3Month).background = gd3Month
                requireView().findViewById<Button>(R.id.btn3Month).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd6Month.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn6Month).background = gd6Month
                requireView().findViewById<Button>(R.id.btn6Month).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd1Year.setColor(
                    ThemeManager.sharedInsance.theme.getTintColor()
                )
                requireView().findViewById<Button>(R.id.btn1Year).background = gd1Year
                requireView().findViewById<Button>(R.id.btn1Year).setTextColor(
                    ThemeManager.sharedInsance.theme.getButtonTitleColor())
                gd2Year.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn2Year).background = gd2Year
                requireView().findViewById<Button>(R.id.btn2Year).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter = null

                if(this@ChartFragment::oneYearCommonData.isInitialized) {
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).data = oneYearCommonData
                    requireView().findViewById<BarChart>(R.id.barChart).data = oneYearBarData
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter =  QuartAxisValueFormatter(null,viewModel.OneYearSymbolData.value as Array<MarketHistory>,true)
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).invalidate()
                    requireView().findViewById<BarChart>(R.id.barChart).invalidate()
                }
                requireView().findViewById<CombinedChart>(R.id.combinedChart).highlightValue(null)
                requireView().findViewById<BarChart>(R.id.barChart).highlightValue(null)
                mv.setShouldDisplayDate(false)
            }
        })
        // Two-year selection. The marker's date setting is left as the previously selected period
        // set it.
        requireView().findViewById<Button>(R.id.btn2Year).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedDay = "2year"
                gd5Day.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn5Day).background = gd5Day
                requireView().findViewById<Button>(R.id.btn5Day).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                loaded = false
                gd1Day.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn1Day).background = gd1Day
                requireView().findViewById<Button>(R.id.btn1Day).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd1Month.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn1Month).background = gd1Month
                requireView().findViewById<Button>(R.id.btn1Month).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd3Month.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn3Month).background = gd3Month
                requireView().findViewById<Button>(R.id.btn3Month).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd6Month.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn6Month).background = gd6Month
                requireView().findViewById<Button>(R.id.btn6Month).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd1Year.setColor(Color.TRANSPARENT)
                requireView().findViewById<Button>(R.id.btn1Year).background = gd1Year
                requireView().findViewById<Button>(R.id.btn1Year).setTextColor(
                    ThemeManager.sharedInsance.theme.getTintColor())
                gd2Year.setColor(
                    ThemeManager.sharedInsance.theme.getTintColor()
                )
                requireView().findViewById<Button>(R.id.btn2Year).background = gd2Year
                requireView().findViewById<Button>(R.id.btn2Year).setTextColor(
                    ThemeManager.sharedInsance.theme.getButtonTitleColor())
                requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter = null

                if(this@ChartFragment::twoYearCommonData.isInitialized) {
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).data = twoYearCommonData
                    requireView().findViewById<BarChart>(R.id.barChart).data = twoYearBarData
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis.valueFormatter =  QuartAxisValueFormatter(null,viewModel.TwoYearSymbolData.value as Array<MarketHistory>,true)
                    requireView().findViewById<CombinedChart>(R.id.combinedChart).invalidate()
                    requireView().findViewById<BarChart>(R.id.barChart).invalidate()
                }
                requireView().findViewById<CombinedChart>(R.id.combinedChart).highlightValue(null)
                requireView().findViewById<BarChart>(R.id.barChart).highlightValue(null)
            }
        })
    }

    /**
     * Fills the tags, peers and volume-by-venue sections. requireView throws when there is no
     * view, so this must be called between onCreateView and onDestroyView; the null tests only
     * guard against the layout lacking an id. The tags and peers sections are only ever made
     * visible here, when their arrays are non-empty, and an empty array does not hide them again.
     */
    fun setValue(tags:Array<String>,peers:Array<String>,volume:Array<CompanyVolumeByVenue>){
        // The tags array is kept on the fragment and handed to TagsAdapter, which reads it from
        // this field.
        this.tags = tags
        if(requireView().findViewById<RecyclerView>(R.id.tagsList)!=null) {
            requireView().findViewById<RecyclerView>(R.id.tagsList).adapter =
                TagsAdapter(activity, this@ChartFragment.tags)
        }
        // An empty tags array leaves the header, divider, list and layout with whatever visibility
        // they already had.
        if(tags.size>0){
            if(requireView().findViewById<View>(R.id.placeHolderView)!=null) {
                requireView().findViewById<View>(R.id.placeHolderView).visibility = View.VISIBLE
            }
            if(requireView().findViewById<TextView>(R.id.txtSectionHeader)!=null) {
                requireView().findViewById<TextView>(R.id.txtSectionHeader).visibility =
                    View.VISIBLE
            }
            if(requireView().findViewById<View>(R.id.sectionDivider1)!=null) {
                requireView().findViewById<View>(R.id.sectionDivider1).visibility = View.VISIBLE
            }
            if(requireView().findViewById<RecyclerView>(R.id.tagsList)!=null) {
                requireView().findViewById<RecyclerView>(R.id.tagsList).visibility = View.VISIBLE
            }
            if(requireView().findViewById<RelativeLayout>(R.id.tagsLayout)!=null) {
                requireView().findViewById<RelativeLayout>(R.id.tagsLayout).visibility =
                    View.VISIBLE
            }
        }
        // The peers adapter is set even for an empty array, so an earlier peers list is replaced
        // by an empty one.
        if(requireView().findViewById<RecyclerView>(R.id.peersList)!=null) {
            if(requireView().findViewById<RecyclerView>(R.id.peersList)!=null) {
                requireView().findViewById<RecyclerView>(R.id.peersList).adapter =
                    PeersAdapter(activity, peers)
            }
        }
        if(peers.size>0) {
            if(requireView().findViewById<View>(R.id.placeHolderViewPeers)!=null) {
                requireView().findViewById<View>(R.id.placeHolderViewPeers).visibility =
                    View.VISIBLE
            }
            if(requireView().findViewById<TextView>(R.id.txtSectionHeaderPeers)!=null) {
                requireView().findViewById<TextView>(R.id.txtSectionHeaderPeers).visibility =
                    View.VISIBLE
            }
            if(requireView().findViewById<RecyclerView>(R.id.peersList)!=null) {
                requireView().findViewById<RecyclerView>(R.id.peersList).visibility = View.VISIBLE
            }
            if(requireView().findViewById<RelativeLayout>(R.id.peersLayout)!=null) {
                requireView().findViewById<RelativeLayout>(R.id.peersLayout).visibility =
                    View.VISIBLE
            }
            if(requireView().findViewById<View>(R.id.sectionDivider2)!=null) {
                requireView().findViewById<View>(R.id.sectionDivider2).visibility = View.VISIBLE
            }
        }
        // Unlike tags and peers, the venue section is shown or hidden on every call. For example,
        // a later call with an empty volume array sets the layout and header to GONE, while the
        // adapter from an earlier call stays on the list.
        if(requireView().findViewById<ListView>(R.id.volumeList)!=null) {
            if (volume.size > 0) {
                requireView().findViewById<RelativeLayout>(R.id.viewByVenueLayout).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.txtSectionHeaderVolume).visibility =
                    View.VISIBLE
                requireView().findViewById<ListView>(R.id.volumeList).adapter =
                    VolumeAdapter(activity, volume)
            } else {
                requireView().findViewById<RelativeLayout>(R.id.viewByVenueLayout).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.txtSectionHeaderVolume).visibility =
                    View.GONE
            }
        }
    }

    /**
     * Clearing loaded lets the selected period's next combined emission draw again after the
     * fragment resumes, for example after returning from ChartSettingsActivity.
     */
    override fun onResume() {
        super.onResume()
        loaded = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing rather than disposing leaves the CompositeDisposable usable for the
        // subscription onActivityCreated adds for the next view.
        disposable.clear()
    }

    /**
     * Called by a paging host when this page is shown or hidden. On becoming visible it applies
     * the same title rule as the scroll listener and records visibility for the quote handler. It
     * reads symbol, so symbol must be set before the page is shown with a view.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // The hint can arrive before the view exists
            if (view?.findViewById<ScrollView>(R.id.scroll) != null) {
                if (!requireView().findViewById<ScrollView>(R.id.scroll).isViewVisible(requireView().findViewById<TextView>(R.id.txtChange))) {
                    toDisplayInTopBar = true
                    SymbolDetailActivity.txtSymbol.text = symbol + " - " + lastValue
                } else {
                    SymbolDetailActivity.txtSymbol.text = symbol
                    toDisplayInTopBar = false
                }
            }
            isVisibleFrag = true
        }else{
            isVisibleFrag = false
        }
    }

    /**
     * Reports whether view lies fully inside this ScrollView's visible area. The loop adds the y
     * of view and each ancestor up to, but not including, the ScrollView; y includes any
     * translation. The view must be inside this ScrollView, otherwise the walk reaches a parent
     * that is not a View and the cast throws.
     */
    fun ScrollView.isViewVisible(view: View): Boolean {
        val scrollBounds = Rect()
        this.getDrawingRect(scrollBounds)
        var top = 0f
        var current: View = view
        // Sum the offsets of every ancestor up to the enclosing ScrollView
        while (current !is ScrollView) {
            top += current.y
            current = current.parent as View
        }
        val bottom: Float = top + view.getHeight()
        // The test is strict on both edges. Example: scrollY 0 with height 800 and txtChange at
        // top 120 and height 40 gives 0 < 120 and 800 > 160, so it is visible. After scrolling to
        // 130, 130 < 120 fails and it counts as hidden. A view whose top is exactly at the visible
        // top also counts as hidden.
        return scrollBounds.top < top && scrollBounds.bottom > bottom
    }

    companion object {
        /**
         * Takes no arguments. symbol and observer are assigned afterwards as properties rather
         * than through the fragment's arguments, so a fragment re-created by the system starts
         * without them.
         */
        fun newInstance() : ChartFragment {
            return ChartFragment()
        }
    }
}
