package com.tallevo.rho.ui.Model

import com.google.gson.annotations.SerializedName

/**
 * A watchlist as listed by the watchlists response; it carries no symbols.
 */
data class WatchList(
    @SerializedName("name")
    val name: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("public_id")
    val public_id: String
)
