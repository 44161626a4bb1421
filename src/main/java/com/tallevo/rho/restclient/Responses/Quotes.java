package com.tallevo.rho.restclient.Responses;

public class Quotes {

    /**
     * Numbers are kept as the text sent, for callers that parse them.
     */
    public static class Quote {
        private String last;
        private String change;
        private String change_percentage;

        public String getLast() {
            return last;
        }

        public String getChange() {
            return change;
        }

        public String getChange_percentage() {
            return change_percentage;
        }
    }
}
