/*
 * Holds one gainer or loser entry with only getters; the fields are boxed, so an unset value reads
 * back as null.
 */
package com.tallevo.rho.restclient.Responses;

public class GainersLosers {
    private String symbol;
    private Double latestPrice;
    private Float changePercent;

    public String getSymbol() {
        return symbol;
    }

    public Double getLatestPrice() {
        return latestPrice;
    }

    /**
     * A fraction: 0.05 means 5%.
     */
    public Float getChangePercent() {
        return changePercent;
    }
}
