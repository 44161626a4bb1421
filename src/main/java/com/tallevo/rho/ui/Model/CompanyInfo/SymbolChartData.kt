package com.tallevo.rho.ui.Model.CompanyInfo

import com.google.gson.annotations.SerializedName

/**
 * One point of a time-sales series. time is yyyy-MM-ddTHH:mm:ss text; volume is Long, so a
 * fractional volume fails parsing.
 */
data class SymbolChartData(
    @SerializedName("time")
    val time: String,
    @SerializedName("open")
    val open: Double,
    @SerializedName("high")
    val high: Double,
    @SerializedName("low")
    val low: Double,
    @SerializedName("close")
    val close: Double,
    @SerializedName("volume")
    val volume: Long
)
