package com.tallevo.rho.ui.Model

import com.github.mikephil.charting.data.Entry

/**
 * One index in the dashboard quote strip: price and change are preformatted text, and
 * dataTimesale holds the time-sales points for its small chart.
 *
 * The symbol is passed as `symbol` (DashboardFragment names that argument) and is read back as
 * stockname (DashboardSymbolsAdapter calls getStockname()), so `symbol` is only a constructor
 * parameter.
 */
class Stocks(
    symbol: String,
    val price: String,
    val priceChange: String,
    val dataTimesale: ArrayList<Entry>
) {
    val stockname: String = symbol
}
