/*
 * Shows a symbol's company news in a list and keeps the activity-wide symbol header in step with
 * scrolling and live quotes. The host must assign symbol and observer before onActivityCreated,
 * because observer() subscribes there at once. Quote emissions refresh lastPriceString, scrolling
 * refreshes firstvisibleItem, and setUserVisibleHint toggles isVisibleFrag. Each path then applies
 * one header rule: the symbol alone while row 0 is the first visible row, the symbol with the
 * price otherwise. setData installs the adapter and the items that a tap opens in a viewer.
 */
package com.tallevo.rho.ui.fragments.symboldetails

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.tallevo.rho.Decoder.StringParser
import com.tallevo.rho.R
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.Model.CompanyInfo.CompanyNews
import com.tallevo.rho.ui.Model.Quote
import com.tallevo.rho.ui.activities.SymbolDetailActivity
import com.tallevo.rho.ui.adapter.CompanyNewsAdapter
import com.tallevo.rho.ui.fragments.symboldetails.viewmodel.NewsViewModel

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

    class NewsFragment : Fragment() {
        /**
         * Both must be set by the host before onActivityCreated; reading either while unset throws
         * UninitializedPropertyAccessException.
         */
        lateinit var symbol: String
        lateinit var observer: Observable<Quote>
        /**
         * Chooses the header form: with 0 the header shows only the symbol, and with 5 it shows
         * the symbol, a hyphen, then the formatted price.
         */
        var firstvisibleItem: Int = 0
        /**
         * These three are copied into the adapter when setData runs, so changing them later does
         * not reach an adapter already built.
         */
        var lastPrice: Double = 0.0
        var change: Double = 0.0
        var changePer: Double = 0.0
        lateinit var newsitems: Array<CompanyNews>
        lateinit var newsadapter: CompanyNewsAdapter
        private lateinit var viewModel: NewsViewModel

        /**
         * Empty until the first quote arrives, so scrolling past row 0 before then shows the
         * symbol followed by a bare hyphen.
         */
        var lastPriceString = ""

        /**
         * Header writes happen only while this is true, so a hidden tab does not overwrite the
         * header that ProfileFragment also writes.
         */
        var isVisibleFrag = true

        /**
         * Holds the quote subscription, cleared in onDestroyView. onActivityCreated subscribes
         * again for the next view.
         */
        private val disposable = CompositeDisposable()

        companion object {
            fun newInstance(): NewsFragment {
                return NewsFragment()
            }
        }

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
        ): View? {
            // Inflate the layout for this fragment
            return inflater.inflate(
                R.layout.fragment_trade_news, container, false
            )
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            viewModel = ViewModelProviders.of(this).get(NewsViewModel::class.java)

            observer()
            view!!.findViewById<LinearLayout>(R.id.newsMain)!!
                .setBackgroundColor(ThemeManager.sharedInsance.theme.backgroundColor)
            view!!.findViewById<ListView>(R.id.newsListView)
                .setBackgroundColor(ThemeManager.sharedInsance.theme.backgroundAccentColor)

            view!!.findViewById<ListView>(R.id.newsListView).setOnScrollListener(object :
                AbsListView.OnScrollListener {
                override fun onScroll(
                    view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int
                ) {
                    // Scroll positions are ignored while hidden, so firstvisibleItem keeps the
                    // value from the last scroll made while visible.
                    if (isVisibleFrag) {
                        this@NewsFragment.firstvisibleItem = firstVisibleItem
                        if (firstVisibleItem != 0) {
                            SymbolDetailActivity.txtSymbol.text = "$symbol-$lastPriceString"
                        } else {
                            SymbolDetailActivity.txtSymbol.text = symbol
                        }
                    }
                }

                override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}


            })

            view!!.findViewById<ListView>(R.id.newsListView)
                .setOnItemClickListener(object : AdapterView.OnItemClickListener {
                    override fun onItemClick(
                        parent: AdapterView<*>?, view: View?, position: Int, id: Long
                    ) {
                        // Position 0 opens nothing. A position maps to newsitems[position - 1], so
                        // tapping position 3 opens newsitems[2].
                        if (position != 0) {
                            val url = newsitems[position - 1].url
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(url)
                            startActivity(intent)
                        }
                    }

                })
        }

        /**
         * Each call adds another subscription to disposable, so calling it twice for one view
         * would apply every quote twice.
         */
        fun observer() {
            disposable.add(observer.subscribe(object : Consumer<Quote> {
                override fun accept(quote: Quote) {
                    lastPriceString = StringParser.sharedInstance.currencyFormatter(quote.last)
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
            // clear, unlike dispose, leaves the composite usable, so the add in a later observer()
            // call still takes effect.
            disposable.clear()
        }

        /**
         * Needs a live view, since view!! throws before onCreateView or after the view is
         * destroyed. Every call builds a fresh adapter rather than updating the old one.
         */
        fun setData(companyNews: Array<CompanyNews>) {
            newsadapter = CompanyNewsAdapter(
                activity,
                companyNews,
                observer,
                lastPrice,
                change,
                changePer
            )
            view!!.findViewById<ListView>(R.id.newsListView)?.apply {
                adapter = newsadapter
            }

            // Item taps read this array, so they work only after the first setData call.
            newsitems = companyNews
        }

        /**
         * Runs when this tab is marked visible or hidden. Becoming visible redraws the header at
         * once from this tab's saved scroll index and last price, rather than waiting for the next
         * scroll or quote.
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


    }
