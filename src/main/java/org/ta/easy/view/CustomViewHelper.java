package org.ta.easy.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;

import org.ta.easy.R;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceInfo;
import org.ta.easy.instances.TaxiServiceSettings;

import java.util.List;

/** The company's phone call, privacy policy and welcome message on a screen. */
public class CustomViewHelper {
    /**
     * Key of the boolean written once the user agrees to the policy.
     */
    public static final String PRIVACY_AGREED = "privacy_agreed";
    private final Activity mActivity;

    public CustomViewHelper(Activity activity) {
        mActivity = activity;
    }

    /** Dials the first phone; the caller holds the phone permission. */
    public void getCallTo(List<String> phones) {
        // An empty list does nothing. Only the first number is dialled, even when there are more.
        if (!phones.isEmpty()) {
            mActivity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phones.get(0))));
        }
    }

    /**
     * Shows the policy; agreeing is stored with the service's settings and under PRIVACY_AGREED in
     * the editor's preferences. Otherwise it is asked again on the next start.
     */
    public void showOurPrivacy(final Activity activity, String html, final SharedPreferences.Editor editor) {
        // Not cancelable: back or an outside tap cannot dismiss it, only a button. Cancel closes
        // it without storing anything.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.privacy_title)
                .setMessage(Html.fromHtml(html))
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.privacy_agree, (dialog, which) -> {
                    // Read, changed and written back whole, so the other settings are kept.
                    TaxiServiceSettings settings = TaxiService.getInstance().getSettings();
                    settings.setPrivacyPolicyAgree(true);
                    TaxiService.getInstance().setSettings(settings, activity);
                    // apply() writes in the background. The flag is set in the editor's
                    // preferences after the service's settings are saved.
                    editor.putBoolean(PRIVACY_AGREED, true).apply();
                })
                .show();
    }

    public void showWelcomeMessage(TaxiServiceInfo info) {
        // Built on the constructor's activity. The button only dismisses the dialog.
        new AlertDialog.Builder(mActivity)
                .setMessage(info.getWelcome())
                .setPositiveButton(R.string.do_continue, null)
                .show();
    }
}
