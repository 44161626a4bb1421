package com.tallevo.rho.ui.Model.CompanyInfo

/**
 * Only named as a type (CompanyStats, SymbolDetailActivity); nothing reads any field of it.
 */
class CompanyProfileStats
