/*
 * Collects string keys and names used across the app: keys for saved profile, friend and session
 * values, the names of two preference stores, and a few mutable static values. Every member is
 * static, so callers read them without creating an instance.
 */
package com.pelsarex.android.connectap.utils;

import android.content.Context;

public class CommonUtils {
    public static final String shared_phone = "phone";

    public static final String sharedGCMID = "gcm_id";
    public static final String NONCE = "nonce";

    public static final String shared_first_name = "first";
    public static final String shared_last_name = "last";
    public static final String shared_course = "course";
    public static final String shared_college = "clg";
    public static final String shared_batch = "batch";
    /**
     * Holds the same text as EMAIL below, so writes through either constant land on one entry of a
     * given store.
     */
    public static final String shared_email = "email";
    public static final String shared_USER_ID = "user";
    public static final String shared_PASSWORD="password";
    /**
     * Holds the same text as ROLL_NO below, so both constants address one entry when used on the
     * same store.
     */
    public static final String shared_rollnumber="roll";
    public static final String shared_pic_server = "server";
    public static final String shared_pic_local = "";
    public static final String shared_friend_name="frnd_name";
    public static final String shared_friend_id="frnd_id";
    public static final String shared_friend_course="frnd_course";
    public static final String shared_friend_BRANCH="frnd_branch";
    public static final String shared_friend_clg="frnd_clg";
    public static final String shared_friend_profile="frnd_profile";
    public static final String shared_friend_count="frnd_count";

    static String userStatus="0";

    /**
     * Name of the main preference store; MyPREFERENCES_GCM names a second, separate store.
     */
    public static final String MyPREFERENCES = "Connect" ;
    public static final String sharedPreftoken="token";
    public static final String MyPREFERENCES_GCM = "Connect_gcm" ;
    static String userid = "";
    /**
     * Public and not final, so any code can reassign it and every later reader sees the new value.
     */
    public static String GENDER = "BOY";


    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static final String CHECK_RECIEVER_NOTIFICATION="notifi";

    //SessionParameters
    public static final String ROLL_NO  = "roll";
    public static final String EMAIL = "email";
    public static final String MOB_NUMBER = "mobile";
    public static final String NAME = "name";

    public static void showToast(Context c) {
    }


}
