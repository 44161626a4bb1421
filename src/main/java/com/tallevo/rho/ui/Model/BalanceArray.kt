/*
 * Wraps a JSON object whose "balances" key holds a single Balance.
 */
package com.tallevo.rho.ui.Model

import com.google.gson.annotations.SerializedName

data class BalanceArray(
    @SerializedName("balances")
    val balances: Balance
)
