/*
 * Holds ten nullable doubles and a nullable update string, which Gson fills through SerializedName
 * keys and which pass through Parcels. Each nullable double is written as an int presence marker,
 * followed by the value only when it is present. createFromParcel reads the same slots in
 * declaration order, so writer and reader must change together.
 */
package com.tallevo.rho.ui.Model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Greeks(
    @SerializedName("delta") val delta: Double?,
    @SerializedName("gamma") val gamma: Double?,
    @SerializedName("theta") val theta: Double?,
    @SerializedName("vega") val vega: Double?,
    @SerializedName("rho") val rho: Double?,
    @SerializedName("phi") val phi: Double?,
    @SerializedName("bid_iv") val bid_iv: Double?,
    @SerializedName("mid_iv") val mid_iv: Double?,
    @SerializedName("ask_iv") val ask_iv: Double?,
    @SerializedName("smv_vol") val smv_vol: Double?,
    @SerializedName("updated_at") val updated_at: String?
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Example: delta = 0.5 and gamma = null write 1, 0.5, 0 and then move on; a null costs one
     * int, while a present value costs an int plus a double.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Write each nullable double, check if not null
        delta?.let { parcel.writeInt(1); parcel.writeDouble(it) } ?: parcel.writeInt(0)
        gamma?.let { parcel.writeInt(1); parcel.writeDouble(it) } ?: parcel.writeInt(0)
        theta?.let { parcel.writeInt(1); parcel.writeDouble(it) } ?: parcel.writeInt(0)
        vega?.let { parcel.writeInt(1); parcel.writeDouble(it) } ?: parcel.writeInt(0)
        rho?.let { parcel.writeInt(1); parcel.writeDouble(it) } ?: parcel.writeInt(0)
        phi?.let { parcel.writeInt(1); parcel.writeDouble(it) } ?: parcel.writeInt(0)
        bid_iv?.let { parcel.writeInt(1); parcel.writeDouble(it) } ?: parcel.writeInt(0)
        mid_iv?.let { parcel.writeInt(1); parcel.writeDouble(it) } ?: parcel.writeInt(0)
        ask_iv?.let { parcel.writeInt(1); parcel.writeDouble(it) } ?: parcel.writeInt(0)
        smv_vol?.let { parcel.writeInt(1); parcel.writeDouble(it) } ?: parcel.writeInt(0)
        // writeString accepts null itself, so updated_at needs no marker, and readString returns
        // it as null.
        parcel.writeString(updated_at)
    }

    companion object CREATOR : Parcelable.Creator<Greeks> {
        override fun createFromParcel(parcel: Parcel): Greeks {
            // Each argument reads its marker before its value, and Kotlin evaluates arguments left
            // to right, so the reads follow the writes from delta through smv_vol.
            return Greeks(
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                parcel.readString()
            )
        }

        /**
         * Supplies the typed array that Parcelable needs when parcelling arrays of Greeks; every
         * slot starts as null.
         */
        override fun newArray(size: Int): Array<Greeks?> {
            return arrayOfNulls(size)
        }
    }
}
