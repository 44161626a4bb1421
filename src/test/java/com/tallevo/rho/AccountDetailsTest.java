package com.tallevo.rho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tallevo.rho.ui.Main3Activity;
import com.tallevo.rho.ui.Model.ItemView;
import com.tallevo.rho.ui.Model.Order.Order;
import com.tallevo.rho.ui.fragments.AccountDetailsFragment;
import com.tallevo.rho.ui.fragments.accountdetails.BalanceFragment;
import com.tallevo.rho.ui.fragments.accountdetails.OrdersFragment;
import com.tallevo.rho.ui.fragments.accountdetails.GainsDetailsFragment;
import com.tallevo.rho.ui.fragments.accountdetails.HistoryDetailsFragment;
import com.tallevo.rho.ui.fragments.accountdetails.Item;
import com.tallevo.rho.utilities.Common;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccountDetailsTest {
    private AppDriver driver;

    @After
    public void tearDown() {
        driver.close();
    }

    /** Opens the dashboard, then the details of the account by its page's info button. */
    private void openAccount(AppDriver driver, String account) throws Exception {
        this.driver = driver;
        // The token is saved under "access_token" before the activity is started, so it is already
        // in preferences when Main3Activity is created.
        Common.sharedInsance.saveStringPreference(driver.server.issueAccessToken(), driver.app, "access_token");
        driver.start(new Intent(driver.app, Main3Activity.class));
        // Three seconds, run through the driver's looper, for the dashboard's pages to load before
        // the info button is looked for.
        driver.waitFor(3000);
        info(account);
    }

    /** Taps the info button of the account's page on the dashboard. */
    private void info(String account) throws Exception {
        // Only the pages the pager currently holds as children are searched; an account whose page
        // is not among them gets no click.
        ViewGroup pager = (ViewGroup) driver.view("viewpager");
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Matches when the chart's center text ends with the account number, e.g. "6YA05091";
            // there is no break, so every page that matches is clicked.
            if (((PieChart) page.findViewById(R.id.chart1)).getCenterText().toString().endsWith(account)) {
                page.findViewById(R.id.btnInfo).performClick();
            }
        }
        driver.waitFor(1000);
    }

    private Fragment shown() {
        // The fragment now in frame_layout of the top activity, which tells the account details
        // apart from a detail screen pushed over them.
        return ((AppCompatActivity) driver.top()).getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    private ListAdapter list(String id) {
        // driver.view returns a view with that id from an open dialog or else the first shown one,
        // so this is the adapter of the list visible now.
        return ((ListView) driver.view(id)).getAdapter();
    }

    private List<Order> orders() {
        List<Order> orders = new ArrayList<>();
        // Looks the list up again on each pass, so the result is the adapter's items at the time
        // of the call, in display order.
        for (int i = 0; i < list("ordersListView").getCount(); i++) orders.add((Order) list("ordersListView").getItem(i));
        return orders;
    }

    private List<String> statuses() {
        List<String> statuses = new ArrayList<>();
        for (Order order : orders()) statuses.add(order.getStatus());
        return statuses;
    }

    /** The rows of the open Order Details, as title=value. */
    private List<String> detailRows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list("orderDetailsListview").getCount(); i++) {
            ItemView row = (ItemView) list("orderDetailsListview").getItem(i);
            // A heading row with no value comes out as e.g. "LEG 1=", and the tests match it in
            // that form.
            rows.add(row.getTitle() + "=" + row.getValue());
        }
        return rows;
    }

    @Test
    public void theTabsShowBalancesOrdersGainsAndHistory() throws Exception {
        openAccount(new AppDriver(), "6YA05091");
        assertTrue(shown() instanceof AccountDetailsFragment);
        // A map keeps only the last value for a repeated title.
        Map<String, String> balances = new HashMap<>();
        for (int i = 0; i < list("balanceList").getCount(); i++) {
            Item row = (Item) list("balanceList").getItem(i);
            balances.put(row.getTitle(), row.getValue());
        }
        assertEquals("Individual Cash", balances.get("Account Type"));
        assertEquals("$17,900.40", balances.get("Funds Available (Settled)"));

        // Tab 1 is Orders, 2 Gains and 3 History; run also waits 200 ms after each step, and "wait
        // 2" adds two seconds for the list to load. The empty Runnable means no check between
        // steps.
        driver.run("tab tabs 1; wait 2", () -> { });
        List<Order> orders = orders();
        assertEquals(6, orders.size());
        for (int i = 1; i < orders.size(); i++) {
            // Each order's create_date must compare greater than the next one's, so the list is
            // newest first with no two equal dates.
            assertTrue(orders.get(i - 1).getCreate_date().compareTo(orders.get(i).getCreate_date()) > 0);
        }

        driver.run("tab tabs 2; wait 1", () -> { });
        assertEquals(3, list("gainListView").getCount());
        driver.run("row gainListView 0", () -> { });
        assertTrue(shown() instanceof GainsDetailsFragment);
        driver.run("back; tab tabs 3; wait 1", () -> { });
        assertEquals(7, list("historyListView").getCount());
        // Opens the history filter menu and picks entry 1 of the selection dialog, which cuts the
        // seven rows to two.
        driver.run("menu filterHistory; row select_dialog_listview 1", () -> { });
        assertEquals(2, list("historyListView").getCount());
        driver.run("row historyListView 0", () -> { });
        assertTrue(shown() instanceof HistoryDetailsFragment);
    }

    @Test
    public void theOrdersFilterKeepsActiveFilledOrCanceledOrders() throws Exception {
        openAccount(new AppDriver(), "6YB07214");
        driver.run("tab tabs 1; wait 2", () -> { });
        // Filter entries: 0 shows all 13 orders again, 1 only the three open ones, 2 the seven
        // filled, 3 the rejected and canceled pair, in that order.
        assertEquals(13, orders().size());
        driver.run("menu filterOrder; row select_dialog_listview 1", () -> { });
        assertEquals(java.util.Arrays.asList("open", "open", "open"), statuses());
        driver.run("menu filterOrder; row select_dialog_listview 2", () -> { });
        assertEquals(7, statuses().size());
        assertTrue(statuses().stream().allMatch("filled"::equals));
        driver.run("menu filterOrder; row select_dialog_listview 3", () -> { });
        assertEquals(java.util.Arrays.asList("rejected", "canceled"), statuses());
        driver.run("menu filterOrder; row select_dialog_listview 0", () -> { });
        assertEquals(13, orders().size());
    }

    @Test
    public void aRowOfTheActiveOrdersOpensItsOwnOrder() throws Exception {
        openAccount(new AppDriver(AppDriver.changedData(data -> {
            // A filled order newer than the account's active ones (AAPL sell pending, AMZN buy open).
            JsonArray orders = data.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonArray("orders");
            // The copy keeps every field of the first order of the first account, so only its new
            // id and later create_date set it apart; being newest, it heads the unfiltered list.
            JsonObject filled = orders.get(0).getAsJsonObject().deepCopy();
            filled.addProperty("id", 228107);
            filled.addProperty("create_date", "2026-12-16T15:00:00.000Z");
            orders.add(filled);
        })), "6YA05091");
        driver.run("tab tabs 1", () -> { });
        // The filter is chosen and the row tapped just after a reload, with no wait after the tap:
        // the next reload would publish the filtered list anyway.
        List<Object> reloads = new ArrayList<>();
        // skip(1) leaves out the first value the subscriber receives, so the loop below waits for
        // a further one; the loop has no time limit, so the test hangs if none comes.
        Disposable reload = AccountManager.Companion.getSharedInstance().getOrderListSubject().skip(1).subscribe(reloads::add);
        while (reloads.isEmpty()) driver.waitFor(50);
        reload.dispose();
        // After filter 1, row 1 is the second active order; the check below expects the AMZN buy
        // there, not a row of the unfiltered list.
        driver.run("menu filterOrder; row select_dialog_listview 1; row ordersListView 1", () -> { });
        assertTrue(detailRows().toString(), detailRows().containsAll(java.util.Arrays.asList("Symbol=AMZN", "Status=Open")));
    }

    @Test
    public void anOpenOrderShowsItsLegsAndIsCanceled() throws Exception {
        openAccount(new AppDriver(), "6YB07214");
        // Row 0 of account 6YB07214 is its newest order, which the checks below expect to be open,
        // with two legs and a net debit of 2.15.
        driver.run("tab tabs 1; wait 2; row ordersListView 0; wait 1", () -> { });
        List<String> rows = detailRows();
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("Net Debit=2.15", "Status=Open", "LEG 1=", "LEG 2=")));
        assertEquals(View.VISIBLE, driver.view("btnDelete").getVisibility());
        // "button -1" presses the dialog's positive button (DialogInterface.BUTTON_POSITIVE is
        // -1), confirming the cancel.
        driver.run("tap btnDelete; button -1; wait 1", () -> { });
        assertTrue(shown() instanceof AccountDetailsFragment);
        // Five seconds for the list to reload before the first order's id and status are read.
        driver.waitFor(5000);
        assertEquals(228212L, orders().get(0).getId());
        assertEquals("canceled", orders().get(0).getStatus());
    }

    /** The stand-in's live record of the account, to change during a test. */
    private JsonObject serverAccount(String account) throws Exception {
        // The field is private to the server, hence the reflection; an account number not found
        // throws IllegalArgumentException naming it.
        JsonObject data = ReflectionHelpers.getField(driver.server, "data");
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            if (account.equals(e.getAsJsonObject().get("account_number").getAsString())) return e.getAsJsonObject();
        }
        throw new IllegalArgumentException(account);
    }

    @Test
    public void aCancelTheServerRefusesIsReported() throws Exception {
        openAccount(new AppDriver(), "6YB07214");
        driver.run("tab tabs 1; wait 2; row ordersListView 0; wait 1", () -> { });
        for (JsonElement order : serverAccount("6YB07214").getAsJsonArray("orders")) {
            // The record turns filled only after the details screen has shown the order as open,
            // so the screen still offers cancel while the server's copy is no longer open.
            if (order.getAsJsonObject().get("id").getAsLong() == 228212L) order.getAsJsonObject().addProperty("status", "filled");
        }
        driver.run("tap btnDelete; button -1; wait 1", () -> { });
        // Robolectric's toast shadow records the latest toast, so its text is read without looking
        // for a view.
        assertEquals("The order could not be cancelled.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheAccountLeavesNoPagesOrListenersWithTheActivity() throws Exception {
        openAccount(new AppDriver(), "6YA05091");
        FragmentManager manager = ((AppCompatActivity) driver.top()).getSupportFragmentManager();
        // The first visit and leave sets the baseline, so the comparison below catches only
        // listeners that a further visit adds and leaves behind.
        driver.run("tab tabs 1; wait 1; back; wait 3", () -> { });
        // The same list object is read once and its size checked again after the second visit.
        List<?> listeners = ReflectionHelpers.getField(manager, "mBackStackChangeListeners");
        int count = listeners.size();
        info("6YA05091");
        driver.run("tab tabs 1; wait 1; back; wait 3", () -> { });
        assertEquals(count, listeners.size());
        for (Fragment fragment : manager.getFragments()) {
            // After leaving, neither the balances page nor the orders page may remain in the
            // activity's fragment manager.
            assertFalse(fragment.toString(), fragment instanceof BalanceFragment || fragment instanceof OrdersFragment);
        }
    }

    @Test
    public void aReusedOrderRowWithoutATypeShowsNothingOfTheOrderBefore() throws Exception {
        openAccount(new AppDriver(), "6YA05091");
        driver.run("tab tabs 1; wait 2", () -> { });
        Order typed = orders().get(0);
        // A Gson round trip without "type" gives an order equal to the first one except that its
        // type is unset.
        JsonObject json = new com.google.gson.Gson().toJsonTree(typed).getAsJsonObject();
        json.remove("type");
        Order untyped = new com.google.gson.Gson().fromJson(json, Order.class);
        ListView parent = (ListView) driver.view("ordersListView");
        com.tallevo.rho.ui.adapter.OrdersAdapter adapter = new com.tallevo.rho.ui.adapter.OrdersAdapter(driver.top(), java.util.Arrays.asList(typed, untyped));
        // The view built for the typed order is passed back as convertView for the untyped one, so
        // the row must clear the date and order-type texts instead of keeping the first order's.
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
        assertEquals("", ((android.widget.TextView) row.findViewById(R.id.txtDate)).getText().toString());
        assertEquals("", ((android.widget.TextView) row.findViewById(R.id.txtOrderType)).getText().toString());
    }

    @Test
    public void anAccountWithNothingShowsTheEmptyTexts() throws Exception {
        openAccount(new AppDriver(AppDriver.changedData(data -> {
            for (JsonElement account : data.getAsJsonArray("accounts")) {
                // Every account gets empty orders, gainloss and history arrays, so whichever
                // account is opened has none of them.
                for (String key : new String[] {"orders", "gainloss", "history"}) account.getAsJsonObject().add(key, new JsonArray());
            }
        })), "6YA05091");
        driver.run("tab tabs 1; wait 2; tab tabs 2; wait 1", () -> { });
        assertEquals(View.VISIBLE, driver.view("txtNoOrder").getVisibility());
        assertEquals(View.VISIBLE, driver.view("txtNoGains").getVisibility());
        driver.run("tab tabs 3; wait 1", () -> { });
        assertEquals(View.VISIBLE, driver.view("txtNoTransaction").getVisibility());
    }
}
