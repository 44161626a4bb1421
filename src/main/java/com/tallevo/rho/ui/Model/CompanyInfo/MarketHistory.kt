/*
 * Holds one dated bar of open, high, low and close prices plus a Long volume, bound by Gson to
 * same-named JSON keys.
 */
package com.tallevo.rho.ui.Model.CompanyInfo

import com.google.gson.annotations.SerializedName

data class MarketHistory(
    @SerializedName("date")
    val date: String,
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
