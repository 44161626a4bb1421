package com.tallevo.rho.ui.Model.CompanyInfo

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so any key absent from the JSON stays null.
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
    val fromFactor: Double?,
    @SerializedName("date")
    val date: String?,
)
