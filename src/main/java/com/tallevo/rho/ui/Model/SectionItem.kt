package com.tallevo.rho.ui.Model

class SectionItem(
    override val title: String,
    override val text: String,
    override val isDescription: Boolean,
    override val isDividend: Boolean,
    override val isSplit: Boolean
) : ItemList {

    /**
     * A section row is always a header.
     */
    override val isSection: Boolean
        get() = true
}
