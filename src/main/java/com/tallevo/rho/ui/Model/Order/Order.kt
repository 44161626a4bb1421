/*
 * Holds one order parsed from JSON by Gson, whose SerializedName keys map the service's field
 * names onto these properties, and lets it pass between Android components as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and the nested Creator reads them back in
 * exactly that order, so the two must change together. Nested legs are written by each OrderLeg
 * and rebuilt through OrderLeg.CREATOR.
 */
package com.tallevo.rho.ui.Model.Order

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Quantity and price are kept as strings while avgprice is a Double; num_legs is its own field and
 * is not computed from legs.
 */
data class Order(
    @SerializedName("id") val id: Long,
    @SerializedName("symbol") val symbol: String,
    @SerializedName("side") val side: String,
    @SerializedName("type") val ordertype: String,
    @SerializedName("quantity") val quantity: String,
    @SerializedName("status") val status: String,
    @SerializedName("price") val price : String,
    @SerializedName("stop_price") val stop_price : String?,
    @SerializedName("transaction_date") val ordersubmitted: String,
    @SerializedName("duration") val timeinforce: String,
    @SerializedName("avg_fill_price") val avgprice : Double?,
    @SerializedName("remaining_quantity") val remainingQuantity: Long,
    @SerializedName("option_symbol") val option_symbol: String?,
    @SerializedName("class") val orderclass: String,
    @SerializedName("num_legs") val num_legs: Int,
    @SerializedName("create_date") val create_date: String,
    @SerializedName("leg") val legs: Array<OrderLeg>?

) : Parcelable {
    override fun describeContents(): Int {
        // Returns 0 because no field holds a file descriptor.
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeLong(id)
            writeString(symbol)
            writeString(side)
            writeString(ordertype)
            writeString(quantity)
            writeString(status)
            writeString(price)
            // writeString accepts null itself, so stop_price and option_symbol need no presence
            // flag, unlike avgprice.
            writeString(stop_price)
            writeString(ordersubmitted)
            writeString(timeinforce)
            // Nullable values are preceded by a 1/0 presence flag
            if (avgprice != null) {
                writeInt(1)
                writeDouble(avgprice)
            } else {
                writeInt(0)
            }
            writeLong(remainingQuantity)
            writeString(option_symbol)
            writeString(orderclass)
            writeInt(num_legs)
            writeString(create_date)
            // The layout is flag, count, then each leg's fields; for two legs that is 1, 2, leg0,
            // leg1, while a null array writes only 0, so an empty array still reads back as empty
            // rather than null.
            if (legs != null) {
                writeInt(1)
                writeInt(legs.size)
                for (leg in legs) {
                    leg.writeToParcel(parcel, 0)
                }
            } else {
                writeInt(0)
            }
        }
    }


    class Creator : Parcelable.Creator<Order> {
        override fun createFromParcel(`in`: Parcel): Order {
            val id = `in`.readLong()
            val symbol = `in`.readString()
            val side = `in`.readString()
            val ordertype = `in`.readString()
            val quantity = `in`.readString()
            val status = `in`.readString()
            val price = `in`.readString()
            val stopPrice = `in`.readString()
            val ordersubmitted = `in`.readString()
            val timeinforce = `in`.readString()
            // A flag of 0 gives null; any other value means a Double follows.
            val avgprice : Double? = if (`in`.readInt() != 0) `in`.readDouble() else null
            val remainingQuantity = `in`.readLong()
            val optionSymbol = `in`.readString()
            val orderclass = `in`.readString()
            val numLegs = `in`.readInt()
            val createDate = `in`.readString()
            val hasLegs = `in`.readInt() != 0
            // Each leg consumes exactly what its writeToParcel wrote, in array order, so the next
            // read starts after the last leg.
            val legs: Array<OrderLeg>? = if (hasLegs) {
                val size = `in`.readInt()
                Array(size) {
                    OrderLeg.CREATOR.createFromParcel(`in`)
                }
            } else {
                null
            }

            return Order(
                id, symbol, side, ordertype, quantity, status, price, stopPrice, ordersubmitted,
                timeinforce, avgprice, remainingQuantity, optionSymbol, orderclass, numLegs,
                createDate, legs
            )
        }

        override fun newArray(size: Int): Array<Order?> {
            // Parcel calls this when it unpacks arrays of Order, and every slot starts as null.
            return arrayOfNulls(size)
        }
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Order> = Creator()
    }



}
