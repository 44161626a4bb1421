/*
 * Read-only shape shared by EntryItem and SectionItem, which differ only in isSection.
 */
package com.tallevo.rho.ui.fragments

interface Item {

    val title: String
    val isNumber: Boolean
    val isCheckMark: Boolean

    val isSection: Boolean
    val text: String
}
