/*
 * Drives the app through AppDriver against its test server to check the crypto watch list page and
 * the crypto detail screen. The list fills once the page is shown, and prices follow changes made
 * to server records while either screen is open. Closing the detail screen must release its quote
 * subject and must not keep adding Volley threads. Each test gets a fresh driver, with an access
 * token saved to preferences before any activity starts, and closes it afterwards.
 */
package com.tallevo.rho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tallevo.rho.ui.Main3Activity;
import com.tallevo.rho.ui.Model.Crypto.Crypto;
import com.tallevo.rho.ui.activities.CryptoDetailActivity;
import com.tallevo.rho.ui.fragments.watchlist.CryptoFragment;
import com.tallevo.rho.utilities.Common;

import io.reactivex.subjects.BehaviorSubject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        Common.sharedInsance.saveStringPreference(driver.server.issueAccessToken(), driver.app, "access_token");
    }

    @After
    public void tearDown() {
        driver.close();
    }

    private double listedPrice() {
        // Reads the first row's price straight from the list adapter, so the crypto page must
        // already be on screen.
        return ((Crypto) ((ListView) driver.view("cryptoListView")).getAdapter().getItem(0)).getLatestPrice();
    }

    @Test
    public void aCryptoPageMarkedVisibleBeforeItIsCreatedListsThePricesOnceShown() throws Exception {
        driver.start(new Intent(driver.app, Main3Activity.class));
        driver.waitFor(1000);
        // The page is built by hand and marked visible before it is committed, so the visibility
        // hint arrives before its views exist. The list must still fill with the 8 records the
        // server holds.
        CryptoFragment page = new CryptoFragment();
        page.setUserVisibleHint(true);  // as a pager does for the first page it shows
        ((AppCompatActivity) driver.top()).getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, page).commitNow();
        driver.waitFor(2000);
        assertEquals(8, ((ListView) driver.view("cryptoListView")).getAdapter().getCount());
    }

    @Test
    public void theCryptoPageRefreshesWhileShownAndOpensLiveFigures() throws Exception {
        driver.start(new Intent(driver.app, Main3Activity.class));
        driver.run("wait 1; tap nav_watchlist; wait 1; tab tabs 1; wait 2", () -> { });
        assertEquals(8, ((ListView) driver.view("cryptoListView")).getAdapter().getCount());
        assertEquals(87250.12, listedPrice(), 0.001);
        // The waits set upper bounds on the refresh periods. A changed server price must reach the
        // list within 5.5 s and the detail label within 2.5 s, and after going back the list must
        // pick up changes again.
        driver.serverRecord("crypto", "BTCUSDT").addProperty("latestPrice", 88000.5);
        driver.waitFor(5500);
        assertEquals(88000.5, listedPrice(), 0.001);

        driver.run("row cryptoListView 0; wait 1", () -> { });
        assertEquals(CryptoDetailActivity.class, driver.top().getClass());
        // The detail label formats the price with a dollar sign, thousands grouping and two
        // decimals.
        assertEquals("$88,000.50", ((TextView) driver.view("txtValue")).getText().toString());
        driver.serverRecord("crypto", "BTCUSDT").addProperty("latestPrice", 89000.0);
        driver.waitFor(2500);
        assertEquals("$89,000.00", ((TextView) driver.view("txtValue")).getText().toString());

        driver.run("back; wait 1", () -> { });
        driver.serverRecord("crypto", "BTCUSDT").addProperty("latestPrice", 90000.0);
        driver.waitFor(5500);
        assertEquals(90000.0, listedPrice(), 0.001);
    }

    private CryptoDetailActivity openDetail() throws Exception {
        driver.start(new Intent(driver.app, Main3Activity.class));
        driver.run("wait 1; tap nav_watchlist; wait 1; tab tabs 1; wait 2; row cryptoListView 0; wait 1", () -> { });
        return (CryptoDetailActivity) driver.top();
    }

    /** Volley's network threads now running. */
    private static long networkThreads() {
        // Counts NetworkDispatcher threads across the whole JVM. Volley starts a set of these each
        // time a request queue is started, so a rising count means new queues.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    @Test
    public void aClosedCryptoScreenNoLongerTakesQuotes() throws Exception {
        // The subject is taken while the screen is open; after going back, no observer may remain
        // on it.
        BehaviorSubject<Crypto> quotes = openDetail().getMViewModel().getCrypto();
        driver.run("back; wait 1", () -> { });
        assertFalse(quotes.hasObservers());
    }

    @Test
    public void theCryptoScreenReloadsWithoutStartingThreads() throws Exception {
        openDetail();
        long before = networkThreads();
        // Over 6.5 s of reloads, fewer than 4 new dispatcher threads may appear. A Volley queue
        // starts four by default, so even one new queue in that time fails this check.
        driver.waitFor(6500);
        assertTrue(networkThreads() - before < 4);
    }
}
