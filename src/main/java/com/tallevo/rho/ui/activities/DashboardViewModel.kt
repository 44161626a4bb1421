/*
 * A ViewModel with one method, loadTimeSales, whose body is empty.
 */
package com.tallevo.rho.ui.activities

import androidx.lifecycle.ViewModel

class DashboardViewModel : ViewModel() {

    fun loadTimeSales() {
    }

}
