/*
 * Immutable Gson-mapped holding with cost basis, acquisition date, id, quantity and symbol; each
 * property keeps its JSON key as its name.
 */
package com.tallevo.rho.ui.Model.Positions

import com.google.gson.annotations.SerializedName

data class Position(
    @SerializedName("cost_basis")
    val cost_basis: Double,
    @SerializedName("date_acquired")
    val date_acquired: String,
    @SerializedName("id")
    val id: Long,
    @SerializedName("quantity")
    val quantity: Double,
    @SerializedName("symbol")
    val symbol: String
)
