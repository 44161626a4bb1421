/*
 * Parcelable pair of a classification string and a Balance: the string is written first, followed
 * by the Balance's own fields.
 */
package com.tallevo.rho.ui.Model

import android.os.Parcel
import android.os.Parcelable

data class DashboardBalances (val classification: String, val balance: Balance) : Parcelable {
    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(classification)
        // Writes the Balance fields inline without a class name, so createFromParcel must read
        // them back through Balance.CREATOR at the same position.
        balance.writeToParcel(parcel, 0);
    }

    companion object  CREATOR : Parcelable.Creator<DashboardBalances> {
        override fun createFromParcel(parcel: Parcel): DashboardBalances {
            return DashboardBalances(
                parcel.readString()!!,
                Balance.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<DashboardBalances?> {
            return arrayOfNulls(size)
        }
    }
}
