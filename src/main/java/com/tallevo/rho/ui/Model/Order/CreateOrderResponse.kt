package com.tallevo.rho.ui.Model.Order

import com.google.gson.annotations.SerializedName

/**
 * The "order" object of a preview response. Gson does not run this constructor: a missing number
 * (price or stop on a market order) stays 0.0, and only option_symbol is expected to be absent.
 */
data class CreateOrderResponse(
    @SerializedName("symbol")
    val symbol: String,
    @SerializedName("option_symbol")
    val option_symbol: String?,
    @SerializedName("side")
    val side: String,
    @SerializedName("quantity")
    val quantity: Double,
    @SerializedName("type")
    val type: String,
    @SerializedName("duration")
    val duration: String,
    @SerializedName("price")
    val price: Double,
    @SerializedName("stop")
    val stop: Double,
    @SerializedName("order_cost")
    val order_cost: Double,
    @SerializedName("commission")
    val commission: Double,
    @SerializedName("cost")
    val cost: Double,
    @SerializedName("day_trades")
    val day_trades: String
)
