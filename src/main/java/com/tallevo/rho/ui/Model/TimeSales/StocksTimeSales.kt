/*
 * Pairs a symbol with the chart line data built for it.
 */
package com.tallevo.rho.ui.Model.TimeSales

import com.github.mikephil.charting.data.LineData

data class StocksTimeSales constructor(
        var symbol: String,
        var lineData: LineData
)
