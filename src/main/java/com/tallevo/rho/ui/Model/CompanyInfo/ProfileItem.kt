/*
 * Common shape of profile-list rows: plain items and section headers, told apart by isSection.
 */
package com.tallevo.rho.ui.Model.CompanyInfo

interface ProfileItem {
    val title: String
    val text: String
    val doubleItems: Boolean
    val secondTitle: String
    val secondText: String
    val isLineChart: Boolean
    val isSection: Boolean
}
