// Stand-in for Firebase Remote Config (not served): only the members this app calls. No value is
// ever fetched and the app sets no defaults, so every key answers its default, "".
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        return "";
    }
}
