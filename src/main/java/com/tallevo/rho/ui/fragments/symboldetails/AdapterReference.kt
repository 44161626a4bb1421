/*
 * Gives reflective get and set access to one ProfileFragment's adapter property by casting the
 * bound receiver. The owner and JVM signature it reports point at ProfileFragment's getAdapter, so
 * reflection treats it as that property.
 */
package com.tallevo.rho.ui.fragments.symboldetails

import com.tallevo.rho.ui.adapter.TradeProfileAdapter
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

    /**
     * Bound mutable reference to one ProfileFragment's adapter property.
     */
    internal class AdapterReference(fragment: ProfileFragment) : MutablePropertyReference0(fragment) {
        public override fun get(): Any {
            // adapter is lateinit, so this throws UninitializedPropertyAccessException until the
            // fragment has assigned it.
            return (receiver as ProfileFragment).adapter
        }

        /**
         * Anything but a TradeProfileAdapter, null included, makes the cast throw and leaves the
         * fragment's adapter unchanged.
         */
        public override fun set(value: Any?) {
            (receiver as ProfileFragment).adapter = value as TradeProfileAdapter
        }

        public override val name: String
            get() = "adapter"

        public override fun getOwner(): KDeclarationContainer {
            return Reflection.getOrCreateKotlinClass(ProfileFragment::class.java)
        }

        public override fun getSignature(): String {
            return "getAdapter()Lcom/tallevo/rho/ui/adapter/TradeProfileAdapter;"
        }
    }
