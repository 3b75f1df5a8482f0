// Stand-in for Play services' GoogleApiClient: connects at once, with no services behind it, and
// tells its connection callbacks.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    private final List<ConnectionCallbacks> callbacks;
    private boolean connected;

    private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Calls onConnected synchronously inside connect, with a null hint. Real Play services returns
     * at once and connects in the background.
     */
    public void connect() {
        if (connected) return;
        connected = true;
        for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) callback.onConnected(null);
    }

    public void disconnect() {
        connected = false;
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new ArrayList<>(callbacks));
        }
    }
}
