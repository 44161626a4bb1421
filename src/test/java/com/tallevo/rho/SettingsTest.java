/*
 * Checks the settings tab of the main screen: trading defaults, the dark theme switch, support
 * mails, log out, the version footer and the fragment's event bus registration. setUp saves an
 * access token from the driver's server, starts Main3Activity and taps the settings tab, so each
 * test begins on the "menuSettings" list. Rows are picked by their position, so these tests depend
 * on the order of the list. Results are read back from preferences through Common.sharedInsance
 * and from rows the list's adapter draws again.
 */
package com.tallevo.rho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.widget.ListView;
import android.widget.TextView;

import com.tallevo.rho.Theme.RHODarkTheme;
import com.tallevo.rho.Theme.ThemeManager;
import com.tallevo.rho.ui.LoginActivity;
import com.tallevo.rho.ui.Main3Activity;
import com.tallevo.rho.ui.Model.Order.CreateOrder;
import com.tallevo.rho.ui.activities.TradeActivity;
import com.tallevo.rho.ui.fragments.SettingsFragment;
import com.tallevo.rho.utilities.Common;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        Common.sharedInsance.saveStringPreference(driver.server.issueAccessToken(), driver.app, "access_token");
        driver.start(new Intent(driver.app, Main3Activity.class));
        // The two-second wait lets the main screen load before the settings tab is tapped.
        driver.run("wait 2; tap nav_settings", () -> { });
    }

    @After
    public void tearDown() {
        driver.close();
    }

    private String preference(String key) {
        // Reads a string preference by key. After log out, the watchlist key is expected to read
        // "default".
        return Common.sharedInsance.getListPreference(driver.app, key);
    }

    /** The value shown on a settings row, drawn again from the list's adapter. */
    private String shown(int row) {
        ListView list = (ListView) driver.view("menuSettings");
        // Passing no convertView makes the adapter build a new row, so the text comes from the
        // adapter's current data rather than from a row already on screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.label)).getText().toString();
    }

    @Test
    public void tradingDefaultsAreKeptShownAgainAndStartTheTradeScreen() throws Exception {
        // Row 9 opens a dialog where 25 is typed and button -1, the positive button, is pressed.
        // Rows 11 and 12 each pick choice 1 in their dialog. Leaving for discover and coming back
        // builds the list again.
        driver.run("row menuSettings 9; type dialog 25; button -1; row menuSettings 11; row dialog 1;"
                + " row menuSettings 12; row dialog 1; tap nav_discover; tap nav_settings", () -> { });
        assertEquals("25", preference("numberofshares"));
        assertEquals("25", shown(9));
        assertEquals("Limit", shown(11));
        assertEquals("Good Till Canceled", shown(12));
        // A trade screen started afterwards must take the three saved defaults into its order.
        driver.start(new Intent(driver.app, TradeActivity.class).putExtra("symbol", "AAPL"));
        CreateOrder order = ((TradeActivity) driver.top()).getCreateOrder();
        assertEquals("25", order.getQuantity());
        assertEquals("Limit", order.getType());
        assertEquals("Good Till Canceled", order.getDuration());
    }

    @Test
    public void theDarkThemeSwitchRecoloursTheListAndTheScreensThatFollow() throws Exception {
        // Row 14 and then the switch turn the dark theme on; both the preference and the theme
        // manager must follow.
        driver.run("row menuSettings 14; tap switch_button", () -> { });
        assertTrue(Common.sharedInsance.getBooleanPreference(driver.app, "darkTheme"));
        assertTrue(ThemeManager.sharedInsance.theme instanceof RHODarkTheme);
        // 0xFF000000 is opaque black.
        assertEquals(0xFF000000, ((ColorDrawable) driver.view("menuSettings").getBackground()).getColor());
        driver.run("tap nav_discover", () -> { });
        // A screen opened after the switch must take its background from the dark resource colour.
        assertEquals(driver.app.getColor(R.color.backgroundAccentColorDark),
                ((ColorDrawable) driver.view("discoverMainLayout").getBackground()).getColor());
    }

    @Test
    public void supportRowsWriteMailsWithTheUserIdOrTheDeviceDetails() throws Exception {
        // Rows 1 to 4, 6 and 7 each send one intent, collected by the driver in sentOut, so
        // sentOut index 4 comes from row 6.
        driver.run("row menuSettings 1; row menuSettings 2; row menuSettings 3; row menuSettings 4;"
                + " row menuSettings 6; row menuSettings 7", () -> { });
        assertEquals(6, driver.sentOut.size());
        // Uri.decode undoes the escaping, so the mailto text can be compared as plain text.
        String account = Uri.decode(driver.sentOut.get(0).getDataString());
        String bug = Uri.decode(driver.sentOut.get(4).getDataString());
        assertEquals(Intent.ACTION_VIEW, driver.sentOut.get(0).getAction());
        assertEquals("mailto:service@broker.example?&subject=Rho Customer | Question Regarding My Account&body=User Id: "
                + preference("userid"), account);
        // The user id must not be empty; with an empty id the mail body check above would hold for
        // any account.
        assertFalse(preference("userid").isEmpty());
        assertTrue(bug, bug.startsWith("mailto:support@app.example?&subject=Bug Report&body=Timestamp :"));
        // The bug report body carries the device model from Build.MODEL next to the app version
        // string.
        assertTrue(bug, bug.contains("Device Model: " + Build.MODEL + "\nRho App Version: tradehawk.1.4.7"));
    }

    @Test
    public void logOutClearsTheSessionFlagAndWatchlistAndOpensSignIn() throws Exception {
        // Both values are seeded first, so the test can see that log out clears them.
        Common.sharedInsance.saveBooleanPreference(true, driver.app, "loggedin");
        Common.sharedInsance.saveStringPreference("wl-1", driver.app, "watchlistid");
        driver.run("row menuSettings 15", () -> { });
        assertEquals(LoginActivity.class, driver.top().getClass());
        assertFalse(Common.sharedInsance.getBooleanPreference(driver.app, "loggedin"));
        assertEquals("default", preference("watchlistid"));
    }

    /**
     * Returns the fragment in frame_layout of the top activity. The cast fails if another fragment
     * is shown there.
     */
    private SettingsFragment settings() {
        return (SettingsFragment) ((AppCompatActivity) driver.top()).getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    @Test
    public void settingsOpenedAgainAfterTheDarkThemeSwitchTakeItsFooterColour() throws Exception {
        driver.run("row menuSettings 14; tap switch_button; tap nav_discover; tap nav_settings", () -> { });
        // The settings fragment made again after the switch must paint its footer in this opaque
        // colour.
        assertEquals(0xFF0E141E, ((ColorDrawable) settings().getRelativeLayout().getBackground()).getColor());
    }

    @Test
    public void settingsLeftForAnotherTabAreOffTheEventBus() throws Exception {
        // The fragment is held before leaving the tab, so the check is made on that instance and
        // not on a new one.
        SettingsFragment left = settings();
        driver.run("tap nav_discover", () -> { });
        assertFalse(EventBus.getDefault().isRegistered(left));
    }

    @Test
    public void theVersionFooterIsNoSelectableRow() throws Exception {
        ListView list = (ListView) driver.view("menuSettings");
        // The last adapter item is the version footer; isEnabled false keeps it from being clicked
        // like a row.
        assertFalse(list.getAdapter().isEnabled(list.getAdapter().getCount() - 1));
    }

    @Test
    public void theFooterShowsTheAppVersion() throws Exception {
        driver.run("row menuSettings 14", () -> { });
        // The expected text is built from the installed package's versionName.
        assertEquals("Version " + driver.app.getPackageManager().getPackageInfo(driver.app.getPackageName(), 0).versionName,
                ((TextView) driver.view("txtVersion")).getText().toString());
    }
}
