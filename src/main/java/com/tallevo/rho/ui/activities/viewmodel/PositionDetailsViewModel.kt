/*
 * Loads a symbol's intraday, five-day and one-month time-and-sales series, plus the account's
 * position in that symbol, and publishes chart-ready data for observers. Each loader sends a
 * request through the Tradier market client. Its response listener parses series.data into
 * SymbolChartData and builds a volume BarData from the points. It also builds a CombinedData whose
 * content depends on the charttype and chartsubtypeline preferences. Results go out through
 * BehaviorSubjects, which replay their latest value to new subscribers, and some also through
 * MutableLiveData. getPositionsData reads the account list and emits the matching position and a
 * sold-off flag.
 */
package com.tallevo.rho.ui.activities.viewmodel

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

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
import com.tallevo.rho.ui.Model.CompanyInfo.SymbolChartData
import com.tallevo.rho.ui.Model.Positions.Position
import com.tallevo.rho.ui.Model.Positions.PositionData
import com.tallevo.rho.utilities.Common
import com.tallevo.rho.utilities.EndPoints

import io.reactivex.subjects.BehaviorSubject

import org.json.JSONArray
import org.json.JSONObject

class PositionDetailsViewModel : ViewModel() {

    /**
     * Volume bars from the intraday series. The same BarData object is also assigned to barData by
     * loadTimeSales.
     */
    var barDataBehavior: BehaviorSubject<BarData> = BehaviorSubject.create()

    var barData5DayBehavior: BehaviorSubject<BarData> = BehaviorSubject.create()

    var barData1MonthBehavior: BehaviorSubject<BarData> = BehaviorSubject.create()

    var barData: MutableLiveData<BarData> = MutableLiveData()

    var combinedData: MutableLiveData<CombinedData> = MutableLiveData()

    var candleStickDataBehavior: BehaviorSubject<CombinedData> = BehaviorSubject.create()

    var candleStickData5DayBehavior: BehaviorSubject<CombinedData> = BehaviorSubject.create()

    var candleStickData1MonthBehavior: BehaviorSubject<CombinedData> = BehaviorSubject.create()

    var symbolData: MutableLiveData<Array<SymbolChartData>> = MutableLiveData()

    /**
     * The raw five-day points, held in a plain array and replaced whole on each successful
     * five-day response, so nothing is notified when it changes.
     */
    var fiveDsymbolData: Array<SymbolChartData> = arrayOf()

    var oneMonthSymbolData: MutableLiveData<Array<SymbolChartData>> = MutableLiveData()

    /**
     * Receives only the first position whose symbol matches the requested symbol.
     */
    var positionData: BehaviorSubject<Position> = BehaviorSubject.create()

    /**
     * Emits false when a matching position is found. Emits true when the matched account holds
     * nothing or nothing in that symbol. Nothing is emitted when no account number matches.
     */
    var positionSoldOffData: BehaviorSubject<Boolean> = BehaviorSubject.create()


    /**
     * For the intraday series, the combined price chart is published before the volume bars. If
     * building the bars throws, subscribers already have the price chart but no volume data.
     */
    fun loadTimeSales(withSymbol: String, context: Context) {
        val listener = Response.Listener<String> { response ->
            try {
                Log.i("Response", response)
                // The path series.data must exist. A missing key throws JSONException, which the
                // catch below only prints, so no subject or LiveData is updated for that response.
                val data = Gson().fromJson(JSONObject(response).getJSONObject("series").getJSONArray("data").toString(), Array<SymbolChartData>::class.java)
                symbolData.value = data

                val entries: MutableList<BarEntry> = ArrayList()
                // The x value is the point's position in the array, not its time. For example,
                // volumes 100, 250 and 80 become bars at x = 0, 1 and 2 with those heights.
                for (index in data.indices) {
                    entries.add(BarEntry(index.toFloat(), data[index].volume.toFloat()))
                }

                val bars = CombinedData()
                val chartType = Common.sharedInsance.getListPreference(context, "charttype")
                // Unset or 1 selects a line chart alone. Any other number selects candles, with a
                // line overlay when chartsubtypeline is non-empty. A non-numeric value throws, and
                // nothing is published.
                if (chartType == "" || chartType.toInt() == 1) {
                    bars.setData(OtherParsers.sharedInstance.getLineData(data, context))
                } else {
                    val candles = OtherParsers.sharedInstance.getChartData(data)
                    if (Common.sharedInsance.getListPreference(context, "chartsubtypeline") != "") {
                        bars.setData(OtherParsers.sharedInstance.getLineData(data, context))
                    }
                    // The candle data is built before the optional line overlay is set, but it is
                    // set last.
                    bars.setData(candles)

                }

                // If this point is reached, the price chart goes out even when the volume steps
                // below fail.
                candleStickDataBehavior.onNext(bars)

                val dataSet = BarDataSet(entries, "")
                dataSet.setDrawValues(false)
                dataSet.setDrawIcons(false)

                // If ThemeManager.sharedInsance is null, the !! throws here, which is caught
                // below. barData and barDataBehavior then keep their previous values.
                dataSet.setColor(ThemeManager.sharedInsance!!.theme.volumeBarColor)
                dataSet.setHighLightColor(ThemeManager.sharedInsance!!.theme.tintColor)

                val dataSets: MutableList<IBarDataSet> = ArrayList()
                dataSets.add(dataSet) // add the data sets

                // create a data object with the data sets
                val volumeData = BarData(dataSets)

                // Assigning value on MutableLiveData must happen on the main thread, so this
                // listener has to be called there.
                barData.value = volumeData
                barDataBehavior.onNext(volumeData)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Concatenating the nullable message with an empty string logs the text "null" when the
        // error carries no message, instead of failing.
        val errorListener = Response.ErrorListener { error -> Log.d("Error.Response", error.message + "") }
        // Without a market client the request is skipped silently, here and in the 5-day and
        // 1-month loaders.
        if (Tradier.sharedInstance.market != null) {
            Tradier.sharedInstance.market!!.getTimeAndSales(listener, errorListener, EndPoints.timeSalesURL(withSymbol))
        }

    }

    /**
     * Unlike loadTimeSales, this publishes the volume bars before the price chart. A non-numeric
     * charttype then still lets the five-day volume data through. It also fills fiveDsymbolData
     * rather than LiveData.
     */
    fun loadTime5DaySales(withSymbol: String, context: Context) {
        val listener = Response.Listener<String> { response ->
            try {
                Log.i("Response", response)

                val data = Gson().fromJson(JSONObject(response).getJSONObject("series").getJSONArray("data").toString(), Array<SymbolChartData>::class.java)
                fiveDsymbolData = data

                val entries: MutableList<BarEntry> = ArrayList()
                for (index in data.indices) {
                    entries.add(BarEntry(index.toFloat(), data[index].volume.toFloat()))
                }

                val dataSet = BarDataSet(entries, "")
                dataSet.setDrawValues(false)
                dataSet.setDrawIcons(false)
                dataSet.setColor(ThemeManager.sharedInsance.theme.volumeBarColor)
                dataSet.setHighLightColor(ThemeManager.sharedInsance!!.theme.tintColor)

                val dataSets: MutableList<IBarDataSet> = ArrayList()
                dataSets.add(dataSet) // add the data sets

                // create a data object with the data sets
                val volumeData = BarData(dataSets)

                // Published before the preference-dependent chart step, which can throw on a
                // non-numeric charttype.
                barData5DayBehavior.onNext(volumeData)

                val bars = CombinedData()
                val chartType = Common.sharedInsance.getListPreference(context, "charttype")
                if (chartType == "" || chartType.toInt() == 1) {
                    bars.setData(OtherParsers.sharedInstance.getLineData(data, context))
                } else {
                    val candles = OtherParsers.sharedInstance.getChartData(data)
                    if (Common.sharedInsance.getListPreference(context, "chartsubtypeline") != "") {
                        bars.setData(OtherParsers.sharedInstance.getLineData(data, context))
                    }
                    bars.setData(candles)
                }

                candleStickData5DayBehavior.onNext(bars)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val errorListener = Response.ErrorListener { error -> Log.d("Error.Response", error.message + "") }
        // A safe call, so the request is simply not sent when the market client is null.
        Tradier.sharedInstance.market?.getTimeAndSales(listener, errorListener, EndPoints.fiveDayTimeSalesURL(withSymbol))
    }


    /**
     * Follows the same order as the five-day loader: raw points go to oneMonthSymbolData, then
     * volume bars, then the combined price chart.
     */
    fun loadTime1MonthSales(withSymbol: String, context: Context) {
        val listener = Response.Listener<String> { response ->
            try {
                Log.i("Response", response)

                val data = Gson().fromJson(JSONObject(response).getJSONObject("series").getJSONArray("data").toString(), Array<SymbolChartData>::class.java)
                // Written before any chart building, so observers receive the raw points even if a
                // later step throws.
                oneMonthSymbolData.value = data

                val entries: MutableList<BarEntry> = ArrayList()
                for (index in data.indices) {
                    entries.add(BarEntry(index.toFloat(), data[index].volume.toFloat()))
                }

                val dataSet = BarDataSet(entries, "")
                dataSet.setDrawValues(false)
                dataSet.setDrawIcons(false)
                dataSet.setColor(ThemeManager.sharedInsance.theme.volumeBarColor)
                dataSet.setHighLightColor(ThemeManager.sharedInsance!!.theme.tintColor)

                val dataSets: MutableList<IBarDataSet> = ArrayList()
                dataSets.add(dataSet) // add the data sets

                // create a data object with the data sets
                val volumeData = BarData(dataSets)

                barData1MonthBehavior.onNext(volumeData)

                val bars = CombinedData()
                val chartType = Common.sharedInsance.getListPreference(context, "charttype")
                if (chartType == "" || chartType.toInt() == 1) {
                    bars.setData(OtherParsers.sharedInstance.getLineData(data, context))
                } else {
                    val candles = OtherParsers.sharedInstance.getChartData(data)
                    if (Common.sharedInsance.getListPreference(context, "chartsubtypeline") != "") {
                        bars.setData(OtherParsers.sharedInstance.getLineData(data, context))
                    }
                    bars.setData(candles)
                }
                candleStickData1MonthBehavior.onNext(bars)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val errorListener = Response.ErrorListener { error -> Log.d("Error.Response", error.message + "") }
        Tradier.sharedInstance.market?.getTimeAndSales(listener, errorListener, EndPoints.oneMonthTimeSalesURL(withSymbol))
    }

    /**
     * The accounts.account value is either an array of accounts or a single object, and each shape
     * is handled separately. The positions value inside an account likewise comes as a string, an
     * object or an array.
     */
    fun getPositionsData(accountNumber: String, symbol: String) {
        val listener = Response.Listener<String> { response ->
            try {

                val json = JSONObject(response).getJSONObject("accounts")
                // In the array case only entries whose account_number equals accountNumber are
                // examined. If none match, neither subject receives anything.
                if (json["account"] is JSONArray) {
                    val array = json.getJSONArray("account")
                    for (i in 0 until array.length()) {

                        // Reset for each account, so a match found in one entry never carries over
                        // to the next.
                        var list: List<Position> = emptyList()
                        val obj = array.getJSONObject(i)
                        if (obj.getString("account_number") == accountNumber) {

                            // A string in place of the positions object means the account holds
                            // nothing. The flag is sent here, and because list stays empty, the
                            // check below sends true a second time.
                            if (obj.get("positions") is String) {
                                positionSoldOffData.onNext(true)
                            } else if (obj.getJSONObject("positions")["position"] is JSONObject) {
                                // A single position arrives as an object, not an array, so it is
                                // wrapped in a one-item list and filtered the same way as the
                                // array case.
                                val objPosition = obj.getJSONObject("positions").getJSONObject("position")
                                val position = Gson().fromJson(objPosition.toString(), Position::class.java)
                                val positionList = ArrayList<Position>()
                                positionList.add(position)
                                list = positionList.filter { x -> x.symbol == symbol }
                            } else {
                                // The whole account is mapped to PositionData. The !! on positions
                                // and position throws if either is missing, and the catch only
                                // prints the error.
                                val accountData = Gson().fromJson(obj.toString(), PositionData::class.java)
                                val positions = accountData.positions!!
                                list = positions.position!!
                                        .filter { x -> x.symbol == symbol }
                            }

                            // Only the first match is used. Returning from the listener stops the
                            // scan, so later accounts are not examined.
                            if (list.size > 0) {
                                positionData.onNext(list[0])
                                positionSoldOffData.onNext(false)
                                return@Listener
                            }
                            // The scan goes on after this. If another entry carries the same
                            // account number, it can still yield a match and emit false.
                            positionSoldOffData.onNext(true)
                            Log.d("isImcorrect", obj.toString())
                        }
                    }
                } else {
                    // With a single account, its number is not compared with accountNumber. Its
                    // positions take the same three shapes as above: a string for none, an object
                    // for one, an array for several.
                    val jsonObj = json.getJSONObject("account")
                    // A string value here gives an empty list, which leads straight to the
                    // sold-off flag below.
                    val list = if (jsonObj.get("positions") is String) {
                        emptyList<Position>()
                    } else if (jsonObj.getJSONObject("positions")["position"] is JSONObject) {
                        listOf(Gson().fromJson(jsonObj.getJSONObject("positions").getJSONObject("position").toString(), Position::class.java))
                                .filter { x -> x.symbol == symbol }
                    } else {
                        val accountData = Gson().fromJson(jsonObj.toString(), PositionData::class.java)
                        val positions = accountData.positions!!
                        positions.position!!
                                .filter { x -> x.symbol == symbol }
                    }
                    // Emits in the same order as the array case: the position first, then false,
                    // so subscribers of the flag can read the position already present.
                    if (list.size > 0) {
                        positionData.onNext(list[0])
                        positionSoldOffData.onNext(false)
                    } else {
                        positionSoldOffData.onNext(true)
                    }

                }


            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val errorListener = Response.ErrorListener { error -> Log.d("Error.Response", error.message + "") }
        // Goes through the user client rather than the market client, and is sent without a null
        // check.
        Tradier.sharedInstance.user.getPositions(listener, errorListener)
    }



}
