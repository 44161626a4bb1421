/*
 * Builds request paths. lookup and the time-sales helpers return relative paths meant to follow a
 * base URL, and the symbol is concatenated exactly as given.
 */
package com.tallevo.rho.utilities;

public class EndPoints {
    public static String crypto = "https://api.iextrading.com/1.0/stock/market/crypto";
    public static String lookupBaseURL = "/lookup";
    public static String marketBaseUrl = "https://api.tradier.com/v1/markets";

    public static String lookup(String symbols) {
        return lookupBaseURL + "?q=" + symbols + "&types=stock,etf,index";
    }

    public static String timeSalesURL(String symbol) {
        return "/timesales?symbol=" + symbol + "&interval=5min";
    }

    /**
     * Adds 15-minute bars limited to open sessions, with a date window from Common's fiveDayUrl or
     * OneMonthUrl.
     */
    public static String fiveDayTimeSalesURL(String symbol) {
        return "/timesales?symbol=" + symbol + "&interval=15min&session_filter=open&" + Common.sharedInsance.fiveDayUrl();
    }

    public static String oneMonthTimeSalesURL(String symbol) {
        return "/timesales?symbol=" + symbol + "&interval=15min&session_filter=open&" + Common.sharedInsance.OneMonthUrl();
    }
}
