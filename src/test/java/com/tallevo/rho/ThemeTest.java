/*
 * Checks the two themes held by the ThemeManager singleton and how the main screen chooses between
 * them. The first test switches the shared manager to light and then to dark, keeping each Theme
 * object. It compares fixed colours and search icons, and a helper checks that a theme's
 * navigation colour, its parsed navigation text colour and its tint agree. The second test saves
 * the dark-theme preference before launching the main activity. It then posts sticky EventBus
 * MessageEvents and checks which theme class is current after each one.
 */
package com.tallevo.rho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;

import com.tallevo.rho.Theme.MessageEvent;
import com.tallevo.rho.Theme.RHODarkTheme;
import com.tallevo.rho.Theme.RHOTheme;
import com.tallevo.rho.Theme.Theme;
import com.tallevo.rho.Theme.ThemeManager;
import com.tallevo.rho.ui.Main3Activity;
import com.tallevo.rho.utilities.Common;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.close();
    }

    /**
     * Both navigation values must equal the expected colour: one is read as an int and the other
     * parsed from a colour string.
     */
    private static void assertNavigationAndTintAgree(Theme theme, int navigation) {
        assertEquals(navigation, theme.getNavigationColorInt());
        assertEquals(navigation, Color.parseColor(theme.getNavigationTextColor()));
        // getTintColorWithoutResource yields a colour resource id, which is resolved here through
        // the application so it can be compared with the ready int.
        assertEquals(RuntimeEnvironment.getApplication().getColor(theme.getTintColorWithoutResource()), theme.getTintColor());
    }

    @Test
    public void theLightAndDarkThemesReadTheirOwnColoursAndIcons() {
        // The context is set before either switch, and each theme is captured right after its
        // switch, because the manager's theme field changes on the next call.
        ThemeManager.sharedInsance.setContext(RuntimeEnvironment.getApplication());
        ThemeManager.sharedInsance.setTheme();
        Theme light = ThemeManager.sharedInsance.theme;
        ThemeManager.sharedInsance.setDarkTheme();
        Theme dark = ThemeManager.sharedInsance.theme;

        assertEquals(0xFFFFFFFF, light.getBackgroundColor());
        assertEquals(0xFF1C1C1E, dark.getBackgroundColor());
        assertEquals(0xFF000000, dark.getBackgroundAccentColor());
        assertEquals(0xFFFFCC00, dark.getTintColor());
        assertEquals(R.drawable.searchpurple, light.getSearchIcon());
        assertEquals(R.drawable.searchyellow, dark.getSearchIcon());
        // The light theme uses black for navigation, the dark theme white.
        assertNavigationAndTintAgree(light, Color.BLACK);
        assertNavigationAndTintAgree(dark, Color.WHITE);
    }

    @Test
    public void theMainScreenTakesTheThemeFromThePreferenceThenFromTheSwitchOnly() throws Exception {
        Common.sharedInsance.saveStringPreference(driver.server.issueAccessToken(), driver.app, "access_token");
        // Saved before start, so the activity launches with the dark theme.
        Common.sharedInsance.saveBooleanPreference(true, driver.app, "darkTheme");
        driver.start(new Intent(driver.app, Main3Activity.class));
        assertTrue(ThemeManager.sharedInsance.theme instanceof RHODarkTheme);
        // A sticky event with unrelated text must leave the dark theme in place.
        EventBus.getDefault().postSticky(new MessageEvent("marketOpen"));
        assertTrue(ThemeManager.sharedInsance.theme instanceof RHODarkTheme);
        // Only the "false" message moves the manager to the light RHOTheme.
        EventBus.getDefault().postSticky(new MessageEvent("false"));
        assertTrue(ThemeManager.sharedInsance.theme instanceof RHOTheme);
    }
}
