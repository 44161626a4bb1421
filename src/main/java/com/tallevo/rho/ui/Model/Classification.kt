/*
 * Enum of account classifications in which each constant overrides toString to return a lowercase
 * snake_case code instead of its declared name.
 */
package com.tallevo.rho.ui.Model

/**
 * Because toString is overridden, string templates and concatenation produce codes like
 * joint_survivor, while name still returns JointSurvivor and valueOf accepts only the declared
 * names.
 */
enum class Classification {
    Individual {
        override fun toString(): String {
            return "individual"
        }
    },
    JointSurvivor {
        override fun toString(): String {
            return "joint_survivor"
        }
    },
    Entity {
        override fun toString(): String {
            return "entity"
        }
    },
    TraditionalIRA {
        override fun toString(): String {
            return "traditional_ira"
        }
    },
    RothIRA {
        override fun toString(): String {
            return "roth_ira"
        }
    },
    RolloverIRA {
        override fun toString(): String {
            return "rollover_ira"
        }
    },
    SepIRA {
        override fun toString(): String {
            return "sep_ira"
        }
    },
    Joint {
        override fun toString(): String {
            return "joint"
        }
    }

}
