package com.tallevo.rho.ui.Model.Order

/**
 * An order being composed on the trade screen: its legs and the two prices it starts with.
 */
data class NewOrder(
    val legs: ArrayList<Leg>,
    val limitPrice: Double,
    val stopPrice: Double
)
