/*
 * Carries margin figures that Gson parses from JSON keys matching the property names, and makes
 * them Parcelable for passing between Android components. writeToParcel writes six doubles in
 * declaration order, and the Parcel constructor reads them back in that order, so the two must
 * change together.
 */
package com.tallevo.rho.ui.Model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Margin(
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
    @SerializedName("sweep")
    val sweep: Double,
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(fed_call)
        parcel.writeDouble(maintenance_call)
        parcel.writeDouble(option_buying_power)
        parcel.writeDouble(stock_buying_power)
        parcel.writeDouble(stock_short_value)
        parcel.writeDouble(sweep)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The factory is named CREATOR so Android's Parcelable machinery can find it, and newArray
     * returns a null-filled array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<Margin> {
        override fun createFromParcel(parcel: Parcel): Margin {
            return Margin(parcel)
        }

        override fun newArray(size: Int): Array<Margin?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * CREATOR calls this constructor even though it is declared after it. It reads the six doubles
     * by position, so any reorder relative to writeToParcel puts values in the wrong fields
     * without any error.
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
