package com.tallevo.rho.ui.Model.CompanyInfo

/**
 * A stats row; secondTitle/secondText hold a second value pair.
 */
class CompanyProfileStatsItem(
    override val title: String,
    override val text: String,
    override val doubleItems: Boolean,
    override val secondTitle: String,
    override val secondText: String,
    override val isLineChart: Boolean,
) : ProfileItem {
    /**
     * Fixed false, marking this as a stats row rather than a header.
     */
    override val isSection: Boolean = false
}
