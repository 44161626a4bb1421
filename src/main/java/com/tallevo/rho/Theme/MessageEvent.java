/*
 * Wraps one text message that is set at construction and read back unchanged.
 */
package com.tallevo.rho.Theme;

public class MessageEvent {

    public String mMessage;

    public MessageEvent(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

}
