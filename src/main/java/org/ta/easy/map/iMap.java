/*
 * Declares the contracts between a map screen's view and its presenter. The view toggles the
 * confirm and GPS buttons and shows address titles, while the presenter handles position
 * detection, address choice, preferences, order updates, cars and access to the map.
 */
package org.ta.easy.map;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import org.ta.easy.activity.BaseMapActivity;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Order;

public interface iMap {
    interface ActivityView {
        void useConfirmButton(boolean use);
	    void showGpsButton(boolean show);

	    void setPlaceMapTitlePoint(String s, AddressPush currentAddressPush);

	    void setMapTitleAddress(String currentAddressText);
    }

    /**
     * Because it extends these two Play services interfaces, each presenter must also implement
     * onMapReady, which receives the GoogleMap, and onLocationChanged, which receives location
     * updates.
     */
    interface Presenter extends OnMapReadyCallback, LocationListener {
        void doDetectPosition();
	    AddressPush doGetAddress();
        void doLoadPreferences(BaseMapActivity baseMapActivity);
        void doAcceptUpdatedOrder(Order order, int index);
        void doStartCars();
        void doChooseAddress(AddressPush addressPush);
	    void onCameraIdle();

	    LatLng getPosition();

	    void doStopCars();

	    GoogleMap getMap();

	    LatLng getPositionOnMap();
    }
}
