/*
 * Holds the symbol, price and change text views of one row; each view is looked up by id on first
 * access, then reused.
 */
package com.tallevo.rho.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tallevo.rho.R

class SymbolViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val symbol: TextView by lazy { view.findViewById<View>(R.id.symbol) as TextView }
    val price: TextView by lazy { view.findViewById<View>(R.id.price) as TextView }
    val change: TextView by lazy { view.findViewById<View>(com.tallevo.tradehawk.R.id.change) as TextView }
}
