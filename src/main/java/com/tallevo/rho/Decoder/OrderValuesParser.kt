/*
 * Chooses the price or type text shown for an order, based on its status and order type.
 */
package com.tallevo.rho.Decoder

import com.tallevo.rho.ui.Model.Order.Order
import com.tallevo.rho.utilities.Common

class OrderValuesParser {
    companion object {
        @JvmStatic
        val sharedInstance = OrderValuesParser()
    }

    fun parseOrderToDisplay(order: Order): String {
        var toReturn = ""
        // For open, pending and rejected orders, and in the same way for canceled and expired
        // ones, limit and stop_limit orders show the formatted price, stop orders show the
        // formatted stop_price, and any other type shows its name capitalised through
        // StringParser.
        if (order.status == "open" || order.status == "pending" || order.status == "rejected") {
            when(order.ordertype) {
                "limit" -> toReturn = Common.sharedInsance.formatNumber(order.price.toDouble())
                "stop" -> toReturn = Common.sharedInsance.formatNumber(order.stop_price?.toDouble())
                "stop_limit" -> toReturn = Common.sharedInsance.formatNumber(order.price.toDouble())
                else -> toReturn = StringParser.sharedInstance.capitalize(order.ordertype)
            }
        } else if (order.status == "canceled" || order.status == "expired") {
            when(order.ordertype) {
                "limit" -> toReturn = Common.sharedInsance.formatNumber(order.price.toDouble())
                "stop" -> toReturn = Common.sharedInsance.formatNumber(order.stop_price?.toDouble())
                "stop_limit" -> toReturn = Common.sharedInsance.formatNumber(order.price.toDouble())
                else -> toReturn = StringParser.sharedInstance.capitalize(order.ordertype)
            }
        } else {
            // Any status outside both lists shows the formatted average price instead of a price
            // or type.
            toReturn = Common.sharedInsance.formatNumber(order.avgprice)
        }
        return toReturn
    }
}
