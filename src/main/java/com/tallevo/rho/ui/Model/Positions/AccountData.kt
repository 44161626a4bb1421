/*
 * Gson-mapped account record pairing a nullable account number with a nullable positions object,
 * each tagged @Expose and renamed to its snake_case JSON key.
 */
package com.tallevo.rho.ui.Model.Positions

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AccountData (
    @Expose
    @SerializedName("account_number")
    var accountNumber: String?,

    @Expose
    @SerializedName("positions")
    var positions: com.tallevo.rho.ui.Model.CompanyInfo.Positions?

) {
    /**
     * As an inner class, each Position instance holds a reference to an enclosing AccountData.
     */
    inner class Position {
        @Expose
        @SerializedName("id")
        var id: Int? = null

        @Expose
        @SerializedName("cost_basis")
        var costBasis: Double? = null

        @Expose
        @SerializedName("date_acquired")
        var dateAcquired: String? = null

        /**
         * Quantity is kept as a String here, unlike the Double in the standalone Position class.
         */
        @Expose
        @SerializedName("quantity")
        var quantity: String? = null

        @Expose
        @SerializedName("symbol")
        var symbol: String? = null
    }
}
