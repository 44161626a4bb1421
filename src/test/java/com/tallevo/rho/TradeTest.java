/*
 * Drives the trade screen end to end against the driver's server. The tests preview and place
 * equity, single-leg and multi-leg option orders, sell positions, modify open orders, show
 * refusals, and check the options screen after it closes. setUp saves a freshly issued access
 * token, launches the main activity and waits, and account() later reads dashboard balances by
 * dialog row. Each test opens TradeActivity through trade() with intent extras and scripts taps
 * and dialog answers through driver.run. It then reads an account's orders back through the app's
 * AccountClient and matches the returned JSON text with regular expressions. The tall h2400dp
 * screen matters because row() reads ListView children, which exist only for rows that are laid
 * out.
 */
package com.tallevo.rho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tallevo.rho.Remote.Tradier.AccountClient;
import com.tallevo.rho.Remote.Tradier.Tradier;
import com.tallevo.rho.ui.Main3Activity;
import com.tallevo.rho.ui.activities.OptionsActivity;
import com.tallevo.rho.ui.activities.PreviewOrderActivity;
import com.tallevo.rho.ui.activities.TradeActivity;
import com.tallevo.rho.ui.fragments.symboldetails.viewmodel.OptionsViewModel;
import com.tallevo.rho.ui.fragments.DashboardFragment;
import com.tallevo.rho.utilities.Common;

import java.util.ArrayList;
import java.util.List;

import androidx.lifecycle.ViewModelProviders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class TradeTest {
    private AppDriver driver;
    /**
     * Kept so orders() can build an AccountClient with the same token the app uses.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        token = driver.server.issueAccessToken();
        Common.sharedInsance.saveStringPreference(token, driver.app, "access_token");
        driver.start(new Intent(driver.app, Main3Activity.class));
        // account(n) reads balances from the dashboard companion, so the tests rely on this pause
        // having let them fill.
        driver.waitFor(4000);
    }

    @After
    public void tearDown() {
        driver.close();
    }

    private void trade(Intent intent) throws Exception {
        // setClass replaces any component already on the intent, so callers only supply extras.
        driver.start(intent.setClass(driver.app, TradeActivity.class));
        driver.waitFor(2000);
    }

    private String text(String id) {
        return ((TextView) driver.view(id)).getText().toString();
    }

    /** The account the account dialog lists at row n. */
    private static String account(int n) {
        // Throws if fewer than n + 1 balances were loaded.
        return DashboardFragment.Companion.getDashboardBalances().get(n).getBalance().getAccount_number();
    }

    /** The account's orders as the stand-in lists them (E19), through the app's client. */
    private String orders(String account) throws Exception {
        List<String> got = new ArrayList<>();
        // The success and error callbacks append to the same list, so the returned text is either
        // the orders response or the error string, and a failed regex match prints it.
        new AccountClient(account, driver.app, token, Tradier.CONTENT_JSON).getOrders(got::add, error -> got.add(error.toString()));
        driver.waitFor(1000);
        // Throws IndexOutOfBoundsException if neither callback ran within the one-second wait.
        return got.get(0);
    }

    /** Sets the text of the open dialog's field and presses its positive button. */
    private void answerDialog(String value) throws Exception {
        // Requires the most recent dialog to be an androidx AlertDialog containing an EditText;
        // find returning null would fail at the cast's use.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(value);
        // -1 is DialogInterface.BUTTON_POSITIVE.
        driver.run("button -1", () -> { });
    }

    /**
     * Depth-first search in child order that returns the first view of the given type, or null
     * when none matches.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Row N of the trade screen's list (legs first, the order options last). */
    private View row(int n) {
        // getChildAt indexes laid-out children, so n equals the adapter position only while the
        // list is unscrolled.
        return ((ListView) driver.view("tradeListView")).getChildAt(n);
    }

    @Test
    public void anEquityOrderWithTheSettingsDefaultsIsPreviewedAndPlaced() throws Exception {
        // Saved after setUp but before the trade screen opens, so they are in place as its
        // defaults; the shares and stop-price assertions below confirm they were read.
        Common.sharedInsance.saveStringPreference("Stop Limit", driver.app, "ordertype");
        Common.sharedInsance.saveStringPreference("Good Till Canceled", driver.app, "timeinforce");
        Common.sharedInsance.saveStringPreference("3", driver.app, "numberofshares");
        trade(new Intent().putExtra("symbol", "KO"));
        assertEquals("3", text("txtShares"));
        assertTrue(driver.view("layoutStopPrice").isShown());
        // Dialog row 1 selects the account that account(1) later reads orders from.
        driver.run("tap btnAccount; row dialog 1; tap btnPreview; wait 2", () -> { });
        assertEquals(PreviewOrderActivity.class, driver.top().getClass());
        List<String> preview = driver.screenText();
        assertTrue(preview.toString(), preview.containsAll(java.util.Arrays.asList("KO", "Buy", "Stop Limit", "Good Till Canceled")));
        assertTrue(driver.view("layoutStopPrice").isShown());
        driver.run("tap btnPlaceOrder; wait 2; tap btnDone; wait 1", () -> { });
        assertEquals(Main3Activity.class, driver.top().getClass());
        String orders = orders(account(1));
        // (?s) lets . span newlines, and (\.0)? accepts the quantity serialised as either 3 or
        // 3.0.
        assertTrue(orders, orders.matches("(?s).*\"symbol\":\"KO\",\"side\":\"buy\",\"quantity\":3(\\.0)?,\"status\":\"open\",\"duration\":\"gtc\".*"));
    }

    @Test
    public void aSingleLegOptionOrderIsPlacedFromItsContract() throws Exception {
        trade(new Intent().putExtra("symbol", "AAPL270115C00250000"));
        // An option symbol switches the quantity label to contracts.
        assertEquals("Contracts", text("txtSharesLabel"));
        driver.run("tap btnAccount; row dialog 0; tap btnPreview; wait 2", () -> { });
        assertEquals(PreviewOrderActivity.class, driver.top().getClass());
        assertTrue(driver.screenText().toString(), driver.screenText().contains("Buy to Open"));
        driver.run("tap btnPlaceOrder; wait 2; tap btnDone; wait 1", () -> { });
        assertEquals(Main3Activity.class, driver.top().getClass());
        String orders = orders(account(0));
        assertTrue(orders, orders.matches("(?s).*\"side\":\"buy_to_open\",\"quantity\":1(\\.0)?,[^}]*\"class\":\"option\",\"option_symbol\":\"AAPL270115C00250000\".*"));
    }

    @Test
    public void aMultiLegOrderIsBuiltThroughTheOptionsScreen() throws Exception {
        trade(new Intent().putExtra("symbol", "AAPL270115C00250000"));
        driver.run("tap btnFile; wait 2", () -> { });
        assertEquals(OptionsActivity.class, driver.top().getClass());
        // The first pick adds a second leg; btnFile then reopens the chain, and row 13 adds a
        // third.
        driver.run("row chainListView 12; wait 2; tap btnFile; wait 2; row chainListView 13; wait 2", () -> { });
        assertEquals(TradeActivity.class, driver.top().getClass());
        TradeActivity trade = (TradeActivity) driver.top();
        assertEquals(3, trade.getLegs().size());
        String added = trade.getLegs().get(2).getSymbol();
        // The reload button on the third leg's row reopens the chain, and row 14 replaces that
        // leg, so the count stays at three while its symbol changes.
        row(2).findViewById(R.id.btnReload).performClick();
        driver.run("wait 2; row chainListView 14; wait 2", () -> { });
        assertEquals(3, trade.getLegs().size());
        String swapped = trade.getLegs().get(2).getSymbol();
        assertFalse(swapped.equals(added));
        // Removes the second leg; "button -1" confirms the prompt, leaving the original contract
        // and the swapped leg.
        row(1).findViewById(R.id.btnRemove).performClick();
        driver.run("button -1; tap btnPreview; wait 2", () -> { });
        assertEquals(PreviewOrderActivity.class, driver.top().getClass());
        driver.run("tap btnPlaceOrder; wait 2; tap btnDone; wait 1", () -> { });
        assertEquals(Main3Activity.class, driver.top().getClass());
        String orders = orders(account(0));
        // [^]]* keeps both option_symbol matches inside one JSON array, with the original contract
        // before the swapped one.
        assertTrue(orders, orders.matches("(?s).*\"class\":\"multileg\",[^]]*\"option_symbol\":\"AAPL270115C00250000\"[^]]*\"option_symbol\":\"" + swapped + "\".*"));
    }

    @Test
    public void aMultiLegOrderKeepsItsQuoteSubscriptionsAndNetDebitStartsAtTheDebitBid() throws Exception {
        trade(new Intent().putExtra("symbol", "AAPL270115C00250000"));
        driver.run("tap btnFile; wait 2; row chainListView 12; wait 2", () -> { });
        TradeActivity trade = (TradeActivity) driver.top();
        assertEquals(2, trade.getLegs().size());
        // Counts subscribers on the view model's stock array before and after a six-second wait;
        // equal counts show they neither grew nor dropped.
        int before = AppDriver.subscribers(trade.getMViewModel().getStocksArray());
        driver.waitFor(6000);
        assertEquals(before, AppDriver.subscribers(trade.getMViewModel().getStocksArray()));
        // Choosing order-type row 1 must start the limit price at the displayed debit bid.
        driver.run("tap txtOrderType; row dialog 1", () -> { });
        assertEquals(text("txtDebitBid"), text("txtLimitPrice"));
    }

    @Test
    public void aLonePointAsAPriceOrQuantityChangesNothing() throws Exception {
        Common.sharedInsance.saveStringPreference("Stop Limit", driver.app, "ordertype");
        Common.sharedInsance.saveStringPreference("3", driver.app, "numberofshares");
        trade(new Intent().putExtra("symbol", "KO"));
        String limit = text("txtLimitPrice");
        String stop = text("txtStopPrice");
        // Each field opens an input dialog that is answered with a lone "." and confirmed.
        for (String field : new String[] {"layoutLimitPrice", "layoutStopPrice", "txtShares"}) {
            driver.run("tap " + field, () -> { });
            answerDialog(".");
        }
        assertEquals(limit, text("txtLimitPrice"));
        assertEquals(stop, text("txtStopPrice"));
        assertEquals("3", text("txtShares"));
    }

    @Test
    public void aPositionIsSoldFromItsAccountWithItsQuantity() throws Exception {
        trade(new Intent().putExtra("symbol", "SPY").putExtra("position", "position").putExtra("side", "sell")
                .putExtra("accountNumber", "6YB07214").putExtra("quantity", "25.0"));
        // The account button shows the account passed in the extras, checked by its last four
        // characters.
        assertTrue(text("btnAccount").endsWith("7214"));
        assertTrue(((RadioButton) driver.view("btnSell")).isChecked());
        // The "25.0" quantity extra is shown as "25".
        assertEquals("25", text("txtShares"));
        driver.run("tap btnPreview; wait 2; tap btnPlaceOrder; wait 2; tap btnDone; wait 1", () -> { });
        assertEquals(Main3Activity.class, driver.top().getClass());
        String orders = orders("6YB07214");
        // Unlike the open stop-limit order above, this sell is expected to come back with status
        // filled.
        assertTrue(orders, orders.matches("(?s).*\"symbol\":\"SPY\",\"side\":\"sell\",\"quantity\":25(\\.0)?,\"status\":\"filled\".*"));
    }

    @Test
    public void anOpenOrderIsModifiedFromItsDetails() throws Exception {
        // With the "update" extra the screen modifies order 228210, and btnPlaceOrder is expected
        // to be visible without a preview step.
        trade(new Intent().putExtra("update", "update").putExtra("ordertype", "limit").putExtra("orderclass", "equity")
                .putExtra("side", "buy").putExtra("id", "228210").putExtra("accountNumber", "6YB07214")
                .putExtra("quantity", "10").putExtra("price", "450.0").putExtra("timeinforce", "Good Till Canceled")
                .putExtra("symbol", "MSFT").putExtra("limit", 450.0));
        assertTrue(driver.view("btnPlaceOrder").isShown());
        driver.run("tap layoutLimitPrice", () -> { });
        // The new limit of 455 must replace 450 and appear in the order as price 455.0.
        answerDialog("455");
        driver.run("tap btnPlaceOrder; wait 2; tap btnDone; wait 1", () -> { });
        assertEquals(Main3Activity.class, driver.top().getClass());
        String orders = orders("6YB07214");
        assertTrue(orders, orders.matches("(?s).*\"id\":228210,\"type\":\"limit\",\"symbol\":\"MSFT\",[^}]*\"price\":455\\.0.*"));
    }

    @Test
    public void aRefusedPreviewShowsItsErrorsAndPlacesNothing() throws Exception {
        // A zero quantity makes the preview refuse. The orders for this account are captured
        // before and compared after, so any placed order would change the text.
        Common.sharedInsance.saveStringPreference("0", driver.app, "numberofshares");
        String before = orders("6YA05091");
        trade(new Intent().putExtra("symbol", "KO"));
        driver.run("tap btnPreview; wait 2", () -> { });
        assertEquals(TradeActivity.class, driver.top().getClass());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Quantity must be greater than zero"));
        assertEquals(before, orders("6YA05091"));
    }

    @Test
    public void aPositionOfAnAccountNotListedOpensTheTradeScreen() throws Exception {
        // The account in the extras is not expected among those listed; the test only requires the
        // trade screen to open.
        trade(new Intent().putExtra("symbol", "SPY").putExtra("position", "position").putExtra("side", "sell")
                .putExtra("accountNumber", "6YC00000").putExtra("quantity", "25.0"));
        assertEquals(TradeActivity.class, driver.top().getClass());
    }

    @Test
    public void anOrderRefusedWhenPlacedShowsItsError() throws Exception {
        trade(new Intent().putExtra("symbol", "KO"));
        driver.run("tap btnAccount; row dialog 1; tap btnPreview; wait 2", () -> { });
        assertEquals(PreviewOrderActivity.class, driver.top().getClass());
        // The security is changed on the server after the preview succeeds, so the refusal comes
        // only when the order is placed.
        driver.serverRecord("securities", "KO").addProperty("type", "index");
        driver.run("tap btnPlaceOrder; wait 2", () -> { });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("KO is an index and cannot be traded"));
    }

    @Test
    public void theOptionsScreenStopsLoadingChainsWhenClosed() throws Exception {
        trade(new Intent().putExtra("symbol", "AAPL270115C00250000"));
        driver.run("tap btnFile; wait 2", () -> { });
        // The view model is taken before the screen closes so it can still be observed afterwards.
        OptionsViewModel model = ViewModelProviders.of((OptionsActivity) driver.top()).get(OptionsViewModel.class);
        driver.run("back; wait 1", () -> { });
        List<Object> chains = new ArrayList<>();
        model.getChainList().observeForever(chains::add);
        // Drops any value delivered when the observer attached, so only updates arriving during
        // the wait are counted.
        chains.clear();
        driver.waitFor(6000);
        assertEquals(0, chains.size());
    }
}
