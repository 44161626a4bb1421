/*
 * Lets list entries report whether they are a section and supply title and value strings.
 */
package com.tallevo.rho.ui.fragments.accountdetails

interface Item {
    fun isSection():Boolean
    fun getTitle():String
    fun getValue():String
}
