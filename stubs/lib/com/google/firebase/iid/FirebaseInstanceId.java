// Stand-in for Firebase Instance ID: a local random id; deleting it makes a new one, nothing is sent.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String id = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public void deleteInstanceId() throws IOException {
        id = UUID.randomUUID().toString();
    }
}
