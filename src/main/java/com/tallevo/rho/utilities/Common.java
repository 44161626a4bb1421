/*
 * Gathers helpers shared across the app: alert dialogs, reads and writes of the default
 * SharedPreferences, date parsing and reformatting, number formatting, query strings for date
 * ranges, and conversion of MarketHistory lists into candle, line and bar chart data styled from
 * ThemeManager's current theme. Instance methods are reached through the static sharedInsance, and
 * parseLineData itself reads preferences through it. The chart builders use each item's list index
 * as its x value, so candle, line and volume data built from one list line up point for point.
 */
package com.tallevo.rho.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.tallevo.rho.R;
import com.tallevo.rho.Theme.ThemeManager;
import com.tallevo.rho.ui.Model.CompanyInfo.MarketHistory;

import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Common {
    /**
     * A single instance in the default locale, shared by every caller. getFormatter reconfigures
     * it in place on each call, so any setting a caller changes is seen by everyone else.
     */
    public static NumberFormat formatter = NumberFormat.getInstance();

    public static Common sharedInsance = new Common();

    /**
     * At least one integer digit, up to eight fraction digits, with grouping. In an English
     * locale, 1234.5 formats as "1,234.5" and 0.5 as "0.5".
     */
    public static NumberFormat getFormatter() {
        formatter.setMinimumIntegerDigits(1);
        formatter.setMaximumFractionDigits(8);
        formatter.setGroupingUsed(true);
        return formatter;
    }

    public void showDialogTitle(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setTitle("Error");
        builder.setCancelable(true);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Same as showDialogTitle but without a title. The dialog is cancelable, and "Ok" only
     * dismisses it.
     */
    public void showDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * commit writes synchronously and blocks the calling thread until the write finishes.
     */
    public void saveStringPreference(String saveString, Context context, String key) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, saveString);
        editor.commit();
    }

    public void saveBooleanPreference(Boolean saveValue, Context context, String key) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, saveValue);
        editor.commit();
    }

    /**
     * Returns "" for a key that was never saved; getBooleanPreference returns false in that case.
     */
    public String getListPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public Boolean getBooleanPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    /**
     * Both patterns use the default locale and time zone. On a parse failure the stack trace is
     * printed and "" is returned.
     */
    public String parseDateWithoutLocal(String date, String format, String dateFormat) {
        SimpleDateFormat outputFormat = new SimpleDateFormat(dateFormat);
        SimpleDateFormat inputFormat = new SimpleDateFormat(format);
        String formattedDate = "";
        try {
            formattedDate = outputFormat.format(inputFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Only the output uses Locale.ENGLISH, so month and day names come out in English while the
     * input is parsed in the default locale.
     */
    public String parseDateOption(String date, String format, String dateFormat) {
        SimpleDateFormat outputFormat = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        SimpleDateFormat inputFormat = new SimpleDateFormat(format);
        String formattedDate = "";
        try {
            formattedDate = outputFormat.format(inputFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Mutates the Date passed in. Overflow is normalized, so January 31 plus one month becomes
     * March 3 in a non-leap year.
     */
    public void addMonths(Date d, int months) {
        d.setMonth(d.getMonth() + months);
    }

    /**
     * The input is read as UTC and the output is rendered by Android's DateFormat in the device's
     * time zone. A null input or the literal text "null" returns "", and any other failure prints
     * the trace and returns "".
     */
    public String parseDate(String date, String format, String dateFormat) {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        SimpleDateFormat inputFormat = new SimpleDateFormat(format);
        inputFormat.setTimeZone(utc);
        String time = "";
        if (date == null || date.equalsIgnoreCase("null")) {
            return "";
        }
        try {
            if (DateFormat.format(dateFormat, inputFormat.parse(date)) != null) {
                time = DateFormat.format(dateFormat, inputFormat.parse(date)).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Expects minute precision followed by a literal Z, read as UTC. Returns null when parsing
     * fails.
     */
    public static Date fromISO8601UTC(String time) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
        df.setTimeZone(tz);
        Date d = null;
        try {
            d = df.parse(time);
            return d;
        } catch (ParseException e) {
            e.printStackTrace();
            return d;
        }
    }

    /**
     * The input is read as UTC, while the output uses the default time zone and locale. On a parse
     * failure it returns "".
     */
    public String parseDateOrder(String date, String format, String dateFormat) {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        SimpleDateFormat outputFormat = new SimpleDateFormat(dateFormat);
        SimpleDateFormat inputFormat = new SimpleDateFormat(format);
        inputFormat.setTimeZone(utc);
        String formattedDate = "";
        try {
            formattedDate = outputFormat.format(inputFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * String.format uses the default locale, so 3.14159 gives "3.14" in English but "3,14" in
     * locales that use a decimal comma.
     */
    public String formatNumber(Double number) {
        return String.format("%.2f", number);
    }

    public String formatNumberSingle(Double number) {
        return String.format("%.1f", number);
    }

    public String formatNumberWithComma(Double number) {
        return String.format("%,.2f", number);
    }

    /**
     * exp is the floor of log base 1000. For 1,500,000 that is 2, so the result is 1.50 with the
     * suffix 'M': "1.50M". Any count below 1000, including negatives, is returned as plain digits.
     */
    public String withSuffix(long count) {
        if (count < 1000) {
            return "" + count;
        }
        double d = count;
        int exp = (int) (Math.log(d) / Math.log(1000.0d));
        return String.format("%.2f%c", d / Math.pow(1000.0d, exp), "KMBTPE".charAt(exp - 1));
    }

    /**
     * Both dates use yyyy-MM-dd in the default zone, and the end is today.
     */
    public String fiveDayUrl() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Seven calendar days back, not five.
        calendar.add(Calendar.DATE, -7);
        Date sevenDays = calendar.getTime();
        Date d = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String startTime = simpleDateFormat.format(sevenDays);
        return "start=" + startTime + "&end=" + simpleDateFormat.format(d);
    }

    /**
     * Produces "start=" one month before today and "&end=" today, both as yyyy-MM-dd.
     */
    public String OneMonthUrl() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The Calendar class clamps the day at short month ends.
        calendar.add(Calendar.MONTH, -1);
        Date oneMonth = calendar.getTime();
        Date d = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String startTime = simpleDateFormat.format(oneMonth);
        return "start=" + startTime + "&end=" + simpleDateFormat.format(d);
    }

    public String twoYearUrl() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Only a start is sent, with no end.
        calendar.add(Calendar.YEAR, -2);
        Date twoYears = calendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return "start=" + simpleDateFormat.format(twoYears);
    }

    /**
     * This method and the three after it return the current instant shifted back by one month,
     * three months, six months or one year, keeping the time of day.
     */
    public Date oneMonthDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.MONTH, -1);
        return calendar.getTime();
    }

    public Date threeMonthDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.MONTH, -3);
        return calendar.getTime();
    }

    public Date sixMonthDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.MONTH, -6);
        return calendar.getTime();
    }

    public Date oneYearDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.YEAR, -1);
        return calendar.getTime();
    }

    /**
     * CandleEntry takes the high, low, open and close in that order, each converted to text and
     * parsed as a float, so a value whose text is not a number throws NumberFormatException. The
     * MarketHistory item rides along as entry data for highlight lookups. An empty list yields a
     * data set with no entries.
     */
    public CandleData parseCandleData(List<MarketHistory> data) {
        List<CandleEntry> entries = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            entries.add(new CandleEntry(i, Float.parseFloat(String.valueOf(data.get(i).getHigh())), Float.parseFloat(String.valueOf(data.get(i).getLow())), Float.parseFloat(String.valueOf(data.get(i).getOpen())), Float.parseFloat(String.valueOf(data.get(i).getClose())), data.get(i)));
        }
        CandleDataSet set1 = new CandleDataSet(entries, "");
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setDrawIcons(false);
        set1.setShadowColor(ThemeManager.sharedInsance.theme.getCandleSticksColor());
        set1.setShadowWidth(1.0f);
        set1.setDecreasingColor(ThemeManager.sharedInsance.theme.getCandleNegativeColor());
        set1.setDecreasingPaintStyle(Paint.Style.FILL);
        set1.setIncreasingColor(ThemeManager.sharedInsance.theme.getCandlePositiveColor());
        set1.setIncreasingPaintStyle(Paint.Style.FILL);
        set1.setNeutralColor(ThemeManager.sharedInsance.theme.getCandleNeutralColor());
        set1.setHighLightColor(ThemeManager.sharedInsance.theme.getCrosshairColor());
        set1.setShowCandleBar(true);
        set1.setDrawValues(false);
        return new CandleData(set1);
    }

    /**
     * The line plots closing prices. A fill gradient is added when the charttype preference is
     * empty or parses to 1 and the subtype check passes, using the dark or light gradient by the
     * darkTheme preference. A non-numeric charttype throws from parseInt.
     */
    public LineData parseLineData(List<MarketHistory> data, Context context) {
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            entries.add(new Entry(i, Float.parseFloat(String.valueOf(data.get(i).getClose())), data.get(i)));
        }
        LineData d = new LineData();
        LineDataSet lineDataSet = new LineDataSet(entries, "Line DataSet");
        String subtype = sharedInsance.getListPreference(context, "chartsubtypearea");
        String type = sharedInsance.getListPreference(context, "charttype");
        if (type != null) {
            if (type.equalsIgnoreCase("") || Integer.parseInt(type) == 1) {
                if (subtype != "") {
                    lineDataSet.setDrawFilled(true);
                    if (sharedInsance.getBooleanPreference(context, "darkTheme")) {
                        lineDataSet.setFillDrawable(ContextCompat.getDrawable(context, R.drawable.chart_gradient_dark));
                    } else {
                        lineDataSet.setFillDrawable(ContextCompat.getDrawable(context, R.drawable.chart_gradient));
                    }
                }
            }
        }
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawIcons(false);
        lineDataSet.setColor(ThemeManager.sharedInsance.theme.getTintColor());
        lineDataSet.setHighLightColor(ThemeManager.sharedInsance.theme.getCrosshairColor());
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        d.addDataSet(lineDataSet);
        return d;
    }

    /**
     * Plots volume per index. The x values match the candle and line builders, so bars sit under
     * the matching price points.
     */
    public BarData parseBarData(List<MarketHistory> data) {
        List<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            entries.add(new BarEntry(i, Float.parseFloat(String.valueOf(data.get(i).getVolume()))));
        }
        BarDataSet barDataSet = new BarDataSet(entries, "tttt");
        barDataSet.setDrawValues(false);
        barDataSet.setDrawIcons(false);
        barDataSet.setColor(ThemeManager.sharedInsance.theme.getVolumeBarColor());
        barDataSet.setHighLightColor(ThemeManager.sharedInsance.theme.getTintColor());
        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet);
        return new BarData(dataSets);
    }

    /**
     * Maps a ticker to a bundled drawable. Unknown symbols fall back to the same image as "BNB",
     * and a null symbol throws NullPointerException from the string switch.
     */
    public int getCryptoImage(String symbol) {
        switch (symbol) {
            case "BTC":
                return R.drawable.bitcoin;
            case "ETH":
                return R.drawable.etherium;
            case "BNB":
                return R.drawable.binnace;
            case "ONT":
                return R.drawable.ontology;
            case "BCC":
                return R.drawable.bitcoincash;
            case "ADA":
                return R.drawable.cardano;
            case "XRP":
                return R.drawable.ripple;
            case "TUSD":
                return R.drawable.trueusd;
            case "TRX":
                return R.drawable.tron;
            case "LTC":
                return R.drawable.litecoin;
            case "ETC":
                return R.drawable.etheriumclassic;
            case "IOTA":
                return R.drawable.miota;
            case "ICX":
                return R.drawable.icon;
            case "NEO":
                return R.drawable.neo;
            case "VEN":
                return R.drawable.vechain;
            case "XLM":
                return R.drawable.stellar;
            case "QTUM":
                return R.drawable.qtum;
            case "EOS":
                return R.drawable.eos;
            default:
                return R.drawable.binnace;
        }
    }

    /**
     * Uses reflection on TextView's private cursor fields to load the cursor drawable twice, tint
     * both copies with SRC_IN and store them in the editor. Any failure, such as a field not
     * existing, is swallowed, leaving the cursor unchanged.
     */
    public static void setCursorDrawableColor(EditText editText, int color) {
        try {
            Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);
            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            Drawable[] drawables = new Drawable[2];
            Resources res = editText.getContext().getResources();
            drawables[0] = res.getDrawable(mCursorDrawableRes);
            drawables[1] = res.getDrawable(mCursorDrawableRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            fCursorDrawable.set(editor, drawables);
        } catch (Throwable th) {
        }
    }

    /**
     * Euclid's algorithm on doubles using %. For example, gcd(9, 6) goes to gcd(6, 9), then gcd(3,
     * 6), then gcd(0, 3), which returns 3. A null argument throws when unboxed.
     */
    public Double gcd(Double a, Double b) {
        if (a == 0.0d) {
            return b;
        }
        return gcd(b % a, a);
    }

    /**
     * Folds gcd over the first arr_size elements. {6, 9, 12} gives gcd(9, 6) = 3, then gcd(12, 3)
     * = 3. An arr_size of 0 or 1 returns arr[0], and an empty array throws.
     */
    public Double findGCD(Double[] arr, int arr_size) {
        Double result = arr[0];
        for (int i = 1; i < arr_size; i++) {
            result = gcd(arr[i], result);
        }
        return result;
    }

    /**
     * Splits on runs of spaces, so "hello  WORLD" becomes "Hello World". An empty input, or one
     * starting with a space, returns "".
     */
    public String capitalizer(String word) {
        String[] words = word.split(" +");
        StringBuilder sb = new StringBuilder();
        if (words[0].length() > 0) {
            sb.append(Character.toUpperCase(words[0].charAt(0)) + words[0].subSequence(1, words[0].length()).toString().toLowerCase());
            // split drops trailing empty tokens, so only the first token can be empty, and "hi "
            // becomes "Hi".
            for (int i = 1; i < words.length; i++) {
                sb.append(" ");
                sb.append(Character.toUpperCase(words[i].charAt(0)) + words[i].subSequence(1, words[i].length()).toString().toLowerCase());
            }
        }
        return sb.toString();
    }
}
