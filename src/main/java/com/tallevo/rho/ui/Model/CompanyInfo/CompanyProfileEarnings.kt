/*
 * Holds one earnings record that Gson builds from JSON, binding each property to the key named in
 * its annotation, while the report date, fiscal end date, announce time and fiscal period are kept
 * as unparsed strings.
 */
package com.tallevo.rho.ui.Model.CompanyInfo

import com.google.gson.annotations.SerializedName

/**
 * Gson sets these fields by reflection, so a key missing from the JSON leaves a String property
 * null and a numeric one zero, even though the declared types are non-null.
 */
data class CompanyProfileEarnings(
    @SerializedName("actualEPS")
    val actualEPS: Double,
    @SerializedName("consensusEPS")
    val consensusEPS: Double,
    @SerializedName("estimatedEPS")
    val estimatedEPS: Double,
    @SerializedName("announceTime")
    val announceTime: String,
    @SerializedName("numberOfEstimates")
    val numberOfEstimates: Double,
    @SerializedName("EPSSurpriseDollar")
    val EPSSurpriseDollar: Double,
    @SerializedName("EPSReportDate")
    val EPSReportDate: String,
    @SerializedName("fiscalPeriod")
    val fiscalPeriod: String,
    @SerializedName("fiscalEndDate")
    val fiscalEndDate: String,
    @SerializedName("yearAgo")
    val yearAgo: Double,
    @SerializedName("yearAgoChangePercent")
    val yearAgoChangePercent: Double,
    @SerializedName("estimatedChangePercent")
    val estimatedChangePercent: Double,
    @SerializedName("symbolId")
    val symbolId: Int
)
