/*
 * Starts the main activity signed in and waits three seconds before each test. It then checks the
 * bottom navigation and up navigation by reading which fragment fills the frame layout and what
 * the action bar title says after each step.
 */
package com.tallevo.rho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.tallevo.rho.ui.Main3Activity;
import com.tallevo.rho.ui.fragments.AccountDetailsFragment;
import com.tallevo.rho.ui.fragments.DashboardFragment;
import com.tallevo.rho.ui.fragments.SettingsFragment;
import com.tallevo.rho.ui.fragments.WatchListFragment;
import com.tallevo.rho.ui.fragments.accountdetails.OrderDetailsFragment;
import com.tallevo.rho.ui.fragments.discover.DiscoverFragment;
import com.tallevo.rho.utilities.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        Common.sharedInsance.saveStringPreference(driver.server.issueAccessToken(), driver.app, "access_token");
        driver.start(new Intent(driver.app, Main3Activity.class));
        driver.waitFor(3000);
    }

    @After
    public void tearDown() {
        driver.close();
    }

    private Fragment shown() {
        return ((AppCompatActivity) driver.top()).getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    private String title() {
        // String.valueOf turns a null title into "null", so the "" expected below means the title
        // was set to empty, not cleared.
        return String.valueOf(((AppCompatActivity) driver.top()).getSupportActionBar().getTitle());
    }

    @Test
    public void theBottomRowSwitchesFragmentsAndTheTitleFollows() throws Exception {
        // The watch list page is titled with the list name Default, settings is titled Menu, and
        // the dashboard and discover pages have empty titles.
        driver.run("tap nav_watchlist; wait 1", () -> { });
        assertTrue(shown() instanceof WatchListFragment);
        assertEquals("Default", title());
        driver.run("tap nav_settings", () -> { });
        assertTrue(shown() instanceof SettingsFragment);
        assertEquals("Menu", title());
        driver.run("tap nav_dashboard; wait 2", () -> { });
        assertTrue(shown() instanceof DashboardFragment);
        assertEquals("", title());
        driver.run("tap nav_discover", () -> { });
        assertTrue(shown() instanceof DiscoverFragment);
        assertEquals("", title());
    }

    @Test
    public void upReturnsFromPushedFragments() throws Exception {
        // Opens account details, its second tab and then the first order, pushing two fragments.
        // Each up press pops one of them: first back to the account screen under its account
        // title, then back to the dashboard with an empty title.
        driver.run("tap btnInfo; wait 1; tab tabs 1; wait 3; row ordersListView 0; wait 1", () -> { });
        assertTrue(shown() instanceof OrderDetailsFragment);
        driver.run("menu android:home", () -> { });
        assertTrue(shown() instanceof AccountDetailsFragment);
        assertEquals("6YA05091", title());
        driver.run("menu android:home; wait 1", () -> { });
        assertTrue(shown() instanceof DashboardFragment);
        assertEquals("", title());
    }
}
