package com.tallevo.rho.ui.Model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The "journal" or "adjustment" part of a history event; only its description is kept.
 */
data class Type(
    @SerializedName("description")
    val description: String
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Type> {
        override fun createFromParcel(parcel: Parcel): Type {
            return Type(parcel)
        }

        override fun newArray(size: Int): Array<Type?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * readString()!! throws if a null description was written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!
    ) {
    }
}
