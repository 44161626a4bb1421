/*
 * Has the same layout as Margin, except that the sixth double is day_trade_buying_power instead of
 * sweep. It carries Gson-parsed call and buying-power figures that can be parceled between Android
 * components.
 */
package com.tallevo.rho.ui.Model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PDT(
    @SerializedName("fed_call")
    val fed_call: Double,
    @SerializedName("maintenance_call")
    val maintenance_call: Double,
    @SerializedName("option_buying_power")
    val option_buying_power: Double,
    @SerializedName("stock_buying_power")
    val stock_buying_power: Double,
    @SerializedName("stock_short_value")
    val stock_short_value: Double,
    @SerializedName("day_trade_buying_power")
    val day_trade_buying_power: Double,
): Parcelable {

    /**
     * Writes six doubles in declaration order. The Parcel constructor reads them back by position,
     * so reordering either side swaps values instead of failing.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(fed_call)
        parcel.writeDouble(maintenance_call)
        parcel.writeDouble(option_buying_power)
        parcel.writeDouble(stock_buying_power)
        parcel.writeDouble(stock_short_value)
        parcel.writeDouble(day_trade_buying_power)
    }

    /**
     * Returning 0 signals that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PDT> {
        override fun createFromParcel(parcel: Parcel): PDT {
            return PDT(parcel)
        }

        override fun newArray(size: Int): Array<PDT?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * createFromParcel calls this constructor, and each readDouble takes the next value in
     * sequence.
     */
    constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble()
    ) {
    }
}
