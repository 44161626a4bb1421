/*
 * Sorts brokerage account data and builds chart datasets. Account lists are narrowed by account
 * number and then split into stock and option positions. Some methods do this through
 * OptionDecoder.whetherOption, and two of them use symbol length instead, with six characters as
 * the cutoff. Order helpers pick a side string for a symbol and read leg fields. Two chart
 * builders turn SymbolChartData arrays into MPAndroidChart line or candle data, styled from
 * ThemeManager and stored preferences. The class holds no state, and callers reach it through the
 * shared instance.
 */
package com.tallevo.rho.Decoder

import android.content.Context
import android.graphics.Paint

import androidx.core.content.ContextCompat

import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CandleData
import com.github.mikephil.charting.data.CandleDataSet
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.tallevo.rho.R
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.Model.BalanceArray
import com.tallevo.rho.ui.Model.CompanyInfo.SymbolChartData
import com.tallevo.rho.ui.Model.DashboardBalances
import com.tallevo.rho.ui.Model.Order.Leg
import com.tallevo.rho.ui.Model.Order.OrderSide
import com.tallevo.rho.ui.Model.Positions.AccountData
import com.tallevo.rho.ui.Model.Positions.Position
import com.tallevo.rho.ui.Model.Positions.PositionData
import com.tallevo.rho.ui.Model.Quote
import com.tallevo.rho.ui.Model.TimeSales.StocksTimeSales
import com.tallevo.rho.utilities.Common

class OtherParsers {
    /**
     * Options map only to the opening variants, so no closing side is returned. Any choose value
     * other than "buy" counts as a sell, so an equity symbol with "Sell" or "" yields
     * OrderSide.SELL.
     */
    fun getSide(symbol: String, choose:String) : String {
        if(OptionDecoder.sharedInstance.whetherOption(symbol)){
            if(choose == "buy"){
                return OrderSide.BUY_TO_OPEN.getQueryStringValue()
            } else {
                return OrderSide.SELL_TO_OPEN.getQueryStringValue()
            }
        } else {
            if(choose == "buy") {
                return OrderSide.BUY.getQueryStringValue()
            } else {
                return OrderSide.SELL.getQueryStringValue()
            }
        }
    }

    fun findPositionWithAccountNumber(values: ArrayList<AccountData>, accountNumber:String): List<AccountData> {
        return  values.filter({ arg -> arg.accountNumber == accountNumber })
    }

    /**
     * Returns every PositionData whose account_number matches, or an empty list when none match.
     */
    fun findPositionData(values: ArrayList<PositionData>, accountNumber: String): List<PositionData> {
        val position =  values.filter({ arg -> arg.account_number == accountNumber })
        findStocksInList(position)

        return position
    }

    /**
     * Only the first PositionData is examined, so the positions of any later entries are ignored.
     * A null positions wrapper or a null position list gives an empty list rather than null.
     */
    fun findStocksInList(values: List<PositionData>): List<Position> {
        if (values.isEmpty()) {
            return emptyList()
        }
        val positions = values[0].positions?.position
        val stocks = positions?.filter {
            !OptionDecoder.sharedInstance.whetherOption(it.symbol)
        }
        return stocks ?: emptyList()
    }

    /**
     * Keeps the symbols that OptionDecoder reports as options, again reading only the first entry
     * and falling back to an empty list on null.
     */
    fun findOptionsInList(values: List<PositionData>): List<Position> {
        if (values.isEmpty()) {
            return emptyList()
        }
        val positions = values[0].positions?.position
        val options = positions?.filter {
            (OptionDecoder.sharedInstance.whetherOption(it.symbol))
        }
        return options ?: emptyList()
    }

    /**
     * True when at least one AccountData carries the given account number.
     */
    fun doesExist(data:ArrayList<AccountData>, accountNumber:String): Boolean {
        val accountData =  data.filter({ arg -> arg.accountNumber == accountNumber })
        return accountData.size > 0
    }

    /**
     * Scans the accounts in order and returns at the first one holding a symbol shorter than six
     * characters, which counts as a stock here. For example, "AAPL" (4 characters) qualifies. A
     * null symbol throws through the !!.
     */
    fun findPositionWithStocks(values: List<AccountData>): Boolean {
      for ((index,table) in values.withIndex()) {
          val position = values[index].positions?.position
          val filterList = position?.filter { it.symbol!!.length < 6}
          val hasStocks =  (filterList != null && filterList.isNotEmpty())
          if(hasStocks){
              return hasStocks
          }
       }
        return false
    }

    /**
     * A position counts as an option when its symbol has six or more characters, checked across
     * every account with the given number. The nested lists are dereferenced with !!, so a
     * matching account with null positions or a null position list throws NullPointerException.
     */
    fun doesItHaveOption(values: ArrayList<AccountData>, accountNumber:String): Boolean {
        val positionArray = ArrayList<AccountData.Position>()
        val accountData =  values.filter({ arg ->  arg.accountNumber == accountNumber  })
        for((index,table) in accountData.withIndex()){
            for((indexPosition, value) in accountData[index].positions!!.position!!.withIndex()){
                val isOption = accountData[index].positions!!.position!![indexPosition].symbol!!.length >= 6
                if(isOption){
                    positionArray.add(accountData[index].positions!!.position!![indexPosition])
                }
            }
        }
        return positionArray.size > 0
    }

    /**
     * Returns the first balance whose account number matches. With no match, get(0) on the empty
     * list throws IndexOutOfBoundsException, so the account must be present in the array.
     */
    fun findDashboardBalance(value: Array<DashboardBalances>, accountNumber:String): DashboardBalances {
        val filtered = value.filter({ args ->  args.balance.account_number == accountNumber})
        return  filtered.get(0)
    }

    /**
     * Same lookup for BalanceArray entries, with the same requirement that a match exists.
     */
    fun findDashboardBalanceArray(value: Array<BalanceArray>,accountNumber:String): BalanceArray {
        val filtered = value.filter({ args -> args.balances.account_number  == accountNumber})
        return filtered[0]
    }

    /**
     * Shared instance; it is declared as a var, so it can be reassigned.
     */
    companion object {
        @JvmStatic
        var sharedInstance = OtherParsers()
    }

    fun filterList(timeSales: List<StocksTimeSales>, symbol: String): List<StocksTimeSales> {
        return timeSales.filter { it.symbol == symbol }
    }

    fun filterQuote(quote: List<Quote>, symbol: String): List<Quote> {
        return quote.filter { it.symbol == symbol }
    }

    /**
     * Returns "combo" when any leg has classS "stock", and an empty string otherwise. An empty
     * list also gives an empty string, because the size check skips the loop. The index advances
     * in step with the range and the loop breaks once it reaches the size, so each leg is checked
     * once. For example, legs of option, stock, option give "combo".
     */
    fun whetherMultiLeg(legs: ArrayList<Leg>) : String {
        var multiLegValue  = ""
        var index = 0
        if(legs.size -1  >= index){
            for(value in 0..legs.size-1){
                if(legs[index].classS == "stock"){
                    multiLegValue = "combo"
                }
                index +=1
                if(index == legs.size){
                    break
                }
            }
        }
        return multiLegValue
    }

    /**
     * Copies each leg's quantity in list order, so element i of the result belongs to legs[i].
     */
    fun loadQuantityFromLegs(legs: ArrayList<Leg>): Array<Double>  {
        var quantity = ArrayList<Double>()

        legs.map { value -> quantity.add(value.quantity)}
        return quantity.toTypedArray()
    }

    /**
     * The x value is the point's position in the array rather than a timestamp, and y is the
     * close. The source SymbolChartData is attached to each Entry as its data object.
     */
    fun getLineData(chartData: Array<SymbolChartData>, context: Context): LineData? {
        val values: ArrayList<Entry> = ArrayList()
        var i = 0
        while (i < chartData.size) {
            val date = chartData[i]
            values.add(Entry(i.toFloat(), date.close.toFloat(), chartData[i]))
            i += 1
        }
        val value = LineData()
        val set1 = LineDataSet(values, "Line DataSet")
        set1.setDrawCircles(false)
        //Chart Fill
        val chartsubtypearea = Common.sharedInsance.getListPreference(context, "chartsubtypearea")
        val charttype = Common.sharedInsance.getListPreference(context, "charttype")
        // Area fill applies only when no chart type is stored or the type is 1, and an area
        // subtype has been saved. The darkTheme preference then picks the gradient drawable drawn
        // under the line, and a null darkTheme value throws through the !!.
        if (charttype == "" || charttype.toInt() == 1) {
            if (chartsubtypearea != "") {
                set1.setDrawFilled(true)
                if(Common.sharedInsance.getBooleanPreference(context, "darkTheme")!!){
                    set1.setFillDrawable(ContextCompat.getDrawable(context, R.drawable.chart_gradient_dark))
                } else {
                    set1.setFillDrawable(ContextCompat.getDrawable(context, R.drawable.chart_gradient))
                }
            }
        }
        set1.setDrawValues(false)
        set1.setDrawIcons(false)
        set1.setLineWidth(1.2f)
        set1.setHighLightColor(ThemeManager.sharedInsance.theme.crosshairColor)
        set1.setColor(ThemeManager.sharedInsance.theme.tintColor)
        set1.setAxisDependency(YAxis.AxisDependency.LEFT)
        value.addDataSet(set1)
        return value
    }

    /**
     * Builds one candle per element, with the array index as x. CandleEntry takes high and low as
     * the shadow range before open and close, and the source element is kept as entry data. Colors
     * come from the current ThemeManager theme, and both rising and falling bodies are filled.
     */
    fun getChartData(chartData: Array<SymbolChartData>): CandleData? {
        val chartEntry = java.util.ArrayList<CandleEntry>()
        for (i in chartData.indices) {
            val data = chartData[i]
            chartEntry.add(
                CandleEntry(
                    i.toFloat(),
                    data.high.toFloat(),
                    data.low.toFloat(),
                    data.open.toFloat(),
                    data.close.toFloat(),
                    data
                )
            )
        }
        val candleDataSet = CandleDataSet(chartEntry, "")
        candleDataSet.setAxisDependency(YAxis.AxisDependency.LEFT)
        candleDataSet.setDrawIcons(false)
        candleDataSet.setShadowColor(ThemeManager.sharedInsance.theme.candleSticksColor)
        candleDataSet.setShadowWidth(1.0f)
        candleDataSet.setDecreasingColor(ThemeManager.sharedInsance.theme.candleNegativeColor)
        candleDataSet.setDecreasingPaintStyle(Paint.Style.FILL)
        candleDataSet.setIncreasingColor(ThemeManager.sharedInsance.theme.candlePositiveColor)
        candleDataSet.setIncreasingPaintStyle(Paint.Style.FILL)
        candleDataSet.setNeutralColor(ThemeManager.sharedInsance.theme.candleNeutralColor)
        candleDataSet.setHighLightColor(ThemeManager.sharedInsance.theme.crosshairColor)
        candleDataSet.setShowCandleBar(true)
        candleDataSet.setDrawValues(false)
        return CandleData(candleDataSet)
    }
}
