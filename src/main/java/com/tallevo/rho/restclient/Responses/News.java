/*
 * Holds one news item's headline, time, source and address, all as text with only getters, so
 * nothing here parses or checks them.
 */
package com.tallevo.rho.restclient.Responses;

public class News {
    private String headline;
    private String datetime;
    private String source;
    private String url;

    public String getHeadline() {
        return headline;
    }

    /**
     * ISO date-time text, kept as sent.
     */
    public String getDatetime() {
        return datetime;
    }

    public String getSource() {
        return source;
    }

    public String getUrl() {
        return url;
    }
}
