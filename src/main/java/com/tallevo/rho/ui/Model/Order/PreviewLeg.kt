/*
 * Mutable holder for a leg's symbol, order type and share count, all kept as strings.
 */
package com.tallevo.rho.ui.Model.Order

data class PreviewLeg(
    var symbol: String,
    var orderType: String,
    var shares: String
)
