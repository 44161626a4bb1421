package com.tallevo.rho.ui.Model.CompanyInfo

import com.google.gson.annotations.SerializedName

/**
 * datetime is epoch milliseconds.
 */
data class CompanyNews(
    @SerializedName("headline")
    val headline: String,
    @SerializedName("source")
    val source: String,
    @SerializedName("datetime")
    val datetime: Long,
    @SerializedName("url")
    val url: String
)
