// Stand-in for Toasty: the styled toasts the app shows, as plain android.widget.Toast.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

public final class Toasty {
    private Toasty() {
    }

    public static Toast error(Context context, CharSequence message) {
        return error(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return text(context, message, duration);
    }

    public static Toast error(Context context, @StringRes int message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast info(Context context, @StringRes int message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    // A null message (an exception without one) shows an empty toast.
    private static Toast text(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message == null ? "" : message, duration);
    }
}
