// Stand-in for Firebase Crashlytics: takes the collection switch; nothing is reported.
package com.google.firebase.crashlytics;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Ignored here; Crashlytics keeps this setting across launches.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }
}
