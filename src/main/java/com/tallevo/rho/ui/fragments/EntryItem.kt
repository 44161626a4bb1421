/*
 * Holds four constructor values as an Item whose isSection is always false.
 */
package com.tallevo.rho.ui.fragments

class EntryItem(override val title: String, override val isNumber: Boolean,
                override val isCheckMark: Boolean, override val text: String) : Item {
    override val isSection: Boolean
        get() = false

}
