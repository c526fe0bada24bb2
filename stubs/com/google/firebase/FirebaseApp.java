// Stand-in for Firebase's FirebaseApp, which can't be had here: an app name and id with its persistence key.
package com.google.firebase;

import android.util.Base64;

public class FirebaseApp {
    private final String name;
    private final String applicationId;

    public FirebaseApp(String name, String applicationId) {
        this.name = name;
        this.applicationId = applicationId;
    }

    /** Name and application id, each URL-safe Base64, joined by "+". */
    public String getPersistenceKey() {
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString(name.getBytes(), flags) + "+" + Base64.encodeToString(applicationId.getBytes(), flags);
    }
}
