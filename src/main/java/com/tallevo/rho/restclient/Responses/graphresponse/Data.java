package com.tallevo.rho.restclient.Responses.graphresponse;

/**
 * One point of a time-and-sales series.
 */
public class Data {
    private Double price;

    public Double getPrice() {
        return price;
    }
}
