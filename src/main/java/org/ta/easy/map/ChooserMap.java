package org.ta.easy.map;

import com.google.android.gms.maps.GoogleMap;

import org.ta.easy.instances.TaxiServiceSettings;

/**
 * Applies the service's map choice to a Google map: its controls are on only when Google is the
 * map the service uses.
 */
public class ChooserMap {
    private final GoogleMap mMap;
    private final TaxiServiceSettings mSettings;

    public ChooserMap(GoogleMap map, TaxiServiceSettings settings) {
        mMap = map;
        mSettings = settings;
    }

    public void chooserMap() {
        // Any map type other than GOOGLE, including a null one, turns the my-location button off.
        mMap.getUiSettings().setMyLocationButtonEnabled(mSettings.getMapType() == TaxiServiceSettings.MapType.GOOGLE);
    }
}
