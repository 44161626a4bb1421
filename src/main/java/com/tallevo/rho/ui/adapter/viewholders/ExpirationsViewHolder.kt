/*
 * Holds one row's expiration button, found by id the first time it is read and then cached.
 */
package com.tallevo.rho.ui.adapter.viewholders

import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.tallevo.rho.R

class ExpirationsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val btnExpiration: Button by lazy { view.findViewById<View>(R.id.btnExpiration) as Button }
}
