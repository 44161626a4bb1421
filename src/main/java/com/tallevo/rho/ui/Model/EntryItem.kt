/*
 * Non-section ItemList row: isSection is always false, and title, text and flags come from the
 * constructor.
 */
package com.tallevo.rho.ui.Model

class EntryItem(
    override val title: String,
    override val text: String,
    override val isDescription: Boolean,
    override val isDividend: Boolean,
    override val isSplit: Boolean
) : ItemList {

    override val isSection: Boolean
        get() = false
}
