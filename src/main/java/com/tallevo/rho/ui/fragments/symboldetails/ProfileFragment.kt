/*
 * Shows a symbol's company profile in a list and keeps the activity-wide symbol header in step
 * with scrolling and live quotes. symbol and observer must be assigned before onActivityCreated,
 * which attaches the scroll listener and then subscribes to the quote stream. Scrolling records
 * firstvisibleItem, quotes record lastPriceString, and setUserVisibleHint toggles isVisibleFrag.
 * Each then writes the symbol alone while row 0 leads, or the symbol with the price otherwise.
 * setData builds the adapter once and afterwards only feeds it new profile data.
 */
package com.tallevo.rho.ui.fragments.symboldetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.ListView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.tallevo.rho.Decoder.StringParser
import com.tallevo.rho.R
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.Model.CompanyInfo.CompanyDetailsProfile
import com.tallevo.rho.ui.Model.Quote
import com.tallevo.rho.ui.activities.SymbolDetailActivity
import com.tallevo.rho.ui.adapter.TradeProfileAdapter
import com.tallevo.rho.ui.fragments.symboldetails.viewmodel.ProfileViewModel

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

    class ProfileFragment : Fragment() {
        lateinit var symbol: String
        lateinit var observer: Observable<Quote>
        /**
         * Index of the first visible row, recorded only while visible; 0 means the header shows
         * just the symbol.
         */
        var firstvisibleItem: Int = 0
        /**
         * Passed to the adapter only when it is first built; later setData calls do not pass
         * updated values.
         */
        var lastPrice: Double = 0.0
        var change: Double = 0.0
        /**
         * Gates every header write, so this tab leaves the header alone while another tab is
         * shown.
         */
        var isVisibleFrag = true
        lateinit var adapter: TradeProfileAdapter
        lateinit var companyProfile: CompanyDetailsProfile
        var loaded = false
        var changePer: Double = 0.0

        /**
         * Empty before the first quote, so the header reads the symbol and a bare hyphen if the
         * list is already scrolled.
         */
        var lastPriceString = ""

        /**
         * Holds the quote subscription, cleared in onDestroyView. onActivityCreated subscribes
         * again for the next view.
         */
        private val disposable = CompositeDisposable()

        companion object {
            fun newInstance(): ProfileFragment {
                return ProfileFragment()
            }
        }

        private lateinit var viewModel: ProfileViewModel

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
        ): View? {
            // Inflate the layout for this fragment
            return inflater.inflate(
                R.layout.fragment_trade_profile, container, false
            )
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            viewModel = ViewModelProviders.of(this).get(ProfileViewModel::class.java)
            view!!.findViewById<LinearLayout>(R.id.profileMain)!!
                .setBackgroundColor(ThemeManager.sharedInsance.theme.backgroundColor)
            view!!.findViewById<ListView>(R.id.profileListView)
                .setBackgroundColor(ThemeManager.sharedInsance.theme.backgroundAccentColor)


            view!!.findViewById<ListView>(R.id.profileListView).setOnScrollListener(object :
                AbsListView.OnScrollListener {
                override fun onScroll(
                    view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int
                ) {
                    if (isVisibleFrag) {
                        this@ProfileFragment.firstvisibleItem = firstVisibleItem
                        if (firstVisibleItem != 0) {
                            SymbolDetailActivity.txtSymbol.text = "$symbol-$lastPriceString"
                        } else {
                            SymbolDetailActivity.txtSymbol.text = symbol
                        }
                    }
                }

                override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}


            })
            // Subscribes after the scroll listener is in place; observer must be set by now, or
            // this throws.
            observer()
        }

        /**
         * Adds one subscription per call. onDestroyView clears them all, so one call per view
         * keeps each quote applied once.
         */
        fun observer() {
            disposable.add(observer.subscribe(object : Consumer<Quote> {
                override fun accept(item: Quote) {
                    lastPriceString = StringParser.sharedInstance.currencyFormatter(item.last)

                    if (isVisibleFrag) {
                        if (firstvisibleItem != 0) {
                            SymbolDetailActivity.txtSymbol.text = "$symbol-$lastPriceString"
                        } else {
                            SymbolDetailActivity.txtSymbol.text = symbol
                        }
                    }
                }
            }))
        }

        override fun onDestroyView() {
            super.onDestroyView()
            // clear keeps the composite open for the next view's subscription, unlike dispose.
            disposable.clear()
        }

        /**
         * On becoming visible, redraws the header right away from this tab's saved scroll index
         * and price instead of waiting for the next scroll or quote.
         */
        override fun setUserVisibleHint(isVisibleToUser: Boolean) {
            super.setUserVisibleHint(isVisibleToUser)
            if (isVisibleToUser) {
                if (firstvisibleItem != 0) {
                    SymbolDetailActivity.txtSymbol.text = "$symbol-$lastPriceString"
                } else {
                    SymbolDetailActivity.txtSymbol.text = symbol
                }
                isVisibleFrag = true
            } else {
                isVisibleFrag = false
            }
        }

        fun setData(companyProfile: CompanyDetailsProfile) {
            // After the first call the existing adapter is reused, so the list keeps its adapter
            // and only its data changes. The first call needs a live view because of view!!.
            if (this::adapter.isInitialized) {
                adapter.setData(companyProfile)
                adapter.notifyDataSetChanged()
            } else {
                adapter = TradeProfileAdapter(
                    activity,
                    companyProfile,
                    observer,
                    lastPrice,
                    change,
                    changePer
                )
                view!!.findViewById<ListView>(R.id.profileListView)?.apply {
                    // Qualified with this@ProfileFragment because, inside apply, the bare name
                    // adapter means the ListView's own property.
                    adapter = this@ProfileFragment.adapter
                }
            }

        }
    }
