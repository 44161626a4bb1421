/*
 * Declares an empty ViewModel with no fields or methods, so it holds no state.
 */
package com.tallevo.rho.ui.fragments.accountdetails.viewmodel

import androidx.lifecycle.ViewModel

class BalanceViewModel : ViewModel() {

}
