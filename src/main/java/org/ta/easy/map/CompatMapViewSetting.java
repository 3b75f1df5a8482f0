package org.ta.easy.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * A screen's Google map settings and its Play services connection; the connection callbacks given
 * with the map are told once the client connects, after the map is handed back.
 */
public class CompatMapViewSetting {
    private final Context mContext;
    private GoogleApiClient mClient;

    public CompatMapViewSetting(Context context) {
        mContext = context;
        mClient = new GoogleApiClient.Builder(context).build();
    }

    protected void setGoogleApiConnect() {
        mClient.connect();
    }

    protected void setGoogleApiDisconnect() {
        mClient.disconnect();
    }

    public GoogleMap setSettingsMap(GoogleMap googleMap, GoogleApiClient.ConnectionCallbacks callback) {
        // The old client is disconnected before it is replaced, so only the newest client and its
        // callbacks stay connected.
        mClient.disconnect();
        mClient = new GoogleApiClient.Builder(mContext).addConnectionCallbacks(callback).build();
        // Connecting is posted to the main looper, so it runs after this call has returned the
        // map. The callbacks therefore fire only once the caller holds it.
        new Handler(Looper.getMainLooper()).post(this::setGoogleApiConnect);
        return googleMap;
    }

    protected void setSettingsCamera(GoogleMap googleMap, LatLng position, float zoom) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
    }
}
