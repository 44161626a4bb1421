/*
 * Gson target that pairs an account_number with the list read from the JSON order key.
 */
package com.tallevo.rho.ui.Model.Order

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class Orders (
    @SerializedName("account_number")
    val account_number: String,

    @SerializedName("order")
    val order: ArrayList<Order>,
)
