package org.ta.easy.queries.api.utils;

import android.content.Context;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import org.ta.easy.R;

/**
 * Why a request failed, each with the message shown to the user.
 */
public enum ServerFails {
    /**
     * PayOrder uses NONE when the answer came but the order is not paid.
     */
    NONE(R.string.fail_none),
    SERVER_ERROR(R.string.fail_server_error),
    HTTP_TIMEOUT(R.string.fail_http_timeout),
    HTTP_OTHER(R.string.fail_http_other),
    AUTH_ERROR(R.string.fail_auth_error),
    ADDRESS_ERROR(R.string.fail_address_error);

    private final int mMessage;

    ServerFails(int message) {
        mMessage = message;
    }

    /**
     * Maps the server's error code: 1 the client is not known, 2 the route is not usable; any
     * other code is a server error.
     */
    public static ServerFails getWhichOne(int errorCode) {
        switch (errorCode) {
            case 1:
                return AUTH_ERROR;
            case 2:
                return ADDRESS_ERROR;
            default:
                return SERVER_ERROR;
        }
    }

    /**
     * Shows this failure's message as a long error toast. Despite its name, it returns nothing.
     */
    public void getWhichOne(Context context) {
        Toasty.error(context, mMessage, Toast.LENGTH_LONG).show();
    }
}
