/*
 * Wraps the JSON position list for Gson; @Expose keeps it under exposed-only parsing, and the list
 * may be null.
 */
package com.tallevo.rho.ui.Model.CompanyInfo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.tallevo.rho.ui.Model.Positions.AccountData

import java.util.ArrayList

class Positions(
    @Expose
    @SerializedName("position")
    var position: ArrayList<AccountData.Position>?,
)
