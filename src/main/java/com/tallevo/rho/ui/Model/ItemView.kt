/*
 * Plain value holder pairing title and value strings with a color int and a section flag.
 */
package com.tallevo.rho.ui.Model

data class ItemView(
    val title:String,
    val value:String,
    val color: Int,
    val section:Boolean
)
