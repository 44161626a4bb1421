/*
 * Exposes ChartFragment's twoYearCommonData property as a mutable property reference bound to one
 * fragment, reading and writing it through casts of receiver.
 */
package com.tallevo.rho.ui.fragments.symboldetails

import com.github.mikephil.charting.data.CombinedData
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

    internal class TwoYearCommonDataReference(fragment: ChartFragment) : MutablePropertyReference0(fragment) {
        public override fun get(): Any {
            return (receiver as ChartFragment).twoYearCommonData
        }

        /**
         * Null or any value that is not a CombinedData fails the cast and throws.
         */
        public override fun set(value: Any?) {
            (receiver as ChartFragment).twoYearCommonData = value as CombinedData
        }

        public override val name: String
            get() = "twoYearCommonData"

        public override fun getOwner(): KDeclarationContainer {
            return Reflection.getOrCreateKotlinClass(ChartFragment::class.java)
        }

        /**
         * JVM descriptor of the getter: no arguments, returning CombinedData.
         */
        public override fun getSignature(): String {
            return "getTwoYearCommonData()Lcom/github/mikephil/charting/data/CombinedData;"
        }
    }
