/*
 * Converts time-in-force strings both ways by pairing each label with its code:
 * getFromValue("Day") returns "day", and getFromValue("gtc") returns "Good Till Canceled", with
 * the reverse also mapped. Lookup uses the exact case of durationValue, and an unknown value
 * returns the string "null".
 */
package com.tallevo.rho.Decoder

enum class NewOrderTimeInForce(val durationValue: String) {
    day("Day"){override fun toString() = "day"},
    dayReverse("day") {override fun toString() = "Day"},
    gtc("gtc") {override fun toString() = "Good Till Canceled"},
    Good_Till_Canceled("Good Till Canceled") {override fun toString() = "gtc"},
    pre("pre") {override fun toString() = "Pre Market"},
    Pre_Market("Pre Market") {override fun toString() = "pre"},
    post("post") {override fun toString() = "Post Market"},
    Post_Market("Post Market") {override fun toString() = "post"};

    companion object {
        @JvmStatic
        private val lookup = HashMap<String, NewOrderTimeInForce>()

        init {
            for (s in NewOrderTimeInForce.values()) {
                lookup[s.durationValue] = s
            }
        }

        @JvmStatic
        fun getFromValue(value: String): String {
            return (lookup[value]).toString()
        }
    }
}
