/*
 * Opens the discover page signed in and checks it against the served data: the index cards and
 * charts, the news pager and its dots, gainers, losers, sectors, and the earnings week strip.
 * Tapping the first news page must open the web view with that article's address in its url extra.
 * Another test goes back and forth to discover and requires the count of live Volley request
 * threads to stay the same.
 */
package com.tallevo.rho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.tallevo.rho.Theme.ThemeManager;
import com.tallevo.rho.ui.Main3Activity;
import com.tallevo.rho.ui.fragments.discover.WebViewActivity;
import com.tallevo.rho.utilities.Common;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.close();
    }

    private String text(String id) {
        return ((TextView) driver.view(id)).getText().toString();
    }

    private static long requestThreads() {
        // Counts live Volley dispatcher threads across the JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher && t.isAlive()).count();
    }

    @Test
    public void visitsToDiscoverStartNoMoreRequestThreads() throws Exception {
        Common.sharedInsance.saveStringPreference(driver.server.issueAccessToken(), driver.app, "access_token");
        driver.start(new Intent(driver.app, Main3Activity.class));
        // The first visit happens before the count is taken, so threads started once for the page
        // are allowed; the two later visits must add none.
        driver.run("wait 2; tap nav_discover; wait 3; tap nav_settings; wait 1", () -> { });
        long threads = requestThreads();
        driver.run("tap nav_discover; wait 3; tap nav_settings; wait 1; tap nav_discover; wait 3; tap nav_settings; wait 1", () -> { });
        assertEquals(threads, requestThreads());
    }

    @Test
    public void discoverShowsIndexesNewsMoversSectorsAndTheWeekAndOpensAnArticle() throws Exception {
        Common.sharedInsance.saveStringPreference(driver.server.issueAccessToken(), driver.app, "access_token");
        driver.start(new Intent(driver.app, Main3Activity.class));
        driver.run("wait 2; tap nav_discover; wait 3", () -> { });

        // the quotes come back as SPY, DIA, QQQ, IWM, each shown on its own card with its chart
        assertEquals("$682.5", text("tvspy1"));
        assertEquals("$478.2", text("tvdia1"));
        // The second QQQ field shows the change followed by the percent change in parentheses.
        assertEquals("6.53(1.08%)", text("tvqqq2"));
        assertEquals("$248.7", text("tviwm1"));
        assertNotNull(((LineChart) driver.view("iwmchart")).getData());

        ViewPager news = (ViewPager) driver.view("vpagerMarket");
        // There are five news pages, each with its own indicator dot.
        assertEquals(5, news.getAdapter().getCount());
        assertEquals(5, ((ViewGroup) driver.view("circleindicater")).getChildCount());
        assertTrue(((RecyclerView) driver.view("recgainer")).getAdapter().getItemCount() > 0);
        assertTrue(((RecyclerView) driver.view("rcLosers")).getAdapter().getItemCount() > 0);
        assertEquals(11, ((RecyclerView) driver.view("rcSector")).getAdapter().getItemCount());

        Calendar today = Calendar.getInstance();
        // Calendar numbers Sunday as 1 and Monday as 2, so Monday to Friday map to 0 to 4, Sunday
        // to -1 and Saturday to 5.
        int weekday = today.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
        if (weekday >= 0 && weekday <= 4) {
            // On a weekday, today's cell shows today's day of the month over the theme tint.
            // (weekday + 1) % 5 picks another weekday, wrapping Friday to Monday, and that cell
            // must use the information label colour. On weekends the earnings container is gone.
            View day = ((ViewGroup) driver.view("earningsWeekdays")).getChildAt(weekday);
            assertEquals(String.valueOf(today.get(Calendar.DATE)), ((TextView) day.findViewById(R.id.weekdayNumber)).getText().toString());
            assertEquals(ThemeManager.sharedInsance.theme.getTintColor(),
                    ((ColorDrawable) day.findViewById(R.id.weekdayLabel).getBackground()).getColor());
            View other = ((ViewGroup) driver.view("earningsWeekdays")).getChildAt((weekday + 1) % 5);
            assertEquals(ThemeManager.sharedInsance.theme.getInformationLabelColor(),
                    ((ColorDrawable) other.findViewById(R.id.weekdayLabel).getBackground()).getColor());
        } else {
            assertEquals(View.GONE, driver.view("earningsContainer").getVisibility());
        }

        // Tapping the first news page must open WebViewActivity.
        driver.run("row vpagerMarket 0", () -> { });
        assertEquals(WebViewActivity.class, driver.top().getClass());
        assertEquals("https://example.com/news/chipmakers-rally", driver.top().getIntent().getStringExtra("url"));
    }
}
