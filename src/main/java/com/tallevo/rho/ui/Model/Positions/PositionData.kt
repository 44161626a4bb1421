/*
 * Gson-mapped pairing of an account number with a nullable Positions wrapper.
 */
package com.tallevo.rho.ui.Model.Positions

import com.google.gson.annotations.SerializedName

data class PositionData(
    @SerializedName("account_number")
    val account_number: String,
    @SerializedName("positions")
    val positions: Positions?
)
