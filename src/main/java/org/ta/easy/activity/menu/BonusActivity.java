package org.ta.easy.activity.menu;

import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.R;
import org.ta.easy.activity.BaseActivity;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.utils.net.OkAsyncPost;

/**
 * The client's bonus balance, asked from the server when the service has a bonus system.
 */
public class BonusActivity extends BaseActivity {

    @Override
    public int setResourceLayout() {
        return R.layout.activity_bonus;
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView text = findViewById(R.id.bonus);
        if (!getCurrentSettings().isUseBonusSystem()) {
            text.setText(R.string.bonus_off);
            return;
        }
        Customer customer = Customer.getInstance();
        JSONObject body = new JSONObject();
        try {
            body.put("command", "get_bonus")
                    .put("id_taxi", getCurrentIdTaxi())
                    .put("phone", customer.getPhone())
                    .put("code", customer.getCode());
        } catch (JSONException ignored) {
        }
        OkAsyncPost query = new OkAsyncPost(TaxiService.getInstance().getUrlString());
        query.addHeader("Content-Type", "application/json");
        query.addBodyString(body.toString());
        query.doRequest(new OkAsyncPost.CustomCallback() {
            @Override
            public void onSucess(final String value) {
                runOnUiThread(() -> {
                    try {
                        double bonus = new JSONObject(value).getJSONObject("get_bonus").getDouble("bonus");
                        text.setText(getString(R.string.bonus_balance, bonus, TaxiService.getInstance().getCurrency()));
                    } catch (JSONException e) {
                        text.setText(R.string.fail_server_error);
                    }
                });
            }

            @Override
            public void onFailure(String value) {
                runOnUiThread(() -> text.setText(R.string.fail_server_error));
            }
        });
    }
}
