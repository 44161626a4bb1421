package com.tallevo.rho.ui.Model.CompanyInfo

import com.google.gson.annotations.SerializedName

/**
 * The "company" part of the batch response. CEO keeps the JSON's capitals, so Kotlin reads it as
 * .CEO and Java as getCEO().
 */
data class CompanyProfile(
    @SerializedName("companyName")
    val companyName: String,
    @SerializedName("CEO")
    val CEO: String,
    @SerializedName("industry")
    val industry: String,
    @SerializedName("sector")
    val sector: String,
    @SerializedName("exchange")
    val exchange: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("tags")
    val tags: Array<String>
)
