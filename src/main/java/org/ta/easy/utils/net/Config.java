/*
 * Hands out an OkHttp client for one request, with its connect and read timeouts taken from the
 * chosen Timeout.
 */
package org.ta.easy.utils.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Per-request settings of the HTTP queries; the timeout is the only one.
 */
public class Config {
    public enum Timeout {
        NORMAL(30),
        LONG(90);

        private final int mSeconds;

        Timeout(int seconds) {
            mSeconds = seconds;
        }
    }

    /**
     * newBuilder derives each client from this one, so they share its connection pool and
     * dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Timeout mTimeout;

    public Config(Timeout timeout) {
        mTimeout = timeout;
    }

    /**
     * For example, Timeout.LONG gives 90 seconds to connect and 90 seconds to read, while NORMAL
     * gives 30 seconds for each.
     */
    OkHttpClient getClient() {
        return CLIENT.newBuilder()
                .connectTimeout(mTimeout.mSeconds, TimeUnit.SECONDS)
                .readTimeout(mTimeout.mSeconds, TimeUnit.SECONDS)
                .build();
    }
}
