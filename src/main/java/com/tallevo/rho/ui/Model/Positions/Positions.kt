/*
 * Wraps a nullable list of Position entries read from JSON key position.
 */
package com.tallevo.rho.ui.Model.Positions

import com.google.gson.annotations.SerializedName

data class Positions(
    @SerializedName("position")
    val position: ArrayList<Position>?
)
