/*
 * Lets enums supply their string form for use as a query value.
 */
package com.tallevo.rho.ui.Model.Order

interface OrderTypeInterFace {
    fun getQueryStringValue(): String
}
