// Stand-in for Google Maps SDK's GoogleMap: keeps camera, markers, UI settings and listeners in
// memory; camera moves call the listeners at once; nothing is rendered.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int REASON_GESTURE = 1;
    public static final int REASON_DEVELOPER_ANIMATION = 3;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0));
    private OnMarkerClickListener markerClickListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        move(update, REASON_DEVELOPER_ANIMATION);
    }

    /**
     * Moves at once here; Maps animates first.
     */
    public void animateCamera(CameraUpdate update) {
        move(update, REASON_DEVELOPER_ANIMATION);
    }

    /** Stand-in test hook: a user's drag of the map to target. */
    public void dragTo(LatLng target) {
        move(CameraUpdateFactory.newLatLng(target), REASON_GESTURE);
    }

    private void move(CameraUpdate update, int reason) {
        if (cameraMoveStartedListener != null) cameraMoveStartedListener.onCameraMoveStarted(reason);
        camera = update.position;
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * The options are ignored here, so markers have no position; Maps applies them.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers);
        markers.add(marker);
        return marker;
    }

    /** Stand-in test hook: the markers added and not removed, in order. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Stand-in test hook: a user's tap on marker; returns the click listener's answer. */
    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }
}
