package com.pelsarex.android.connectap.utils;

public class GlobalConstants {
	//tells the sharedpreferences name
    public static String PREF_NAME = "connect";

    //scheme and host of every backend call (sign-up tokens included); the system property
    //connect.server points them at another server, such as the stand-in in stubs/
    public static final String SERVER = System.getProperty("connect.server", "https://203.0.113.10");

}
