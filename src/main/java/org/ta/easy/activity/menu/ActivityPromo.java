/*
 * Sends the typed promo code, together with the current customer's phone and code, to the current
 * service's promo address and shows the reply in a text view. The reply's promo object decides the
 * text: status 1 shows the bonus and the new balance, any other status shows the refusal reason.
 * An unreadable reply or a failed request shows the server-error text.
 */
package org.ta.easy.activity.menu;

import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.R;
import org.ta.easy.activity.BaseActivity;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.utils.net.OkAsyncQuery;

/**
 * Sends a promo code for the client and shows the server's answer: accepted with its bonus, or
 * refused.
 */
public class ActivityPromo extends BaseActivity {

    @Override
    public int setResourceLayout() {
        return R.layout.activity_promo;
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText code = findViewById(R.id.promo_code);
        final TextView answer = findViewById(R.id.answer);
        findViewById(R.id.send).setOnClickListener(v -> {
            Customer customer = Customer.getInstance();
            // The code is trimmed before it goes into the promo address, so " 12AB " is sent as
            // "12AB".
            final Uri uri = Uri.parse(TaxiService.getInstance().getPromoUri(code.getText().toString().trim())).buildUpon()
                    .appendQueryParameter("phone", customer.getPhone())
                    .appendQueryParameter("code", customer.getCode())
                    .build();
            // Clears the previous answer so a stale result is not left on screen while the new
            // request runs.
            answer.setText(null);
            new OkAsyncQuery() {
                {
                    // The request is sent from the anonymous subclass's instance initializer, so
                    // it goes out as soon as the object is built; no reference to the object is
                    // kept.
                    getQuery(uri);
                }

                @Override
                protected void onParse(ResponseBody body, String value, String url, int httpStatus) {
                    try {
                        JSONObject promo = new JSONObject(value).getJSONObject("promo");
                        answer.setText(promo.getInt("status") == 1
                                ? getString(R.string.promo_accepted, promo.getDouble("bonus"), promo.getDouble("balance"))
                                : getString(R.string.promo_refused, promo.optString("error_data")));
                    } catch (JSONException e) {
                        // A reply without promo or status, or an accepted reply without bonus or
                        // balance, lands here and shows the same text as a failed request.
                        onError(null, httpStatus);
                    }
                }

                @Override
                public void onError(IOException e, int httpStatus) {
                    answer.setText(R.string.fail_server_error);
                }
            };
        });
    }
}
