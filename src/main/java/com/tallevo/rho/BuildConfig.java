package com.tallevo.rho;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tallevo.tradehawk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Tradehawk";
  public static final int VERSION_CODE = 34;
  public static final String VERSION_NAME = "tradehawk.1.4.7";
  public static final String Token = "";
  public static final String AmplitudeKey = "YOUR_AMPLITUDE_KEY";
  public static final String BASE_URL = "https://api.tradier.com/v1/";
  public static final String ConsumerKey = "YOUR_CONSUMER_KEY";
  public static final String ConsumerSecret = "YOUR_CONSUMER_SECRET";
  public static final String IEXKey = "YOUR_IEX_KEY";
  public static final String FacebookAppID = "YOUR_FACEBOOK_APP_ID";
  public static final String redirectURI = "tradehawk://authentication";
}
