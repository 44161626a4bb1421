/*
 * Holds one row's single button, looked up by id on first access and then kept.
 */
package com.tallevo.rho.ui.adapter.viewholders

import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.tallevo.rho.R

class TagsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val btn: Button by lazy { view.findViewById<View>(R.id.btn) as Button }
}
