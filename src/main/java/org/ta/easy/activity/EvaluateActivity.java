package org.ta.easy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RatingBar;

import es.dmoral.toasty.Toasty;

import org.ta.easy.R;
import org.ta.easy.queries.api.utils.ApiQuery;

/**
 * Rates the driver of the paid order evaluate_order_id (rate_driver), then goes back to the map.
 */
public class EvaluateActivity extends BaseActivity {

    @Override
    public int setResourceLayout() {
        return R.layout.activity_evaluate;
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int idOrder = getIntent().getIntExtra("evaluate_order_id", 0);
        final RatingBar rating = findViewById(R.id.rating);
        findViewById(R.id.btn_send).setOnClickListener(v -> {
            v.setEnabled(false);
            ApiQuery.current("rate_driver", "id_order", String.valueOf(idOrder), "rating", Math.round(rating.getRating()))
                    .ask(new ApiQuery.Answer() {
                        @Override
                        public void onAnswer(Object payload) {
                            startActivity(new Intent(EvaluateActivity.this, MapAddressPickUp.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        }

                        @Override
                        public void onError(String message) {
                            v.setEnabled(true);
                            Toasty.error(EvaluateActivity.this, message).show();
                        }
                    });
        });
    }
}
