/*
 * Shows the taxi services found for the position passed in the intent, or the cached list when a
 * cache read is reported, and lets the user pick one. mServices and the adapter rows are filled
 * together, so a tapped row's position is also its service's index. Picking a service posts
 * get_settings to that service's server. A good answer makes it the current service, stores its
 * info, tariffs and api version and the chosen id, then restarts the app from its launch screen.
 * If no service is current but one was chosen earlier, that one is picked at once without a tap.
 */
package org.ta.easy.activity.menu;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.R;
import org.ta.easy.activity.BaseActivity;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.instances.TaxiServiceTariffs;
import org.ta.easy.queries.api.TaxiServices;
import org.ta.easy.queries.api.utils.ApiQuery;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.base.BaseHelper;
import org.ta.easy.utils.base.SettingsTable;
import org.ta.easy.utils.net.OkAsyncPost;

/**
 * Lists the taxi services near the given position (or the cached ones when the server fails); a
 * tap makes that service the current one and loads its settings from its server.
 */
public class ActivityTaxiServiceList extends BaseActivity implements TaxiServices.OnTaxiServiceTaskListener {
    /**
     * Intent extra key for the LatLng to search around; when it is absent, onSuccess also records
     * whether more than one service exists.
     */
    public static final String BUNDLE_POSITION = "GoogleMapLatLngCoordinates";
    /**
     * Kept in the same order as the adapter rows, so a row position indexes straight into it.
     */
    private final List<TaxiService> mServices = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private BaseHelper mHelper;

    @Override
    public int setResourceLayout() {
        return R.layout.activity_taxi_service_list;
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        // Up navigation is offered only when a service is already current, so on first start the
        // user has to pick one.
        return !TaxiService.getInstance().isEmpty();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = new BaseHelper(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty_view));
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> choose(mServices.get(position)));
        // Null when the extra is absent; it is passed to TaxiServices with this screen as
        // listener, and no reference to that object is kept.
        LatLng position = getIntent().getParcelableExtra(BUNDLE_POSITION);
        new TaxiServices(position, this);
        // The last chosen id comes from preferences, 0 when none was saved; if the helper finds
        // that service and none is current, it is chosen right away while the list is still
        // loading.
        TaxiService stored = mHelper.getService(getPreferences().getInt(KEY_SERVICE, 0));
        if (stored != null && TaxiService.getInstance().isEmpty()) {
            choose(stored);
        }
    }

    /**
     * Hides the progress bar and refills the service list and the adapter together, each row
     * reading "name, city".
     */
    private void show(List<TaxiService> services) {
        findViewById(R.id.progress).setVisibility(View.GONE);
        mServices.clear();
        mServices.addAll(services);
        mAdapter.clear();
        for (TaxiService service : services) {
            mAdapter.add(service.getName() + ", " + service.getCity());
        }
    }

    @Override
    public void onSuccess(List<TaxiService> services) {
        // Stores the fresh list in the helper, whose getServices is what onCacheRead shows.
        mHelper.saveServices(services);
        if (!getIntent().hasExtra(BUNDLE_POSITION)) {
            // only the whole list tells whether there is more than one service to choose from
            getPreferences().edit().putBoolean("services", services.size() > 1).apply();
        }
        show(services);
    }

    @Override
    public void onError(ServerFails fails) {
        // Reporting the failure is left to the fails value; the list is not touched here.
        fails.getWhichOne(this);
    }

    @Override
    public void onCacheRead() {
        show(mHelper.getServices());
    }

    /**
     * Makes the service current and asks its server for the settings, company info, tariffs and
     * api version; the main (map) screen opens once they are stored.
     */
    private void choose(final TaxiService service) {
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        // Phone and code come from the customer stored for the chosen service, not from the
        // current Customer, because the chosen service may differ from the current one.
        Customer customer = mHelper.getCustomer(service.getId());
        new ApiQuery("get_settings", service.getId(), customer.getPhone(), customer.getCode()).post(service.getUrlString(), new OkAsyncPost.CustomCallback() {
            @Override
            public void onSucess(final String value) {
                // Both callbacks post their work with runOnUiThread because they change views, and
                // apply also starts an activity.
                runOnUiThread(() -> {
                    try {
                        apply(service, new JSONObject(value).getJSONObject("get_settings"));
                    } catch (JSONException e) {
                        // A reply without get_settings, or any field missing inside apply, is
                        // handled like a failed request: progress hidden and an error toast.
                        onFailure(value);
                    }
                });
            }

            @Override
            public void onFailure(String value) {
                runOnUiThread(() -> {
                    findViewById(R.id.progress).setVisibility(View.GONE);
                    Toasty.error(ActivityTaxiServiceList.this, R.string.fail_server_error, Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    private void apply(TaxiService service, JSONObject answer) throws JSONException {
        int id = service.getId();
        TaxiService current = TaxiService.getInstance();
        current.changeTaxi(service);
        current.setSettings(new TaxiServiceSettings(id, answer.getJSONObject("settings")), this);
        current.setTariffsList(new TaxiServiceTariffs(answer.getJSONObject("tariffs")));
        current.setApi(answer.getString("api"));
        // The settings row keeps the id, the info and tariffs as JSON text, and the api string.
        ContentValues values = new ContentValues();
        values.put(SettingsTable.Columns.ID, id);
        values.put(SettingsTable.Columns.INFO, answer.getJSONObject("info").toString());
        values.put(SettingsTable.Columns.TARIFFS, answer.getJSONObject("tariffs").toString());
        values.put(SettingsTable.Columns.API, answer.getString("api"));
        mHelper.addSettings(values);
        // The current customer is replaced by the one stored for the new service, and the id is
        // saved so that the next start of this screen can pick it again.
        Customer.getInstance().set(mHelper.getCustomer(id));
        getPreferences().edit().putInt(KEY_SERVICE, id).apply();
        // NEW_TASK together with CLEAR_TASK drops every screen of the old task, so the app comes
        // back from its launcher screen with the new service; finish then closes this screen.
        Intent main = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
