/*
 * Base for asynchronous GET queries. A subclass calls one of the getQuery overloads and implements
 * onParse; it may also override onError. OkHttp reads the answer on its own thread, and then
 * mHandler posts the result to the main thread. The outcome is onParse for a 2xx answer, or
 * onError in the other cases, including a failed read of the body.
 */
package org.ta.easy.utils.net;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Asynchronous GET query. The answer and every error are delivered on the main thread; onError's
 * httpStatus is the HTTP status code, or 0 when no answer came.
 */
public abstract class OkAsyncQuery {
    protected final String TAG = getClass().getSimpleName();
    /**
     * Bound to the main looper, so each posted callback runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Uses the 30-second NORMAL timeout.
     */
    protected void getQuery(String url) {
        getQuery(url, new Config(Config.Timeout.NORMAL));
    }

    protected void getQuery(Uri uri) {
        getQuery(uri.toString());
    }

    protected void getQuery(final String url, Config config) {
        Request request = new Request.Builder().url(url).build();
        config.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mHandler.post(() -> onError(e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                // The body is closed by the time the posted onParse runs, so the text reaches it
                // in value.
                try (final ResponseBody body = response.body()) {
                    final String value = body.string();
                    if (response.isSuccessful()) {
                        mHandler.post(() -> onParse(body, value, url, code));
                    } else {
                        // For example, a 404 answer calls onError with IOException("HTTP 404") and
                        // httpStatus 404.
                        mHandler.post(() -> onError(new IOException("HTTP " + code), code));
                    }
                } catch (final IOException e) {
                    // If reading the body fails, the status code that did arrive is passed along.
                    mHandler.post(() -> onError(e, code));
                }
            }
        });
    }

    protected abstract void onParse(ResponseBody body, String value, String url, int httpStatus);

    /**
     * Does nothing by default, so a subclass that does not override it ignores errors.
     */
    public void onError(IOException e, int httpStatus) {
    }
}
