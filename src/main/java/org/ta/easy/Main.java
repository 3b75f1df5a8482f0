/*
 * Extends MultiDexApplication; at process start it turns on Crashlytics collection, installs
 * MultiDex and deletes the Firebase instance ID. It also holds one Order that activities reach
 * through the static get helpers and the setter and getter.
 */
package org.ta.easy;

import android.app.Activity;
import android.app.Application;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import org.ta.easy.instances.Order;

public class Main extends MultiDexApplication {

    /**
     * Volatile, so a write from one thread is seen by reads on others; it is null until setOrder
     * is first called.
     */
    private volatile Order mOrder;

    /**
     * The cast succeeds only when the manifest names this class as the application; otherwise it
     * throws ClassCastException.
     */
    public static Main get(Activity activity) {
        return (Main) activity.getApplication();
    }

    public static Main get(Application application) {
        return (Main) application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        MultiDex.install(this);

        try {
            // deleteInstanceId can throw IOException; it is caught and printed, so startup goes on
            // either way.
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void setOrder(Order order) {
        mOrder = order;
    }

    public Order getOrder() {
        return mOrder;
    }

}
