package com.tallevo.rho.Decoder

/**
 * The lookup keys are the constructor strings and the result is the toString of the match. So
 * "buy" gives "buy_to_open", and "buy_to_cover" gives "buy_to_close".
 */
enum class MultiLegSide(val side: String) {
    buy("buy") {
        override fun toString(): String {
            return "buy_to_open"
        }
    },
    buy_to_open("buy_to_cover") {
        override fun toString(): String {
            return "buy_to_close"
        }
    },
    sell("sell") {
        override fun toString(): String {
            return "sell_to_close"
        }
    },
    sell_short("sell_short") {
        override fun toString(): String {
            return "sell_to_open"
        }
    };

    val sideValue = side

    companion object {
        private val lookup = HashMap<String, MultiLegSide>()

        init {
            for (s in MultiLegSide.values()) {
                lookup[s.sideValue] = s
            }
        }

        /**
         * @param value String for the side
         * @return The multi-leg side string of the matching side, or "null" if none matches
         */
        fun getFromValue(value: String): String {
            return (lookup[value]).toString()
        }
    }
}
