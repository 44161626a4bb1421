/*
 * Caches one row's symbol, price and change text views plus a line chart, each found by id on
 * first read.
 */
package com.tallevo.rho.ui.adapter.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.LineChart
import com.tallevo.rho.R

class SymbolViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val symbol: TextView by lazy { view.findViewById<View>(R.id.symbol) as TextView }
    val price: TextView by lazy { view.findViewById<View>(R.id.price) as TextView }
    /**
     * Change takes its id from the tradehawk R class; a missing id or another view type makes the
     * cast throw.
     */
    val change: TextView by lazy { view.findViewById<View>(com.tallevo.tradehawk.R.id.change) as TextView }
    val chart: LineChart by lazy { view.findViewById<View>(R.id.linechart) as LineChart }
}
