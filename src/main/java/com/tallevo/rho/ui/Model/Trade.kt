package com.tallevo.rho.ui.Model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The "trade" part of a history event.
 */
data class Trade(
    @SerializedName("symbol")
    val symbol: String,
    @SerializedName("quantity")
    val quantity: Double,
    @SerializedName("price")
    val price: Double,
    @SerializedName("commission")
    val commission: Double
): Parcelable {
    /**
     * A string and then three doubles. The constructor reads them back in this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(symbol)
        parcel.writeDouble(quantity)
        parcel.writeDouble(price)
        parcel.writeDouble(commission)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Trade> {
        override fun createFromParcel(parcel: Parcel): Trade {
            return Trade(parcel)
        }

        override fun newArray(size: Int): Array<Trade?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * readString()!! throws if a null symbol was written, which happens when Gson left it null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble()
    ) {
    }
}
