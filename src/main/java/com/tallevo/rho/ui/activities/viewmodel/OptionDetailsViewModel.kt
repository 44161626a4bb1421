/*
 * Fetches intraday, five-day and one-month time-and-sales series, single quotes and option chains
 * through the Tradier market client, and publishes the parsed results to RxJava BehaviorSubjects
 * (plus one LiveData) for views to observe. Each load method registers a response listener. For a
 * series, the listener reads series.data with org.json and maps it with Gson. It then emits the
 * raw array, a volume BarData, and a CombinedData whose price layer depends on the "charttype" and
 * "chartsubtypeline" list preferences. Every range writes only its own subjects, and a
 * BehaviorSubject replays its latest value, so views may subscribe before or after a load. On any
 * failure the error is only logged, and whatever was not emitted yet stays unemitted.
 */
package com.tallevo.rho.ui.activities.viewmodel

import android.content.Context
import android.graphics.Paint
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.android.volley.Response
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CandleData
import com.github.mikephil.charting.data.CandleDataSet
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.google.gson.Gson
import com.tallevo.rho.Decoder.OtherParsers
import com.tallevo.rho.Remote.Tradier.Tradier
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.Model.CompanyInfo.SymbolChartData
import com.tallevo.rho.ui.Model.Quote
import com.tallevo.rho.utilities.Common
import com.tallevo.rho.utilities.EndPoints

import io.reactivex.subjects.BehaviorSubject

import org.json.JSONObject

class OptionDetailsViewModel : ViewModel(){
    /**
     * One bar-volume subject per range; each holds the most recent BarData built by loadTimeSales,
     * loadTime5DaySales or loadTime1MonthSales respectively.
     */
    var barDataBehavior = BehaviorSubject.create<BarData>()
    var barData5DayBehavior = BehaviorSubject.create<BarData>()
    var barData1MonthBehavior = BehaviorSubject.create<BarData>()
    /**
     * Only loadTimeSales assigns this LiveData, with the same BarData instance it pushes to
     * barDataBehavior.
     */
    var barData = MutableLiveData<BarData>()
    /**
     * Price-chart subjects, one per range; each CombinedData carries a line layer, a candle layer
     * or both, depending on the chart preferences at the moment the response arrived.
     */
    var candleStickDataBehavior = BehaviorSubject.create<CombinedData>()
    var candleStickData5DayBehavior = BehaviorSubject.create<CombinedData>()
    var candleStickData1MonthBehavior = BehaviorSubject.create<CombinedData>()
    /**
     * Latest single quote parsed by loadQuote.
     */
    var quote = BehaviorSubject.create<Quote>()
    /**
     * Raw parsed series per range, emitted before any chart objects are built, so these subjects
     * still update when chart building later throws.
     */
    var symbolData = BehaviorSubject.create<Array<SymbolChartData>>()
    var FiveDsymbolData = BehaviorSubject.create<Array<SymbolChartData>>()
    var OneMonthSymbolData = BehaviorSubject.create<Array<SymbolChartData>>()
    /**
     * Latest option chain from loadChains; each emission is the whole chain and replaces the
     * previous list.
     */
    var quotesBehavior = BehaviorSubject.create<List<Quote>>()
    /**
     * Intraday range: emits symbolData, then candleStickDataBehavior, then the volume bars to both
     * barData and barDataBehavior, in that order.
     */
    fun loadTimeSales(withSymbol: String, context: Context){
        val responseListener: Response.Listener<String?> = Response.Listener { response ->
            try {
                Log.i("Response", response)
                val reader = JSONObject(response)
                // Throws if "series" is not an object or "data" is not an array; the catch at the
                // end of the listener swallows it and no subject for this range emits.
                val jArray = reader.getJSONObject("series").getJSONArray("data")
                val quoteArray: Array<SymbolChartData> = Gson().fromJson(jArray.toString(), Array<SymbolChartData>::class.java)

                symbolData.onNext(quoteArray)
                // put our closing prices into the line entries for each column.
                val entries = ArrayList<Entry>()
                var index = 0
                for (entry in quoteArray) {
                    // The x value is the array position, not a timestamp, so the third point sits
                    // at x = 2f whatever its time; the source element rides along as entry data.
                    entries.add(Entry(index.toFloat(), quoteArray[index].close.toFloat(), quoteArray[index]))
                    index++
                }
                // volume bars
                val volumeEntries = ArrayList<BarEntry>()
                var volumeIndex = 0
                for (entry in quoteArray) {
                    // Volume bars use the same position-based x, so element 0 becomes a bar at x =
                    // 0f whose height is its volume.
                    volumeEntries.add(BarEntry(volumeIndex.toFloat(), quoteArray[volumeIndex].volume.toFloat()))
                    volumeIndex++
                }
                val data = CombinedData()
                // An empty preference falls to the default line branch. A non-numeric value makes
                // toInt throw NumberFormatException, and a null value makes the !! throw. Either
                // exception is caught, leaving only symbolData emitted for this load.
                val chartTypePreference = Common.sharedInsance.getListPreference(context, "charttype")
                if (chartTypePreference != "") {
                    val chartType = chartTypePreference!!.toInt()
                    // Type 1 means line only; any other number means candles, with a line layer
                    // added when "chartsubtypeline" is non-empty. Example: charttype "2" with an
                    // empty subtype gives candles alone, and charttype "2" with a non-empty
                    // subtype gives both.
                    if (chartType != 1) {
                        val candleData = OtherParsers.sharedInstance.getChartData(quoteArray)
                        // if we have a subtype of line chart
                        val lineTypePreference = Common.sharedInsance.getListPreference(context, "chartsubtypeline")
                        if (lineTypePreference != "") {
                            data.setData(OtherParsers.sharedInstance.getLineData(quoteArray, context))
                        }
                        // CombinedData keeps line and candle data as separate layers, so this call
                        // does not replace the line data set just above it.
                        data.setData(candleData)
                    } else {
                        data.setData(OtherParsers.sharedInstance.getLineData(quoteArray, context))
                    }
                    // NOTE: THIS IS WHERE WE SET LINE / CANDLESTICK DATA.

                } else {
                    // default to line if we don't have any chart preferences
                    data.setData(OtherParsers.sharedInstance.getLineData(quoteArray, context))
                }
                // Emitted before the volume bars are built, so an exception in the bar code below
                // does not withdraw this value.
                candleStickDataBehavior.onNext(data)
                // line data set of closing prices
                val lineData = LineData()
                val lineDataSet = LineDataSet(entries, "Line DataSet")
                lineDataSet.setDrawCircles(false)
                lineDataSet.setDrawFilled(false)
                lineDataSet.setDrawValues(false)
                lineDataSet.setDrawIcons(false)
                lineDataSet.setHighLightColor(ThemeManager.sharedInsance.theme.crosshairColor)
                lineDataSet.mode = LineDataSet.Mode.CUBIC_BEZIER
                lineDataSet.color = ThemeManager.sharedInsance.theme.tintColor
                lineDataSet.axisDependency = YAxis.AxisDependency.LEFT

                lineData.addDataSet(lineDataSet)
                // vol chart
                val dataSets = ArrayList<BarDataSet>()
                val barDataSet = BarDataSet(volumeEntries, "")
                barDataSet.setDrawValues(false)
                barDataSet.setDrawIcons(false)
                barDataSet.color = ThemeManager.sharedInsance.theme.volumeBarColor
                barDataSet.highLightColor = ThemeManager.sharedInsance.theme.tintColor
                dataSets.add(barDataSet)
                val dataset2: List<IBarDataSet> = dataSets
                val barData = BarData(dataset2)
                // MutableLiveData.value may only be assigned on the main thread, so this line
                // depends on the listener being delivered there.
                this.barData.value = barData
                this.barDataBehavior.onNext(barData)
            }catch (e: Exception){
                e.printStackTrace()
            }

        }
        // error.message can be null; appending "" turns that into the text "null" rather than
        // failing.
        val errorListener: Response.ErrorListener = Response.ErrorListener { error -> Log.d("Error.Response", error.message+"") }
        val url = EndPoints.timeSalesURL(withSymbol)


        Tradier.sharedInstance.market.getTimeAndSales(responseListener, errorListener, url)

    }
    /**
     * Five-day range, reusing the intraday parsing. Here the volume bars are built and emitted
     * before the price chart, so a bad chart preference still leaves FiveDsymbolData and
     * barData5DayBehavior updated. No LiveData is set.
     */
    fun loadTime5DaySales(withSymbol: String, context: Context){

        val responseListener: Response.Listener<String?> = Response.Listener { response ->
            try {
                Log.i("Response", response)
                val reader = JSONObject(response)
                val jArray = reader.getJSONObject("series").getJSONArray("data")
                val quoteArray: Array<SymbolChartData> = Gson().fromJson(jArray.toString(), Array<SymbolChartData>::class.java)


                FiveDsymbolData.onNext(quoteArray)

                val entriesbar = ArrayList<BarEntry>()
                var i = 0
                for (entry in quoteArray) {
                    entriesbar.add(BarEntry(i.toFloat(), quoteArray[i].volume.toFloat()))
                    i++
                }
                val dataSets = ArrayList<BarDataSet>()
                val barDataSet = BarDataSet(entriesbar, "")
                barDataSet.setDrawValues(false)
                barDataSet.setDrawIcons(false)
                barDataSet.color = ThemeManager.sharedInsance.theme.volumeBarColor
                barDataSet.highLightColor = ThemeManager.sharedInsance.theme.tintColor
                dataSets.add(barDataSet)
                val dataset2: List<IBarDataSet> = dataSets
                val barData = BarData(dataset2)
                this.barData5DayBehavior.onNext(barData)



                val data = CombinedData()
                val chartTypePreference = Common.sharedInsance.getListPreference(context, "charttype")
                // Same preference rules as the intraday case: empty → line, 1 → line, other
                // numbers → candles plus an optional line layer.
                if (chartTypePreference != "") {
                    val chartType = chartTypePreference!!.toInt()
                    if (chartType != 1) {
                        val candleData = OtherParsers.sharedInstance.getChartData(quoteArray)
                        // if we have a subtype of line chart
                        val lineTypePreference = Common.sharedInsance.getListPreference(context, "chartsubtypeline")
                        if (lineTypePreference != "") {
                            data.setData(OtherParsers.sharedInstance.getLineData(quoteArray, context))
                        }
                        data.setData(candleData)
                    } else {
                        data.setData(OtherParsers.sharedInstance.getLineData(quoteArray, context))
                    }
                    // NOTE: THIS IS WHERE WE SET LINE / CANDLESTICK DATA.

                } else {
                    // default to line if we don't have any chart preferences
                    data.setData(OtherParsers.sharedInstance.getLineData(quoteArray, context))
                }
                candleStickData5DayBehavior.onNext(data)
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
        val errorListener: Response.ErrorListener = Response.ErrorListener { error -> Log.d("Error.Response", error.message+"") }
        val url = EndPoints.fiveDayTimeSalesURL(withSymbol)
        Tradier.sharedInstance.market.getTimeAndSales(responseListener, errorListener, url)

    }
    /**
     * One-month range; same flow and emission order as the five-day method: raw series, then
     * volume bars, then the price chart, each to its own one-month subject.
     */
    fun loadTime1MonthSales(withSymbol: String, context: Context){

        val responseListener: Response.Listener<String?> = Response.Listener { response ->
            try {
                Log.i("Response", response)
                val reader = JSONObject(response)
                val jArray = reader.getJSONObject("series").getJSONArray("data")
                val quoteArray: Array<SymbolChartData> = Gson().fromJson(jArray.toString(), Array<SymbolChartData>::class.java)
                OneMonthSymbolData.onNext(quoteArray)



                val entriesbar = ArrayList<BarEntry>()
                var i = 0
                for (entry in quoteArray) {
                    entriesbar.add(BarEntry(i.toFloat(), quoteArray[i].volume.toFloat()))
                    i++
                }
                val dataSets = ArrayList<BarDataSet>()
                val barDataSet = BarDataSet(entriesbar, "")
                barDataSet.setDrawValues(false)
                barDataSet.setDrawIcons(false)
                barDataSet.color = ThemeManager.sharedInsance.theme.volumeBarColor
                barDataSet.highLightColor = ThemeManager.sharedInsance.theme.tintColor
                dataSets.add(barDataSet)
                val dataset2: List<IBarDataSet> = dataSets
                val barData = BarData(dataset2)
                this.barData1MonthBehavior.onNext(barData)


                val data = CombinedData()
                val chartTypePreference = Common.sharedInsance.getListPreference(context, "charttype")
                // Same preference rules as the other ranges; a parse failure here happens after
                // OneMonthSymbolData and barData1MonthBehavior have already emitted.
                if (chartTypePreference != "") {
                    val chartType = chartTypePreference!!.toInt()
                    if (chartType != 1) {
                        val candleData = OtherParsers.sharedInstance.getChartData(quoteArray)
                        // if we have a subtype of line chart
                        val lineTypePreference = Common.sharedInsance.getListPreference(context, "chartsubtypeline")
                        if (lineTypePreference != "") {
                            data.setData(OtherParsers.sharedInstance.getLineData(quoteArray, context))
                        }
                        data.setData(candleData)
                    } else {
                        data.setData(OtherParsers.sharedInstance.getLineData(quoteArray, context))
                    }
                    // NOTE: THIS IS WHERE WE SET LINE / CANDLESTICK DATA.


                } else {
                    // default to line if we don't have any chart preferences
                    data.setData(OtherParsers.sharedInstance.getLineData(quoteArray, context))
                }
                candleStickData1MonthBehavior.onNext(data)


            }catch (e: Exception){
                e.printStackTrace()
            }
        }
        val errorListener: Response.ErrorListener = Response.ErrorListener { error -> Log.d("Error.Response", error.message+"") }
        val url = EndPoints.oneMonthTimeSalesURL(withSymbol)

        Tradier.sharedInstance.market.getTimeAndSales(responseListener, errorListener, url)

    }
    /**
     * Builds a themed candlestick CandleData from a series without touching any subject. An empty
     * array yields a data set with no entries.
     */
    fun getChartData(chartData: Array<SymbolChartData>): CandleData{

        // put our prices into the candle entries for each column.
        val entries = ArrayList<CandleEntry>()
        var index = 0
        for (entry in chartData) {
            // CandleEntry takes x, then high, then low, then open, then close. The library colours
            // a candle as increasing or decreasing by comparing close to open, and uses the
            // neutral colour when they are equal.
            entries.add(CandleEntry(index.toFloat(), chartData[index].high.toFloat(), chartData[index].low.toFloat(),  chartData[index].open.toFloat(), chartData[index].close.toFloat(), chartData[index]))
            index++
        }
        val set1 = CandleDataSet(entries, "")
        set1.axisDependency = YAxis.AxisDependency.LEFT
        set1.setDrawIcons(false)
        set1.shadowColor = ThemeManager.sharedInsance.theme.candleSticksColor
        set1.shadowWidth = 1f
        set1.decreasingColor = ThemeManager.sharedInsance.theme.candleNegativeColor
        set1.decreasingPaintStyle = Paint.Style.FILL
        set1.increasingColor = ThemeManager.sharedInsance.theme.candlePositiveColor
        set1.increasingPaintStyle = Paint.Style.FILL
        set1.neutralColor = ThemeManager.sharedInsance.theme.candleNeutralColor
        set1.highLightColor = ThemeManager.sharedInsance.theme.crosshairColor


        // Draws filled candle bodies using the paint styles set above, rather than plain
        // open/close ticks.
        set1.setShowCandleBar(true)
        set1.setDrawValues(false)

        return CandleData(set1)
    }
    /**
     * Requests a quote for exactly one symbol and emits it to quote.
     */
    fun loadQuote(symbol: String){

        val symbols = ArrayList<String>()
        symbols.add(symbol)
        val responseListener: Response.Listener<String?> = Response.Listener { response ->
            try {
                Log.d("", "" + response)
                val obj = JSONObject(response)
                val gson = Gson()
                // getJSONObject throws if "quote" is absent or not a single object; the exception
                // is logged and quote keeps its previous value.
                val mainObject: JSONObject = obj.getJSONObject("quotes").getJSONObject("quote")
                quote.onNext(gson.fromJson(mainObject.toString(), Quote::class.java))
            }catch (e: Exception){
                Log.d("Exception in", e.message+"")
            }
        }
        val errorListener: Response.ErrorListener = Response.ErrorListener { error -> Log.d("Error.Response", error.message+"") }


        Tradier.sharedInstance.market.getQuote(symbols, responseListener, errorListener)

    }
    fun loadChains(symbol: String, date: String){
        val list = ArrayList<String>()
        // "SPXW" is requested as "SPX"; every other symbol is sent unchanged. Only the request
        // symbol changes; nothing in the response is rewritten.
        if(symbol == "SPXW"){
            list.add("SPX")
        }else{
            list.add(symbol)
        }


        val responseListener: Response.Listener<String?> = Response.Listener { response ->
            try {
                Log.d("", response)
                val reader = JSONObject(response)

                val gson = Gson()
                // The whole option array becomes one list, and each emission replaces the previous
                // chain for subscribers. A chain of any other shape (none for the date, or a
                // single option) is only logged, and quotesBehavior emits nothing.
                val jArray = reader.getJSONObject("options").getJSONArray("option")
                val quoteArray: Array<Quote> = gson.fromJson(jArray.toString(), Array<Quote>::class.java)
                quotesBehavior.onNext(quoteArray.asList())
            }catch (e: Exception){
                Log.d("Exception in", e.message+"")
            }
        }
        val errorListener: Response.ErrorListener = Response.ErrorListener { error -> Log.d("Error.Response", error.message+"") }


        // The expiration date is passed through exactly as given; no validation or formatting
        // happens here.
        Tradier.sharedInstance.market.getOptionChain(list, date, responseListener, errorListener)

    }
}
