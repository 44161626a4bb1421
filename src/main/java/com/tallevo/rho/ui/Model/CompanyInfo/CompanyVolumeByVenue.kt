/*
 * Maps one JSON record of trading volume at a venue, read by Gson through the SerializedName keys,
 * with market share and its average as Doubles.
 */
package com.tallevo.rho.ui.Model.CompanyInfo

import com.google.gson.annotations.SerializedName

data class CompanyVolumeByVenue(
    @SerializedName("volume")
    val volume: Double,
    @SerializedName("venue")
    val venue: String,
    @SerializedName("venueName")
    val venueName: String,
    @SerializedName("marketPercent")
    val marketPercent: Double,
    @SerializedName("avgMarketPercent")
    val avgMarketPercent: Double,
    @SerializedName("date")
    val date: String,
)
