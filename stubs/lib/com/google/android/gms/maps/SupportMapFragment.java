// Stand-in for Google Maps SDK's SupportMapFragment: a grey, undrawn map view holding a child
// tagged "GoogleWatermark"; getMapAsync hands over the fragment's one GoogleMap on the main looper.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    /**
     * The map exists from construction and needs no Play services or API key, unlike the SDK's
     * fragment. Callbacks still wait for the view and run on a later turn of the main looper.
     */
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(0xFFE0E0E0);
        FrameLayout watermarkParent = new FrameLayout(inflater.getContext());
        View watermark = new View(inflater.getContext());
        watermark.setTag("GoogleWatermark");
        watermarkParent.addView(watermark);
        root.addView(watermarkParent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : pending) getMapAsync(callback);
        pending.clear();
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (getView() == null) {
            pending.add(callback);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
