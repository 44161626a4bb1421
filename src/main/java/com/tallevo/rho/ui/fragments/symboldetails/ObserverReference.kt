/*
 * Exposes ChartFragment's observer property as a mutable property reference bound to one fragment,
 * so code holding this object can read or replace that fragment's Quote stream.
 */
package com.tallevo.rho.ui.fragments.symboldetails

import com.tallevo.rho.ui.Model.Quote
import io.reactivex.Observable
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

    internal class ObserverReference(fragment: ChartFragment) : MutablePropertyReference0(fragment) {
        public override fun get(): Any {
            // Both get and set cast receiver, which is the fragment passed to the constructor.
            return (receiver as ChartFragment).observer
        }

        @Suppress("UNCHECKED_CAST")
        public override fun set(value: Any?) {
            (receiver as ChartFragment).observer = value as Observable<Quote>
        }

        public override val name: String
            get() = "observer"

        public override fun getOwner(): KDeclarationContainer {
            return Reflection.getOrCreateKotlinClass(ChartFragment::class.java)
        }

        /**
         * JVM descriptor of the getter: no arguments, returning io.reactivex.Observable.
         */
        public override fun getSignature(): String {
            return "getObserver()Lio/reactivex/Observable;"
        }
    }
