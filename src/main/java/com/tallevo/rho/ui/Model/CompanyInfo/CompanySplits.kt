package com.tallevo.rho.ui.Model.CompanyInfo

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so any key absent from the JSON stays null; forFactor reads the JSON
 * key "fromFactor".
 */
data class CompanySplits(
    @SerializedName("exDate")
    val exDate: String?,
    @SerializedName("declaredDate")
    val declaredDate: String?,
    @SerializedName("recordDate")
    val recordDate: String?,
    @SerializedName("paymentDate")
    val paymentDate: String?,
    @SerializedName("ratio")
    val ratio: Double?,
    @SerializedName("toFactor")
    val toFactor: Double?,
    @SerializedName("fromFactor")
    val forFactor: Double?,
    @SerializedName("date")
    val date1: String?,
)
