/*
 * Enum whose getColor maps the sign of a change to a theme label color.
 */
package com.tallevo.rho.ui.Model

import com.tallevo.rho.Theme.ThemeManager

enum class ChangeDirection {
    DOWNWORD,
    UPWORD,
    stationary,
    NONE,
    COLOR;

    /**
     * Every constant gives the same result: -0.5 gives the negative color, 2 the positive, and 0
     * or NaN the neutral color.
     */
    fun getColor(change: Float): Int {
        if (change < 0) {
            return ThemeManager.sharedInsance.theme.negativeInformationLabelColor
        } else if (change > 0) {
            return ThemeManager.sharedInsance.theme.positiveInformationLabelColor
        }
        return ThemeManager.sharedInsance.theme.informationLabelColor
    }
}
