/*
 * Fetches intraday and daily price series for one symbol with Volley, parses the JSON with Gson
 * and turns it into MPAndroidChart data held in LiveData that the UI observes. Each of the three
 * load methods builds its own StringRequest subclass, which adds the auth headers, and enqueues
 * it. All parsing happens inside the success listener, so fields change only when a response
 * arrives. For each range the listener publishes the raw series, a volume BarData and a
 * CombinedData whose layers follow the saved "charttype" and "chartsubtypeline" preferences. The
 * methods do not depend on each other, and one daily history response from load2YearTimeSales
 * fills every range from one month to two years.
 */
package com.tallevo.rho.ui.fragments.symboldetails.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.google.gson.Gson
import com.tallevo.rho.Decoder.OtherParsers
import com.tallevo.rho.Remote.Tradier.Tradier
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.Model.CompanyInfo.MarketHistory
import com.tallevo.rho.ui.Model.CompanyInfo.SymbolChartData
import com.tallevo.rho.utilities.Common
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.ArrayList

/**
 * The ViewModel stores no Context: each load call takes one, and the request and its listener
 * lambda capture it.
 */
public class ChartViewModel : ViewModel() {

    /**
     * Volume bars for the intraday series from loadTimeSales, one bar per sample.
     */
    var barData: MutableLiveData<BarData> = MutableLiveData<BarData>()
    /**
     * Parsed intraday samples from loadTimeSales; they are set before barData and combinedData1,
     * so observers of those two can read the matching array.
     */
    var symbolData: MutableLiveData<Array<SymbolChartData>> = MutableLiveData<Array<SymbolChartData>>()
    /**
     * Five-day samples as a plain array rather than LiveData, so assigning it notifies no one;
     * load5DayTimeSales sets it before FiveDayBarData and FiveCombinedData, so their observers
     * find it current.
     */
    var FiveDsymbolData: Array<SymbolChartData> = arrayOf()
    /**
     * Daily history slices filled only by load2YearTimeSales: each holds the entries dated on or
     * after its cutoff, and TwoYearSymbolData holds the whole response.
     */
    var OneMonthSymbolData: MutableLiveData<Array<MarketHistory>> = MutableLiveData<Array<MarketHistory>>()
    var ThreeMonthSymbolData: MutableLiveData<Array<MarketHistory>> = MutableLiveData<Array<MarketHistory>>()
    var SixeMonthSymbolData: MutableLiveData<Array<MarketHistory>> = MutableLiveData<Array<MarketHistory>>()
    var OneYearSymbolData: MutableLiveData<Array<MarketHistory>> = MutableLiveData<Array<MarketHistory>>()
    var TwoYearSymbolData: MutableLiveData<Array<MarketHistory>> = MutableLiveData<Array<MarketHistory>>()
    /**
     * Chart for the intraday series, with layers chosen from the saved chart-type preferences.
     */
    var combinedData1: MutableLiveData<CombinedData> = MutableLiveData<CombinedData>()
    /**
     * Five-day volume bars and chart, filled only by load5DayTimeSales.
     */
    var FiveDayBarData: MutableLiveData<BarData> = MutableLiveData<BarData>()
    var FiveCombinedData: MutableLiveData<CombinedData> = MutableLiveData<CombinedData>()

    /**
     * Per-range volume bars and layered charts; every pair from OneMonth to TwoYear is filled from
     * the same load2YearTimeSales response.
     */
    var OneMonthBarData: MutableLiveData<BarData> = MutableLiveData<BarData>()
    var OneMonthCombinedData: MutableLiveData<CombinedData> = MutableLiveData<CombinedData>()

    var ThreeMonthBarData: MutableLiveData<BarData> = MutableLiveData<BarData>()
    var ThreeMonthCombinedData: MutableLiveData<CombinedData> = MutableLiveData<CombinedData>()


    var SixMonthBarData: MutableLiveData<BarData> = MutableLiveData<BarData>()
    var SixMonthCombinedData: MutableLiveData<CombinedData> = MutableLiveData<CombinedData>()


    var OneYearBarData: MutableLiveData<BarData> = MutableLiveData<BarData>()
    var OneYearCombinedData: MutableLiveData<CombinedData> = MutableLiveData<CombinedData>()


    var TwoYearBarData: MutableLiveData<BarData> = MutableLiveData<BarData>()
    var TwoYearCombinedData: MutableLiveData<CombinedData> = MutableLiveData<CombinedData>()

    /**
     * Requests 5-minute time and sales for the symbol and returns at once. When the response
     * parses, the listener publishes symbolData, then barData, then combinedData1, in that order.
     */
    fun loadTimeSales(symbol: String, context: Context){
        val queue: RequestQueue = Tradier.requestQueue(context)

        var symb : String = symbol

        // SPXW is queried as SPX; every other symbol is sent unchanged.
        if(symb == "SPXW")
        {
            symb = "SPX"
        }

        // Unlike the five-day request, no session filter or date window is appended here.
        val url = "https://api.tradier.com/v1/markets/timesales?symbol=$symb&interval=5min"
        // LoadTimeSalesRequest supplies the Accept and Bearer token headers; the listener below
        // does all the parsing.
        val stringRequest = LoadTimeSalesRequest(
            this,
            context,
            url,
            Request.Method.GET, url,
            Response.Listener<String> { response ->
                try {
                    val json = JSONObject(response)

                    val gson = Gson()

                    // Only series.data is read. A missing key or a value of the wrong type makes
                    // getJSONObject or getJSONArray throw JSONException before any field is set.
                    val timeSales = gson.fromJson(json.getJSONObject("series").getJSONArray("data").toString(), Array<SymbolChartData>::class.java)
                    symbolData.value = timeSales

                    //Start: set volume data
                    val volumeBarEntry = ArrayList<BarEntry>()

                    // X is the sample's index, not its time, so bars are evenly spaced; for
                    // example, volumes 100, 250 and 80 become entries (0,100), (1,250) and (2,80).
                    for (i in timeSales.indices){
                        volumeBarEntry.add(BarEntry(i.toFloat(), timeSales[i].volume.toFloat()))
                    }

                    // Values and icons are turned off so that only bars are drawn; the colours are
                    // copied from the theme when the response arrives, so a later theme change
                    // does not recolour this set.
                    val set1 = BarDataSet(volumeBarEntry, "")
                    set1.setDrawValues(false)
                    set1.setDrawIcons(false)
                    set1.color = ThemeManager.sharedInsance.theme.volumeBarColor
                    set1.highLightColor = ThemeManager.sharedInsance.theme.tintColor

                    val dataSets = ArrayList<IBarDataSet>()
                    dataSets.add(set1)

                    val data = BarData(dataSets)

                    barData.value = data
                    //End: set volume data

                    val newCombinedData = CombinedData()
                    // Layer rule: with no saved charttype, or with charttype 1, the chart gets a
                    // line only. Any other number adds the getChartData layer, plus the line when
                    // chartsubtypeline is non-empty. CombinedData keeps each data kind in its own
                    // slot, so layers of different kinds coexist.
                    var savedChartType = Common.sharedInsance.getListPreference(context, "charttype")

                    if(savedChartType != "")
                    {
                        if(savedChartType.toInt() == 1){
                            newCombinedData.setData(OtherParsers.sharedInstance.getLineData(timeSales, context))
                        } else{
                            val chartData = OtherParsers.sharedInstance.getChartData(timeSales)

                            if(Common.sharedInsance.getListPreference(context, "chartsubtypeline") != "")
                            {
                                newCombinedData.setData(OtherParsers.sharedInstance.getLineData(timeSales, context))
                            }

                            newCombinedData.setData(chartData)
                        }
                    } else{
                        newCombinedData.setData(OtherParsers.sharedInstance.getLineData(timeSales, context))
                    }

                    // Published last, so an observer of combinedData1 can rely on symbolData and
                    // barData already coming from the same response.
                    combinedData1.value = newCombinedData
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, LoadTimeSalesErrorListener
        )
        queue.add(stringRequest)
        // Sets an initial timeout of 1,000,000 ms and keeps Volley's default retry count and
        // backoff multiplier.
        stringRequest.setRetryPolicy(
            DefaultRetryPolicy(
                1000000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
    }

    /**
     * Follows the same flow as loadTimeSales for 15-minute samples over a five-day window, limited
     * to the open session; results go to FiveDsymbolData, FiveDayBarData and FiveCombinedData.
     */
    fun load5DayTimeSales(symbol: String, context: Context) {
        val queue: RequestQueue = Tradier.requestQueue(context)
        // The date window parameters come from Common.fiveDayUrl() and are appended after
        // session_filter=open; the symbol is not remapped the way SPXW is in loadTimeSales.
        val url = "https://api.tradier.com/v1/markets/timesales?symbol=" + symbol + "&interval=15min&session_filter=open&" + Common.sharedInsance.fiveDayUrl()
        val stringRequest = Load5DayTimeSalesRequest(
            this,
            context,
            url,
            Request.Method.GET, url,
            Response.Listener<String> { response ->
                try {
                    // Logs the full response body at info level on every success.
                    Log.i("Response", response)

                    val json = JSONObject(response)

                    val gson = Gson()

                    val timeSales = gson.fromJson(json.getJSONObject("series").getJSONArray("data").toString(), Array<SymbolChartData>::class.java)

                    // Assigned before the LiveData below; as a plain field, it triggers no
                    // observer.
                    FiveDsymbolData = timeSales

                    //Start: set volume data
                    val volumeBarEntry = ArrayList<BarEntry>()

                    for (i in timeSales.indices){
                        volumeBarEntry.add(BarEntry(i.toFloat(), timeSales[i].volume.toFloat()))
                    }

                    // The label differs from the intraday set's empty label, while the drawing
                    // settings and theme colours are the same.
                    val set1 = BarDataSet(volumeBarEntry, "tttt")
                    set1.setDrawValues(false)
                    set1.setDrawIcons(false)
                    set1.color = ThemeManager.sharedInsance.theme.volumeBarColor
                    set1.highLightColor = ThemeManager.sharedInsance.theme.tintColor

                    val dataSets = ArrayList<IBarDataSet>()
                    dataSets.add(set1)

                    val data = BarData(dataSets)

                    FiveDayBarData.value = data
                    //End: set volume data


                    val newCombinedData = CombinedData()
                    // Uses the same layer rule as loadTimeSales; getChartData runs only when a
                    // chart type other than 1 is saved.
                    var savedChartType = Common.sharedInsance.getListPreference(context, "charttype")

                    if(savedChartType != "")
                    {
                        if(savedChartType.toInt() == 1){
                            newCombinedData.setData(OtherParsers.sharedInstance.getLineData(timeSales, context))
                        } else{
                            if(Common.sharedInsance.getListPreference(context, "chartsubtypeline") != "")
                            {
                                newCombinedData.setData(OtherParsers.sharedInstance.getLineData(timeSales, context))
                            }

                            newCombinedData.setData(OtherParsers.sharedInstance.getChartData(timeSales))
                        }
                    } else{
                        newCombinedData.setData(OtherParsers.sharedInstance.getLineData(timeSales, context))
                    }

                    // Published after FiveDsymbolData and FiveDayBarData, so all three come from
                    // this response by the time it fires.
                    FiveCombinedData.value = newCombinedData
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Load5DayTimeSalesErrorListener
        )
        queue.add(stringRequest)
        stringRequest.setRetryPolicy(
            DefaultRetryPolicy(
                1000000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
    }

    /**
     * Sends one daily history request, with its dates from Common.twoYearUrl(), and slices it
     * locally into one-month, three-month, six-month and one-year arrays, so five ranges need only
     * one network call. Each range then gets its own bars and combined chart.
     */
    fun load2YearTimeSales(symbol: String, context: Context){
        val queue: RequestQueue = Tradier.requestQueue(context)
        val url = "https://api.tradier.com/v1/markets/history?symbol=" + symbol + "&interval=daily&" + Common.sharedInsance.twoYearUrl()
        val stringRequest = Load2YearTimeSalesRequest(
            this,
            context,
            url,
            Request.Method.GET, url,
            Response.Listener<String> { response ->
                try {
                    Log.i("Response", response)

                    val json = JSONObject(response)

                    val gson = Gson()

                    // Parses the yyyy-MM-dd day strings into Dates at midnight in the default time
                    // zone.
                    val formatter: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")

                    // Reads history.day; the slices below keep the response's order.
                    val responseData = gson.fromJson(json.getJSONObject("history").getJSONArray("day").toString(), Array<MarketHistory>::class.java)
                    val OneMonthArrayList = ArrayList<MarketHistory>()
                    val ThreeMonthArrayList = ArrayList<MarketHistory>()
                    val SixMonthArrayList = ArrayList<MarketHistory>()
                    val OneYearArrayList = ArrayList<MarketHistory>()

                    // Each loop keeps entries whose date is on or after its cutoff (compareTo >=
                    // 0). Parsed dates fall at midnight, so an entry on the cutoff's own day is
                    // kept only if the cutoff is also at midnight; a cutoff at noon on that day
                    // drops it.
                    for(mhistory : MarketHistory in responseData)
                    {
                        val historyDate = formatter.parse(mhistory.date)
                        // The cutoff is fetched from Common again for every entry.
                        val result = historyDate.compareTo(Common.sharedInsance.oneMonthDate())
                        if(result >= 0)
                        {
                            OneMonthArrayList.add(mhistory)
                        }
                    }

                    // Applies the same filter against threeMonthDate(); each loop scans the full
                    // response again instead of narrowing an earlier slice.
                    for(mhistory : MarketHistory in responseData)
                    {
                        val historyDate = formatter.parse(mhistory.date)
                        val result = historyDate.compareTo(Common.sharedInsance.threeMonthDate())
                        if(result >= 0)
                        {
                            ThreeMonthArrayList.add(mhistory)
                        }
                    }

                    // Applies the same filter against sixMonthDate().
                    for(mhistory : MarketHistory in responseData)
                    {
                        val historyDate = formatter.parse(mhistory.date)
                        val result = historyDate.compareTo(Common.sharedInsance.sixMonthDate())
                        if(result >= 0)
                        {
                            SixMonthArrayList.add(mhistory)
                        }
                    }

                    // Applies the same filter against oneYearDate().
                    for(mhistory : MarketHistory in responseData)
                    {
                        val historyDate = formatter.parse(mhistory.date)
                        val result = historyDate.compareTo(Common.sharedInsance.oneYearDate())
                        if(result >= 0)
                        {
                            OneYearArrayList.add(mhistory)
                        }
                    }

                    val OneMonthArray = OneMonthArrayList.toTypedArray()
                    val ThreeMonthArray = ThreeMonthArrayList.toTypedArray()
                    val SixMonthArray = SixMonthArrayList.toTypedArray()
                    val OneYearArray = OneYearArrayList.toTypedArray()
                    // The two-year range is the full response, unfiltered.
                    val TwoYearArray = responseData


                    // All five raw slices are published before any chart data, so chart observers
                    // can read the matching arrays.
                    OneMonthSymbolData.value = OneMonthArray
                    ThreeMonthSymbolData.value = ThreeMonthArray
                    SixeMonthSymbolData.value = SixMonthArray
                    OneYearSymbolData.value = OneYearArray
                    TwoYearSymbolData.value = TwoYearArray

                    // Read once and reused for all five ranges, while chartsubtypeline is read
                    // again in each range.
                    var savedChartType: String = Common.sharedInsance.getListPreference(context, "charttype")

                    //Start: 1 month data
                    OneMonthBarData.value = Common.sharedInsance.parseBarData(OneMonthArrayList)
                    // Bars here come from Common.parseBarData rather than the inline BarDataSet
                    // the intraday loaders build; candle and line data are built for every range,
                    // whatever chart type is saved.
                    var OneMoonthcandleData = Common.sharedInsance.parseCandleData(OneMonthArrayList)
                    var OneMonthlineData = Common.sharedInsance.parseLineData(OneMonthArrayList, context)

                    val newOneMonthCombinedData = CombinedData()


                    // Same layer rule as the intraday loaders: a line only, unless a chart type
                    // other than 1 is saved; then candles, plus the line when chartsubtypeline is
                    // non-empty.
                    if(savedChartType != "")
                    {
                        if(savedChartType.toInt() == 1){
                            newOneMonthCombinedData.setData(OneMonthlineData)
                        } else{
                            if(Common.sharedInsance.getListPreference(context, "chartsubtypeline") != "")
                            {
                                newOneMonthCombinedData.setData(OneMonthlineData)
                            }

                            newOneMonthCombinedData.setData(OneMoonthcandleData)
                        }
                    } else{
                        newOneMonthCombinedData.setData(OneMonthlineData)
                    }

                    // Each range sets its bars before its combined chart.
                    OneMonthCombinedData.value = newOneMonthCombinedData
                    //End: 1 month data


                    //Start: 3 month data
                    ThreeMonthBarData.value = Common.sharedInsance.parseBarData(ThreeMonthArrayList)
                    // The three-month block repeats the one-month steps on its own slice.
                    var ThreeMoonthcandleData = Common.sharedInsance.parseCandleData(ThreeMonthArrayList)
                    var ThreeMonthlineData = Common.sharedInsance.parseLineData(ThreeMonthArrayList, context)

                    val newThreeMonthCombinedData = CombinedData()


                    if(savedChartType != "")
                    {
                        if(savedChartType.toInt() == 1){
                            newThreeMonthCombinedData.setData(ThreeMonthlineData)
                        } else{
                            if(Common.sharedInsance.getListPreference(context, "chartsubtypeline") != "")
                            {
                                newThreeMonthCombinedData.setData(ThreeMonthlineData)
                            }

                            newThreeMonthCombinedData.setData(ThreeMoonthcandleData)
                        }
                    } else{
                        newThreeMonthCombinedData.setData(ThreeMonthlineData)
                    }

                    ThreeMonthCombinedData.value = newThreeMonthCombinedData
                    //End: 3 month data


                    //Start: 6 month data
                    SixMonthBarData.value = Common.sharedInsance.parseBarData(SixMonthArrayList)
                    // The six-month block repeats the same steps.
                    var SixMoonthcandleData = Common.sharedInsance.parseCandleData(SixMonthArrayList)
                    var SixMonthlineData = Common.sharedInsance.parseLineData(SixMonthArrayList, context)

                    val newSixMonthCombinedData = CombinedData()


                    if(savedChartType != "")
                    {
                        if(savedChartType.toInt() == 1){
                            newSixMonthCombinedData.setData(SixMonthlineData)
                        } else{
                            if(Common.sharedInsance.getListPreference(context, "chartsubtypeline") != "")
                            {
                                newSixMonthCombinedData.setData(SixMonthlineData)
                            }

                            newSixMonthCombinedData.setData(SixMoonthcandleData)
                        }
                    } else{
                        newSixMonthCombinedData.setData(SixMonthlineData)
                    }

                    SixMonthCombinedData.value = newSixMonthCombinedData
                    //End: 6 month data



                    //Start: 1 year data
                    OneYearBarData.value = Common.sharedInsance.parseBarData(OneYearArrayList)
                    // The one-year block repeats the same steps.
                    var OneYearcandleData = Common.sharedInsance.parseCandleData(OneYearArrayList)
                    var OneYearlineData = Common.sharedInsance.parseLineData(OneYearArrayList, context)

                    val newOneYearCombinedData = CombinedData()


                    if(savedChartType != "")
                    {
                        if(savedChartType.toInt() == 1){
                            newOneYearCombinedData.setData(OneYearlineData)
                        } else{
                            if(Common.sharedInsance.getListPreference(context, "chartsubtypeline") != "")
                            {
                                newOneYearCombinedData.setData(OneYearlineData)
                            }

                            newOneYearCombinedData.setData(OneYearcandleData)
                        }
                    } else{
                        newOneYearCombinedData.setData(OneYearlineData)
                    }

                    OneYearCombinedData.value = newOneYearCombinedData
                    //End: 1 year data


                    //Start: 2 year data
                    TwoYearBarData.value = Common.sharedInsance.parseBarData(responseData.toList())
                    // The two-year block converts the whole response to a List once for each of
                    // the three parsers.
                    var TwoYearcandleData = Common.sharedInsance.parseCandleData(responseData.toList())
                    var TwoYearlineData = Common.sharedInsance.parseLineData(responseData.toList(), context)

                    val newTwoYearCombinedData = CombinedData()


                    // The net result matches the other ranges: a line only when no type or type 1
                    // is saved, otherwise candles plus an optional line.
                    if(savedChartType != "")
                    {
                        if(savedChartType != "")
                        {
                            if(savedChartType.toInt() == 1){
                                newTwoYearCombinedData.setData(TwoYearlineData)
                            } else{
                                if(Common.sharedInsance.getListPreference(context, "chartsubtypeline") != "")
                                {
                                    newTwoYearCombinedData.setData(TwoYearlineData)
                                }

                                newTwoYearCombinedData.setData(TwoYearcandleData)
                            }
                        } else{
                            newTwoYearCombinedData.setData(TwoYearlineData)
                        }
                    } else{
                        newTwoYearCombinedData.setData(TwoYearlineData)
                    }

                    // This is the listener's last assignment; once it is set, every range field
                    // holds data from this response.
                    TwoYearCombinedData.value = newTwoYearCombinedData
                    //End: 2 year data

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Load2YearTimeSalesErrorListener
        )
        queue.add(stringRequest)
        // Uses the same 1,000,000 ms initial timeout as the other loaders.
        stringRequest.setRetryPolicy(
            DefaultRetryPolicy(
                1000000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
    }
}
