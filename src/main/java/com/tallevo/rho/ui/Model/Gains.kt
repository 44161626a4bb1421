/*
 * Gain or loss record for one symbol: Gson reads it from JSON keys through SerializedName, and
 * Parcel copies it field by field. writeToParcel and createFromParcel share one fixed order:
 * symbol, a float quantity, four doubles, then the open and close date strings.
 */
package com.tallevo.rho.ui.Model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Gains(
    @SerializedName("symbol") val symbol: String,
    @SerializedName("quantity") val quantity: Float,
    @SerializedName("cost") val cost: Double,
    @SerializedName("proceeds") val proceeds: Double,
    @SerializedName("gain_loss") val totalGain: Double,
    @SerializedName("gain_loss_percent") val totalGaiPercn: Double,
    @SerializedName("open_date") val openData: String,
    @SerializedName("close_date") val closeDate: String
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(symbol)
        // quantity is a Float, so it must be read back with readFloat; reading a double here would
        // shift every later field.
        parcel.writeFloat(quantity)
        parcel.writeDouble(cost)
        parcel.writeDouble(proceeds)
        parcel.writeDouble(totalGain)
        parcel.writeDouble(totalGaiPercn)
        parcel.writeString(openData)
        parcel.writeString(closeDate)
    }

    companion object CREATOR : Parcelable.Creator<Gains> {
        /**
         * Reads in the write order; each !! throws NullPointerException if that string was written
         * as null.
         */
        override fun createFromParcel(parcel: Parcel) = Gains(
            parcel.readString()!!,
            parcel.readFloat(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun newArray(size: Int): Array<Gains?> = arrayOfNulls(size)
    }
}
