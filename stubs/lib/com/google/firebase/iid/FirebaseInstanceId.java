// Stand-in for Firebase Instance ID: there is no id to delete here, and nothing is sent.
package com.google.firebase.iid;

import java.io.IOException;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never throws here; the real call blocks on the network and can throw IOException.
     */
    public void deleteInstanceId() throws IOException {
    }
}
