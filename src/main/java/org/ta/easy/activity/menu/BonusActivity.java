/*
 * Shows the client's bonus balance in the service's currency, asking get_bonus only when the
 * current settings have the bonus system on.
 */
package org.ta.easy.activity.menu;

import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.R;
import org.ta.easy.activity.BaseActivity;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.ApiQuery;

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
        // With the bonus system off, no request is made and a fixed notice is shown instead.
        if (!getCurrentSettings().isUseBonusSystem()) {
            text.setText(R.string.bonus_off);
            return;
        }
        ApiQuery.current("get_bonus").ask(new ApiQuery.Answer() {
            @Override
            public void onAnswer(Object payload) throws JSONException {
                // The payload must be a JSON object with a numeric bonus field; its value is shown
                // with the current service's currency.
                double bonus = ((JSONObject) payload).getDouble("bonus");
                text.setText(getString(R.string.bonus_balance, bonus, TaxiService.getInstance().getCurrency()));
            }

            @Override
            public void onError(String message) {
                // Any error shows the generic server-error text; the message itself is not
                // displayed.
                text.setText(R.string.fail_server_error);
            }
        });
    }
}
