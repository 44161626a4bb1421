/*
 * Checks the plain helpers that the charts and price labels depend on, without driving any screen.
 * It covers the date ranges and dates in Common, counted back from today; the candle, line and
 * volume builders for daily and intraday bars; the axis label formatter; the option symbol
 * decoder; and the currency formatters. Each test calls a shared instance directly and compares
 * its output with values worked out by hand from two fixed daily bars and two fixed intraday bars.
 * setUp hands ThemeManager the Robolectric application and applies a theme before each test, so
 * theme state is in place before any builder runs.
 */
package com.tallevo.rho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.tallevo.rho.Decoder.OptionDecoder;
import com.tallevo.rho.Decoder.OtherParsers;
import com.tallevo.rho.Decoder.QuartAxisValueFormatter;
import com.tallevo.rho.Decoder.StringParser;
import com.tallevo.rho.Theme.ThemeManager;
import com.tallevo.rho.ui.Model.CompanyInfo.MarketHistory;
import com.tallevo.rho.ui.Model.CompanyInfo.SymbolChartData;
import com.tallevo.rho.utilities.Common;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the charts rest on: date ranges, chart data builders, axis labels, option symbols, prices. */
@RunWith(RobolectricTestRunner.class)
public class ChartRulesTest {
    private final Common common = Common.sharedInsance;
    /**
     * Two daily bars in the order date, open, high, low, close, volume, as the candle assertions
     * confirm. The second bar has open 11, high 13.5, low 10.5, close 13 and volume 2500.
     */
    private final List<MarketHistory> days = Arrays.asList(
            new MarketHistory("2026-12-15", 10.0, 12.0, 9.0, 11.0, 1000L),
            new MarketHistory("2026-12-16", 11.0, 13.5, 10.5, 13.0, 2500L));
    /**
     * Two intraday bars with full local timestamps, in the same open, high, low, close, volume
     * order. They share a day and differ only in time of day, which is what the time-of-day axis
     * label reads.
     */
    private final SymbolChartData[] bars = {
            new SymbolChartData("2026-12-17T09:30:00", 20.0, 21.0, 19.5, 20.5, 300L),
            new SymbolChartData("2026-12-17T14:35:00", 20.5, 22.0, 20.0, 21.5, 700L)};

    @Before
    public void setUp() {
        // The theme manager is given the application context before setTheme is called.
        ThemeManager.sharedInsance.setContext(RuntimeEnvironment.getApplication());
        ThemeManager.sharedInsance.setTheme();
    }

    /**
     * Formats a Date as year-month-day so it compares directly with LocalDate.toString, which uses
     * the same ISO pattern; both use the default time zone.
     */
    private static String day(java.util.Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    @Test
    public void dateRangesCountBackFromToday() {
        // Every expectation is built from LocalDate.now at test time. The five-day range starts
        // seven calendar days back, and the two-year string carries only a start, with no end.
        LocalDate today = LocalDate.now();
        assertEquals("start=" + today.minusDays(7) + "&end=" + today, common.fiveDayUrl());
        assertEquals("start=" + today.minusMonths(1) + "&end=" + today, common.OneMonthUrl());
        assertEquals("start=" + today.minusYears(2), common.twoYearUrl());
        assertEquals(today.minusMonths(1).toString(), day(common.oneMonthDate()));
        assertEquals(today.minusMonths(3).toString(), day(common.threeMonthDate()));
        assertEquals(today.minusMonths(6).toString(), day(common.sixMonthDate()));
        assertEquals(today.minusYears(1).toString(), day(common.oneYearDate()));
    }

    @Test
    public void dailyBuildersPlaceCandlesLinesAndVolumeByIndex() {
        // The candle at index 1 has x equal to its list index, not a date, and takes high, low,
        // open and close from the second bar. Its data is the very MarketHistory object passed in
        // (assertSame), so the source bar can be recovered from a selected entry.
        CandleEntry candle = ((CandleData) common.parseCandleData(days)).getDataSetByIndex(0).getEntryForIndex(1);
        assertEquals(1f, candle.getX(), 0f);
        assertEquals(13.5f, candle.getHigh(), 0f);
        assertEquals(10.5f, candle.getLow(), 0f);
        assertEquals(11f, candle.getOpen(), 0f);
        assertEquals(13f, candle.getClose(), 0f);
        assertSame(days.get(1), candle.getData());
        // The line builder plots each bar's close (11 for the first day) and carries the bar
        // object as its data. The bar builder plots volume, which is 2500 for the second day.
        Entry close = common.parseLineData(days, RuntimeEnvironment.getApplication()).getDataSetByIndex(0).getEntryForIndex(0);
        assertEquals(11f, close.getY(), 0f);
        assertSame(days.get(0), close.getData());
        BarData volume = common.parseBarData(days);
        assertEquals(2500f, volume.getDataSetByIndex(0).getEntryForIndex(1).getY(), 0f);
    }

    @Test
    public void intradayBuildersPlaceCandlesAndLinesByIndex() {
        // Intraday bars are placed by array index in the same way, so the second bar gives high
        // 22, low 20, open 20.5 and close 21.5.
        CandleEntry candle = OtherParsers.getSharedInstance().getChartData(bars).getDataSetByIndex(0).getEntryForIndex(1);
        assertEquals(1f, candle.getX(), 0f);
        assertEquals(22f, candle.getHigh(), 0f);
        assertEquals(20f, candle.getLow(), 0f);
        assertEquals(20.5f, candle.getOpen(), 0f);
        assertEquals(21.5f, candle.getClose(), 0f);
        Entry close = OtherParsers.getSharedInstance().getLineData(bars, RuntimeEnvironment.getApplication()).getDataSetByIndex(0).getEntryForIndex(1);
        assertEquals(21.5f, close.getY(), 0f);
        assertSame(bars[1], close.getData());
    }

    private boolean filled(LineData data) {
        // Reads the fill flag of the first data set; the cast holds only while the builders return
        // LineDataSet.
        return ((LineDataSet) data.getDataSetByIndex(0)).isDrawFilledEnabled();
    }

    @Test
    public void lineAreaIsFilledOnlyForTheLineChartWithShowArea() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The order of steps matters here. With no preferences saved, the daily line is not
        // filled. Saving "1" under chartsubtypearea turns fill on for both the daily and intraday
        // builders. Saving "2" under charttype then turns fill off again in both, even though the
        // area setting is still saved.
        assertFalse(filled(common.parseLineData(days, context)));
        common.saveStringPreference("1", context, "chartsubtypearea");
        assertTrue(filled(common.parseLineData(days, context)));
        assertTrue(filled(OtherParsers.getSharedInstance().getLineData(bars, context)));
        common.saveStringPreference("2", context, "charttype");
        assertFalse(filled(common.parseLineData(days, context)));
        assertFalse(filled(OtherParsers.getSharedInstance().getLineData(bars, context)));
    }

    @Test
    public void axisLabelsComeFromTheBarUnderEachIndex() {
        // Each formatter gets either the intraday bars or the daily history, with the other null,
        // plus a flag that picks a day label over a time label. The x value is rounded to the
        // nearest index: 1.4 and 0.6 both read the second bar, while 2 falls past the two-entry
        // array and gives an empty string. The time label uses a 12-hour clock, so 14:35 reads
        // 02:35. With both arrays null the result is empty.
        MarketHistory[] history = days.toArray(new MarketHistory[0]);
        assertEquals("Dec 16", new QuartAxisValueFormatter(null, history, true).getFormattedValue(1.4f, null));
        assertEquals("", new QuartAxisValueFormatter(null, history, true).getFormattedValue(2f, null));
        assertEquals("Dec 17", new QuartAxisValueFormatter(bars, null, true).getFormattedValue(0f, null));
        assertEquals("02:35", new QuartAxisValueFormatter(bars, null, false).getFormattedValue(0.6f, null));
        assertEquals("", new QuartAxisValueFormatter(null, null, false).getFormattedValue(0f, null));
    }

    @Test
    public void optionSymbolsDecodeToUnderlyingExpiryStrikeAndType() {
        // Symbols are laid out as underlying, a six-digit yymmdd expiry, C or P, then the strike
        // in thousandths over eight digits. So 00250000 gives 250.00, and 06800000 gives 6,800.00
        // with a grouping comma. A plain ticker passes through parse unchanged. parseOnlyDate
        // gives MM/dd/yy. optionPositionParse gives the short form, with the strike to one decimal
        // and the type letter, and turns a lowercase c into C.
        OptionDecoder decoder = OptionDecoder.sharedInstance;
        assertTrue(decoder.whetherOption("AAPL270115C00250000"));
        assertFalse(decoder.whetherOption("GOOGL"));
        assertEquals("AAPL JAN-15-27 250.00 Call", decoder.parse("AAPL270115C00250000"));
        assertEquals("SPXW DEC-18-26 6,800.00 Put", decoder.parse("SPXW261218P06800000"));
        assertEquals("SPY", decoder.parse("SPY"));
        assertEquals("01/15/27", decoder.parseOnlyDate("AAPL270115C00250000"));
        assertEquals("SPXW", decoder.parseOnlySymbol("SPXW261218P06800000"));
        assertEquals("AAPL 250.0C", decoder.optionPositionParse("AAPL270115c00250000"));
    }

    @Test
    public void pricesGetTheCurrencySignAfterTheMinus() {
        // currencyFormatter puts the minus before the dollar sign, groups thousands and always
        // keeps two decimals, zero included. currencyFormatterOption rounds to one decimal, so 235
        // becomes $235.0 and -0.46 becomes -$0.5.
        StringParser parser = StringParser.getSharedInstance();
        assertEquals("$1,234.50", parser.currencyFormatter(1234.5));
        assertEquals("-$12.50", parser.currencyFormatter(-12.5));
        assertEquals("$0.00", parser.currencyFormatter(0.0));
        assertEquals("$235.0", parser.currencyFormatterOption(235.0));
        assertEquals("-$0.5", parser.currencyFormatterOption(-0.46));
    }
}
