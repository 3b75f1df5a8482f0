package org.ta.easy.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import org.ta.easy.PermissionApplication;
import org.ta.easy.R;
import org.ta.easy.activity.menu.ActivityTaxiServiceList;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceInfo;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.utils.base.BaseHelper;

/**
 * Base of every screen: restores the current taxi service, its settings and the customer after a
 * restart, sets the layout and the toolbar, and sends the user to the service list while no
 * service is chosen.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public static final String PERMISSION_PHONE_CALL = Manifest.permission.CALL_PHONE;
    public static final String PREFERENCES = "UserInfo";
    public static final String KEY_SERVICE = "srv_id";
    protected final String TAG = getClass().getSimpleName();
    private Toolbar mToolbar;
    private TaxiServiceInfo mInfo;
    private PermissionApplication mPermission;

    public abstract int setResourceLayout();

    public abstract boolean setDisplayHomeAsUpEnabled();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreService();
        setContentView(setResourceLayout());
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(setDisplayHomeAsUpEnabled());
        }
        if (TaxiService.getInstance().isEmpty() && !(this instanceof ActivityTaxiServiceList)) {
            startActivity(new Intent(this, ActivityTaxiServiceList.class));
        }
    }

    /**
     * After a restart the singletons are empty: the service chosen last is read back from the
     * database by the id kept in the preferences; without its settings (an upgrade drops them) it
     * is left to the service list, which loads them again.
     */
    private void restoreService() {
        TaxiService service = TaxiService.getInstance();
        int id = getPreferences().getInt(KEY_SERVICE, 0);
        if (!service.isEmpty() || id == 0) {
            return;
        }
        BaseHelper helper = new BaseHelper(this);
        TaxiService stored = helper.getService(id);
        TaxiServiceSettings settings = helper.getSettings(id);
        if (stored != null && settings != null) {
            service.changeTaxi(stored);
            service.setSettings(settings, this);
            service.setTariffsList(helper.getTariffs(id));
            service.setApi(helper.getApi(id));
            Customer.getInstance().set(helper.getCustomer(id));
        }
    }

    public SharedPreferences getPreferences() {
        return getSharedPreferences(PREFERENCES, MODE_PRIVATE);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public int getCurrentIdTaxi() {
        return TaxiService.getInstance().getId();
    }

    public TaxiServiceSettings getCurrentSettings() {
        return TaxiService.getInstance().getSettings();
    }

    public TaxiServiceInfo getCurrentInfo() {
        if (mInfo == null) {
            mInfo = new BaseHelper(this).getInfo(getCurrentIdTaxi());
        }
        return mInfo;
    }

    /**
     * Paints the button in the service's brand colour.
     */
    public void set_buttons(Button button, int color) {
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(color));
        button.setTextColor(Color.WHITE);
    }

    public PermissionApplication getQueryPermission(String permission) {
        mPermission = new PermissionApplication(permission);
        return mPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionApplication.REQUEST_CODE && mPermission != null) {
            mPermission.onRequestPermissionsResult(permissions, grantResults);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
