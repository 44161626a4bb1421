/*
 * Opens the main screen with a signed-in token and checks what the dashboard builds from the
 * served data. That includes the four index tickers, the market status label and its saved
 * preference, and the account pages in the pager with their balances, donut and position lists. It
 * also checks that rebuilding pages or rows leaves the subscriber counts on the shared view
 * model's subjects unchanged. Each test creates its own driver through openDashboard, which stores
 * it for tearDown; the last test serves altered data through changedData.
 */
package com.tallevo.rho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.tallevo.rho.ui.Main3Activity;
import com.tallevo.rho.ui.Model.Stocks;
import com.tallevo.rho.ui.fragments.DashboardFragment;
import com.tallevo.rho.ui.fragments.ViewModel.DashboardViewModel;
import com.tallevo.rho.utilities.Common;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private AppDriver driver;

    @After
    public void tearDown() {
        driver.close();
    }

    /**
     * Saves the token before starting the activity, then waits four seconds for the dashboard's
     * requests to come back.
     */
    private void openDashboard(AppDriver driver) throws Exception {
        this.driver = driver;
        Common.sharedInsance.saveStringPreference(driver.server.issueAccessToken(), driver.app, "access_token");
        driver.start(new Intent(driver.app, Main3Activity.class));
        driver.waitFor(4000);
    }

    /**
     * Looks up a view by its id name inside one given page, so that pager pages sharing the same
     * ids can be told apart.
     */
    private static String text(View page, String id) {
        return ((TextView) page.findViewById(page.getResources().getIdentifier(id, "id", page.getContext().getPackageName()))).getText().toString();
    }

    @Test
    public void theDashboardShowsIndicesMarketStatusAccountsAndPositions() throws Exception {
        openDashboard(new AppDriver());
        DashboardFragment dashboard = (DashboardFragment) ((AppCompatActivity) driver.top()).getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        Map<String, Stocks> ticker = new HashMap<>();
        // Keying by name counts distinct indices; the list-size check in a later test is what
        // catches duplicate entries.
        for (Stocks stocks : dashboard.getStocksList()) ticker.put(stocks.getStockname(), stocks);
        assertEquals(4, ticker.size());
        assertTrue(ticker.keySet().containsAll(java.util.Arrays.asList("DIA", "SPY", "QQQ", "IWM")));
        assertEquals("682.50", ticker.get("SPY").getPrice());
        assertEquals("0.47", ticker.get("SPY").getPriceChange());
        assertFalse(ticker.get("IWM").getDataTimesale().isEmpty());

        assertEquals("OPEN", ((TextView) driver.view("txtMarketStatus")).getText().toString());
        assertEquals("Open", Common.sharedInsance.getListPreference(driver.app, "marketOpen"));

        ViewGroup pager = (ViewGroup) driver.view("viewpager");
        // There are two account pages. The cash page is found by its donut's center text rather
        // than by its child position.
        assertEquals(2, pager.getChildCount());
        View cash = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            PieChart donut = pager.getChildAt(i).findViewById(R.id.chart1);
            if (donut.getCenterText().toString().equals("Individual\n6YA05091")) cash = pager.getChildAt(i);
        }
        assertEquals("$18,250.40", text(cash, "txtCash"));
        assertEquals("$21,278.20", text(cash, "txtStocks"));
        // The portfolio total is checked only for its shape: a dollar sign, digits with commas,
        // and two decimals.
        assertTrue(text(cash, "txtPortfolioValue").matches("\\$[0-9,]+\\.[0-9]{2}"));
        assertEquals(3, ((PieChart) cash.findViewById(R.id.chart1)).getData().getEntryCount());

        RecyclerView stocks = cash.findViewById(R.id.modalListView);
        ViewGroup lists = cash.findViewById(R.id.linForrecyclerviews);
        // The options list is taken as the last child of the container that holds the lists.
        RecyclerView options = (RecyclerView) lists.getChildAt(lists.getChildCount() - 1);
        assertEquals(3, stocks.getAdapter().getItemCount());
        assertEquals(1, options.getAdapter().getItemCount());
        View aapl = stocks.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("AAPL", text(aapl, "titleTV"));
        assertEquals("50 Shares", text(aapl, "sharesTV"));
        assertEquals("$2,400.00", text(aapl, "coasBasisTV"));
        // The option row title uses the short position form, the same one the decoder test checks.
        assertEquals("AAPL 250.0C", text(options.findViewHolderForAdapterPosition(0).itemView, "titleTV"));
    }

    @Test
    public void pagesMadeAgainLeaveNoSubscriptionsBehind() throws Exception {
        openDashboard(new AppDriver());
        DashboardFragment dashboard = (DashboardFragment) ((AppCompatActivity) driver.top()).getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // Counts subscribers on the stock positions subject, then makes the pager adapter rebuild
        // its pages. The count must come back to the same value, so each rebuilt page has to drop
        // the subscription held by the page it replaces.
        int before = AppDriver.subscribers(Main3Activity.viewModel.getStockPositions());
        dashboard.getMAdapter().notifyDataSetChanged();
        driver.waitFor(500);
        assertEquals(before, AppDriver.subscribers(Main3Activity.viewModel.getStockPositions()));
    }

    @Test
    public void positionRowsBoundAgainFollowOnlyTheirOwnPosition() throws Exception {
        openDashboard(new AppDriver());
        int before = AppDriver.subscribers(Main3Activity.viewModel.getStocksArray());
        ViewGroup pager = (ViewGroup) driver.view("viewpager");
        for (int i = 0; i < pager.getChildCount(); i++) {
            for (int id : new int[] {R.id.modalListView, R.id.modaloptionsRecyclerView}) {
                RecyclerView list = pager.getChildAt(i).findViewById(id);
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
                // Rebinds the first shown row of every list on every page to that list's last
                // position. It then pushes the current values again on both position subjects, so
                // any subscriptions the rows hold fire. The subscriber count on the stocks array
                // must not grow.
                if (row != null) ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(row, list.getAdapter().getItemCount() - 1);
            }
        }
        Main3Activity.viewModel.getStockPositions().onNext(Main3Activity.viewModel.getStockPositions().getValue());
        Main3Activity.viewModel.getOptionPositions().onNext(Main3Activity.viewModel.getOptionPositions().getValue());
        driver.waitFor(500);
        assertEquals(before, AppDriver.subscribers(Main3Activity.viewModel.getStocksArray()));
    }

    @Test
    public void theInfoButtonTappedTwiceOpensTheAccount() throws Exception {
        openDashboard(new AppDriver());
        View info = driver.view("btnInfo");
        // Two clicks in a row, with no wait between them, must still leave the account details
        // fragment in the frame.
        info.performClick();
        info.performClick();
        driver.waitFor(1000);
        assertTrue(((AppCompatActivity) driver.top()).getSupportFragmentManager().findFragmentById(R.id.frame_layout)
                instanceof com.tallevo.rho.ui.fragments.AccountDetailsFragment);
    }

    @Test
    public void theDashboardShownAgainHasOneTickerEntryPerIndexAndLeavesNoSubscriptions() throws Exception {
        Main3Activity.viewModel = new DashboardViewModel();  // as in a new process: no subscribers from earlier tests
        openDashboard(new AppDriver());
        DashboardFragment dashboard = (DashboardFragment) ((AppCompatActivity) driver.top()).getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // Going to the account and back rebuilds the dashboard, yet the ticker list must still
        // hold four entries. Switching to settings afterwards must leave no observers on the
        // balance or profile subjects.
        driver.run("tap btnInfo; wait 1; back; wait 3", () -> { });
        assertEquals(4, dashboard.getStocksList().size());
        driver.run("tap nav_settings", () -> { });
        assertFalse(Main3Activity.viewModel.getBalanceDataRx().hasObservers());
        assertFalse(Main3Activity.viewModel.getProfilesDataRx().hasObservers());
    }

    @Test
    public void aClosedMarketReadsClosed() throws Exception {
        // The served data is altered so market_state reads closed; the label must show CLOSED and
        // the saved preference must read Close.
        openDashboard(new AppDriver(AppDriver.changedData(data -> data.addProperty("market_state", "closed"))));
        assertEquals("CLOSED", ((TextView) driver.view("txtMarketStatus")).getText().toString());
        assertEquals("Close", Common.sharedInsance.getListPreference(driver.app, "marketOpen"));
    }
}
