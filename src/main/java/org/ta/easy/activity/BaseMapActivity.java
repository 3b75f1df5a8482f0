package org.ta.easy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.ta.easy.R;
import org.ta.easy.activity.menu.BonusActivity;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.map.PresenterMaps;
import org.ta.easy.map.iMap;

/**
 * Base of the map screens: creates the map presenter and hands it the map, then builds the screen
 * in getInitializeView; holds what the map screens share (address search, moving on to the order,
 * the map position, the toolbar menu).
 */
public abstract class BaseMapActivity extends BaseActivity implements iMap.ActivityView {
    public static final int REQUEST_AUTOCOMPLETE = 777;
    private iMap.Presenter mPresenter;

    protected abstract void getInitializeView(Order order);

    /** The toolbar's menu resource, 0 for none. */
    protected int getActivityToolbarMenu() {
        return 0;
    }

    /** The screen's place in the flow; 0 is the first. */
    protected int getActivityIndex() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TaxiService.getInstance().isEmpty()) {
            // the service list that the base opened starts the app anew once a service is chosen
            finish();
            return;
        }
        mPresenter = new PresenterMaps(this);
        mPresenter.doLoadPreferences(this);
        Fragment map = getSupportFragmentManager().findFragmentById(R.id.map);
        if (map instanceof SupportMapFragment) {
            ((SupportMapFragment) map).getMapAsync(mPresenter);
        }
        getInitializeView(Order.getInstance());
    }

    public iMap.Presenter getPresenterMaps() {
        return mPresenter;
    }

    /** Opens the address search; TaxiService.getAutoC_roads() tells which route point it is for. */
    public void setAddressByAutoComplete() {
        startActivityForResult(new Intent(this, AutoCompleteActivity.class), REQUEST_AUTOCOMPLETE);
    }

    /** Whether the extra-options panel (container2) is shown; the new theme hides it. */
    public boolean isExtraOptionsVisible() {
        View panel = findViewById(R.id.container2);
        return panel != null && panel.getVisibility() == View.VISIBLE;
    }

    /**
     * Opens the order screen with the order, or first the destination search when the service needs
     * a destination and there is none yet.
     */
    public void getButtonAction(Order order, int requestCode, boolean isCompleteOrder) {
        if (order.getRoad().size() > 1 || !getCurrentSettings().isRequireEndAddress()) {
            startActivity(new Intent(this, OrderActivity.class).putExtra("SET_CURRENT_STATE_OF_ORDER", new Gson().toJson(order)));
        } else {
            TaxiService.getInstance().setAutoC_roads(1);
            setAddressByAutoComplete();
        }
    }

    public LatLng getMyPosition() {
        return mPresenter != null ? mPresenter.getPositionOnMap() : TaxiService.getInstance().getLatLng();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getActivityToolbarMenu() != 0) {
            getMenuInflater().inflate(getActivityToolbarMenu(), menu);
            menu.findItem(R.id.action_bonus).setVisible(getCurrentSettings().isUseBonusSystem());
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_bonus) {
            startActivity(new Intent(this, BonusActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
