/*
 * Drives the app through an AppDriver under Robolectric to check the symbol search screen. Typed
 * text produces lookup results, the add button puts a symbol on or takes it off the watchlist, and
 * tapping a result opens that symbol's detail screen. setUp saves an access token issued by the
 * driver's server, launches the main activity and switches to the watchlist tab. tearDown closes
 * the driver after each test. Two helpers read state back: the first search result, and the
 * watchlist symbols, which are checked against the list on screen.
 */
package com.tallevo.rho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.tallevo.rho.Remote.WatchListManager;
import com.tallevo.rho.ui.Main3Activity;
import com.tallevo.rho.ui.Model.Quote;
import com.tallevo.rho.ui.Model.SymbolSearch.Lookup;
import com.tallevo.rho.ui.activities.SymbolDetailActivity;
import com.tallevo.rho.ui.activities.SymbolSearchActivity;
import com.tallevo.rho.utilities.Common;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SymbolSearchTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        // The token is saved before the activity starts, so it is already in preferences when
        // Main3Activity is created.
        Common.sharedInsance.saveStringPreference(driver.server.issueAccessToken(), driver.app, "access_token");
        driver.start(new Intent(driver.app, Main3Activity.class));
        driver.run("wait 1; tap nav_watchlist; wait 2", () -> { });
    }

    @After
    public void tearDown() {
        driver.close();
    }

    private String firstResult() {
        // Assumes the result list has at least one row, and casts that row's item to Lookup.
        return ((Lookup) ((ListView) driver.view("searchResultListview")).getAdapter().getItem(0)).getSymbol();
    }

    private List<String> tabSymbols() {
        List<String> symbols = new ArrayList<>();
        for (Quote quote : WatchListManager.getSharedInstance().getQuotesForSymbols().getValue()) symbols.add(quote.getSymbol());
        ListView list = (ListView) driver.view("stocksListView");
        // Compares the shared quote list with the on-screen list, so a watchlist change the screen
        // has not yet shown fails here instead of passing on stale data.
        assertEquals(symbols.size(), list.getAdapter().getCount());
        return symbols;
    }

    @Test
    public void typingLooksUpSymbolsWhichOpenOrGoOnAndOffTheWatchlist() throws Exception {
        driver.run("menu action_search; wait 1; type search_src_text NFL; wait 2", () -> { });
        assertEquals(SymbolSearchActivity.class, driver.top().getClass());
        assertEquals("NFLX", firstResult());
        // By the final assertions, the first add tap leaves NFLX on the watchlist and this second
        // tap leaves AAPL off it.
        driver.run("tap btnAddToWatchList; wait 2; type search_src_text apple; wait 2", () -> { });
        assertEquals("AAPL", firstResult());
        driver.run("tap btnAddToWatchList; wait 2; tap searchResultLayout; wait 1", () -> { });
        assertEquals(SymbolDetailActivity.class, driver.top().getClass());
        assertEquals("AAPL", driver.top().getIntent().getStringExtra("symbol"));

        // Back returns from the detail screen to search, and btnDone then leaves search for the
        // main screen, where the watchlist tab is read.
        driver.run("back; tap btnDone; wait 2", () -> { });
        assertEquals(Main3Activity.class, driver.top().getClass());
        // Each call rebuilds the list and repeats the row-count check.
        assertTrue(tabSymbols().contains("NFLX"));
        assertFalse(tabSymbols().contains("AAPL"));
    }
}
