/*
 * Maps each order request kind to the fixed lowercase string its getQueryStringValue override
 * returns, implementing OrderTypeInterFace per constant.
 */
package com.tallevo.rho.ui.Model.Order

enum class RequestType: OrderTypeInterFace{

    LIMIT{
        override fun getQueryStringValue(): String {
            return "limit"
        }
    },
    MARKET{
        override fun getQueryStringValue(): String {
            return "market"
        }
    },
    STOP{
        override fun getQueryStringValue(): String {
            return "stop"
        }
    },
    /**
     * The two-word kind returns an underscore-joined string, stop_limit, not a concatenated name.
     */
    STOPLIMIT{
        override fun getQueryStringValue(): String {
            return "stop_limit"
        }
    },

    /**
     * EVEN, CREDIT and DEBIT follow the same pattern, each returning its own lowercase name.
     */
    EVEN{
        override fun getQueryStringValue(): String {
            return "even"
        }
    },

    CREDIT{
        override fun getQueryStringValue(): String {
            return "credit"
        }
    },

    DEBIT{
        override fun getQueryStringValue(): String {
            return "debit"
        }
    }


}
