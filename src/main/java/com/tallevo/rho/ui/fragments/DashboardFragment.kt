/*
 * Drives an account dashboard screen with three parts: a horizontal ticker of four index symbols,
 * each carrying an intraday line built from five-minute time-sales bars; a pager with one page per
 * account balance; and a market-status label. Most data flows through the shared
 * Main3Activity.viewModel. Intraday status is polled on a timer and stored in the "marketOpen"
 * preference, and the other timers read that preference to decide whether to keep polling. Loaded
 * profiles trigger balance loads, and balances build the pager once per load, gated by
 * dashboardLoaded. Timers and the ticker scroll start in onResume and stop in onPause, while
 * companion-object flags such as goneAway carry pause state across instances.
 */
package com.tallevo.rho.ui.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.github.mikephil.charting.data.Entry
import com.google.gson.Gson
import com.tallevo.rho.CustomViews.CircleIndicator
import com.tallevo.rho.CustomViews.WrapContentViewPager
import com.tallevo.rho.R
import com.tallevo.rho.Remote.Tradier.Tradier
import com.tallevo.rho.Remote.WatchListManager
import com.tallevo.rho.Theme.MessageEvent
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.Main3Activity
import com.tallevo.rho.ui.Model.BalanceArray
import com.tallevo.rho.ui.Model.CompanyInfo.SymbolChartData
import com.tallevo.rho.ui.Model.DashboardBalances
import com.tallevo.rho.ui.Model.Stocks
import com.tallevo.rho.ui.Model.UserProfile
import com.tallevo.rho.ui.adapter.DashboardPagerAdapter
import com.tallevo.rho.ui.adapter.DashboardSymbolsAdapter
import com.tallevo.rho.utilities.Common
import com.tallevo.rho.utilities.Constants
import com.kaopiz.kprogresshud.KProgressHUD
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DashboardFragment : Fragment() {
    /**
     * Built in onCreate; loadQuotes dismisses it when the quote request returns, whether it
     * succeeds or fails.
     */
    lateinit var progress: KProgressHUD
    /**
     * Gets the stocks array again each time a symbol's chart data arrives; as a BehaviorSubject it
     * hands its latest value to any later subscriber.
     */
    var stocksSubject: BehaviorSubject<Array<Stocks?>> = BehaviorSubject.create()

    lateinit var balancesArray: Array<DashboardBalances>
    lateinit var queue: RequestQueue

    /**
     * Main-thread handler that runs the ticker's scroll loop; onPause removes the pending runnable
     * from it.
     */
    var handler: Handler = Handler()
    internal val pixelsToMove = 2 // change this to whatever you want
    internal val duration = 0 // change this to whatever you want
    /**
     * Scrolls the ticker 2 px and reposts itself with a delay of 0, so it runs again on the next
     * pass of the message loop and keeps going until onPause removes it.
     */
    private val SCROLLING_RUNNABLE: Runnable = object : Runnable {
        override fun run() {
            recyclerView!!.scrollBy(pixelsToMove, 0)
            handler.postDelayed(this, duration.toLong())
        }
    }
    /**
     * Gates pager creation in the balance observers: while false, the next balance emission builds
     * a new DashboardPagerAdapter and sets it true, so later emissions only push to
     * balanceSubject.
     */
    var dashboardLoaded = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Gives the Tradier client its context, the stored access token and the JSON content type
        // before any request in this fragment is made.
        Tradier.sharedInstance.setValue(
            activity,
            Common.sharedInsance.getListPreference(activity, "access_token"),
            Tradier.CONTENT_JSON
        )
        // This queue carries the time-sales requests from loadTimeSales: the app's one queue.
        queue = Tradier.requestQueue(activity!!)
        // Cancellable spinner with a half-dimmed background, created here so loadQuotes can
        // dismiss it.
        progress = KProgressHUD.create(activity)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not called.
        setHasOptionsMenu(true)
        WatchListManager.sharedInstance.loadAllWatchList(activity!!)
        WatchListManager.sharedInstance.loadAllSymbolsForCurrentWatchList(activity!!)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.dashboard_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onResume() {
        super.onResume()

        // Cleared so that the first balance emission after resuming builds a fresh pager, since
        // onPause dropped the old adapter.
        dashboardLoaded = false
        // Read before it is cleared: a resume after a pause reloads the profiles below.
        val wasAway = DashboardFragment.goneAway
        DashboardFragment.goneAway = false

        loadDashboardData()
        // A cancelled java.util.Timer cannot be scheduled again, so a new Timer is made on each
        // resume after onPause's cancel. This one asks for intraday status at once and then every
        // Constants.timerCounter ms.
        timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                Main3Activity.viewModel.loadIntraDayStatus()
            }
        }, 0, Constants.timerCounter)

        // Static profile-reload timer, replaced for the same reason as the one above. Each tick
        // sets timerDataState and reloads profiles only while the saved status is "Open" and the
        // fragment has not been paused.
        DashboardFragment.timerData = Timer()
        DashboardFragment.timerData.schedule(object : TimerTask() {
            override fun run() {
                // The tick runs on the timer's own thread; with no activity attached it does
                // nothing.
                if (activity != null) {
                    val listPreference: String? = Common.sharedInsance.getListPreference(
                        activity,
                        "marketOpen"
                    )

                    DashboardFragment.timerDataState = true

                    if (listPreference == "Open" && !goneAway) {
                        Main3Activity.viewModel.loadProfiles((this@DashboardFragment.context)!!)
                    }

                }
            }
        }, 0, Constants.timerCounter)

        // Starts the ticker scroll; onPause stops it, so each resume has to restart it.
        autoScroll()

        // While the market is closed the timer above never reloads, so a return from a pause
        // reloads profiles once here. On a first resume wasAway is false and onAttach has already
        // loaded them.
        if (Common.sharedInsance.getListPreference(
                activity,
                "marketOpen"
            ) != "Open" && wasAway
        ) {
            Main3Activity.viewModel.loadProfiles((this.context)!!)
        }

        // Positions are fetched on every resume, whatever the market status.
        Main3Activity.viewModel.getPositionsData()
    }

    /**
     * Colors the market header, status label and layouts from the current theme. The views must
     * already be found, which is why it is called in onCreateView after the findViewById calls.
     */
    fun applyTheme() {

        txtMarket!!.setTextColor(ThemeManager.sharedInsance.theme.sectionHeaderLabelColor);
        txtMarketStatus!!.setTextColor(ThemeManager.sharedInsance.theme!!.informationLabelColor);

        marketLayout!!.setBackgroundColor(ThemeManager.sharedInsance.theme!!.backgroundColor);
        mainLayout!!.setBackgroundColor(ThemeManager.sharedInsance.theme!!.backgroundAccentColor);

        chartLayout!!.setBackgroundColor(ThemeManager.sharedInsance.theme!!.backgroundColor)
    }

    /**
     * Requests quotes for four index ETFs in one call, then fetches time sales for each returned
     * quote. A ticker item is added only when that symbol's chart data arrives, so items appear in
     * the order the time-sales responses return.
     */
    fun loadQuotes() {
        val quotes = ArrayList<String>()
        quotes.add("DIA")
        quotes.add("SPY")
        quotes.add("QQQ")
        quotes.add("IWM")

        val responseListener: Response.Listener<String> =
            Response.Listener<String> { response ->
                // response

                try {
                    Log.d("", "" + response);

                    stocks = arrayOfNulls(0);
                    // A recreated view loads the symbols again, so the strip starts empty.
                    stocksList.clear()
                    adapter = DashboardSymbolsAdapter(activity, stocksList);
                    recyclerView!!.adapter = adapter;

                    // Expects a body shaped like {"quotes":{"quote":[...]}}; any other shape
                    // throws and lands in the catch below.
                    val quoteArray: JSONArray = JSONObject(response).getJSONObject("quotes").getJSONArray("quote");
                    stocks = arrayOfNulls(quoteArray.length());

                    for (i in 0..quoteArray.length() - 1) {
                        val quote: JSONObject = quoteArray.getJSONObject(i);
                        val change: Double = quote.getString("change_percentage").toDouble();
                        val last: Double = quote.getString("last").toDouble();
                        val symbol: String = quote.getString("symbol");

                        val lastText: String = Common.sharedInsance.formatNumber(last);
                        var changeText: String = Common.sharedInsance.formatNumber(change);

                        // One time-sales request per symbol. The callback runs later, when that
                        // symbol's response arrives, after this loop has already finished.
                        loadTimeSales(symbol, object : CallBackListner {
                            override fun onResponse(data: ArrayList<Entry>) {
                                stocksList.add(Stocks(symbol = symbol, lastText, changeText, data));
                                adapter!!.setData(stocksList);
                                adapter!!.notifyDataSetChanged()

                                stocksSubject.onNext(stocks)
                            }
                        })
                    }

                    progress.dismiss()
                } catch (e: Exception) {
                    Log.d("Exception in", "" + e.message);
                }
            }

        val errorListener: Response.ErrorListener =
            Response.ErrorListener { // error

                progress.dismiss()
                Log.d("Error.Response", "" + it.message);
            }

        // Only sends the request; both listeners run later, so this method returns before anything
        // is shown.
        Tradier.sharedInstance.market.getQuote(quotes, responseListener, errorListener)

    }

    var txtMarket: TextView? = null
    var txtMarketStatus: TextView? = null

    var marketLayout: RelativeLayout? = null
    var mainLayout: RelativeLayout? = null

    var chartLayout: LinearLayout? = null

    var viewpager: WrapContentViewPager? = null
    var quoteListView: RecyclerView? = null
    var indicator: CircleIndicator? = null

    var recyclerView: RecyclerView? = null
    lateinit var client: Tradier;

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_dashboard, container, false)

        viewpager = v.findViewById<WrapContentViewPager>(com.tallevo.tradehawk.R.id.viewpager)
        // On each page change the title is cleared and the pager is asked to remeasure the newly
        // current page.
        viewpager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                (activity as Main3Activity).setTitle("")
                viewpager?.reMeasureCurrentPage(viewpager!!.currentItem)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        indicator = v.findViewById<CircleIndicator>(R.id.indicator)
        recyclerView = v.findViewById<RecyclerView>(R.id.quotes)

        // Horizontal, non-reversed layout, so the positive x steps from scrollBy move the ticker
        // content leftward.
        val layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        recyclerView!!.layoutManager = layoutManager

        marketLayout = v.findViewById<RelativeLayout>(R.id.marketLayout);
        mainLayout = v.findViewById<RelativeLayout>(R.id.mainLayout);

        txtMarket = v.findViewById<TextView>(R.id.txtMarket)
        txtMarketStatus = v.findViewById<TextView>(R.id.txtMarketStatus)

        chartLayout = v.findViewById<LinearLayout>(R.id.chartLayout);

        applyTheme()

        // A newly created view counts as present, so the profile timer started in onResume may
        // reload.
        DashboardFragment.goneAway = false

        // Quotes load again with each new view; the observers are registered afterwards, with the
        // fragment as lifecycle owner.
        loadQuotes()

        observers()

        (activity as AppCompatActivity).getSupportActionBar()!!.setHomeAsUpIndicator(null)

        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // With 4 symbols the list jumps back to 0 once position 4 reaches the left edge,
                // which makes the ticker look endless.
                val firstVisibleItemPosition: Int = layoutManager.findFirstVisibleItemPosition()
                // Jump back to the start once a full cycle of symbols has scrolled past
                if (firstVisibleItemPosition != 0 && firstVisibleItemPosition % stocksList.size == 0) {
                    recyclerView.layoutManager!!.scrollToPosition(0)
                }
            }
        })

        return v;
    }

    /**
     * Posts the first scroll step; SCROLLING_RUNNABLE then keeps reposting itself.
     */
    fun autoScroll() {
        if (handler != null)
            handler.postDelayed(SCROLLING_RUNNABLE, duration.toLong())
    }

    /**
     * Fetches five-minute time-sales bars for one symbol and hands the delegate chart entries with
     * x as the bar index and y as its close. For example, closes 10.5, 10.7 and 10.6 give (0,
     * 10.5), (1, 10.7), (2, 10.6). On a JSONException or a network error the delegate is not
     * called and only a log line is written.
     */
    fun loadTimeSales(symbol: String, delegate: CallBackListner) {
        val url: String = "https://api.tradier.com/v1/markets/timesales?symbol=$symbol&interval=5min";

        val stringRequest: StringRequest =
            object : StringRequest(
                Request.Method.GET, url,
                Response.Listener<String> { response ->
                    // response
                    try {
                        val json = JSONObject(response)
                        val data =
                            Gson().fromJson(
                                json.getJSONObject("series").getJSONArray("data").toString(),
                                Array<SymbolChartData>::class.java
                            )
                        val entries = ArrayList<Entry>()

                        val count = data.size

                        for (i in 0 until count) {
                            entries.add(
                                Entry(
                                    i.toFloat(),
                                    data.get(i).close.toFloat()
                                )
                            )
                        }

                        delegate.onResponse(entries)

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                },
                Response.ErrorListener { error ->

                    Log.e("Error.Response", error.toString());
                }
            ) {
                // Reads the current access token from preferences each time Volley builds the
                // request headers.
                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    params["Accept"] = "application/json"
                    params["Authorization"] =
                        "Bearer " + Common.sharedInsance.getListPreference(
                            activity,
                            "access_token"
                        );
                    return params
                }
            }

        queue.add(stringRequest);
        // Sets an initial timeout of 1000000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.retryPolicy =
            DefaultRetryPolicy(
                1000000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
    }

    /**
     * Ticker items in the order their chart data arrived; both the symbols adapter and the
     * wrap-around check in the scroll listener read it.
     */
    var stocksList = ArrayList<Stocks>();

    /**
     * Stops everything onResume started: the status, profile and position timers and the scroll
     * loop. It then drops the pager adapter and sets goneAway, so the next resume can tell it was
     * away.
     */
    override fun onPause() {
        super.onPause()

        EventBus.getDefault().unregister(this)

        timer.cancel();
        handler.removeCallbacks(SCROLLING_RUNNABLE)

        dashboardLoaded = false

        // The old adapter is told to clear its data before the pager lets go of it. With
        // dashboardLoaded false, the next balance emission builds a new one.
        mAdapter?.setBoolean()
        mAdapter?.setDataNull()
        mAdapter = null

        positiontimer.cancel()
        DashboardFragment.timerData.cancel()
        DashboardFragment.goneAway = true
        viewpager!!.adapter = null
        DashboardFragment.allowRefresh = true
    }

    /**
     * Both timers are cancelled in onPause and replaced before reuse: timer in onResume, and
     * positiontimer in the quotes observer.
     */
    var timer: Timer = Timer()
    var positiontimer: Timer = Timer()

    /**
     * Registers for sticky EventBus events and starts profile and position loads as soon as a
     * context exists, before any view is created.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        EventBus.getDefault().register(this)

        System.gc()

        DashboardFragment.goneAway = false
        Main3Activity.viewModel.loadProfiles(context)
        Main3Activity.viewModel.getPositionsData()
    }

    lateinit var stocks: Array<Stocks?>

    /**
     * Static state shared by every instance: pause flags, the profile timer, and the balance list
     * and subject the pager works with.
     */
    companion object {
        @JvmStatic
        var timerDataState: Boolean = false
        @JvmStatic
        var goneAway = false
        @JvmStatic
        var allowRefresh = false
        @JvmStatic
        var timerData: Timer = Timer()
        // Cleared and refilled on each balance emission; the pager adapter is handed this same
        // list object.
        var dashboardBalances: ArrayList<DashboardBalances> = ArrayList<DashboardBalances>()
        var dashboardBalancesSubject: ArrayList<MutableLiveData<DashboardBalances>> =
            ArrayList<MutableLiveData<DashboardBalances>>();
        @JvmStatic
        var balanceSubject: BehaviorSubject<Array<DashboardBalances>> = BehaviorSubject.create()

        @JvmStatic
        fun newInstance(): DashboardFragment {
            return DashboardFragment()
        }
    }

    var adapter: DashboardSymbolsAdapter? = null;

    /**
     * A separate overload that returns a Boolean. It inflates with the activity's inflater rather
     * than the one the framework passes to the override above.
     */
    fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = activity!!.menuInflater
        inflater.inflate(R.menu.dashboard_menu, menu)
        return true
    }

    /**
     * Shows only the search action, with its icon taken from the theme, and hides the watch-list
     * and filter items.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val searchItem: MenuItem? = menu.findItem(R.id.action_search)
        if (searchItem != null) searchItem.isVisible = true

        val watchlistItem: MenuItem? = menu.findItem(R.id.watchlist)
        if (watchlistItem != null) watchlistItem.isVisible = false

        val filterHistory: MenuItem? = menu.findItem(R.id.filterHistory)
        if (filterHistory != null) filterHistory.isVisible = false

        val filterOrder: MenuItem? = menu.findItem(R.id.filterOrder)
        if (filterOrder != null) filterOrder.isVisible = false

        val searchIconItem: MenuItem? = menu.findItem(R.id.action_search)
        if (menu.findItem(R.id.action_search) != null) searchIconItem!!.setIcon(
            ThemeManager.sharedInsance.theme!!.searchIcon
        )

        super.onPrepareOptionsMenu(menu)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    var mAdapter: DashboardPagerAdapter? = null;
    // The Rx subscriptions made with the view; cleared when it is destroyed.
    private val disposables = CompositeDisposable()

    /**
     * Registers every view-model listener. The LiveData observers follow the fragment's lifecycle,
     * while the two Rx subscriptions go into disposables, which onDestroyView clears.
     */
    private fun observers() {
        dashboardLoaded = false

        Main3Activity.viewModel.quotesListListLiveData.observe(
            this,
            Observer<ArrayList<String>> { list ->
                if (Common.sharedInsance.getListPreference(
                        context,
                        "marketOpen"
                    ).equals("Open")
                ) {
                    // Cancelling first keeps a single quote poll running when the list is emitted
                    // again; a new Timer is needed because a cancelled one cannot be rescheduled.
                    positiontimer.cancel()
                    positiontimer = Timer()

                    positiontimer.schedule(object : TimerTask() {
                        override fun run() {
                            Main3Activity.viewModel.loadAllQuotes(list)
                        }
                    }, 0, Constants.timerCounter)
                } else {
                    // With the market not open, the quotes are loaded once and not polled.
                    Main3Activity.viewModel.loadAllQuotes(list);
                }
            })

        // Stores each status in the "marketOpen" preference that the timers and the quotes
        // observer read. "Open" is shown as "OPEN" and posts a sticky event; any other status is
        // shown as "CLOSED".
        Main3Activity.viewModel.intradayStatus.observe(this,
            Observer { status ->

                Common.sharedInsance.saveStringPreference(
                    status, activity, "marketOpen"
                );

                if (status == "Open") {
                    txtMarketStatus!!.setText(status.uppercase(Locale.getDefault()))
                    EventBus.getDefault().postSticky(MessageEvent("marketOpen"))
                } else {
                    txtMarketStatus!!.setText("CLOSED")
                }
            })

        // Builds one DashboardBalances per account, labelled from the classification of the first
        // profile with the same account number. This means profilesDataRx must hold a value
        // containing a match for every balance.
        disposables.add(Main3Activity.viewModel.balanceDataRx.subscribe { balances ->

            dashboardBalances.clear();

            for (i in balances.indices) {

                val accounts = Main3Activity.viewModel.profilesDataRx.value!!.filter {
                    it.account_number == balances.get(i).balances.account_number
                };

                val balance = MutableLiveData<DashboardBalances>()
                val dash = DashboardBalances(
                    UserProfile.sharedInstance.displayString(
                        accounts[0].classification
                    ), balances.get(i).balances
                )
                balance.value = dash;
                dashboardBalancesSubject.add(balance);
                dashboardBalances.add(dash);
            }

            balancesArray = dashboardBalances.toTypedArray()

            // Pushed even after the pager exists, so pages already built receive new numbers
            // without a rebuild.
            balanceSubject.onNext(balancesArray)

            if (!dashboardLoaded) {

                (activity as Main3Activity).setTitle("");
                mAdapter = object : DashboardPagerAdapter(
                    activity!!,
                    dashboardBalances,
                    balanceSubject,
                    fragmentManager!!.beginTransaction(),
                    Main3Activity.viewModel.stocksArray,
                    Main3Activity.viewModel.stockPositions,
                    Main3Activity.viewModel.optionPositions
                ) {
                    // Makes the pager rebuild its pages on every data change
                    override fun getItemPosition(`object`: Any): Int {
                        return POSITION_NONE
                    }
                };
                viewpager!!.adapter = mAdapter;

                // The dot indicator is attached only when there are two or more accounts; a single
                // page shows none.
                if (DashboardFragment.dashboardBalances.size > 1) {
                    indicator!!.setViewPager(viewpager);
                }
                dashboardLoaded = true
                // Keeps every account page alive; for example, three accounts give an offscreen
                // limit of 3.
                viewpager!!.offscreenPageLimit = DashboardFragment.dashboardBalances.size;
                viewpager!!.setClipChildren(false);
                mAdapter!!.notifyDataSetChanged();
            }
        })

        // LiveData counterpart of the Rx balance path above. It follows the same steps and also
        // calls setBoolean on the new adapter after the first notify.
        Main3Activity.viewModel.balanceData
            .observe(this) { balances: Array<BalanceArray> ->
                dashboardBalances.clear();

                for (i in balances.indices) {

                    val accounts = Main3Activity.viewModel.profilesDataRx.value!!.filter {
                        it.account_number == balances.get(i).balances.account_number
                    };

                    val balance = MutableLiveData<DashboardBalances>()
                    val dash = DashboardBalances(
                        UserProfile.sharedInstance.displayString(
                            accounts[0].classification
                        ), balances.get(i).balances
                    )
                    balance.value = dash;
                    dashboardBalancesSubject.add(balance);
                    dashboardBalances.add(dash);
                }

                balancesArray = dashboardBalances.toTypedArray()

                balanceSubject.onNext(balancesArray)

                if (!dashboardLoaded) {

                    (activity as Main3Activity).setTitle("");

                    mAdapter = object : DashboardPagerAdapter(
                        activity!!,
                        dashboardBalances,
                        balanceSubject,
                        fragmentManager!!.beginTransaction(),
                        Main3Activity.viewModel.stocksArray,
                        Main3Activity.viewModel.stockPositions,
                        Main3Activity.viewModel.optionPositions
                    ) {
                        // Makes the pager rebuild its pages on every data change
                        override fun getItemPosition(`object`: Any): Int {
                            return POSITION_NONE
                        }
                    };

                    viewpager!!.adapter = mAdapter;

                    if (dashboardBalances.size > 1) {
                        indicator!!.setViewPager(viewpager);
                    }

                    dashboardLoaded = true
                    viewpager!!.offscreenPageLimit = dashboardBalances.size;
                    viewpager!!.setClipChildren(false);
                    mAdapter!!.notifyDataSetChanged();
                    mAdapter!!.setBoolean();
                }
            }

        // Each new profiles value requests balances, which then arrive through the balance
        // observers above, giving the chain profiles, then balances, then pager.
        disposables.add(Main3Activity.viewModel.profilesDataRx.subscribe {
            Main3Activity.viewModel.loadBalance()
        })

        // On a balance error, profiles are reloaded, which triggers another balance load.
        // dashboardLoaded is cleared so the pager is rebuilt when balances arrive.
        Main3Activity.viewModel.balanceDataError.observe(this, Observer {
            if (activity != null) {
                Main3Activity.viewModel.loadProfiles(activity!!)
                dashboardLoaded = false
            }
        })
    }

    /**
     * Only asks for intraday status; everything else follows from the observers and timers.
     */
    fun loadDashboardData() {
        Main3Activity.viewModel.loadIntraDayStatus();
    }

    /**
     * Ends the Rx subscriptions; the LiveData observers are removed through the fragment's own
     * lifecycle.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    /**
     * Marks the fragment as away and clears the loaded flag, so a later attach rebuilds the pager
     * from scratch.
     */
    override fun onDetach() {
        super.onDetach();

        dashboardLoaded = false
        DashboardFragment.goneAway = true
        viewpager!!.adapter = null
    }

    /**
     * Receives one symbol's chart entries from loadTimeSales.
     */
    interface CallBackListner {
        fun onResponse(data: ArrayList<Entry>)
    }

    // Subscriber required by the EventBus registration in onAttach; no action is taken.
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageEvent) {
    }
}
