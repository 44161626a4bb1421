/*
 * Holds three non-null cash amounts from JSON, parcelled as three raw doubles with no presence
 * flags. Balance writes its own flag before calling writeToParcel and reads Cash back through
 * createFromParcel. Because of that, the read order in the Parcel constructor must match the write
 * order exactly.
 */
package com.tallevo.rho.ui.Model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Cash (
    @SerializedName("cash_available")
    val cash_available: Double,
    @SerializedName("sweep")
    val sweep: Double,
    @SerializedName("unsettled_funds")
    val unsettled_funds: Double
):Parcelable{
    constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(cash_available)
        parcel.writeDouble(sweep)
        parcel.writeDouble(unsettled_funds)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Cash> {
        override fun createFromParcel(parcel: Parcel): Cash {
            return Cash(parcel)
        }

        override fun newArray(size: Int): Array<Cash?> {
            return arrayOfNulls(size)
        }
    }
}
