/*
 * Lists trade sides, and each one gives the lowercase snake_case string sent as its query value
 * through OrderTypeInterFace. The first four are plain buy, cover, short and sell sides, and the
 * last four pair buying or selling with opening or closing a position.
 */
package com.tallevo.rho.ui.Model.Order

enum class OrderSide : OrderTypeInterFace {
    /**
     * Each constant overrides the method in its own body, so a new constant must supply its own
     * string.
     */
    BUY {
        override fun getQueryStringValue(): String {
            return "buy"
        }
    },
    BUY_TO_COVER {
        override fun getQueryStringValue(): String {
            return "buy_to_cover"
        }
    },
    SELL_SHORT {
        override fun getQueryStringValue(): String {
            return "sell_short"
        }
    },
    SELL {
        override fun getQueryStringValue(): String {
            return "sell"
        }
    },
    BUY_TO_OPEN {
        override fun getQueryStringValue(): String {
            return "buy_to_open"
        }
    },
    BUY_TO_CLOSE {
        override fun getQueryStringValue(): String {
            return "buy_to_close"
        }
    },
    SELL_TO_OPEN {
        override fun getQueryStringValue(): String {
            return "sell_to_open"
        }
    },
    SELL_TO_CLOSE {
        override fun getQueryStringValue(): String {
            return "sell_to_close"
        }
    }

}
