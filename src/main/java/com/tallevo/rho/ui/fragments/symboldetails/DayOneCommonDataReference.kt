/*
 * Binds a mutable property reference to one ChartFragment's dayOneCommonData. Reads and writes go
 * straight to that field on the receiver, and the other overrides report its name, owning class
 * and getter signature.
 */
package com.tallevo.rho.ui.fragments.symboldetails

import com.github.mikephil.charting.data.CombinedData

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class DayOneCommonDataReference(fragment: ChartFragment) :
    MutablePropertyReference0(fragment) {
    override fun get(): Any? {
        return (receiver as ChartFragment).dayOneCommonData
    }

    /**
     * A null value fails the non-null CombinedData cast, so the field is left unchanged.
     */
    override fun set(value: Any?) {
        (receiver as ChartFragment).dayOneCommonData = value as CombinedData
    }

    override val name: String get() {
        return "dayOneCommonData"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ChartFragment::class.java)
    }

    /**
     * JVM descriptor of the getter: no parameters, returning CombinedData.
     */
    override fun getSignature(): String {
        return "getDayOneCommonData()Lcom/github/mikephil/charting/data/CombinedData;"
    }
}
