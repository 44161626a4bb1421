/*
 * Holds one account balance snapshot that Gson fills from JSON, with each property bound to the
 * key in its SerializedName, and that can be passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, because a
 * Parcel is read back strictly in the order it was written. Each nullable Double and each nested
 * Cash, Margin or PDT object is preceded by an int flag, 1 for present and 0 for null. The two
 * Strings are written with no flag.
 */
package com.tallevo.rho.ui.Model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * All properties are nullable, so JSON with missing or null keys still builds a Balance. That same
 * nullability is why each numeric or nested field needs a presence flag when parcelled.
 */
data class Balance(
    @SerializedName("account_number")
    val account_number: String?,
    @SerializedName("option_short_value")
    val option_short_value: Double?,
    @SerializedName("total_equity")
    val total_equity: Double?,
    @SerializedName("account_type")
    val account_type: String?,
    @SerializedName("close_pl")
    val close_pl: Double?,
    @SerializedName("current_requirement")
    val current_requirement: Double?,
    @SerializedName("equity")
    val equity: Double?,
    @SerializedName("long_market_value")
    val long_market_value: Double?,
    @SerializedName("market_value")
    val market_value: Double?,
    @SerializedName("option_long_value")
    val option_long_value: Double?,
    @SerializedName("pending_orders_count")
    val pending_orders_count: Double?,
    @SerializedName("short_market_value")
    val short_market_value: Double?,
    @SerializedName("stock_long_value")
    val stock_long_value: Double?,
    @SerializedName("total_cash")
    val total_cash: Double?,
    @SerializedName("uncleared_funds")
    val uncleared_funds: Double?,
    @SerializedName("pending_cash")
    val pending_cash: Double?,
    @SerializedName("cash")
    val cash: Cash?,
    @SerializedName("margin")
    val margin: Margin?,
    @SerializedName("pdt")
    val pdt: PDT?,
    @SerializedName("option_requirement")
    val option_requirement: Double?,
    @SerializedName("open_pl")
    val open_pl: Double?

) : Parcelable {
    /**
     * Rebuilds a Balance by reading values in exactly the order writeToParcel wrote them. Each
     * flag is read first, and the value is read only when the flag is nonzero, so a null field
     * takes up just one int.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        parcel.readString(),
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
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) Cash.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) Margin.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) PDT.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null
    ) {
    }

    /**
     * Writes every field in declaration order. Adding, removing or reordering a field here without
     * the same change in the Parcel constructor shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(account_number)
        // For example, option_short_value = 12.5 writes 1 then 12.5, while null writes only 0. The
        // reader sees 0, skips readDouble, and the next read stays aligned on total_equity's flag.
        if (option_short_value != null) {
            parcel.writeInt(1)
            parcel.writeDouble(option_short_value)
        } else {
            parcel.writeInt(0)
        }
        if (total_equity != null) {
            parcel.writeInt(1)
            parcel.writeDouble(total_equity)
        } else {
            parcel.writeInt(0)
        }
        // account_type sits between total_equity and close_pl with no flag. It is matched by the
        // fourth argument in the constructor, a plain readString.
        parcel.writeString(account_type)
        if (close_pl != null) {
            parcel.writeInt(1)
            parcel.writeDouble(close_pl)
        } else {
            parcel.writeInt(0)
        }
        if (current_requirement != null) {
            parcel.writeInt(1)
            parcel.writeDouble(current_requirement)
        } else {
            parcel.writeInt(0)
        }
        if (equity != null) {
            parcel.writeInt(1)
            parcel.writeDouble(equity)
        } else {
            parcel.writeInt(0)
        }
        if (long_market_value != null) {
            parcel.writeInt(1)
            parcel.writeDouble(long_market_value)
        } else {
            parcel.writeInt(0)
        }
        if (market_value != null) {
            parcel.writeInt(1)
            parcel.writeDouble(market_value)
        } else {
            parcel.writeInt(0)
        }
        if (option_long_value != null) {
            parcel.writeInt(1)
            parcel.writeDouble(option_long_value)
        } else {
            parcel.writeInt(0)
        }
        if (pending_orders_count != null) {
            parcel.writeInt(1)
            parcel.writeDouble(pending_orders_count)
        } else {
            parcel.writeInt(0)
        }
        if (short_market_value != null) {
            parcel.writeInt(1)
            parcel.writeDouble(short_market_value)
        } else {
            parcel.writeInt(0)
        }
        if (stock_long_value != null) {
            parcel.writeInt(1)
            parcel.writeDouble(stock_long_value)
        } else {
            parcel.writeInt(0)
        }
        if (total_cash != null) {
            parcel.writeInt(1)
            parcel.writeDouble(total_cash)
        } else {
            parcel.writeInt(0)
        }
        if (uncleared_funds != null) {
            parcel.writeInt(1)
            parcel.writeDouble(uncleared_funds)
        } else {
            parcel.writeInt(0)
        }
        if (pending_cash != null) {
            parcel.writeInt(1)
            parcel.writeDouble(pending_cash)
        } else {
            parcel.writeInt(0)
        }
        // A nested object is written inline, flag first, through its own writeToParcel with flags
        // 0. The constructor reads it back by calling that type's createFromParcel directly on the
        // same parcel, so its field count and order must also match on both sides.
        if (cash != null) {
            parcel.writeInt(1)
            cash.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (margin != null) {
            parcel.writeInt(1)
            margin.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (pdt != null) {
            parcel.writeInt(1)
            pdt.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // option_requirement and open_pl come after the three nested objects. The reader only
        // reaches them correctly if each nested object consumed exactly what it wrote.
        if (option_requirement != null) {
            parcel.writeInt(1)
            parcel.writeDouble(option_requirement)
        } else {
            parcel.writeInt(0)
        }
        if (open_pl != null) {
            parcel.writeInt(1)
            parcel.writeDouble(open_pl)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up
     * when unmarshalling a Balance from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Balance> {
        override fun createFromParcel(parcel: Parcel): Balance {
            return Balance(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, for the caller to fill.
         */
        override fun newArray(size: Int): Array<Balance?> {
            return arrayOfNulls(size)
        }
    }
}
