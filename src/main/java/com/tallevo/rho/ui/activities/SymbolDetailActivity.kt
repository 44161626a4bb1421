/*
 * Shows the detail screen for one stock symbol: a header with bid, ask and a bid-size bar, and a
 * four-page pager with chart, options, news and profile pages. onResume starts the quote loading.
 * Each parsed quote is pushed into symbolquote1, which updates the header and is handed to every
 * page as its observer. The first quote starts loadProfileData, which parses one batch response
 * into news, chart values and profile rows, then calls loadSplits. Its result arrives through
 * companySplits, whose subscriber adds the split rows and gives the finished profile to
 * profileFragment, reading fields that the batch handler set earlier.
 */
package com.tallevo.rho.ui.activities

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.tallevo.rho.R
import com.tallevo.rho.Remote.Tradier.Tradier
import com.tallevo.rho.Remote.WatchListManager
import com.tallevo.rho.Theme.ThemeManager
import com.tallevo.rho.ui.Model.CompanyInfo.CompanyDetailsProfile
import com.tallevo.rho.ui.Model.CompanyInfo.CompanyDividends
import com.tallevo.rho.ui.Model.CompanyInfo.CompanyNews
import com.tallevo.rho.ui.Model.CompanyInfo.CompanyProfile
import com.tallevo.rho.ui.Model.CompanyInfo.CompanyProfileEarnings
import com.tallevo.rho.ui.Model.CompanyInfo.CompanyProfileFinancials
import com.tallevo.rho.ui.Model.CompanyInfo.CompanyProfileStats
import com.tallevo.rho.ui.Model.CompanyInfo.CompanySplits
import com.tallevo.rho.ui.Model.CompanyInfo.CompanyStats
import com.tallevo.rho.ui.Model.CompanyInfo.CompanyVolumeByVenue
import com.tallevo.rho.ui.Model.CompanyInfo.ProfileItem
import com.tallevo.rho.ui.Model.EntryItem
import com.tallevo.rho.ui.Model.ItemList
import com.tallevo.rho.ui.Model.Quote
import com.tallevo.rho.ui.Model.SectionItem
import com.tallevo.rho.ui.fragments.symboldetails.ChartFragment
import com.tallevo.rho.ui.fragments.symboldetails.NewsFragment
import com.tallevo.rho.ui.fragments.symboldetails.OptionsFragment
import com.tallevo.rho.ui.fragments.symboldetails.ProfileFragment
import com.tallevo.rho.ui.fragments.symboldetails.StatsFragment
import com.tallevo.rho.utilities.Common
import com.tallevo.rho.utilities.Constants
import com.kaopiz.kprogresshud.KProgressHUD
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_symbol_details.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SymbolDetailActivity : AppCompatActivity() {
    var tagsRecyclerView: RecyclerView? = null
    var symbolquote: PublishSubject<Quote> = PublishSubject.create()
    /**
     * A BehaviorSubject replays its latest quote to each new subscriber, so a page that subscribes
     * after a quote has arrived still receives the current one at once.
     */
    var symbolquote1: BehaviorSubject<Quote> = BehaviorSubject.create()
    /**
     * Carries the parsed splits from loadSplits to the subscriber set up at the end of onCreate.
     */
    var companySplits: PublishSubject<Array<CompanySplits>> = PublishSubject.create()
    var companyNews: PublishSubject<Array<CompanyNews>> = PublishSubject.create()
    /**
     * These three values are copied from each quote and read only when getItem builds a page, so a
     * page keeps the values current at that moment: 0.0 if no quote has arrived yet.
     */
    var change = 0.0
    var changePer = 0.0
    var lastPrice = 0.0
    /**
     * Replaced in every onResume and cancelled in onPause and onDestroy; a cancelled
     * java.util.Timer cannot schedule again, so each resume needs a fresh one.
     */
    var timer = Timer()
    /**
     * Set after the first quote so the profile request runs at most once for this activity
     * instance.
     */
    var loaded = false
    /**
     * These pages are held as fields so network callbacks (setValue, setData) reach the same
     * instances that getItem hands to the pager; OptionsFragment is not kept and is created anew
     * on each getItem call.
     */
    val profileFragment = ProfileFragment()
    val chartFragment = ChartFragment()
    val newsfragment = NewsFragment()
    val statsfragment = StatsFragment()
    lateinit var progress: KProgressHUD
    /**
     * Rows for the profile page, written by two callbacks in turn: the batch handler adds company
     * and dividend rows, then the splits subscriber appends split rows and passes the whole list
     * on.
     */
    var itemList = ArrayList<ItemList>()
    lateinit var symbol: String
    lateinit var txtSubTitle: TextView
    lateinit var stock: Quote
    lateinit var client: Tradier
    lateinit var quote: Quote
    lateinit var newsitems:Array<CompanyNews>
    lateinit var dividends: Array<CompanyDividends>
    lateinit var companyProfile: CompanyProfile
    lateinit var earnings: Array<CompanyProfileEarnings>
    lateinit var financials: Array<CompanyProfileFinancials>
    lateinit var stats: CompanyProfileStats
    lateinit var companyStats: CompanyStats
    lateinit var companyDetailsProfile: CompanyDetailsProfile
    lateinit var tags:List<String>
    lateinit var logoUrl:String
    lateinit var peers:Array<String>
    lateinit var companyVolumeByVenue:Array<CompanyVolumeByVenue>
    var itemStatsList = ArrayList<ProfileItem>()



    override fun onCreate(savedInstanceState: Bundle?) {
        // The pages are this activity's own fragment fields, filled by its callbacks, so none is
        // restored from saved state: the pager builds each page again through getItem.
        super.onCreate(null)
        setContentView(R.layout.activity_symbol_details)
        supportActionBar!!.setCustomView(R.layout.custom_actionbar_symbol_details)
        supportActionBar!!.setDisplayShowCustomEnabled(true)


        // Network callbacks in loadProfileData and loadSplits dismiss this HUD on success and on
        // failure.
        progress = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
        symbol = intent.getStringExtra("symbol")



        //START CONTENT
        client = Tradier(this, Common.sharedInsance.getListPreference(this, "access_token"), Tradier.CONTENT_JSON) // specify the 'Accept' content type
        tagsRecyclerView = findViewById(R.id.tagsList)
        // If any call in this block throws, the rest of the block is skipped, including the
        // subscription near its end that starts the profile load; the quote subscription after the
        // block is still made.
        try {
            supportActionBar!!.setBackgroundDrawable(ColorDrawable(ThemeManager.sharedInsance.theme.navigationColor))
            tabs.setSelectedTabIndicatorColor(ThemeManager.sharedInsance.theme?.tintColor!!)
            tabs.setTabTextColors(ThemeManager.sharedInsance.theme.sectionHeaderLabelColor, ThemeManager.sharedInsance.theme.tintColor)
            tabs.setBackgroundColor(ThemeManager.sharedInsance.theme.navigationColor)
            // Tab order must match the getItem positions: 0 chart, 1 options, 2 news, 3 profile.
            tabs.addTab(tabs.newTab().setText("CHART"))

            tabs.addTab(tabs.newTab().setText("OPTIONS"))
            tabs.addTab(tabs.newTab().setText("NEWS"))
            tabs.addTab(tabs.newTab().setText("PROFILE"))

            // The page count comes from tabCount, so a new tab also needs a getItem branch, or
            // getItem throws IllegalArgumentException for that position.
            viewpager.adapter = PagerAdapter(supportFragmentManager, tabs.tabCount)
            // Nor does the pager keep its pages' state, which names fragments that are not restored.
            viewpager.isSaveEnabled = false
            // Swiping updates the selected tab here, and the tab listener below moves the pager,
            // keeping the two in step both ways.
            viewpager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabs))
            // With four pages and a limit of 3, all pages stay created, so getItem runs for each
            // one early, usually before the first quote arrives.
            viewpager.offscreenPageLimit = 3
            val actionBarView = supportActionBar!!.customView
            tabs.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    viewpager.currentItem = tab.position
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}

                override fun onTabReselected(tab: TabLayout.Tab) {}
            })


            val btnCancel = actionBarView.findViewById<ImageButton>(R.id.btnCancel)
            val btnWatchList = actionBarView.findViewById<ImageButton>(R.id.btnWatchList)
            // txtSymbol lives in the companion object, so a single view reference is shared by all
            // instances and each new activity overwrites it.
            txtSymbol = actionBarView.findViewById<TextView>(R.id.txtSymbol)
            txtSubTitle = actionBarView.findViewById<TextView>(R.id.txtSubTitle)
            txtSymbol.setTextColor(ThemeManager.sharedInsance.theme.sectionHeaderLabelColor)
            txtSubTitle.setTextColor(ThemeManager.sharedInsance.theme.informationLabelColor)
            txtSymbol.text = symbol

            btnCancel.setImageResource(ThemeManager.sharedInsance.theme.cancelIcon)
            // The icon shows membership when the screen opens; each click checks membership again,
            // then toggles both the list entry and the icon.
            if (WatchListManager.sharedInstance.symbolExistsInList(symbol)) {
                btnWatchList.setImageResource(ThemeManager.sharedInsance.theme.cherkMarkIcon)
            } else {
                btnWatchList.setImageResource(ThemeManager.sharedInsance.theme.plusIcon)
            }
            btnWatchList.setOnClickListener { if (WatchListManager.sharedInstance.symbolExistsInList(symbol)) {
                btnWatchList.setImageResource(ThemeManager.sharedInsance.theme.plusIcon)
                WatchListManager.sharedInstance.deleteSymbol(symbol, this@SymbolDetailActivity)
            } else {
                btnWatchList.setImageResource(ThemeManager.sharedInsance.theme.cherkMarkIcon)
                WatchListManager.sharedInstance.addSymbol(symbol, this@SymbolDetailActivity)
            } }
            btnCancel.setOnClickListener { finish() }
            // Load the profile once, after the first quote arrives
            symbolquote1.subscribe { if (!loaded) {
                loadProfileData()
                loaded = true
            } }

        }catch (e:Exception) {

        }

        // Subscribers are called in subscription order, so on each quote the profile trigger runs
        // before this header update. The bid and ask views are looked up on every quote and
        // written only when both are found.
        symbolquote1.subscribe { quote ->
            findViewById<TextView?>(R.id.txtBid)?.let { item ->
                if (findViewById<TextView>(R.id.txtAsk) != null) {
                    findViewById<TextView>(R.id.txtBid).text = Common.sharedInsance.formatNumber(quote.bid) + " x " + Common.sharedInsance.formatNumber(quote.bidsize)
                    findViewById<TextView>(R.id.txtAsk).text = Common.sharedInsance.formatNumber(quote.ask) + " x " + Common.sharedInsance.formatNumber(quote.asksize)
                 }
            }

            // The bar shows the bid size's share of the combined size: with floating-point sizes,
            // bid 300 and ask 100 give 300 / 400 * 100 = 75.
            val total = quote.bidsize + quote.asksize
            val percentage = quote.bidsize / total * 100
            findViewById<ProgressBar?>(R.id.progress_view)?.let { item ->
                findViewById<ProgressBar>(R.id.progress_view).progress = percentage.toInt()
            }

        }


        //END CONTENT

        companySplits.subscribe(Consumer { splits ->
            if (splits.isNotEmpty()) {

                // The split section is added only for a non-empty response; each row shows the
                // date and the toFactor : fromFactor ratio.
                itemList.add(SectionItem("SPLITS (5-Year)", "",false, false, true))
                itemList.addAll(splits.map {
                    EntryItem(
                            Common.sharedInsance.parseDate(it.date, "yyyy-MM-dd", "MM/dd/yyyy"),
                            it.toFactor.toString() + " : " + it.fromFactor.toString(), false, false, false
                    )
                })
            }
            Log.d("", "")

            // The profile page gets the company data, dividends, logo URL and all rows in one
            // object, after the splits rows are appended.
            companyDetailsProfile = (CompanyDetailsProfile(companyProfile, dividends, logoUrl, itemList))
            profileFragment.setData(companyDetailsProfile)

        })
    }


    /**
     * Requests one quote and publishes it. This runs once per resume, or on a schedule while the
     * market preference reads "Open".
     */
    fun loadQuoteData() {

        val quotesListList = ArrayList<String?>()

        // A request for SPXW asks for the SPX quote instead; every other symbol is sent as it is.
        if (symbol == "SPXW") {
            quotesListList.add("SPX")
        } else {
            quotesListList.add(symbol)
        }

        val responseListener = Response.Listener<String> { response ->
            try {

                Log.d("", "" + response)
                // The response is expected to hold quotes.quote as a single object, which Gson
                // maps onto Quote. A missing key throws and is caught below, so no quote is
                // published for that call.
                val quoteJson = JSONObject(response).getJSONObject("quotes").getJSONObject("quote")
                val gson = Gson()
                stock = gson.fromJson(quoteJson.toString(), Quote::class.java)
                // The subtitle is set and the quote is published before the change fields are
                // copied, so subscribers running inside onNext still see the previous change
                // values.
                txtSubTitle.text = stock.description
                symbolquote1.onNext(stock)
                change = stock.change
                changePer = stock.change_percentage
                lastPrice = stock.last


            } catch (e: Exception) {
                e.printStackTrace()
                Log.d("Exception in", e.message + "")
            }
        }

        val errorListener = Response.ErrorListener { error ->
            Log.d("Error.Response", error.message + "")

        }

        // Each call starts a new thread for the request. With the timer running, this happens
        // every Constants.timerCounter milliseconds.
        Thread { client.market.getQuote(quotesListList, responseListener, errorListener) }.start()


    }

    /**
     * Fetches company, logo, news, dividends, peers and volume-by-venue in one batch request,
     * fills the shared fields and rows, then chains to loadSplits.
     */
    fun loadProfileData() {
        // Clears the rows so a repeated call starts from an empty list instead of adding
        // duplicates.
        itemList.clear()
        val requestQueue = Tradier.requestQueue(this)
        val url = "https://cloud.iexapis.com/v1/stock/" + symbol + "/batch?types=company,logo,news,dividends,peers,volume-by-venue&range=1y&token=" + "YOUR_IEX_CLOUD_TOKEN"
        val stringRequest: StringRequest = object : StringRequest(Request.Method.GET, url, Response.Listener { response ->
            try {
                val gson = Gson()
                val jsonObject = JSONObject(response)

                // Each getJSONArray or getJSONObject call throws JSONException if its key is
                // absent. Fields assigned before that point keep their values, and the handler
                // below only dismisses the HUD.
                newsitems = (gson.fromJson(jsonObject.getJSONArray("news").toString(), Array<CompanyNews>::class.java))
                dividends = (gson.fromJson(jsonObject.getJSONArray("dividends").toString(), Array<CompanyDividends>::class.java))
                companyVolumeByVenue = (gson.fromJson(jsonObject.getJSONArray("volume-by-venue").toString(), Array<CompanyVolumeByVenue>::class.java))
                companyProfile = (gson.fromJson(jsonObject.getJSONObject("company").toString(), CompanyProfile::class.java))
                logoUrl = (jsonObject.getJSONObject("logo").getString("url"))
                peers = (gson.fromJson(jsonObject.getJSONArray("peers").toString(), Array<String>::class.java))
                // The chart page receives the company tags, the peer symbols and the
                // volume-by-venue data.
                chartFragment.setValue(companyProfile.tags, peers, companyVolumeByVenue)
                // Row order on the profile page: an empty spacer entry, the COMPANY header with
                // five fields, then the DESCRIPTION header and the description text.
                itemList.add(EntryItem("", "", false, false, false))
                itemList.add(SectionItem("COMPANY", "", false, false, false))
                itemList.add(EntryItem("Name", companyProfile.companyName, false, false, false))
                itemList.add(EntryItem("CEO", companyProfile.CEO, false, false, false))
                itemList.add(EntryItem("Industry", companyProfile.industry, false, false, false))
                itemList.add(EntryItem("Sector", companyProfile.sector, false, false, false))
                itemList.add(EntryItem("Exchange", companyProfile.exchange, false, false, false))
                itemList.add(SectionItem("DESCRIPTION", "", true, false, false))
                itemList.add(EntryItem("DESCRIPTION", companyProfile.description, true, false, false))

                // The dividends section appears only when the array is not empty. Payment dates
                // are rewritten from yyyy-MM-dd to MM/dd/yyyy, and amounts are shown with
                // toString.
                if (dividends.isNotEmpty()) {
                    itemList.add(SectionItem("DIVIDENDS (1-YEAR)", "", false, true, false))
                    itemList.addAll(dividends.map {
                        EntryItem(
                                Common.sharedInsance.parseDate(it.paymentDate, "yyyy-MM-dd", "MM/dd/yyyy"),
                                it.amount.toString(), false, false, false
                        )
                    })
                }

                // Called after the dividend rows are added, so split rows end up after them, and
                // after the fields that the splits subscriber reads have been set.
                loadSplits()
                newsfragment.setData(newsitems)
                Log.d("", "")


            } catch (e: JSONException) {
                progress.dismiss()
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            progress.dismiss()
            Log.e("Error.Response", error.toString())
        }) {
        }
        requestQueue.add(stringRequest)
        // Sets a timeout of 1,000,000 ms, about 16.7 minutes, with Volley's default retry count
        // and backoff multiplier.
        stringRequest.setRetryPolicy(DefaultRetryPolicy(1000000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
    }

    /**
     * Fetches five years of splits for the symbol. The response is a top-level JSON array that is
     * emitted through companySplits.
     */
    fun loadSplits() {
        val requestQueue = Tradier.requestQueue(this)
        val url = "https://cloud.iexapis.com/v1/stock/" + symbol + "/splits/5y?token=" + "YOUR_IEX_CLOUD_TOKEN"
        val stringRequest: StringRequest = object : StringRequest(Request.Method.GET, url, Response.Listener { response ->
            try {
                val gson = Gson()
                val jsonArray = JSONArray(response)
                // onNext runs the splits subscriber synchronously, so the profile page is updated
                // before the HUD is dismissed.
                companySplits.onNext((gson.fromJson(jsonArray.toString(), Array<CompanySplits>::class.java)))
                progress.dismiss()
            } catch (e: JSONException) {
                progress.dismiss()
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            progress.dismiss()
            Log.e("Error.Response", error.toString())
        }) {
        }
        requestQueue.add(stringRequest)
        stringRequest.setRetryPolicy(DefaultRetryPolicy(1000000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
    }

    /**
     * Maps pager positions to pages. The chart, news and profile positions return the same field
     * instance on every call; position 1 returns a new OptionsFragment each time. Each page gets
     * the symbol and symbolquote1 as its observer.
     */
    inner class PagerAdapter(fm: FragmentManager, internal var mNumOfTabs: Int) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> {
                    chartFragment.symbol = symbol
                    chartFragment.observer = symbolquote1
                    chartFragment
                }
                1 -> {
                    val fragment = OptionsFragment()
                    fragment.symbol = symbol
                    fragment.observer = symbolquote1
                    // The price and change values are copies taken now, so they do not follow
                    // later quotes.
                    fragment.lastPrice = lastPrice
                    fragment.changePer = changePer
                    fragment.change = change
                    fragment
                }
                2 -> {
                    newsfragment.symbol = symbol
                    newsfragment.observer = symbolquote1
                    newsfragment.lastPrice = lastPrice
                    newsfragment.changePer = changePer
                    newsfragment.change = change
                    newsfragment
                }
                3 -> {
                    profileFragment.symbol = symbol
                    profileFragment.observer = symbolquote1
                    profileFragment.lastPrice = lastPrice
                    profileFragment.changePer = changePer
                    profileFragment.change = change
                    profileFragment
                }
                else -> throw IllegalArgumentException("No page at position $position")
            }
        }

        override fun getCount(): Int {
            return mNumOfTabs
        }
    }

    /**
     * Stops polling while the screen is not in the foreground; onResume creates a new timer.
     */
    override fun onPause() {
        super.onPause()
        timer.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }

    /**
     * This is where all loading starts, because the first quote triggers the profile load. When
     * the "marketOpen" preference is "Open", the first quote loads with no delay and then repeats
     * every Constants.timerCounter ms; otherwise the quote is loaded once per resume.
     */
    override fun onResume() {
        super.onResume()
        timer = Timer()
        if(Common.sharedInsance.getListPreference(this,"marketOpen") == "Open") {
            timer.schedule(object : TimerTask() {
                override fun run() {
                    loadQuoteData()
                }
            }, 0, Constants.timerCounter)

        } else {
            loadQuoteData()

        }
    }



    /**
     * Being static, txtSymbol outlives any single activity and refers to the view set by the most
     * recent onCreate.
     */
    companion object {
        lateinit var txtSymbol:TextView
    }

}
