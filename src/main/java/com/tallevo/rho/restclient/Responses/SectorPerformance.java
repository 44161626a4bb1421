/*
 * Holds one sector's name and its performance fraction; the boxed Double can read back null.
 */
package com.tallevo.rho.restclient.Responses;

public class SectorPerformance {
    private String name;
    private Double performance;

    public String getName() {
        return name;
    }

    /**
     * A fraction: 0.01 means 1%.
     */
    public Double getPerformance() {
        return performance;
    }
}
