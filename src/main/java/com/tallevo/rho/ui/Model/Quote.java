/*
 * Carries one quote as read-only data: @SerializedName binds each field to its JSON key and a
 * plain getter exposes it. With no setters or logic, callers see exactly the values Gson wrote.
 */
package com.tallevo.rho.ui.Model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a quotes or option-chain response, filled by Gson. Prices are boxed, so a key that
 * is missing or null in the JSON reads back as null; volume is a primitive and reads back as 0.
 * greeks is present only for option quotes.
 */
public class Quote {
    @SerializedName("symbol")
    private String symbol;
    @SerializedName("description")
    private String description;
    @SerializedName("option_type")
    private String option_type;
    /**
     * last, change and change_percentage can each be null, so check them before unboxing into a
     * double, or the unboxing throws NullPointerException.
     */
    @SerializedName("last")
    private Double last;
    @SerializedName("change")
    private Double change;
    @SerializedName("change_percentage")
    private Double change_percentage;
    @SerializedName("bid")
    private Double bid;
    @SerializedName("ask")
    private Double ask;
    @SerializedName("bidsize")
    private Double bidsize;
    @SerializedName("asksize")
    private Double asksize;
    @SerializedName("open")
    private Double open;
    @SerializedName("high")
    private Double high;
    @SerializedName("low")
    private Double low;
    @SerializedName("close")
    private Double close;
    @SerializedName("prevclose")
    private Double prevclose;
    @SerializedName("strike")
    private Double strike;
    /**
     * open_interest is boxed like the prices, so it too can read back null.
     */
    @SerializedName("open_interest")
    private Double open_interest;
    /**
     * A fractional number here makes Gson throw while parsing rather than truncate it. An absent
     * key leaves 0, which looks the same as a real zero volume.
     */
    @SerializedName("volume")
    private long volume;
    @SerializedName("greeks")
    private Greeks greeks;

    public String getSymbol() {
        return symbol;
    }

    public String getDescription() {
        return description;
    }

    public String getOption_type() {
        return option_type;
    }

    public Double getLast() {
        return last;
    }

    public Double getChange() {
        return change;
    }

    public Double getChange_percentage() {
        return change_percentage;
    }

    public Double getBid() {
        return bid;
    }

    public Double getAsk() {
        return ask;
    }

    public Double getBidsize() {
        return bidsize;
    }

    public Double getAsksize() {
        return asksize;
    }

    public Double getOpen() {
        return open;
    }

    public Double getHigh() {
        return high;
    }

    public Double getLow() {
        return low;
    }

    public Double getClose() {
        return close;
    }

    public Double getPrevclose() {
        return prevclose;
    }

    public Double getStrike() {
        return strike;
    }

    public Double getOpen_interest() {
        return open_interest;
    }

    public long getVolume() {
        return volume;
    }

    public Greeks getGreeks() {
        return greeks;
    }
}
