/*
 * Tests the symbol detail screen and chart settings against data from the driver's server. setUp
 * saves a server-issued access token and gives Main3Activity three seconds to start. open starts
 * SymbolDetailActivity for a symbol and waits four seconds before returning it. Most tests then
 * read the activity's fragments and view models and compare what the views show with values
 * computed from the same data. Several tests count stream subscribers, disposals or Volley request
 * threads, to check that redrawn rows, periodic quote reloads and fragment detach and attach don't
 * leave work behind.
 */
package com.tallevo.rho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.tallevo.rho.Remote.WatchListManager;
import com.tallevo.rho.ui.Main3Activity;
import com.tallevo.rho.Decoder.StringParser;
import com.tallevo.rho.ui.Model.CompanyInfo.CompanyProfileEarnings;
import com.tallevo.rho.ui.Model.CompanyInfo.CompanyProfileFinancials;
import com.tallevo.rho.ui.Model.CompanyInfo.CompanyProfileStats;
import com.tallevo.rho.ui.Model.CompanyInfo.CompanyProfileStatsItem;
import com.tallevo.rho.ui.Model.CompanyInfo.CompanyProfileStatsSectionHeader;
import com.tallevo.rho.ui.Model.CompanyInfo.CompanyStats;
import com.tallevo.rho.ui.Model.CompanyInfo.MarketHistory;
import com.tallevo.rho.ui.Model.CompanyInfo.ProfileItem;
import com.tallevo.rho.ui.Model.ItemList;
import com.tallevo.rho.ui.Model.Quote;
import com.tallevo.rho.ui.activities.ChartSettingsActivity;
import com.tallevo.rho.ui.activities.OptionDetailsActivity;
import com.tallevo.rho.ui.activities.SymbolDetailActivity;
import com.tallevo.rho.ui.activities.TradeActivity;
import com.tallevo.rho.ui.fragments.symboldetails.ChartFragment;
import com.tallevo.rho.ui.fragments.symboldetails.OptionsFragment;
import com.tallevo.rho.ui.fragments.symboldetails.StatsFragment;
import com.tallevo.rho.ui.fragments.symboldetails.viewmodel.OptionsViewModel;
import com.tallevo.rho.utilities.Common;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Symbol detail (quote, watchlist, chart, options, news, profile) and chart settings. */
@RunWith(RobolectricTestRunner.class)
public class SymbolDetailTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        // The token is stored before the main screen starts, so its first requests are authorised.
        Common.sharedInsance.saveStringPreference(driver.server.issueAccessToken(), driver.app, "access_token");
        // The main screen sets the theme and client, the market status, balances and the watchlist.
        driver.start(new Intent(driver.app, Main3Activity.class));
        driver.waitFor(3000);
    }

    @After
    public void tearDown() {
        driver.close();
    }

    private SymbolDetailActivity open(String symbol) throws Exception {
        // Four seconds gives the quote, chart and page loads time to finish before the activity is
        // returned.
        driver.start(new Intent(driver.app, SymbolDetailActivity.class).putExtra("symbol", symbol));
        driver.waitFor(4000);
        return (SymbolDetailActivity) driver.top();
    }

    /**
     * Reads the text of a TextView found under the given root, so views inside fragments and list
     * rows can be read.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void quoteHeaderRefreshesWhileOpenAndTheSymbolGoesInAndOutOfTheWatchlist() throws Exception {
        // The main screen must already have stored the market status as "Open".
        assertEquals("Open", Common.sharedInsance.getListPreference(driver.app, "marketOpen"));
        SymbolDetailActivity activity = open("AAPL");
        View chart = activity.getChartFragment().requireView();
        Quote quote = activity.getStock();
        // $252.30 is the served last price, in currency format.
        assertEquals("$252.30", text(chart, R.id.txtLastPrice));
        assertEquals(Common.sharedInsance.formatNumber(quote.getChange()) + " (" + Common.sharedInsance.formatNumber(quote.getChange_percentage()) + "%)", text(chart, R.id.txtChange));
        assertEquals(Common.sharedInsance.formatNumber(quote.getBid()) + " x " + Common.sharedInsance.formatNumber(quote.getBidsize()), text(chart, R.id.txtBid));
        assertEquals(Common.sharedInsance.formatNumber(quote.getAsk()) + " x " + Common.sharedInsance.formatNumber(quote.getAsksize()), text(chart, R.id.txtAsk));
        // The bar shows the bid size as a percent of bid plus ask size, cut to an int; for
        // example, sizes 300 and 100 give 300 / 400 * 100 = 75.
        assertEquals((int) (quote.getBidsize() / (quote.getBidsize() + quote.getAsksize()) * 100), ((ProgressBar) chart.findViewById(R.id.progress_view)).getProgress());
        AtomicInteger quotes = new AtomicInteger();
        // skip(1) drops the quote already held, so the counter only sees quotes fetched while the
        // screen stays open.
        activity.getSymbolquote1().skip(1).subscribe(q -> quotes.incrementAndGet());
        driver.waitFor(5500);
        // At least one new quote must arrive within the 5.5 second wait.
        assertTrue(quotes.get() >= 1);

        assertTrue(WatchListManager.Companion.getSharedInstance().symbolExistsInList("AAPL"));
        // AAPL starts in the watchlist, and each tap flips its membership; the 1.5 second wait
        // lets the change reach the manager.
        driver.run("tap btnWatchList; wait 1.5", () -> { });
        assertFalse(WatchListManager.Companion.getSharedInstance().symbolExistsInList("AAPL"));
        driver.run("tap btnWatchList; wait 1.5", () -> { });
        assertTrue(WatchListManager.Companion.getSharedInstance().symbolExistsInList("AAPL"));
    }

    @Test
    public void chartShowsEachPeriodTheTouchedBarTagsPeersVenuesAndOpensTrade() throws Exception {
        SymbolDetailActivity activity = open("AAPL");
        ChartFragment fragment = activity.getChartFragment();
        CombinedChart combined = (CombinedChart) driver.view("combinedChart");
        BarChart bars = (BarChart) driver.view("barChart");
        int previous = 0;
        // Each period must give a line chart without candles, a bar chart with as many entries,
        // and a count that differs from the period before, showing that the data really changed.
        for (String button : new String[] {"btn1Day", "btn5Day", "btn1Month", "btn3Month", "btn6Month", "btn1Year", "btn2Year"}) {
            driver.run("tap " + button, () -> { });
            CombinedData data = combined.getData();
            assertNull(button, data.getCandleData());
            int count = data.getEntryCount();
            assertEquals(button, bars.getData().getEntryCount(), count);
            assertTrue(button, count > 0 && count != previous);
            previous = count;
        }
        // Highlights the eighth point of the last chart, two years, with the listener called, as a
        // touch would.
        Entry touched = combined.getData().getDataSetByIndex(0).getEntryForIndex(7);
        combined.highlightValue(new Highlight(touched.getX(), touched.getY(), 0), true);
        // The bar chart must highlight the same x value.
        assertEquals(touched.getX(), bars.getHighlighted()[0].getX(), 0f);
        // The marker view must show the close and volume of entry 7 of the two-year data, the same
        // index as the touched point.
        MarketHistory bar = fragment.getViewModel().getTwoYearSymbolData().getValue()[7];
        assertEquals(Common.sharedInsance.formatNumber(bar.getClose()), text(fragment.getMv(), R.id.txtClose));
        assertEquals(String.valueOf(bar.getVolume()), text(fragment.getMv(), R.id.txtVolume));

        // The served data holds 3 tags, 4 peers and 7 venue rows.
        assertEquals(3, ((RecyclerView) driver.view("tagsList")).getAdapter().getItemCount());
        assertEquals(4, ((RecyclerView) driver.view("peersList")).getAdapter().getItemCount());
        assertEquals(7, ((ListView) driver.view("volumeList")).getAdapter().getCount());
        driver.run("tap btnTrade", () -> { });
        assertEquals(TradeActivity.class, driver.top().getClass());
        assertEquals("AAPL", driver.top().getIntent().getStringExtra("symbol"));
    }

    @Test
    public void aPeriodItsObserverDrawsShowsItsOwnVolumeBars() throws Exception {
        SymbolDetailActivity activity = open("AAPL");
        ChartFragment fragment = activity.getChartFragment();
        // 1 Month chosen before its data is cached: the reload after the next quote draws it.
        fragment.setSelectedDay("1month");
        fragment.setLoaded(false);
        // Six seconds allows time for a quote and the reload it starts.
        driver.waitFor(6000);
        BarData bars = ((BarChart) driver.view("barChart")).getData();
        // The bar chart must have one bar per point of the one-month chart.
        assertEquals(((CombinedChart) driver.view("combinedChart")).getData().getEntryCount(), bars.getEntryCount());
        // the first bar is the first day's volume, not the first five minutes'
        assertEquals((float) fragment.getViewModel().getOneMonthSymbolData().getValue()[0].getVolume(), bars.getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
    }

    /**
     * Counts live Volley NetworkDispatcher threads. Each started RequestQueue runs its own
     * dispatchers, so a steady count means the reloads reuse the existing queues.
     */
    private static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    @Test
    public void chartReloadsStartNoNewRequestThreads() throws Exception {
        open("AAPL");
        long before = requestThreads();
        driver.waitFor(11000); // two quotes, each reloading three charts
        // After the reloads the thread count must match the count taken when the screen opened.
        assertEquals(before, requestThreads());
    }

    /**
     * commitNow applies each attach or detach at once, so a page's view is gone or built again
     * before the next line runs.
     */
    private static void each(FragmentManager manager, boolean attach, Fragment... pages) {
        for (Fragment page : pages) {
            if (attach) manager.beginTransaction().attach(page).commitNow();
            else manager.beginTransaction().detach(page).commitNow();
        }
    }

    @Test
    public void pagesLetGoOfQuotesWithTheirViewsAndTakeThemAgainWithTheNext() throws Exception {
        SymbolDetailActivity activity = open("AAPL");
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment[] pages = {activity.getChartFragment(), options(activity), activity.getNewsfragment(), activity.getProfileFragment()};
        AtomicInteger released = new AtomicInteger();
        // All four pages get one shared stream; doOnDispose counts each subscription that is
        // disposed.
        Observable<Quote> quotes = activity.getSymbolquote1().doOnDispose(released::incrementAndGet);
        activity.getChartFragment().setObserver(quotes);
        options(activity).setObserver(quotes);
        activity.getNewsfragment().setObserver(quotes);
        activity.getProfileFragment().setObserver(quotes);
        List<Throwable> errors = new ArrayList<>();
        // Errors that have no subscriber to reach go to this global handler; collecting them lets
        // the test fail on them by assertion.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            // The first detach and attach let the pages subscribe through their new views to the
            // counting stream, so the next detach is the one counted.
            each(manager, false, pages);
            each(manager, true, pages);
            driver.waitFor(1000);
            each(manager, false, pages);
            // Detaching must dispose one subscription per page, four in all.
            assertEquals(4, released.get());
            driver.waitFor(5500); // quotes arrive while the views are gone
            each(manager, true, pages);
            driver.waitFor(1000);
            // No stream errors may be raised while the views were gone or when they came back.
            assertTrue(errors.toString(), errors.isEmpty());
            // After the pages are attached again, the chart must show the latest last price, so it
            // has taken the quotes again.
            assertEquals(StringParser.getSharedInstance().currencyFormatter(activity.getStock().getLast()), text(activity.getChartFragment().requireView(), R.id.txtLastPrice));
        } finally {
            // Resets the global handler so later tests run with RxJava's default.
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    @Test
    public void statsListShowsTheLatestStatsItIsGiven() throws Exception {
        SymbolDetailActivity activity = open("AAPL");
        StatsFragment stats = activity.getStatsfragment();
        stats.setObserver(activity.getSymbolquote1());
        // The stats page is added over the content so it has a view before setData is called.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, stats).commitNow();
        ArrayList<ProfileItem> first = new ArrayList<>();
        first.add(new CompanyProfileStatsSectionHeader("STATS", ""));
        ArrayList<ProfileItem> later = new ArrayList<>(first);
        later.add(new CompanyProfileStatsItem("Market cap", "3.8T", false, "", "", false));
        stats.setData(new CompanyStats(new CompanyProfileStats(), new CompanyProfileFinancials[0], new CompanyProfileEarnings[0], first));
        stats.setData(new CompanyStats(new CompanyProfileStats(), new CompanyProfileFinancials[0], new CompanyProfileEarnings[0], later));
        // The list must hold the second call's two items, a header and market cap, not the first
        // call's single header.
        assertEquals(2, ((ListView) stats.requireView().findViewById(R.id.statsListView)).getAdapter().getCount());
    }

    private static OptionsFragment options(SymbolDetailActivity activity) {
        // The options page is found by its type among the activity's fragments; the test fails
        // when there is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OptionsFragment) return (OptionsFragment) f;
        }
        throw new AssertionError("no options page");
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp") // a phone's height: the chain list holds more than two rows
    public void optionsShowTheChosenExpirationsCallsOrPutsByStrikeNearTheMoney() throws Exception {
        // SPX is opened because its chain is used for the expiration and strike checks.
        SymbolDetailActivity activity = open("SPX");
        OptionsFragment fragment = options(activity);
        RecyclerView expirations = (RecyclerView) driver.view("expirationView");
        // At least two expirations are needed to pick position 1.
        assertTrue(expirations.getAdapter().getItemCount() > 1);
        expirations.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnExpiration).performClick();
        driver.waitFor(1500);
        driver.run("tap btnPut", () -> { });
        List<Quote> chain = fragment.getList();
        String expiration = ((TextView) expirations.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnExpiration)).getText().toString();
        double last = activity.getStock().getLast();
        // Every row must be a put, its decoded symbol must contain the chosen expiration's text,
        // and strikes must strictly increase.
        for (int i = 0; i < chain.size(); i++) {
            assertEquals("put", chain.get(i).getOption_type());
            assertTrue(com.tallevo.rho.Decoder.OptionDecoder.sharedInstance.parse(chain.get(i).getSymbol()).toUpperCase().contains(expiration.toUpperCase()));
            if (i > 0) assertTrue(chain.get(i).getStrike() > chain.get(i - 1).getStrike());
        }
        ListView rows = fragment.getChainListView();
        // Only the rows now on screen are checked; one must have a strike within 25 of the last
        // price, showing the list scrolled near the money.
        int first = rows.getFirstVisiblePosition();
        boolean nearTheMoneyInView = false;
        for (int i = first; i < first + rows.getChildCount(); i++) {
            if (Math.abs(chain.get(i).getStrike() - last) <= 25) nearTheMoneyInView = true;
        }
        assertTrue(nearTheMoneyInView);
    }

    private static void pick(RecyclerView expirations, int position) throws Exception {
        // Clicks the expiration button inside the row at that adapter position; the row must
        // already be laid out.
        expirations.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btnExpiration).performClick();
    }

    @Test
    public void onlyThePickedExpirationsChainIsPolledAndANewListStartsAtTheFirst() throws Exception {
        SymbolDetailActivity activity = open("SPX");
        // ViewModelProviders.of on the fragment returns the same OptionsViewModel instance the
        // fragment uses.
        OptionsViewModel chains = ViewModelProviders.of(options(activity)).get(OptionsViewModel.class);
        RecyclerView expirations = (RecyclerView) driver.view("expirationView");
        pick(expirations, 1);
        driver.waitFor(500);
        pick(expirations, 2);
        driver.waitFor(1000);
        AtomicInteger loads = new AtomicInteger();
        chains.getChainList().observeForever(c -> loads.incrementAndGet());
        // Counting starts after both picks have settled; at most three loads in ten seconds means
        // only the last pick's chain is polled.
        loads.set(0);
        driver.waitFor(10000);
        assertTrue(String.valueOf(loads.get()), loads.get() <= 3);
        // Setting the same list again counts as a new list, after which the chain must belong to
        // the first expiration.
        chains.getExpirationList().setValue(chains.getExpirationList().getValue());
        driver.waitFor(1500);
        String first = ((TextView) expirations.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnExpiration)).getText().toString();
        String contract = chains.getChainList().getValue().get(0).getSymbol();
        assertTrue(contract, com.tallevo.rho.Decoder.OptionDecoder.sharedInstance.parse(contract).toUpperCase().contains(first.toUpperCase()));
    }

    @Test
    public void anOptionRowShowsTheContractsQuoteGreeksAndChartsAndTradesIt() throws Exception {
        open("AAPL");
        // Row 9 of the chain opens that contract's details.
        driver.run("row chainListView 9; wait 3", () -> { });
        assertEquals(OptionDetailsActivity.class, driver.top().getClass());
        OptionDetailsActivity details = (OptionDetailsActivity) driver.top();
        Quote contract = OptionDetailsActivity.Companion.getQuote();
        // The live quote in the view model must be for the contract that was tapped.
        Quote live = details.getMViewModel().getQuote().getValue();
        assertEquals(contract.getSymbol(), live.getSymbol());
        ListView list = (ListView) driver.view("optionsDetailsListview");
        View header = list.getChildAt(0);
        // The bid is formatted but the bid size is shown as it is.
        assertEquals(Common.sharedInsance.formatNumber(live.getBid()) + " x " + live.getBidsize(), text(header, R.id.txtBid));
        assertEquals(com.tallevo.rho.Decoder.OptionDecoder.sharedInstance.parse(contract.getSymbol()), text(header, R.id.txtSymbol));
        // Row 1, drawn afresh, holds the greeks.
        View greeks = list.getAdapter().getView(1, null, list);
        Quote inChain = null;
        // Finds the contract in the view model's chain; if it is missing, inChain stays null and
        // the next line throws.
        for (Quote q : details.getMViewModel().getQuotesBehavior().getValue()) if (q.getSymbol().equals(contract.getSymbol())) inChain = q;
        // Greeks are shown with seven decimals.
        assertEquals(String.format("%.7f", inChain.getGreeks().getDelta()), text(greeks, R.id.txtDelta));
        assertEquals(String.format("%.7f", inChain.getGreeks().getMid_iv()), text(greeks, R.id.txtMidIV));
        CombinedChart chart = (CombinedChart) driver.view("combinedChart");
        int oneDay = chart.getData().getEntryCount();
        driver.run("tap btn5Day", () -> { });
        int fiveDays = chart.getData().getEntryCount();
        driver.run("tap btn1Month", () -> { });
        // Each longer range must have more points than the one before.
        assertTrue(oneDay > 0 && fiveDays > oneDay && chart.getData().getEntryCount() > fiveDays);
        driver.run("tap btnTrade", () -> { });
        assertEquals(TradeActivity.class, driver.top().getClass());
        assertEquals(contract.getSymbol(), driver.top().getIntent().getStringExtra("symbol"));
    }

    @Test
    public void anOptionsRowsBuiltAgainKeepTheRangeAndLeaveNoSubscriptionsBehind() throws Exception {
        open("AAPL");
        driver.run("row chainListView 9; wait 3; tap btn5Day", () -> { });
        OptionDetailsActivity details = (OptionDetailsActivity) driver.top();
        ListView list = (ListView) driver.view("optionsDetailsListview");
        BarChart shown = (BarChart) driver.view("barChart");
        // Row 1 is drawn once first, so the subscriber count below already includes one greeks
        // row.
        list.getAdapter().getView(1, null, list);
        int before = AppDriver.subscribers(details.getMViewModel().getQuotesBehavior());
        View header = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, null, list);
        // Drawing the header and greeks rows again must not add subscribers to the quotes subject.
        assertEquals(before, AppDriver.subscribers(details.getMViewModel().getQuotesBehavior()));
        // The rebuilt header must reuse the same bar data object, which == checks by identity.
        assertTrue(((BarChart) header.findViewById(R.id.barChart)).getData() == shown.getData());
        assertEquals(com.tallevo.rho.Theme.ThemeManager.sharedInsance.theme.getButtonTitleColor(),
                ((TextView) header.findViewById(R.id.btn5Day)).getCurrentTextColor());
    }

    @Test
    public void priceRowsBuiltAgainLeaveNoSubscriptionsBehind() throws Exception {
        SymbolDetailActivity activity = open("AAPL");
        int before = AppDriver.subscribers(activity.getSymbolquote1());
        for (String id : new String[] {"profileListView", "newsListView"}) {
            ListView list = (ListView) driver.view(id);
            // Drawing the first row of each list again must not add subscribers to the quote
            // stream.
            list.getAdapter().getView(0, null, list);
        }
        assertEquals(before, AppDriver.subscribers(activity.getSymbolquote1()));
    }

    @Test
    public void newsRowOpensItsArticle() throws Exception {
        open("AAPL");
        ListView news = (ListView) driver.view("newsListView");
        assertEquals(3, news.getAdapter().getCount());
        // Row 1's title is read from the row on screen.
        assertEquals("Apple shares rise as analysts lift price targets", text(news.getChildAt(1), R.id.newsTitle));
        driver.run("row newsListView 1", () -> { });
        Intent sent = driver.sentOut.get(driver.sentOut.size() - 1);
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        // The sent intent opens the article's address.
        assertEquals("https://example.com/news/aapl-targets", sent.getDataString());
    }

    private List<String> profileRows(SymbolDetailActivity activity) {
        // Rows are joined as "title|text"; a section header has empty text, as in "DIVIDENDS
        // (1-YEAR)|".
        List<String> rows = new ArrayList<>();
        for (ItemList item : activity.getCompanyDetailsProfile().getItems()) {
            rows.add(item.getTitle() + "|" + item.getText());
        }
        return rows;
    }

    @Test
    public void profileShowsTheCompanyDividendsSplitsAndLogo() throws Exception {
        SymbolDetailActivity apple = open("AAPL");
        List<String> rows = profileRows(apple);
        assertTrue(rows.contains("CEO|Tim Cook"));
        assertTrue(rows.contains("DIVIDENDS (1-YEAR)|"));
        assertTrue(rows.contains("11/13/2026|0.26"));
        // The list shows one row per profile item.
        assertEquals(rows.size(), ((ListView) driver.view("profileListView")).getAdapter().getCount());
        assertEquals("", apple.getCompanyDetailsProfile().getLogoUrl());
        // Back closes AAPL before TSLA is opened, so the second profile is read from a new
        // activity.
        driver.run("back", () -> { });
        rows = profileRows(open("TSLA"));
        assertTrue(rows.contains("SPLITS (5-Year)|"));
        // Splits are shown as a ratio with one decimal on each side.
        assertTrue(rows.contains("08/25/2022|3.0 : 1.0"));
    }

    @Test
    public void chartSettingsApplyOnTheChartsNextResume() throws Exception {
        open("AAPL");
        CombinedChart chart = (CombinedChart) driver.view("combinedChart");
        driver.run("tap chartsettings", () -> { });
        assertEquals(ChartSettingsActivity.class, driver.top().getClass());
        // Rows 2 and 4 then back; after three seconds the test expects both candles and a line.
        driver.run("row chartSettings 2; row chartSettings 4; back; wait 3", () -> { });
        assertNotNull(chart.getData().getCandleData());
        assertNotNull(chart.getData().getLineData());
        // Rows 1 and 4 then back; the test expects a filled line and no candles.
        driver.run("tap chartsettings; row chartSettings 1; row chartSettings 4; back; wait 3", () -> { });
        assertNull(chart.getData().getCandleData());
        assertTrue(((LineDataSet) chart.getData().getLineData().getDataSetByIndex(0)).isDrawFilledEnabled());
    }

    @Test
    public void anOptionWhoseDateHasNoChainStaysOpen() throws Exception {
        open("AAPL");
        driver.run("row chainListView 9; wait 3; back; wait 1", () -> { });
        // Opens option details for a date the server has no chain for; the screen must stay open
        // rather than finish.
        driver.start(new Intent(driver.app, OptionDetailsActivity.class).putExtra("symbol", "AAPL").putExtra("date", "2020-01-17"));
        driver.waitFor(2000);
        assertEquals(OptionDetailsActivity.class, driver.top().getClass());
    }

    @Test
    public void thePagesAreFilledAgainWhenTheScreenIsRecreated() throws Exception {
        open("AAPL");
        ((java.util.Deque<org.robolectric.android.controller.ActivityController<?>>) org.robolectric.util.ReflectionHelpers.getField(driver, "stack")).peek().recreate();
        driver.waitFor(4000);
        // After the four-second wait, news and profile must be filled again in the new activity.
        assertEquals(3, ((ListView) driver.view("newsListView")).getAdapter().getCount());
        assertTrue(profileRows((SymbolDetailActivity) driver.top()).contains("CEO|Tim Cook"));
    }
}
