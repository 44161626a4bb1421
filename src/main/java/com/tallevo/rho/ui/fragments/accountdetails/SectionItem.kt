package com.tallevo.rho.ui.fragments.accountdetails

/**
 * A header row of the balance list; the adapter shows only its title.
 */
class SectionItem(private val title: String, private val value: String) : Item {
    override fun isSection(): Boolean = true

    override fun getTitle(): String = title

    override fun getValue(): String = value
}
