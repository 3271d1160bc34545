package com.pelsarex.android.connectap.utils;

public class GlobalConstants {
	//tells the sharedpreferences name
    public static String PREF_NAME = "connect";


}
