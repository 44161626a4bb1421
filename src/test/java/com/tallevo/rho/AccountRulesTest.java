/*
 * Checks the parsing and display rules that the dashboard and account screens rest on, without the
 * server or the app's network. It covers finding positions and balances by account number,
 * splitting stocks from options, the order side, the price column per order status and type, and
 * the balance rows BalanceActivity builds for cash, margin and pdt accounts. Inputs are JSON
 * strings read with Gson into the app's model classes, and each test compares the results with
 * fixed expected values.
 */
package com.tallevo.rho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.gson.Gson;
import com.tallevo.rho.Decoder.OrderValuesParser;
import com.tallevo.rho.Decoder.OtherParsers;
import com.tallevo.rho.Theme.ThemeManager;
import com.tallevo.rho.ui.Model.Balance;
import com.tallevo.rho.ui.Model.BalanceArray;
import com.tallevo.rho.ui.Model.DashboardBalances;
import com.tallevo.rho.ui.Model.Order.Order;
import com.tallevo.rho.ui.Model.Positions.Position;
import com.tallevo.rho.ui.Model.Positions.PositionData;
import com.tallevo.rho.ui.activities.BalanceActivity;
import com.tallevo.rho.ui.fragments.accountdetails.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the dashboard and the account screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    private final Gson gson = new Gson();
    /**
     * OtherParsers is used through its shared instance, so every test here calls the same object.
     */
    private final OtherParsers parsers = OtherParsers.getSharedInstance();

    private PositionData account(String number, String... symbols) {
        StringBuilder positions = new StringBuilder();
        for (String symbol : symbols) {
            // A comma precedes every entry but the first; e.g. ("B2", "SPY") yields
            // {"account_number":"B2","positions":{"position":[{"symbol":"SPY","quantity":1,"cost_basis":1}]}},
            // and no symbols give an empty position array.
            positions.append(positions.length() == 0 ? "" : ",").append("{\"symbol\":\"").append(symbol).append("\",\"quantity\":1,\"cost_basis\":1}");
        }
        return gson.fromJson("{\"account_number\":\"" + number + "\",\"positions\":{\"position\":[" + positions + "]}}", PositionData.class);
    }

    private static List<String> symbols(List<Position> positions) {
        List<String> symbols = new ArrayList<>();
        // Keeps the order of the positions, so the assertions compare ordered lists.
        for (Position position : positions) symbols.add(position.getSymbol());
        return symbols;
    }

    @Test
    public void positionsAreFoundByAccountAndSplitIntoStocksAndOptions() {
        ArrayList<PositionData> data = new ArrayList<>(Arrays.asList(
                account("A1", "AAPL", "AAPL270115C00250000", "KO"), account("B2", "SPY")));
        List<PositionData> a1 = parsers.findPositionData(data, "A1");
        assertEquals(Arrays.asList("AAPL", "KO"), symbols(parsers.findStocksInList(a1)));
        assertEquals(Arrays.asList("AAPL270115C00250000"), symbols(parsers.findOptionsInList(a1)));
        // An account number missing from the list and an account whose positions are null both
        // give empty lists rather than an error.
        assertTrue(parsers.findStocksInList(parsers.findPositionData(data, "C3")).isEmpty());
        data.add(gson.fromJson("{\"account_number\":\"E5\",\"positions\":null}", PositionData.class));
        assertTrue(parsers.findOptionsInList(parsers.findPositionData(data, "E5")).isEmpty());

        // The first balance has no total_equity, so the lookup must pick the second by its account
        // number to return 5.
        BalanceArray[] balances = gson.fromJson("[{\"balances\":{\"account_number\":\"A1\"}},{\"balances\":{\"account_number\":\"B2\",\"total_equity\":5}}]", BalanceArray[].class);
        assertEquals(5.0, parsers.findDashboardBalanceArray(balances, "B2").getBalances().getTotal_equity(), 0);
    }

    @Test
    public void buyAndSellOpenOptionsAndTradeStocks() {
        assertEquals("buy", parsers.getSide("AAPL", "buy"));
        assertEquals("sell", parsers.getSide("AAPL", "sell"));
        // The same side on an option symbol becomes its opening form, while a stock symbol keeps
        // the plain side.
        assertEquals("buy_to_open", parsers.getSide("AAPL270115C00250000", "buy"));
        assertEquals("sell_to_open", parsers.getSide("AAPL270115C00250000", "sell"));
    }

    private String priceColumn(String status, String type, String more) {
        return OrderValuesParser.getSharedInstance().parseOrderToDisplay(gson.fromJson(
                "{\"status\":\"" + status + "\",\"type\":\"" + type + "\"" + more + "}", Order.class));
    }

    @Test
    public void theOrderListShowsThePriceByStatusAndType() {
        assertEquals("275.00", priceColumn("open", "limit", ",\"price\":275"));
        assertEquals("230.00", priceColumn("pending", "stop", ",\"stop_price\":230"));
        // For stop_limit with a limit price of 261 and a stop price of 260, the column shows the
        // limit price; a filled market order shows avg_fill_price, 434.2 as "434.20".
        assertEquals("261.00", priceColumn("expired", "stop_limit", ",\"price\":261,\"stop_price\":260"));
        assertEquals("Market", priceColumn("canceled", "market", ""));
        assertEquals("434.20", priceColumn("filled", "market", ",\"avg_fill_price\":434.2"));
    }

    private List<String> balanceRows(String type, String block) {
        // The shared theme manager gets the application and its theme before BalanceActivity is
        // built below.
        ThemeManager.sharedInsance.setContext(RuntimeEnvironment.getApplication());
        ThemeManager.sharedInsance.setTheme();
        Balance balance = gson.fromJson("{\"account_number\":\"A1\",\"account_type\":\"" + type + "\",\"total_equity\":1000,"
                + "\"total_cash\":400,\"open_pl\":0,\"close_pl\":0,\"pending_cash\":0,\"uncleared_funds\":0,\"stock_long_value\":600,"
                + "\"option_long_value\":0,\"long_market_value\":600,\"option_short_value\":0,\"short_market_value\":0,"
                + "\"pending_orders_count\":2,\"option_requirement\":0,\"current_requirement\":0," + block + "}", Balance.class);
        // The balances reach the activity through its companion, not the intent; with "joint" here
        // and account_type "cash" the expected row is "Joint Cash".
        BalanceActivity.Companion.setDashboardBalances(new DashboardBalances("joint", balance));
        // setup() takes the activity through create, start and resume, so its list is read only
        // after those steps.
        ListView list = Robolectric.buildActivity(BalanceActivity.class).setup().get().findViewById(R.id.balanceList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Item row = (Item) list.getAdapter().getItem(i);
            rows.add(row.getTitle() + "=" + row.getValue());
        }
        return rows;
    }

    @Test
    public void theBalanceRowsFollowTheAccountType() {
        List<String> cash = balanceRows("cash", "\"cash\":{\"cash_available\":400,\"sweep\":0,\"unsettled_funds\":150}");
        // The expected $250.00 is cash_available 400 less unsettled_funds 150.
        assertTrue(cash.containsAll(Arrays.asList("Account Type=Joint Cash", "CASH STATS=", "Funds Available (Settled)=$250.00", "Unsettled Funds=$150.00")));
        assertFalse(cash.contains("MARGIN STATS="));
        List<String> margin = balanceRows("margin", "\"margin\":{\"stock_buying_power\":800,\"option_buying_power\":400,\"fed_call\":0,\"maintenance_call\":0,\"stock_short_value\":-120,\"sweep\":0}");
        // A negative short value keeps its sign after the dollar sign, -120 as "$-120.00"; a
        // margin account shows the MARGIN STATS heading.
        assertTrue(margin.containsAll(Arrays.asList("MARGIN STATS=", "Stock Buying Power=$800.00", "Short Stock Value=$-120.00", "Pending Orders Count=2")));
        List<String> pdt = balanceRows("pdt", "\"pdt\":{\"stock_buying_power\":900,\"option_buying_power\":450,\"fed_call\":0,\"maintenance_call\":0,\"stock_short_value\":0,\"day_trade_buying_power\":3600}");
        // Amounts of a thousand or more get a grouping comma, 3600 as "$3,600.00".
        assertTrue(pdt.containsAll(Arrays.asList("PDT STATS=", "Day Trade Buying Power=$3,600.00", "Short Stock Value=$0.00")));
    }
}
