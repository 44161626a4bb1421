package com.tallevo.rho.ui.Model.CompanyInfo

import com.tallevo.rho.ui.Model.ItemList

import java.util.ArrayList

/**
 * What the profile page shows: the company, its dividends, the logo address and the rows built
 * from them (items).
 */
class CompanyDetailsProfile(
    var companyProfile: CompanyProfile,
    var dividends: Array<CompanyDividends>,
    var logoUrl: String,
    var items: ArrayList<ItemList>
)
