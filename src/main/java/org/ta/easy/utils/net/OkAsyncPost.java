/*
 * Sends a text POST asynchronously. The caller sets the URL in the constructor, adds headers and a
 * body, and then calls doRequest, which reads them at that moment and sends the request through a
 * client with the NORMAL timeout. The outcome reaches CustomCallback: on success with the body, on
 * a non-2xx answer with its body, and on a network failure with the exception's message.
 */
package org.ta.easy.utils.net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Asynchronous POST of a text body. The callbacks run on OkHttp's thread, not the main thread; an
 * answer that is not 2xx goes to onFailure with its body.
 */
public class OkAsyncPost {
    /**
     * Receives the result text; both methods run on OkHttp's background thread.
     */
    public interface CustomCallback {
        void onSucess(String value);

        void onFailure(String value);
    }

    private final String mUrl;
    private final Headers.Builder mHeaders = new Headers.Builder();
    /**
     * Without addBodyString the POST goes out with an empty body.
     */
    private String mBody = "";

    public OkAsyncPost(String url) {
        mUrl = url;
    }

    public void addHeader(String name, String value) {
        // add appends, so adding the same name twice sends both values.
        mHeaders.add(name, value);
    }

    public void addBodyString(String body) {
        mBody = body;
    }

    public void doRequest(final CustomCallback callback) {
        Headers headers = mHeaders.build();
        // The Content-Type header, if one was added, sets the body's media type; otherwise the
        // type is text/plain, and if several were added, get returns the last.
        String type = headers.get("Content-Type");
        RequestBody body = RequestBody.create(mBody, MediaType.parse(type == null ? "text/plain" : type));
        Request request = new Request.Builder().url(mUrl).headers(headers).post(body).build();
        new Config(Config.Timeout.NORMAL).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The message of the IOException may be null.
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the response body once the callback returns.
                try (ResponseBody answer = response.body()) {
                    // The body is read before the status is checked, so a failing answer's text
                    // still reaches onFailure.
                    String value = answer.string();
                    if (response.isSuccessful()) {
                        callback.onSucess(value);
                    } else {
                        callback.onFailure(value);
                    }
                }
            }
        });
    }
}
