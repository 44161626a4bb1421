/*
 * Drives the app from its main screen into a position's detail popup, then checks the figures,
 * charts and buttons shown there against data served by the driver's server. setUp saves an access
 * token issued by that server under "access_token" before starting Main3Activity, so the app's
 * first requests carry it. tearDown closes the driver after each test. openPosition finds the
 * dashboard page whose pie chart centre text ends in the account number, clicks a row there and
 * asserts the popup is on top. Some tests skip the screens and call view models or clients
 * directly, setting shared static fields such as Tradier.sharedInstance or its market client
 * themselves.
 */
package com.tallevo.rho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.CombinedData;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tallevo.rho.Remote.Tradier.MarketClient;
import com.tallevo.rho.Remote.Tradier.OrderClient;
import com.tallevo.rho.Remote.Tradier.Tradier;
import com.tallevo.rho.ui.Main3Activity;
import com.tallevo.rho.ui.Model.Balance;
import com.tallevo.rho.ui.Model.DashboardBalances;
import com.tallevo.rho.ui.activities.BalanceActivity;
import com.tallevo.rho.ui.activities.PositionDetailPopupActivity;
import com.tallevo.rho.ui.activities.SymbolDetailActivity;
import com.tallevo.rho.ui.activities.TradeActivity;
import com.tallevo.rho.ui.activities.viewmodel.PositionDetailsViewModel;
import com.tallevo.rho.ui.fragments.DashboardFragment;
import com.tallevo.rho.ui.fragments.accountdetails.Item;
import com.tallevo.rho.utilities.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PositionDetailTest {
    /**
     * Built again for each test in setUp. theOnlyPositionOfTheOnlyAccountIsFound swaps in a driver
     * over changed data, and tearDown closes whichever driver is current.
     */
    private AppDriver driver;
    /**
     * Kept so a test can place an order with the same credentials the app was started with.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        token = driver.server.issueAccessToken();
        // Saved before the activity starts, so the main screen finds a token under "access_token"
        // from its first load.
        Common.sharedInsance.saveStringPreference(token, driver.app, "access_token");
        driver.start(new Intent(driver.app, Main3Activity.class));
        // Gives the main screen time to load balances and positions before a test looks at the
        // dashboard pages.
        driver.waitFor(3000);
    }

    @After
    public void tearDown() {
        driver.close();
    }

    /**
     * Taps the stock row of the account's dashboard page, and lets the detail load. The positions
     * are loaded again first, as the dashboard does on resume, so the rows are made after the pages.
     */
    private void openPosition(String account, int row) throws Exception {
        Main3Activity.viewModel.getPositionsData();
        driver.waitFor(1000);
        // The pager's children are the account pages; each is checked, so their order does not
        // matter.
        ViewGroup pager = (ViewGroup) driver.view("viewpager");
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page is matched by the end of its pie chart's centre text, not by its index. When
            // no page matches, nothing is clicked and the popup assertion below fails.
            if (((PieChart) page.findViewById(R.id.chart1)).getCenterText().toString().endsWith(account)) {
                ((RecyclerView) page.findViewById(R.id.modalListView)).findViewHolderForAdapterPosition(row).itemView.performClick();
            }
        }
        // Time for the popup to open and load the position before its type is checked.
        driver.waitFor(2000);
        assertEquals(PositionDetailPopupActivity.class, driver.top().getClass());
    }

    /**
     * Finds the view by its id name through the driver; the cast throws if that view is not a
     * TextView.
     */
    private String text(String id) {
        return ((TextView) driver.view(id)).getText().toString();
    }

    /**
     * Returns the chart's current data object, so comparing two calls shows whether the chart was
     * given new data or updated in place.
     */
    private CombinedData chart() {
        return ((CombinedChart) driver.view("combinedChart")).getData();
    }

    @Test
    public void thePositionShowsItsFiguresChartsAndActions() throws Exception {
        // Row 0 of account 6YA05091 is expected to be the AAPL position.
        openPosition("6YA05091", 0);
        assertEquals("AAPL", text("txtSymbol"));
        assertEquals("50", text("quantityTV"));
        // 50 shares at $204.30 make a cost of $10,215.00. At the $252.30 price the equity is 50 x
        // 252.30 = $12,615.00, a gain of $2,400.00, which is 2400 / 10215 = 23.49%.
        assertEquals("$204.30", text("avgTV"));
        assertEquals("$12,615.00", text("equityTV"));
        assertEquals("$2,400.00 (23.49%)", text("coasBasisTV"));
        // Only the price before " x " is fixed; the size after it is not checked.
        assertTrue(text("txtBid").startsWith("252.27 x "));
        assertTrue(text("txtAsk").startsWith("252.33 x "));
        PieChart ring = (PieChart) driver.view("chart1");
        assertTrue(ring.getCenterText().toString().endsWith("%\nAllocation"));
        // The allocation ring must hold exactly two slices.
        assertEquals(2, ring.getData().getEntryCount());

        CombinedData oneDay = chart();
        assertNotNull(oneDay.getLineData());
        // The default one-day chart is drawn as a line with no candles.
        assertNull(oneDay.getCandleData());
        driver.run("tap btn5D", () -> { });
        // The 5D tap must replace the chart's data object rather than change it in place, or
        // assertNotSame fails.
        assertNotSame(oneDay, chart());
        assertNotNull(chart().getLineData());
        // Picks row 2 of chart settings and goes back; after the two-second wait the test expects
        // the chart to come back with candles.
        driver.run("tap btn1Month; tap chartsettings; row chartSettings 2; back; wait 2", () -> { });
        assertNotNull(chart().getCandleData());

        driver.run("tap buyButton", () -> { });
        Intent trade = driver.top().getIntent();
        assertEquals(TradeActivity.class, driver.top().getClass());
        assertEquals("AAPL", trade.getStringExtra("symbol"));
        assertEquals("buy", trade.getStringExtra("side"));
        assertEquals("6YA05091", trade.getStringExtra("accountNumber"));
        // The quantity extra carries the position's 50 shares as the decimal string "50.0".
        assertEquals("50.0", trade.getStringExtra("quantity"));
        // Each back returns to the popup, so the sell and symbol taps start from the same screen
        // as the buy tap.
        driver.run("back; tap sellButton", () -> { });
        assertEquals("sell", driver.top().getIntent().getStringExtra("side"));
        driver.run("back; tap symbolTV", () -> { });
        assertEquals(SymbolDetailActivity.class, driver.top().getClass());
        assertEquals("AAPL", driver.top().getIntent().getStringExtra("symbol"));
    }

    @Test
    public void thePositionClosesItselfWhenItIsGone() throws Exception {
        // Row 2 of the same account is expected to be the KO position.
        openPosition("6YA05091", 2);
        assertEquals("KO", text("txtSymbol"));
        Map<String, String> sell = new HashMap<>();
        sell.put("class", "equity");
        sell.put("symbol", "KO");
        sell.put("side", "sell");
        sell.put("quantity", "40");
        sell.put("type", "market");
        sell.put("duration", "day");
        // Places a market sell for 40 KO shares through the order client, outside the screens,
        // with callbacks that ignore the answer; the test expects this to remove the position.
        new OrderClient("6YA05091", driver.app, token, Tradier.CONTENT_JSON).createOrderForm(answer -> { }, error -> { }, sell, null);
        // The wait must be long enough for the popup to notice the position is gone, finish, and
        // leave Main3Activity on top.
        driver.waitFor(6000);
        assertEquals(Main3Activity.class, driver.top().getClass());
    }

    @Test
    public void theBalancesScreenShowsTheChosenAccount() throws Exception {
        openPosition("6YB07214", 0);
        // The trade screen opened from a 6YB07214 position leads through its info button to the
        // balances screen. The balances rows are then compared as "title=value" strings.
        driver.run("tap buyButton; tap btnInfo", () -> { });
        assertEquals(BalanceActivity.class, driver.top().getClass());
        ListView list = (ListView) driver.view("balanceList");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Item row = (Item) list.getAdapter().getItem(i);
            rows.add(row.getTitle() + "=" + row.getValue());
        }
        assertTrue(rows.toString(), rows.contains("Account Type=Individual Margin"));
        // The margin header row carries an empty value.
        assertTrue(rows.toString(), rows.contains("MARGIN STATS="));
    }

    @Test
    public void aMarginAccountWithNoMarginBlockShowsItsBalances() throws Exception {
        DashboardBalances margin = null;
        // Keeps the last dashboard balance whose account type is margin. If none is loaded, margin
        // stays null and the getBalance call below throws.
        for (DashboardBalances b : DashboardFragment.Companion.getDashboardBalances()) {
            if ("margin".equals(b.getBalance().getAccount_type())) margin = b;
        }
        // The balance goes through a Gson tree, so its "margin" member can be dropped and a
        // Balance rebuilt without a margin block.
        JsonObject balance = new Gson().toJsonTree(margin.getBalance()).getAsJsonObject();
        balance.remove("margin");
        BalanceActivity.Companion.setDashboardBalances(new DashboardBalances(margin.getClassification(), new Gson().fromJson(balance, Balance.class)));
        driver.start(new Intent(driver.app, BalanceActivity.class));
        ListView list = (ListView) driver.view("balanceList");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(((Item) list.getAdapter().getItem(i)).getTitle());
        // Only the titles are checked: the margin header and the short stock row must still appear
        // when the margin block is absent.
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("MARGIN STATS", "Short Stock Value")));
    }

    @Test
    public void theVolumeBarsKeepTheChosenRangeWhenTheScreenResumes() throws Exception {
        openPosition("6YA05091", 0);
        driver.run("tap btn5D", () -> { });
        // The chart object is held across the trade screen visit, so the later count is read from
        // the same chart after the screen resumes.
        BarChart bars = (BarChart) driver.view("barChart");
        int fiveDays = bars.getData().getEntryCount();
        driver.run("tap buyButton; back; wait 2", () -> { });
        // The five-day entry count must survive the resume instead of being reset to another
        // range.
        assertEquals(fiveDays, bars.getData().getEntryCount());
    }

    @Test
    public void theOnlyPositionOfTheOnlyAccountIsFound() throws Exception {
        // The driver from setUp is closed so a new one can be built over changed data.
        driver.close();
        driver = new AppDriver(AppDriver.changedData(data -> {
            JsonArray accounts = data.getAsJsonArray("accounts");
            // Removes the second account. The loop below drops index 1 until only the first
            // position is left, leaving one account holding one position.
            accounts.remove(1);
            JsonArray positions = accounts.get(0).getAsJsonObject().getAsJsonArray("positions");
            while (positions.size() > 1) positions.remove(1);
        }));
        // The view model is used without any screen, so the shared client is set here with a fresh
        // token from the new server.
        Tradier.sharedInstance = new Tradier(driver.app, driver.server.issueAccessToken(), Tradier.CONTENT_JSON);
        PositionDetailsViewModel model = new PositionDetailsViewModel();
        model.getPositionsData("6YA05091", "AAPL");
        driver.waitFor(1500);
        assertEquals("AAPL", model.getPositionData().getValue().getSymbol());
        // FALSE in the sold-off data means the single position was found and not treated as sold.
        assertEquals(Boolean.FALSE, model.getPositionSoldOffData().getValue());
    }

    @Test
    public void theLongerChartsWaitForTheMarketClient() throws Exception {
        MarketClient market = Tradier.sharedInstance.market;
        // The shared market client is null while both loads are started.
        Tradier.sharedInstance.market = null;
        try {
            // The test passes as long as neither call throws.
            new PositionDetailsViewModel().loadTime5DaySales("AAPL", driver.app);
            new PositionDetailsViewModel().loadTime1MonthSales("AAPL", driver.app);
        } finally {
            // Restored in finally so the static field is not left null after this test.
            Tradier.sharedInstance.market = market;
        }
    }
}
