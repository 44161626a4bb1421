/*
 * Holds an option entry's type, description and quantity from JSON. It is Parcelable so History
 * can embed it, and History writes it right after a 1 flag.
 */
package com.tallevo.rho.ui.Model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Option(
    @SerializedName("option_type")
    val option_type: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("quantity")
    val quantity: Double,
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(option_type)
        parcel.writeString(description)
        parcel.writeDouble(quantity)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Option> {
        override fun createFromParcel(parcel: Parcel): Option {
            return Option(parcel)
        }

        override fun newArray(size: Int): Array<Option?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads two strings and then a double, mirroring writeToParcel, and a null string from the
     * parcel throws through !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readDouble()
    ) {
    }
}
