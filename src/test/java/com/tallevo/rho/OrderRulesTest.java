/*
 * Checks how CreateOrder turns form values into request parameter maps for equity, option,
 * multileg and combo orders. It also checks how the Decoder enums map screen labels to API values
 * and back, and how OtherParsers and OrderValuesParser pick an option side, a combo class and the
 * price text an order shows. Every case is a plain object built in the test and compared with a
 * hand-written map or string.
 */
package com.tallevo.rho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;
import com.tallevo.rho.Decoder.MultiLegSide;
import com.tallevo.rho.Decoder.NewOrderOrderType;
import com.tallevo.rho.Decoder.NewOrderTimeInForce;
import com.tallevo.rho.Decoder.OrderValuesParser;
import com.tallevo.rho.Decoder.OtherParsers;
import com.tallevo.rho.Decoder.Side;
import com.tallevo.rho.ui.Model.Order.CreateOrder;
import com.tallevo.rho.ui.Model.Order.Leg;
import com.tallevo.rho.ui.Model.Order.Order;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules orders rest on: the form CreateOrder sends for each order class, the Decoder enums and parsers. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {
    /**
     * A call and a put on the same underlying and expiry, used both as single orders and as legs.
     */
    private static final String CALL = "AAPL270115C00250000";
    private static final String PUT = "AAPL270115P00240000";

    /**
     * Fills every field, price and stop included, so the expected maps show which fields each
     * order type drops.
     */
    private static CreateOrder order(String type, String duration, String symbol, String side) {
        CreateOrder order = new CreateOrder();
        order.setType(type);
        order.setDuration(duration);
        order.setSymbol(symbol);
        order.setSide(side);
        order.setQuantity("2.0");
        order.setPrice("1.5");
        order.setStop("1.7");
        return order;
    }

    private static Map<String, String> map(String... pairs) {
        // Builds a map from alternating key and value arguments; an odd argument count throws on
        // the last key.
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    private static Leg leg(String side, String symbol, String optionSymbol, String kind) {
        // Every leg opens with quantity 1.0 and duration Day. The symbol and option symbol are
        // passed separately, so a leg can carry a symbol with an empty option symbol.
        return new Leg(side, "open", null, 1.0, "Day", symbol, optionSymbol, kind);
    }

    @Test
    public void singleLegFormsCarryThePricesTheirTypeNeeds() {
        CreateOrder equity = order("Limit", "Good Till Canceled", "KO", "buy");
        equity.setClassString("equity");
        // Passing true adds preview=true, and labels are translated, for example Good Till
        // Canceled to gtc and Stop Limit to stop_limit. A limit order keeps price and drops stop.
        // An option order sends the underlying, parsed from the option symbol, as symbol and the
        // full symbol as option_symbol. A stop order keeps stop, drops price, and turns Pre Market
        // into pre.
        assertEquals(map("preview", "true", "class", "equity", "duration", "gtc", "type", "limit", "symbol", "KO",
                "side", "buy", "quantity", "2.0", "price", "1.5"), equity.getHashMapData(true));

        CreateOrder option = order("Stop Limit", "Day", CALL, "sell_to_close");
        option.setClassString("option");
        assertEquals(map("class", "option", "duration", "day", "type", "stop_limit", "symbol", "AAPL", "option_symbol", CALL,
                "side", "sell_to_close", "quantity", "2.0", "price", "1.5", "stop", "1.7"), option.getHashMapData(false));

        CreateOrder stop = order("Stop", "Pre Market", "KO", "sell");
        stop.setClassString("equity");
        assertEquals("1.7", stop.getHashMapData(false).get("stop"));
        assertEquals("pre", stop.getHashMapData(false).get("duration"));
        assertFalse(stop.getHashMapData(false).containsKey("price"));
    }

    @Test
    public void multilegAndComboFormsNameEachLeg() {
        ArrayList<Leg> options = new ArrayList<>(Arrays.asList(leg("buy_to_open", CALL, "", "option"), leg("sell_to_open", PUT, PUT, "option")));
        CreateOrder multileg = order("Net Debit", "Day", CALL, "buy_to_open");
        multileg.setClassString("multileg");
        // Each leg becomes indexed side, quantity and option_symbol keys. The first multileg leg's
        // option_symbol comes from its symbol because its option symbol is empty. Net Debit
        // becomes debit and sends price but not stop. In the combo, the stock leg keeps an empty
        // option_symbol, and a market order sends neither price nor stop.
        assertEquals(map("preview", "true", "class", "multileg", "duration", "day", "type", "debit", "symbol", "AAPL", "price", "1.5",
                "side[0]", "buy_to_open", "quantity[0]", "1.0", "option_symbol[0]", CALL,
                "side[1]", "sell_to_open", "quantity[1]", "1.0", "option_symbol[1]", PUT), multileg.multiLegOptionHashMapData(options, true));

        ArrayList<Leg> covered = new ArrayList<>(Arrays.asList(leg("buy", "AAPL", "", "stock"), leg("sell_to_open", CALL, CALL, "option")));
        CreateOrder combo = order("Market", "Day", "AAPL", "buy");
        combo.setClassString("combo");
        assertEquals(map("class", "combo", "duration", "day", "type", "market", "symbol", "AAPL",
                "side[0]", "buy", "quantity[0]", "1.0", "option_symbol[0]", "",
                "side[1]", "sell_to_open", "quantity[1]", "1.0", "option_symbol[1]", CALL), combo.multiLegHashMapData(covered, false));

        // A stock leg among the legs makes the order a combo; all-option legs give an empty
        // string.
        assertEquals("", OtherParsers.getSharedInstance().whetherMultiLeg(options));
        assertEquals("combo", OtherParsers.getSharedInstance().whetherMultiLeg(covered));
    }

    @Test
    public void decoderEnumsTranslateLabelsAndApiValuesBothWays() {
        for (String[] pair : new String[][] {{"Market", "market"}, {"Limit", "limit"}, {"Stop", "stop"}, {"Stop Limit", "stop_limit"},
                {"Net Debit", "debit"}, {"Net Credit", "credit"}, {"Even", "even"}}) {
            // Each pair is checked in both directions through the same getFromValue, so the enum
            // decides the direction from the string alone.
            assertEquals(pair[1], NewOrderOrderType.getFromValue(pair[0]));
            assertEquals(pair[0], NewOrderOrderType.getFromValue(pair[1]));
        }
        for (String[] pair : new String[][] {{"Day", "day"}, {"Good Till Canceled", "gtc"}, {"Pre Market", "pre"}, {"Post Market", "post"}}) {
            assertEquals(pair[1], NewOrderTimeInForce.getFromValue(pair[0]));
            assertEquals(pair[0], NewOrderTimeInForce.getFromValue(pair[1]));
        }
        assertEquals("Stop Limit", com.tallevo.rho.Decoder.OrderType.getFromValue("stop_limit"));
        assertEquals("Buy to Close", Side.Companion.getFromValue("buy_to_close"));
        // An unknown value gives the string "null", not a null reference. MultiLegSide maps equity
        // sides to option sides: sell to sell_to_close and sell_short to sell_to_open.
        assertEquals("null", NewOrderOrderType.getFromValue("stoplimit"));
        assertEquals("sell_to_close", MultiLegSide.Companion.getFromValue("sell"));
        assertEquals("sell_to_open", MultiLegSide.Companion.getFromValue("sell_short"));
    }

    @Test
    public void parsersPickSidesAndThePriceAnOrderShows() {
        OtherParsers parsers = OtherParsers.getSharedInstance();
        // For an option symbol, buy becomes buy_to_open and sell becomes sell_to_open; an equity
        // symbol keeps its side unchanged.
        assertEquals("buy_to_open", parsers.getSide(CALL, "buy"));
        assertEquals("sell_to_open", parsers.getSide(CALL, "sell"));
        assertEquals("sell", parsers.getSide("KO", "sell"));

        Gson gson = new Gson();
        OrderValuesParser display = OrderValuesParser.getSharedInstance();
        // An open stop order shows its stop price, and a stop limit shows its limit price, both to
        // two decimals. A pending market order reads Market, and a filled market order shows its
        // average fill price.
        assertEquals("230.00", display.parseOrderToDisplay(gson.fromJson(
                "{\"status\":\"open\",\"type\":\"stop\",\"price\":\"0\",\"stop_price\":\"230\"}", Order.class)));
        assertEquals("261.00", display.parseOrderToDisplay(gson.fromJson(
                "{\"status\":\"expired\",\"type\":\"stop_limit\",\"price\":\"261\",\"stop_price\":\"260\"}", Order.class)));
        assertEquals("Market", display.parseOrderToDisplay(gson.fromJson("{\"status\":\"pending\",\"type\":\"market\",\"price\":\"0\"}", Order.class)));
        assertEquals("434.20", display.parseOrderToDisplay(gson.fromJson(
                "{\"status\":\"filled\",\"type\":\"market\",\"price\":\"0\",\"avg_fill_price\":434.2}", Order.class)));
    }
}
