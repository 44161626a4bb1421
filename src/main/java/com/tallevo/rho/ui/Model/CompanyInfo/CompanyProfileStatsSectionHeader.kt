/*
 * A profile-list section header: isSection is true, while the second pair and chart flags stay
 * empty or false.
 */
package com.tallevo.rho.ui.Model.CompanyInfo

class CompanyProfileStatsSectionHeader(
    override val title: String,
    override val text: String,
) : ProfileItem {
    override val doubleItems: Boolean = false
    override val isSection: Boolean = true
    override val secondText: String = ""
    override val secondTitle: String = ""
    override val isLineChart: Boolean = false
}
