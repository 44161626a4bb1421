/*
 * Acts as a bound mutable property reference to TradeActivity's adapter, so callers can read or
 * write receiver.adapter through the property reference API. get and set cast the bound receiver
 * and delegate to the companion helpers. name, owner and signature describe the property as
 * adapter on TradeActivity, with a getAdapter getter returning NewOrderAdapter.
 */
package com.tallevo.rho.ui.activities

import com.tallevo.rho.ui.adapter.NewOrderAdapter

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class TradeActivityAdapterReference(receiver: TradeActivity) :
	MutablePropertyReference0(
		receiver
	) {
    override fun get(): Any? {
        return Companion.get(this.receiver as TradeActivity)
    }

	override fun set(value: Any?) {
        // A value that is null or not a NewOrderAdapter throws at this cast.
        Companion.set(this.receiver as TradeActivity, value as NewOrderAdapter)
    }

	  override val name: String
		  get() = "adapter"
	  override fun getOwner(): KDeclarationContainer {
		  return Companion.owner
	  }
	  override fun getSignature(): String {
		  return Companion.signature
	  }

    companion object {
        fun get(receiver: TradeActivity): NewOrderAdapter {
            return receiver.adapter
        }

        fun set(
            receiver: TradeActivity,
            value: NewOrderAdapter?
        ) {
            receiver.adapter = value!!
        }

        val owner: KDeclarationContainer
            get() = Reflection.getOrCreateKotlinClass(
                TradeActivity::class.java
            )

        val signature: String
            get() = "getAdapter()Lcom/tallevo/rho/ui/adapter/NewOrderAdapter;"
    }
}
