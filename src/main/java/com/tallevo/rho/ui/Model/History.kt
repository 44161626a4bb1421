/*
 * Holds one account-history entry that Gson parses from JSON, where the "type" key becomes
 * operation and each of the four nested objects may be missing. It is Parcelable so Android
 * components can pass it along. writeToParcel and the Parcel constructor must handle fields in the
 * same order. Each nullable nested object is preceded by a 1/0 int flag.
 */
package com.tallevo.rho.ui.Model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class History(
    @SerializedName("type")
    val operation: String,
    @SerializedName("amount")
    val amount:Double,
    @SerializedName("date")
    val date: String,
    @SerializedName("trade")
    val trade: Trade?,
    @SerializedName("option")
    val option: Option?,
    @SerializedName("adjustment")
    val adjustment: Type?,
    @SerializedName("journal")
    val journal: Type?
): Parcelable {
    /**
     * Reads fields back in exactly the order writeToParcel wrote them, and any nonzero flag means
     * the nested object's bytes follow. A null operation or date string read from the parcel
     * throws through !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readString()!!,
        parcel.readInt().let { if (it != 0) Trade.CREATOR.createFromParcel(parcel) else null },
        parcel.readInt().let { if (it != 0) Option.CREATOR.createFromParcel(parcel) else null },
        parcel.readInt().let { if (it != 0) Type.CREATOR.createFromParcel(parcel) else null },
        parcel.readInt().let { if (it != 0) Type.CREATOR.createFromParcel(parcel) else null }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(operation)
        parcel.writeDouble(amount)
        parcel.writeString(date)
        // Writes 1 and then the object, or 0 alone when it is null, so the constructor knows
        // whether object bytes come next.
        trade?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        option?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)

        adjustment?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)

        journal?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR because Android's Parcelable contract looks up a static
     * CREATOR field to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<History> {
        override fun createFromParcel(parcel: Parcel): History {
            return History(parcel)
        }

        override fun newArray(size: Int): Array<History?> {
            return arrayOfNulls(size)
        }
    }
}
