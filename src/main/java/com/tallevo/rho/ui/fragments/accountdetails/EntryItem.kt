package com.tallevo.rho.ui.fragments.accountdetails

/**
 * A value row of the balance list.
 */
class EntryItem(private val title: String, private val value: String) : Item {
    override fun isSection(): Boolean = false

    override fun getTitle(): String = title

    override fun getValue(): String = value
}
