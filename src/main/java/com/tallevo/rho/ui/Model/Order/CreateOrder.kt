/*
 * Builds order request parameters from string fields that a caller fills in, either as a key/value
 * map or as a query string joined by hand, for single-leg and multi-leg orders. Each builder first
 * emits class, duration and type, mapping duration and type through NewOrderTimeInForce and
 * NewOrderOrderType. It then adds symbol and quantity data, and finally price or stop, chosen by
 * the mapped type. The fields are lateinit, so every field a builder reads must be assigned before
 * the call; only price is checked with isInitialized, and only on some paths. Multi-leg builders
 * take side, quantity and symbol from the Leg list, indexing keys by leg position.
 */
package com.tallevo.rho.ui.Model.Order

import android.util.Log
import com.tallevo.rho.Decoder.MultiLegSide
import com.tallevo.rho.Decoder.NewOrderOrderType
import com.tallevo.rho.Decoder.NewOrderTimeInForce
import com.tallevo.rho.Decoder.OptionDecoder

/**
 * Holds one order's inputs as raw strings and no other state, so the same instance can be rendered
 * by any builder, any number of times.
 */
public class CreateOrder {
    lateinit var classString : String
    lateinit var duration : String
    lateinit var type : String
    lateinit var symbol : String
    lateinit var quantity : String
    lateinit var side : String
    lateinit var price : String
    lateinit var stop : String

    /**
     * Returns the single-leg map, where preview adds preview=true. Reading an unset field throws
     * UninitializedPropertyAccessException, except price on the LIMIT path.
     */
    fun getHashMapData(preview: Boolean): HashMap<String, String> {
        var hashmap = HashMap<String, String>()

        if (preview) {
            hashmap["preview"] = "true"
        }

        hashmap["class"] = classString
        hashmap["duration"] = NewOrderTimeInForce.getFromValue(duration)
        hashmap["type"] = NewOrderOrderType.getFromValue(type)

        // For an option symbol, the underlying returned by parseOnlySymbol goes in symbol and the
        // full string goes in option_symbol; otherwise symbol is sent as is.
        if (OptionDecoder.sharedInstance.whetherOption(symbol)) {
            hashmap["symbol"] = OptionDecoder.sharedInstance.parseOnlySymbol(symbol)
            hashmap["option_symbol"] = symbol
        } else {
            hashmap["symbol"] = symbol
        }

        hashmap["side"] = side
        hashmap["quantity"] = quantity

        // The mapped type, not the raw field, picks the extra keys: LIMIT adds price (an empty
        // string when price was never set), STOP adds stop, and STOP_LIMIT adds both. Any other
        // type adds neither.
        var type = NewOrderOrderType.getFromValue(this.type)
        if (type == NewOrderOrderType.LIMIT.toString()) {
            if (::price.isInitialized) {
                hashmap["price"] = price
            } else {
                hashmap["price"] = ""
            }
        } else if (type == NewOrderOrderType.STOP.toString()) {
            hashmap["stop"] = stop
        } else if (type == NewOrderOrderType.STOP_LIMIT.toString()) {
            hashmap["stop"] = stop
            hashmap["price"] = price
        }

        return hashmap
    }


    /**
     * Same parameters as the map without preview, joined with & in a fixed order, but symbol is
     * never split into option_symbol. Example: a LIMIT order with price unset ends in
     * side=<side>&price= with an empty value.
     */
    fun getQueryString(): String {
        var order = "class=" + this.classString + "&"
        order += "duration=" + NewOrderTimeInForce.getFromValue(this.duration) + "&"
        order += "type=" + NewOrderOrderType.getFromValue(this.type) + "&"
        order += "symbol=" + this.symbol + "&"
        order += "quantity=" + this.quantity + "&"
        order += "side=" + this.side + ""


        var type = NewOrderOrderType.getFromValue(this.type)
        if (type == NewOrderOrderType.LIMIT.toString()) {
            if (::price.isInitialized) {
                order += "&price=" + this.price
            } else {
                order += "&price="
            }

        } else if (type == NewOrderOrderType.STOP.toString()) {
            order += "&stop=" + this.stop
        } else if (type == NewOrderOrderType.STOP_LIMIT.toString()) {
            order += "&stop=" + this.stop + "&price=" + this.price
        }

        return order
    }

    /**
     * Differs from getQueryString only on LIMIT, where price is read without a guard, so price
     * must be set first or the lateinit access throws.
     */
    fun placeGetQueryString(): String {
        var order = "class=" + this.classString + "&"
        order += "duration=" + NewOrderTimeInForce.getFromValue(this.duration) + "&"
        order += "type=" + NewOrderOrderType.getFromValue(this.type) + "&"
        order += "symbol=" + this.symbol + "&"
        order += "quantity=" + this.quantity + "&"
        order += "side=" + this.side + ""


        var type = NewOrderOrderType.getFromValue(this.type)
        if (type == NewOrderOrderType.LIMIT.toString()) {
            order += "&price=" + this.price
        } else if (type == NewOrderOrderType.STOP.toString()) {
            order += "&stop=" + this.stop
        } else if (type == NewOrderOrderType.STOP_LIMIT.toString()) {
            order += "&stop=" + this.stop + "&price=" + this.price
        }

        return order
    }

    /**
     * Builds the multi-leg map. The top-level symbol is sent unchanged, then each leg index i adds
     * side[i], quantity[i] and option_symbol[i], so two legs give six indexed keys, numbered 0 and
     * 1.
     */
    fun multiLegHashMapData(legs: ArrayList<Leg>, preview: Boolean) : HashMap<String, String> {
        var hashmap = HashMap<String, String>()
        if (preview) {
            hashmap["preview"] = "true"
        }
        hashmap["class"] = this.classString
        hashmap["duration"] = NewOrderTimeInForce.getFromValue(this.duration)
        hashmap["type"] = NewOrderOrderType.getFromValue(this.type)

        hashmap["symbol"] = this.symbol
        for (i in 0 until legs.size) {
            var side =legs[i].side
            var isOp = OptionDecoder.sharedInstance.whetherOption(legs[i].symbol)
            if (isOp) {
                hashmap["side[" + i + "]"] = legs[i].side
            } else {
                hashmap["side[" + i + "]"] = legs[i].side
            }
            // Concatenating with an empty string turns quantity and option_symbol into strings
            // whatever their types in Leg.
            hashmap["quantity[" + i + "]"] = "" + legs[i].quantity
            hashmap["option_symbol[" + i + "]"] = "" + legs[i].option_symbol
            Log.d("", "")
        }

        // NETDEBIT and NETCREDIT add price, empty when unset; STOP_LIMIT adds stop and price, both
        // of which must be set.
        var type = NewOrderOrderType.getFromValue(this.type)
        if (type == NewOrderOrderType.NETDEBIT.toString()) {
            if (::price.isInitialized) {
                hashmap["price"] = this.price
            } else {
                hashmap["price"] = ""
            }
        } else if (type == NewOrderOrderType.NETCREDIT.toString()) {
            if (::price.isInitialized) {
                hashmap["price"] = this.price
            } else {
                hashmap["price"] = ""
            }
        } else if (type == NewOrderOrderType.STOP_LIMIT.toString()) {
            hashmap["stop"] = this.stop
            hashmap["price"] = this.price
        }
        return hashmap
    }

    /**
     * Query form of the multi-leg order. Unlike the map, price comes before symbol, NETDEBIT with
     * price unset becomes price=0.0, NETCREDIT reads price without a guard, and STOP_LIMIT adds
     * nothing.
     */
    fun multiLegQueryString(legs: ArrayList<Leg>) : String {
        var order = "class=" + this.classString + "&"
        order += "duration=" + NewOrderTimeInForce.getFromValue(this.duration) + "&"
        order += "type=" + NewOrderOrderType.getFromValue(this.type) + "&"

        var type = NewOrderOrderType.getFromValue(this.type)
        if (type == NewOrderOrderType.NETDEBIT.toString()) {
            if (::price.isInitialized) {
                order += "price=" + this.price + "&"
            } else {
                order += "price=0.0&"
            }
        } else if (type == NewOrderOrderType.NETCREDIT.toString()) {
            order += "price=" + this.price + "&"
        }

        order = order + "symbol=" + this.symbol + "&"
        for (i in 0 until legs.size) {
            var side =legs[i].side
            var isOp = OptionDecoder.sharedInstance.whetherOption(legs[i].symbol)
            // Option legs have their side mapped through MultiLegSide.getFromValue, while other
            // legs keep the raw side.
            if (isOp) {
                order += "side[" + i + "]=" + MultiLegSide.getFromValue(legs[i].side) + "&"
            } else {
                order += "side[" + i + "]=" + legs[i].side + "&"
            }

            order += "quantity[" + i + "]=" + legs[i].quantity + "&"
            order += "option_symbol[" + i + "]=" + legs[i].option_symbol

            // & is added only between legs, so with two legs the string ends with
            // option_symbol[1]=<value>. With no legs the string ends with the & written after
            // symbol.
            if (i < (legs.size - 1)) {
                order  += "&"
            }
            Log.d("", "")
        }



        return order
    }

    /**
     * Builds the map for an option strategy. symbol is reduced with parseOnlySymbol, and each
     * leg's option_symbol[i] comes from Leg.symbol rather than from Leg.option_symbol.
     */
    fun multiLegOptionHashMapData(legs: ArrayList<Leg>, preview: Boolean) : HashMap<String, String> {
        var hashmap = HashMap<String, String>()

        if (preview) {
            hashmap["preview"] = "true"
        }
        hashmap["class"] = this.classString
        hashmap["duration"] = NewOrderTimeInForce.getFromValue(this.duration)
        hashmap["type"] = NewOrderOrderType.getFromValue(this.type)
        hashmap["symbol"] = OptionDecoder.sharedInstance.parseOnlySymbol(this.symbol)
        var type = NewOrderOrderType.getFromValue(this.type)
        if (type == NewOrderOrderType.NETDEBIT.toString()) {
            if (::price.isInitialized) {
                hashmap["price"] = this.price
            } else {
                hashmap["price"] = ""
            }
        } else if (type == NewOrderOrderType.NETCREDIT.toString()) {
            if (::price.isInitialized) {
                hashmap["price"] = this.price
            } else {
                hashmap["price"] = ""
            }
        }
        for (i in 0 until legs.size) {
            var side =legs[i].side
            var isOp = OptionDecoder.sharedInstance.whetherOption(legs[i].symbol)
            if (isOp) {
                hashmap["side[" + i + "]"] = legs[i].side
            } else {
                hashmap["side[" + i + "]"] = legs[i].side
            }
            hashmap["quantity[" + i + "]"] = "" + legs[i].quantity
            hashmap["option_symbol[" + i + "]"] = "" + legs[i].symbol
            Log.d("", "")
        }

        // A second pass on the same mapped type covers the single-order types: LIMIT adds price
        // (empty when unset), STOP adds stop, and STOP_LIMIT adds stop and price, which must both
        // be set.
        var type1 = NewOrderOrderType.getFromValue(this.type)
        if (type1 == NewOrderOrderType.LIMIT.toString()) {
            if (::price.isInitialized) {
                hashmap["price"] = this.price
            } else {
                hashmap["price"] =  ""
            }
        } else if (type1 == NewOrderOrderType.STOP.toString()) {
            hashmap["stop"] = this.stop
        } else if (type1 == NewOrderOrderType.STOP_LIMIT.toString()) {
            hashmap["stop"] = this.stop
            hashmap["price"] = this.price
        }

        return hashmap
    }

}
