package com.tallevo.rho.ui.Model.CompanyInfo

import com.google.gson.annotations.SerializedName

/**
 * paymentDate is yyyy-MM-dd text.
 */
data class CompanyDividends(
    @SerializedName("paymentDate")
    val paymentDate: String,
    @SerializedName("amount")
    val amount: Double
)
