/*
 * Shows a symbol's last price, its change and a list of company stats, with colors from the
 * current theme. The caller must assign observer, and may set lastPrice, change and changePer,
 * before onActivityCreated runs. Those fields fill the labels first, and each quote the observer
 * emits then replaces them on the main thread. setData builds the list adapter on its first call
 * and only refreshes it after that. onDestroyView clears the quote subscription so it ends with
 * the view.
 */
package com.tallevo.rho.ui.fragments.symboldetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.tallevo.rho.Decoder.StringParser
import com.tallevo.rho.R
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.Model.ChangeDirection
import com.tallevo.rho.ui.Model.CompanyInfo.CompanyStats
import com.tallevo.rho.ui.Model.Quote
import com.tallevo.rho.ui.adapter.CompanyStatsAdapter
import com.tallevo.rho.ui.fragments.symboldetails.viewmodel.StatsViewModel
import com.tallevo.rho.utilities.Common

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class StatsFragment : Fragment() {
    lateinit var symbol:String
    lateinit var companyStats: CompanyStats
    lateinit var adapter: CompanyStatsAdapter
    private var viewModel: StatsViewModel? = null
    /**
     * Set by the first setData call, after which setData updates the adapter instead of building a
     * new one.
     */
    var loaded:Boolean = false
    /**
     * Shown in the labels until the first quote arrives, and stays 0.0 if the caller never sets
     * it.
     */
    var lastPrice:Double = 0.0
    var change:Double = 0.0
    var changePer:Double = 0.0
    /**
     * Must be assigned before onActivityCreated, or reading it throws because it is lateinit.
     */
    lateinit var observer: Observable<Quote>
    /**
     * Holds the quote subscription, cleared in onDestroyView. onActivityCreated subscribes again
     * for the next view.
     */
    private val disposable = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_trade_stats, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(StatsViewModel::class.java)

        // Refresh the price labels whenever a new quote arrives
        disposable.add(observer.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Quote> {
            // Work is subscribed on a new thread but observed on the main thread, so accept may
            // touch views directly.
            override fun accept(quote: Quote) {
                requireView().findViewById<TextView>(R.id.txtLastPrice).text = StringParser.sharedInstance.currencyFormatter(quote.last)
                // Change and percentage are joined with no space, so change 1.5 and percentage 0.8
                // read as the formatted 1.5, then "(", the formatted 0.8 and "%)".
                requireView().findViewById<TextView>(R.id.txtChange).text = Common.sharedInsance.formatNumber(quote.change) + "(" + Common.sharedInsance.formatNumber(quote.change_percentage) + "%)"
                // The color comes from ChangeDirection.COLOR, chosen from the change as a Float.
                requireView().findViewById<TextView>(R.id.txtChange).setTextColor(ChangeDirection.COLOR.getColor(quote.change.toFloat()))
            }
        }))

        // Fills the labels at once from the fields, so they show values before any quote is
        // emitted.
        requireView().findViewById<TextView>(R.id.txtLastPrice).text = StringParser.sharedInstance.currencyFormatter(lastPrice)
        requireView().findViewById<TextView>(R.id.txtChange).text = Common.sharedInsance.formatNumber(change) + "(" + Common.sharedInsance.formatNumber(changePer) + "%)"
        requireView().findViewById<TextView>(R.id.txtChange).setTextColor(ChangeDirection.COLOR.getColor(change.toFloat()))


        // Only the last price label takes the theme color; the change label keeps its color from
        // ChangeDirection.
        requireView().findViewById<TextView>(R.id.txtLastPrice).setTextColor(ThemeManager.sharedInsance.theme.informationValueLabelColor)
        requireView().findViewById<LinearLayout>(R.id.statsMain)!!.setBackgroundColor(ThemeManager.sharedInsance.theme.backgroundColor)
        requireView().findViewById<ListView>(R.id.statsListView).setBackgroundColor(ThemeManager.sharedInsance.theme.backgroundAccentColor)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes the subscriptions but leaves the container usable, so a later
        // onActivityCreated can add to it again.
        disposable.clear()
    }

    /**
     * The first call needs the view to exist, because requireView throws before it does. Later
     * calls hand the new stats to the adapter built on the first call and notify it.
     */
    fun setData(companyStats: CompanyStats) {
        // Stored before the branch, so the field holds the latest stats on both paths.
        this.companyStats = companyStats
        if (!loaded) {
            adapter = CompanyStatsAdapter(this@StatsFragment.activity, companyStats)
            requireView().findViewById<ListView>(R.id.statsListView).setAdapter(adapter)
            loaded = true
        } else {
            adapter.setData(companyStats)
            adapter.notifyDataSetChanged()
        }
    }


    companion object {
        /**
         * Takes no arguments; symbol, observer and the price fields are set on the returned
         * instance.
         */
        fun newInstance() =
            StatsFragment()
    }
}
