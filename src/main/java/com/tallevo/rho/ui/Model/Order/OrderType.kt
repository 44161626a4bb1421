/*
 * Lists order classes, and each returns the lowercase string used as its query value through
 * OrderTypeInterFace; COMBO and MULTILEG map to different strings.
 */
package com.tallevo.rho.ui.Model.Order

enum class OrderType : OrderTypeInterFace {
    EQUITY {
        override fun getQueryStringValue(): String {
            return "equity"
        }
    },
    OPTION {
        override fun getQueryStringValue(): String {
            return "option"
        }
    },
    COMBO {
        override fun getQueryStringValue(): String {
            return "combo"
        }
    },

    MULTILEG {
        override fun getQueryStringValue(): String {
            return "multileg"
        }
    }

}
