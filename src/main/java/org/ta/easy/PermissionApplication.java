package org.ta.easy;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

/**
 * Asks for one runtime permission and tells the listener the answer; the activity hands the
 * system's answer on through onRequestPermissionsResult.
 */
public class PermissionApplication {
    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied(String[] permissions);
    }

    public static final int REQUEST_CODE = 4001;
    private final String mPermission;
    private OnPermissionListener mListener;

    public PermissionApplication(String permission) {
        mPermission = permission;
    }

    public void getCheckPermission(Activity activity, OnPermissionListener listener) {
        mListener = listener;
        if (ActivityCompat.checkSelfPermission(activity, mPermission) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{mPermission}, REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        if (mListener == null) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mListener.onPermissionGranted();
        } else {
            mListener.onPermissionDenied(permissions);
        }
    }
}
