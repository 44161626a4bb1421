/*
 * Holds mutable static settings shared app-wide: date patterns for parsing server times, a
 * currency symbol, service keys, an auth redirect URI and a timer value of 5000.
 */
package com.tallevo.rho.utilities;

public class Constants {
    public static String amplitudeAPIKey = "YOUR_AMPLITUDE_API_KEY";
    /**
     * Uses hh (12-hour clock) where chartTimeFormat uses HH (24-hour), so hours above 12 parse
     * differently.
     */
    public static String chartDateFormat = "yyyy-MM-dd'T'hh:mm:ss";
    public static String chartTimeFormat = "yyyy-MM-dd'T'HH:mm:ss";
    public static String consumerKey = "YOUR_CONSUMER_KEY";
    public static String consumerSecret = "YOUR_CONSUMER_SECRET";
    public static String currency = "$";
    public static String gainDateFormat = "yyyy-MM-dd'T'hh:mm:ss.SSS'Z'";
    public static String historyDateFormat = "yyyy-MM-dd'T'hh:mm:ss'Z'";
    public static String intercomAPIKey = "YOUR_INTERCOM_API_KEY";
    public static String newsDateFormat = "yyyy-MM-dd'T'hh:mm:ss.SSS'Z'";
    public static String orderDateFormat = "yyyy-MM-dd'T'hh:mm:ss.SSS'Z'";
    public static String redirectURI = "tradehawk://authentication";
    public static Long timerCounter = Long.valueOf(5000);
}
