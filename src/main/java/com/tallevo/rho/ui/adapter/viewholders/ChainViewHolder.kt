/*
 * Caches one list row's last-price, percent-change, bid, ask and strike text views; each lookup
 * runs on first access and the result is kept while RecyclerView reuses the holder.
 */
package com.tallevo.rho.ui.adapter.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tallevo.rho.R

class ChainViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val txtLast: TextView by lazy { view.findViewById<View>(R.id.txtLast) as TextView }
    val txtPerChange: TextView by lazy { view.findViewById<View>(R.id.txtPerChange) as TextView }
    /**
     * Bid and ask ids come from the tradehawk R class, not the imported one.
     */
    val txtBid: TextView by lazy { view.findViewById<View>(com.tallevo.tradehawk.R.id.txtBid) as TextView }
    val txtAsk: TextView by lazy { view.findViewById<View>(com.tallevo.tradehawk.R.id.txtAsk) as TextView }
    val txtStrike: TextView by lazy { view.findViewById<View>(R.id.txtStrike) as TextView }
}
