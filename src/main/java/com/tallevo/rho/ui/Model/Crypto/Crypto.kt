package com.tallevo.rho.ui.Model.Crypto

import com.google.gson.annotations.SerializedName

/**
 * One entry of the crypto market array. changePercent is a fraction: 0.0123 means 1.23 %.
 */
data class Crypto(
    @SerializedName("symbol")
    val symbol: String,
    @SerializedName("companyName")
    val companyName: String,
    @SerializedName("latestPrice")
    val latestPrice: Double,
    @SerializedName("change")
    val change: Double,
    @SerializedName("changePercent")
    val changePercent: Double,
    @SerializedName("open")
    val open: Double,
    @SerializedName("high")
    val high: Double,
    @SerializedName("low")
    val low: Double,
    @SerializedName("close")
    val close: Double,
    @SerializedName("latestVolume")
    val latestVolume: Double,
    @SerializedName("bidPrice")
    val bidPrice: Double,
    @SerializedName("bidSize")
    val bidSize: Double,
    @SerializedName("askPrice")
    val askPrice: Double,
    @SerializedName("askSize")
    val askSize: Double
)
