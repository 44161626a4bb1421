/*
 * Runs Robolectric tests of the watchlist feature, both through the screens and through the models
 * and clients directly. Each test gets a new AppDriver and an access token issued by its server,
 * and saves that token as the access_token preference before anything starts. tearDown closes the
 * driver. Screen tests open Main3Activity, move to the watchlist tab with driver.run scripts, then
 * read titles, adapter items and row views. Model tests call StocksViewModel, WatchListManager and
 * WatchlistClient and follow each request with waitFor. The assertions expect the server to start
 * with a "default" list of six symbols (AAPL third) and a second list, "tech-names".
 */
package com.tallevo.rho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.github.mikephil.charting.charts.LineChart;
import com.tallevo.rho.Remote.Tradier.Tradier;
import com.tallevo.rho.Remote.Tradier.WatchlistClient;
import com.tallevo.rho.Remote.WatchListManager;
import com.tallevo.rho.ui.Main3Activity;
import com.tallevo.rho.ui.Model.Quote;
import com.tallevo.rho.ui.Model.WatchList;
import com.tallevo.rho.ui.activities.SymbolDetailActivity;
import com.tallevo.rho.ui.activities.WatchListAllActivity;
import com.tallevo.rho.ui.activities.viewmodel.WatchListAllViewModel;
import com.tallevo.rho.ui.adapter.WatchListAdapter;
import com.tallevo.rho.ui.fragments.watchlist.StocksFragment;
import com.tallevo.rho.ui.fragments.watchlist.viewmodel.StocksViewModel;
import com.tallevo.rho.utilities.Common;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatchListTest {
    private AppDriver driver;
    private String token;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        token = driver.server.issueAccessToken();
        // The token is saved before any screen or client is created, so that whatever starts later
        // can find the session the server issued.
        Common.sharedInsance.saveStringPreference(token, driver.app, "access_token");
    }

    @After
    public void tearDown() {
        driver.close();
    }

    /**
     * Every screen test starts from here: launch Main3Activity, then tap nav_watchlist, with waits
     * on both sides of the tap.
     */
    private void openWatchlistTab() throws Exception {
        driver.start(new Intent(driver.app, Main3Activity.class));
        driver.run("wait 1; tap nav_watchlist; wait 2", () -> { });
    }

    /**
     * The cast only holds while the top activity is an AppCompatActivity; the tests use its
     * action-bar title as the name of the current watchlist.
     */
    private String title() {
        return ((AppCompatActivity) driver.top()).getSupportActionBar().getTitle().toString();
    }

    private ListView list(String id) {
        return (ListView) driver.view(id);
    }

    /**
     * Reads the adapter item rather than a row view, so the result does not depend on which rows
     * are laid out.
     */
    private String symbolAt(int row) {
        return ((Quote) list("stocksListView").getAdapter().getItem(row)).getSymbol();
    }

    private String watchlistAt(int row) {
        return ((WatchList) list("watchList").getAdapter().getItem(row)).getName();
    }

    /**
     * getChildAt counts from the first visible row, so row equals adapter position only while the
     * list is scrolled to its top.
     */
    private boolean checked(int row) {
        return list("watchList").getChildAt(row).findViewById(R.id.imgCheckMark).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theTabShowsTheCurrentWatchlistRefreshedAndOpensASymbol() throws Exception {
        openWatchlistTab();
        assertEquals("Default", title());
        assertEquals(6, list("stocksListView").getAdapter().getCount());
        assertEquals("AAPL", symbolAt(2));
        // A non-null getData shows that the AAPL row's chart was given data; the chart stub keeps
        // whatever is set.
        assertNotNull(((LineChart) list("stocksListView").getChildAt(2).findViewById(R.id.linechart)).getData());

        // The price is changed on the server only, and nothing is tapped; the test expects the
        // tab's own refresh to fetch 260.0 within the 6000 ms wait.
        driver.serverRecord("securities", "AAPL").addProperty("last", 260.0);
        driver.waitFor(6000);
        assertEquals(260.0, ((Quote) list("stocksListView").getAdapter().getItem(2)).getLast(), 0.001);

        // Tapping row 2 must open SymbolDetailActivity with "AAPL" as the symbol extra.
        driver.run("row stocksListView 2", () -> { });
        assertEquals(SymbolDetailActivity.class, driver.top().getClass());
        assertEquals("AAPL", driver.top().getIntent().getStringExtra("symbol"));
    }

    @Test
    public void theStocksPageLeftForAnotherTabIsOffTheEventBus() throws Exception {
        openWatchlistTab();
        // The watchlist tab is the fragment in frame_layout and its pages are child fragments; the
        // loop keeps the last StocksFragment it finds.
        androidx.fragment.app.Fragment watchlist = ((AppCompatActivity) driver.top()).getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        androidx.fragment.app.Fragment stocks = null;
        for (androidx.fragment.app.Fragment page : watchlist.getChildFragmentManager().getFragments()) {
            if (page instanceof StocksFragment) stocks = page;
        }
        assertTrue(EventBus.getDefault().isRegistered(stocks));
        // Leaving for the settings tab must unregister the stocks page, otherwise it would go on
        // receiving events while out of view.
        driver.run("tap nav_settings", () -> { });
        assertFalse(EventBus.getDefault().isRegistered(stocks));
    }

    @Test
    public void watchlistsAreSwitchedCreatedRenamedAndDeleted() throws Exception {
        openWatchlistTab();
        driver.run("menu watchlist; wait 2", () -> { });
        assertEquals(2, list("watchList").getAdapter().getCount());
        assertTrue(checked(0));
        assertFalse(checked(1));

        // button -1 is DialogInterface.BUTTON_POSITIVE; confirming with nothing typed must not add
        // a list, so the count stays at 2.
        driver.run("menu add; button -1; wait 2", () -> { });
        assertEquals(2, list("watchList").getAdapter().getCount());

        // The new list is added as row 2, and tapping that row moves the check mark away from row
        // 0.
        driver.run("menu add; type dialog Growth; button -1; wait 2; row watchList 2; wait 1", () -> { });
        assertEquals("Growth", watchlistAt(2));
        assertTrue(checked(2));
        assertFalse(checked(0));

        // Long-press item 0 renames; "Growth  picks", typed with two spaces, is asserted back as
        // "Growth Picks", and the new list shows no stocks.
        driver.run("hold watchList 2; row select_dialog_listview 0; type dialog Growth  picks; button -1; wait 2; back; wait 2", () -> { });
        assertEquals("Growth Picks", title());
        assertEquals(0, list("stocksListView").getAdapter().getCount());

        // Item 1 of the long-press menu deletes; once the current list is deleted, the check
        // returns to row 0 and the tab shows Default again.
        driver.run("menu watchlist; wait 2; hold watchList 2; row select_dialog_listview 1; wait 2", () -> { });
        assertEquals(2, list("watchList").getAdapter().getCount());
        assertTrue(checked(0));
        driver.run("back; wait 2", () -> { });
        assertEquals("Default", title());
        assertEquals(6, list("stocksListView").getAdapter().getCount());
    }

    @Test
    public void theStocksModelReadsOneSymbolOneQuoteAndOneWatchlist() throws Exception {
        // The shared Tradier is replaced so that code reading it uses this test's token and JSON
        // content type.
        Tradier.sharedInstance = new Tradier(driver.app, token, Tradier.CONTENT_JSON);
        WatchlistClient client = new WatchlistClient(driver.app, token, Tradier.CONTENT_JSON);
        // The callbacks are ignored; each waitFor stands in for a request finishing, so a slow
        // answer would fail a later assertion rather than this call.
        client.deleteWatchlist("tech-names", response -> { }, error -> { });
        client.createWatchlist("Solo", "NFLX", response -> { }, error -> { });
        driver.waitFor(1000);
        // Picks "solo", the id expected for the list named "Solo", as the current watchlist before
        // the model loads.
        Common.sharedInsance.saveStringPreference("solo", driver.app, "watchlistid");
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        StocksViewModel model = new StocksViewModel();
        // loadData has to finish before loadQuotes, which is why a wait comes between them.
        model.loadData(activity, client);
        driver.waitFor(1000);
        model.loadQuotes(activity);
        driver.waitFor(1000);
        assertEquals("NFLX", model.getQuotes().getValue().get(0).getSymbol());

        // Once tech-names and solo are both gone, default is the only list, and the model must
        // read it as the first entry.
        client.deleteWatchlist("solo", response -> { }, error -> { });
        driver.waitFor(1000);
        model.loadWatchLists(activity);
        driver.waitFor(1000);
        assertEquals("default", model.getWatchList().getValue().get(0).getId());
    }

    @Test
    public void theManagerReadsOneWatchlistOrSeveralAndAListEmptiedByADelete() throws Exception {
        Tradier.sharedInstance = new Tradier(driver.app, token, Tradier.CONTENT_JSON);
        WatchListManager manager = WatchListManager.getSharedInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The manager is a shared instance, so each check reloads it and then waits before reading
        // its value.
        manager.loadAllWatchList(activity);
        driver.waitFor(1000);
        assertEquals(2, manager.getWatchlists().getValue().size());

        WatchlistClient client = new WatchlistClient(driver.app, token, Tradier.CONTENT_JSON);
        client.deleteWatchlist("tech-names", response -> { }, error -> { });
        driver.waitFor(1000);
        manager.loadAllWatchList(activity);
        driver.waitFor(1000);
        assertEquals(1, manager.getWatchlists().getValue().size());
        assertEquals("default", manager.getWatchlists().getValue().get(0).getId());

        client.createWatchlist("Solo", "NFLX", response -> { }, error -> { });
        driver.waitFor(1000);
        Common.sharedInsance.saveStringPreference("solo", driver.app, "watchlistid");
        // Symbols are loaded for the current list "solo", then quotes for them, with one 1500 ms
        // wait covering both.
        manager.loadAllSymbolsForCurrentWatchList(driver.app);
        manager.loadQuotes();
        driver.waitFor(1500);
        assertTrue(manager.symbolExistsInList("NFLX"));
        assertEquals("NFLX", manager.getQuotesForSymbols().getValue().get(0).getSymbol());

        // Deleting the only symbol must empty the symbol list and the quote list alike, not just
        // remove NFLX from the lookup.
        manager.deleteSymbol("NFLX", driver.app);
        driver.waitFor(1500);
        assertFalse(manager.symbolExistsInList("NFLX"));
        assertEquals(0, manager.getSymbolsForCurrentWatchlistBehaviour().getValue().size());
        assertEquals(0, manager.getQuotesForSymbols().getValue().size());
    }

    @Test
    public void renamingAWatchlistKeepsTheOthersInTheSet() throws Exception {
        openWatchlistTab();
        driver.run("menu watchlist; wait 2; hold watchList 1; row select_dialog_listview 0; type dialog Tech; button -1; wait 2", () -> { });
        // The model is taken from the top activity's provider, so it is the instance the
        // watchlists screen uses.
        List<WatchList> all = ViewModelProviders.of((FragmentActivity) driver.top()).get(WatchListAllViewModel.class).getWatchListAll().getValue();
        assertEquals(2, all.size());
        assertEquals("default", all.get(0).getId());
        // Renaming row 1 must change that entry only, leaving default in first place and the set
        // size at 2.
        assertEquals("Tech", all.get(1).getName());
    }

    @Test
    public void aClosedWatchlistsScreenIsNoLongerUpdated() throws Exception {
        openWatchlistTab();
        driver.run("menu watchlist; wait 2", () -> { });
        WatchListAllActivity screen = (WatchListAllActivity) driver.top();
        WatchListAdapter shown = screen.getAdapter();
        driver.run("back; wait 1", () -> { });
        WatchListManager manager = WatchListManager.getSharedInstance();
        // Re-emitting the manager's current value after the screen has closed must not make it
        // build a new adapter; assertSame compares identity.
        manager.getWatchlists().onNext(manager.getWatchlists().getValue());
        assertSame(shown, screen.getAdapter());
    }
}
