/*
 * Holds one order leg that Gson fills from the JSON keys in the annotations, and turns it into an
 * Android Parcel and back so it can pass between components. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order. Each nullable number is
 * written as an int presence flag, followed by its value only when present. Several properties
 * take JSON keys with other names, such as duration into timeinforce.
 */
package com.tallevo.rho.ui.Model.Order

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OrderLeg (
    @SerializedName("id")
    val id: Long,

    @SerializedName("symbol")
    val symbol: String,

    @SerializedName("side")
    val side: String,

    @SerializedName("type")
    val ordertype: String,

    @SerializedName("quantity")
    val quantity: String,

    @SerializedName("status")
    val status: String,

    @SerializedName("price")
    val price: String,

    @SerializedName("stop_price")
    val stop_price: String?,

    @SerializedName("transaction_date")
    val ordersubmitted: String,

    @SerializedName("duration")
    val timeinforce: String,

    @SerializedName("avg_fill_price")
    val avgprice: Double?,

    @SerializedName("exec_quantity")
    val exec_quantity: Long?,

    @SerializedName("last_fill_price")
    val last_fill_price: Double?,

    @SerializedName("last_fill_quantity")
    val last_fill_quantity: Long?,

    @SerializedName("remaining_quantity")
    val remainingQuantity: Long,

    @SerializedName("option_symbol")
    val option_symbol: String?,

    @SerializedName("class")
    val orderclass: String,

    @SerializedName("create_date")
    val create_date: String

) : Parcelable {
    /**
     * Returns 0 because no field holds a file descriptor that needs special marshalling.
     */
    override fun describeContents() = 0

    /**
     * Writes fields in constructor order, and createFromParcel reads them back by position, so
     * adding, removing or reordering a property needs the same change in both places or every
     * later field is misread.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeLong(id)
        writeString(symbol)
        writeString(side)
        writeString(ordertype)
        writeString(quantity)
        writeString(status)
        writeString(price)
        writeString(stop_price)
        writeString(ordersubmitted)
        writeString(timeinforce)

        // A flag of 1 is followed by the value and 0 by nothing: avgprice 12.5 writes 1 then 12.5,
        // while null writes only 0, so the reader skips the double.
        if (avgprice != null) {
            parcel.writeInt(1)
            parcel.writeDouble(avgprice)
        } else {
            parcel.writeInt(0)
        }

        if (exec_quantity != null) {
            parcel.writeInt(1)
            parcel.writeLong(exec_quantity)
        } else {
            parcel.writeInt(0)
        }

        if (last_fill_price != null) {
            parcel.writeInt(1)
            parcel.writeDouble(last_fill_price)
        } else {
            parcel.writeInt(0)
        }

        if (last_fill_quantity != null) {
            parcel.writeInt(1)
            parcel.writeLong(last_fill_quantity)
        } else {
            parcel.writeInt(0)
        }

        // remainingQuantity is a non-null Long, so it is written directly without a flag.
        writeLong(remainingQuantity)
        writeString(option_symbol)
        writeString(orderclass)
        writeString(create_date)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OrderLeg> {
            // readString()!! throws NullPointerException if a null string arrives for a non-null
            // property; only stop_price and option_symbol accept null here.
            override fun createFromParcel(parcel: Parcel) = with(parcel) {
                OrderLeg(
                    readLong(),
                    readString()!!,
                    readString()!!,
                    readString()!!,
                    readString()!!,
                    readString()!!,
                    readString()!!,
                    readString(),
                    readString()!!,
                    readString()!!,

                    if (parcel.readInt() != 0) {
                        parcel.readDouble()
                    } else {
                        null
                    },

                    if (parcel.readInt() != 0) {
                        parcel.readLong()
                    } else {
                        null
                    },

                    if (parcel.readInt() != 0) {
                        parcel.readDouble()
                    } else {
                        null
                    },

                    if (parcel.readInt() != 0) {
                        parcel.readLong()
                    } else {
                        null
                    },

                    readLong(),
                    readString(),
                    readString()!!,
                    readString()!!
                )
            }

            // Returns an array of nulls of the requested size for the framework to fill when it
            // unparcels arrays.
            override fun newArray(size: Int) = arrayOfNulls<OrderLeg?>(size)
        }
    }
}
