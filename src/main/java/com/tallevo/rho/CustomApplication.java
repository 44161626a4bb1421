/*
 * Runs once when the application process starts, before any activity, and sets up the Intercom,
 * Crashlytics (through Fabric) and Facebook SDKs.
 */
package com.tallevo.rho;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.tallevo.rho.utilities.Constants;

import io.fabric.sdk.android.Fabric;
import io.intercom.android.sdk.Intercom;

public class CustomApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Intercom.initialize(this, Constants.intercomAPIKey, "YOUR_INTERCOM_APP_ID");
        Fabric.with(this, new Crashlytics());

        // The Facebook application id is set before sdkInitialize is called, and activateApp
        // follows initialization; debug output and app-event logging are enabled last.
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }
}
