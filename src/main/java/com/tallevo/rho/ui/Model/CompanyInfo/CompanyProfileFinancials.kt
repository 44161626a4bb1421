/*
 * Holds one financial report that Gson builds from JSON, with each property read from the key in
 * its annotation, reportDate kept as a raw string and every figure stored as a Double.
 */
package com.tallevo.rho.ui.Model.CompanyInfo

import com.google.gson.annotations.SerializedName

/**
 * The JSON key cashChange is read into the property cashFlow, so Kotlin code uses the name
 * cashFlow while the payload carries cashChange. A key missing from the JSON arrives as 0.0 or
 * null because Gson sets fields reflectively and does not apply Kotlin's null checks.
 */
data class CompanyProfileFinancials(
    @SerializedName("reportDate")
    val reportDate: String,
    @SerializedName("grossProfit")
    val grossProfit: Double,
    @SerializedName("costOfRevenue")
    val costOfRevenue: Double,
    @SerializedName("operatingRevenue")
    val operatingRevenue: Double,
    @SerializedName("totalRevenue")
    val totalRevenue: Double,
    @SerializedName("operatingIncome")
    val operatingIncome: Double,
    @SerializedName("netIncome")
    val netIncome: Double,
    @SerializedName("researchAndDevelopment")
    val researchAndDevelopment: Double,
    @SerializedName("operatingExpense")
    val operatingExpense: Double,
    @SerializedName("currentAssets")
    val currentAssets: Double,
    @SerializedName("totalAssets")
    val totalAssets: Double,
    @SerializedName("totalLiabilities")
    val totalLiabilities: Double,
    @SerializedName("currentCash")
    val currentCash: Double,
    @SerializedName("currentDebt")
    val currentDebt: Double,
    @SerializedName("totalCash")
    val totalCash: Double,
    @SerializedName("totalDebt")
    val totalDebt: Double,
    @SerializedName("shareholderEquity")
    val shareholderEquity: Double,
    @SerializedName("cashChange")
    val cashFlow: Double,
    @SerializedName("operatingGainsLosses")
    val operatingGainsLosses: Double
)
