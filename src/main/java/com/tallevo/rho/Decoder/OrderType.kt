/*
 * Maps lowercase order-type codes to display labels in one direction only. For example,
 * getFromValue("stop_limit") returns "Stop Limit", while an unlisted code, or a label like
 * "Limit", returns "null".
 */
package com.tallevo.rho.Decoder

enum class OrderType(val orderType: String) {

    market("market") {
        override fun toString(): String {
            return "Market"
        }
    },
    limit("limit") {
        override fun toString(): String {
            return "Limit"
        }
    },
    stop_limit("stop_limit") {
        override fun toString(): String {
            return "Stop Limit"
        }
    },
    stop("stop") {
        override fun toString(): String {
            return "Stop"
        }
    },
    credit("credit") {
        override fun toString(): String {
            return "Net Credit"
        }
    },
    debit("debit") {
        override fun toString(): String {
            return "Net Debit"
        }
    },
    even("even") {
        override fun toString(): String {
            return "Even"
        }
    };

    /**
     * This holds the same text as the constructor argument, and the lookup table is keyed by it.
     */
    val orderTypeValue = orderType

    companion object {
        private val lookup = HashMap<String, OrderType>()

        init {
            for (s in OrderType.values()) {
                lookup[s.orderTypeValue] = s
            }
        }

        /**
         * @param value String for the order type
         * @return The display name of the matching order type, or "null" if none matches
         */
        @JvmStatic
        fun getFromValue(value: String): String {
            // lookup[value] is null for unknown codes, and calling toString on the nullable result
            // gives "null" instead of an exception.
            return (lookup[value]).toString()
        }
    }

}
