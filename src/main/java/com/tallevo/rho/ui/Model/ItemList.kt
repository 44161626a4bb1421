/*
 * Declares the text, title and four boolean kind flags that implementing list items must supply.
 */
package com.tallevo.rho.ui.Model

interface ItemList {
    val text:String
    val title:String
    val isDividend:Boolean
    val isSplit:Boolean
    val isDescription:Boolean
    val isSection: Boolean
}
