// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.RemoteMessage): a data
// message built from a Bundle of string keys and values. No network calls.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    /** The Bundle's String values become the message data; other values are left out. */
    public RemoteMessage(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                String value = bundle.getString(key);
                if (value != null) {
                    // Every String entry is kept, including keys prefixed google. or gcm., which
                    // Firebase's getData leaves out.
                    map.put(key, value);
                }
            }
        }
        data = Collections.unmodifiableMap(map);
    }

    /** Never null. */
    public Map<String, String> getData() {
        return data;
    }
}
