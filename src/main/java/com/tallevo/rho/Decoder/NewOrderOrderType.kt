/*
 * Translates order types both ways between screen labels and request codes. Each label such as
 * "Net Debit" has an entry whose toString is the code "debit", and a matching _REVERSE entry keyed
 * by that code whose toString is the label. So getFromValue("Net Debit") gives "debit" and
 * getFromValue("debit") gives "Net Debit". Keys are case-sensitive, which is why "Market" and
 * "market" can both be present.
 */
package com.tallevo.rho.Decoder

enum class NewOrderOrderType(val orderTypeValue: String) {
    //new order request types
    MARKET("Market") {
        override fun toString(): String {
            return "market"
        }
    },
    NETDEBIT("Net Debit") {
        override fun toString(): String {
            return "debit"
        }
    },
    NETDEBIT_REVERSE("debit") {
        override fun toString(): String {
            return "Net Debit"
        }
    },
    NETCREDIT("Net Credit") {
        override fun toString(): String {
            return "credit"
        }
    },
    NETCREDIT_REVERSE("credit") {
        override fun toString(): String {
            return "Net Credit"
        }
    },
    EVEN("Even") {
        override fun toString(): String {
            return "even"
        }
    },
    EVEN_REVERSE("even") {
        override fun toString(): String {
            return "Even"
        }
    },
    MARKET_REVERSE("market") {
        override fun toString(): String {
            return "Market"
        }
    },
    STOP_REVERSE("stop"){
        override fun toString(): String {
            return "Stop"
        }
    },
    STOP("Stop") {
        override fun toString(): String {
            return "stop"
        }
    },
    STOP_LIMIT_REVERSE("stop_limit") {
        override fun toString(): String {
            return "Stop Limit"
        }
    },
    STOP_LIMIT("Stop Limit"){
        override fun toString(): String {
            return "stop_limit"
        }
    },
    LIMIT_REVERSE("limit"){
        override fun toString(): String {
            return "Limit"
        }
    },
    LIMIT("Limit") {
        override fun toString(): String {
            return "limit"
        }
    };


    companion object {
        @JvmStatic
        private val lookup = HashMap<String, NewOrderOrderType>()

        /**
         * Keys are the orderTypeValue strings; a repeated key would be overwritten by the entry
         * declared later, so each value must stay unique.
         */
        init {
            for (s in NewOrderOrderType.values()) {
                lookup[s.orderTypeValue] = s
            }
        }

        /**
         * An unmatched value gives a null lookup, whose toString returns the text "null" rather
         * than throwing.
         */
        @JvmStatic
        fun getFromValue(value: String): String {
            return (lookup[value]).toString()
        }
    }


}
