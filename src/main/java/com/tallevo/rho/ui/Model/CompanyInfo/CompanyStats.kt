/*
 * Bundles stats, financials and earnings arrays with a list of ProfileItem rows; every field is
 * reassignable.
 */
package com.tallevo.rho.ui.Model.CompanyInfo

import java.util.ArrayList

class CompanyStats(
    var companyProfileStats: CompanyProfileStats,
    var companyProfileFinancials: Array<CompanyProfileFinancials>,
    var companyProfileEarnings: Array<CompanyProfileEarnings>,
    var itemList: ArrayList<ProfileItem>
)
