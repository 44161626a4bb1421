package com.tallevo.rho.ui.Model

import com.google.gson.annotations.SerializedName

/**
 * One account of the profile response. classification is the raw key, e.g. "individual"; see
 * UserProfile.displayString for the text shown to the user.
 */
data class Profile(
    @SerializedName("account_number")
    val account_number: String,
    @SerializedName("classification")
    val classification: String
)
