package org.ta.easy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;

import org.ta.easy.R;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Order;
import org.ta.easy.queries.newgeo.NewGeocode;

import java.util.List;

/**
 * Picks route point "index" on the map (AddFindNewActivity's screen with one button): the map's
 * address replaces that point (appended when the route is shorter) and the order goes back as
 * MapsActivityEditableResult; with "isfav" the place goes back as NEWADD instead.
 */
public class MapAddressEdit extends AddFindNewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        butt1.setVisibility(View.GONE);
        butt2.setText(R.string.do_continue);
        butt2.setOnClickListener(v -> confirm());
    }

    /** A place without geocode counts as none: the base then makes one from the point's coordinates. */
    @Override
    public void setPlaceMapTitlePoint(String placeMapTitle, AddressPush address) {
        NewGeocode answer = address.getAddressNew();
        if (answer.getMapReverseGeocodeV2() != null && answer.getMapReverseGeocodeV2().getGeocode() == null) {
            answer.setMapReverseGeocodeV2(null);
        }
        super.setPlaceMapTitlePoint(placeMapTitle, address);
    }

    private void confirm() {
        if (address == null) {
            return;
        }
        Gson gson = new Gson();
        Intent result = new Intent();
        if (getIntent().hasExtra("isfav")) {
            result.putExtra("NEWADD", gson.toJson(address.getAddressNew().getMapReverseGeocodeV2()));
        } else {
            int index = getIntent().getIntExtra("index", 0);
            List<AddressPush> road = Order.getInstance().getRoad();
            if (index < road.size()) {
                road.set(index, address);
            } else {
                road.add(address);
            }
            Order.getInstance().setRoad(road);
            result.putExtra("MapsActivityEditableResult", gson.toJson(Order.getInstance()));
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
