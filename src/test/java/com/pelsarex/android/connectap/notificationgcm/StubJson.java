package com.pelsarex.android.connectap.notificationgcm;

import org.json.JSONObject;

/** A push payload from keys and values. */
final class StubJson {
    static String of(String... keysAndValues) throws Exception {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return json.toString();
    }
}
