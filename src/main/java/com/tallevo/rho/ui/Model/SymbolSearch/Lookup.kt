/*
 * Holds one symbol-search result (symbol, exchange, type, description), filled by Gson from JSON
 * keys of the same names.
 */
package com.tallevo.rho.ui.Model.SymbolSearch

import com.google.gson.annotations.SerializedName

data class Lookup(
        @SerializedName("symbol")
        val symbol: String,
        @SerializedName("exchange")
        val exchange: String,
        @SerializedName("type")
        val type: String,
        @SerializedName("description")
        val description: String
)
