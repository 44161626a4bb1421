package com.tallevo.rho.Decoder

/**
 * Maps lowercase order-side codes to readable labels through per-constant toString overrides. The
 * companion fills a lookup table once from every constant's code when it is first initialized.
 */
enum class Side(val side: String) {
    buy("buy"){
        override fun toString() = "Buy"
    },
    buy_to_open("buy_to_open"){
        override fun toString() = "Buy to Open"
    },
    buy_to_cover("buy_to_cover"){
        override fun toString() = "Buy to Cover"
    },
    buy_to_close("buy_to_close"){
        override fun toString() = "Buy to Close"
    },
    sell("sell"){
        override fun toString() = "Sell"
    },
    sell_short("sell_short"){
        override fun toString() = "Sell Short"
    },
    sell_to_open("sell_to_open"){
        override fun toString() = "Sell to Open"
    },
    sell_to_close("sell_to_close"){
        override fun toString() = "Sell to Close"
    };

    val sideValue = side

    companion object{
        private val lookup = HashMap<String, Side>()

        init {
            for(item in values()){
                lookup[item.sideValue] = item
            }
        }
        /**
         * Returns the display label for a code; for example, "sell_short" gives "Sell Short". An
         * unknown code makes the lookup yield null, whose toString() is the text "null".
         */
        fun getFromValue(value: String): String {
            return lookup[value].toString()
        }
    }

}
