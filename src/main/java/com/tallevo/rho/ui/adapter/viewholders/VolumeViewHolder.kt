/*
 * Caches one row's venue name and percentage text views, each found by id on first access.
 */
package com.tallevo.rho.ui.adapter.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tallevo.rho.R

class VolumeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val venueName: TextView by lazy { view.findViewById<View>(R.id.venueName) as TextView }
    val percentage: TextView by lazy { view.findViewById<View>(R.id.percentage) as TextView }
}
