/*
 * Formats numbers as currency text, placing any minus sign before the currency symbol and
 * delegating digit formatting to Common.
 */
package com.tallevo.rho.Decoder

import com.tallevo.rho.utilities.Common
import com.tallevo.rho.utilities.Constants
import kotlin.math.abs

class StringParser {
    fun capitalize(stringToParse: String): String {
        return stringToParse.capitalize()
    }

    /**
     * Negative values are formatted from their absolute value and prefixed with "-", so -12.5
     * becomes "-" plus the currency plus the formatted 12.5. Zero takes the positive branch.
     */
    fun currencyFormatterOption (number: Double): String {
        var formattedAmount: String
        formattedAmount = if(number >= 0){
            Constants.currency + Common.sharedInsance.formatNumberSingle(number)
        } else {
            "-" + Constants.currency + Common.sharedInsance.formatNumberSingle(abs(number))
        }
        return  formattedAmount
    }

    /**
     * Same sign handling as currencyFormatterOption, but the digits come from
     * formatNumberWithComma.
     */
    fun currencyFormatter(number: Double): String {
        var formattedAmount: String
        formattedAmount = if(number >= 0){
            Constants.currency + Common.sharedInsance.formatNumberWithComma(number)
        } else {
            "-" + Constants.currency + Common.sharedInsance.formatNumberWithComma(abs(number))
        }
        return  formattedAmount
    }

    companion object {
        @JvmStatic
        val sharedInstance = StringParser()
    }
}
