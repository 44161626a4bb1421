/*
 * Holds four constructor values as an Item whose isSection is always true, unlike EntryItem.
 */
package com.tallevo.rho.ui.fragments

class SectionItem(override val title: String, override val isNumber: Boolean,
                  override val isCheckMark: Boolean, override val text: String) : Item {
    override val isSection: Boolean
        get() = true

}
