/*
 * An empty ViewModel with no state or methods of its own.
 */
package com.tallevo.rho.ui.fragments.symboldetails.viewmodel

import androidx.lifecycle.ViewModel

class ProfileViewModel : ViewModel()
