/*
 * Drives the app from its launch intent through Robolectric and records where it ends up. The
 * launcher activity is only created, so the code can tell whether it finished itself at once. If
 * it did, the activity it started is set up, its first row is clicked, and the map activity is
 * built from the intent that list then started. Once the Order singleton holds a temp address, the
 * main looper is drained, the decor view is drawn to a PNG, and print writes out the texts of the
 * screen and of each dialog still showing.
 */
package org.ta.easy;

import static org.robolectric.Shadows.shadowOf;
import static org.ta.easy.TestSupport.waitFor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.ta.easy.activity.MapAddressPickUp;
import org.ta.easy.activity.menu.ActivityTaxiServiceList;
import org.ta.easy.instances.Order;

import stub.server.TaxiServer;

/**
 * Starts the app as Android would, against the server stand-in: Main, the launcher screen, on a
 * first start the service list (the first service is tapped), then the map screen. Saves the screen
 * it ends on to target/app-screen.png and prints its visible texts. Not a test (mvn test skips it):
 * mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TaxiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Only create() runs here, so a screen that finishes during onCreate is caught before it
        // would be started or resumed.
        Activity screen = Robolectric.buildActivity(MapAddressPickUp.class, launcher).create().get();
        // A finishing launcher has handed off to the service list; otherwise the map screen is
        // already the one to capture.
        if (screen.isFinishing()) {
            Intent next = shadowOf(screen).getNextStartedActivity();
            ActivityTaxiServiceList list = Robolectric.buildActivity(ActivityTaxiServiceList.class, next).setup().get();
            ListView services = list.findViewById(R.id.list);
            // The list fills from the server asynchronously, so the count is polled instead of
            // read right after setup.
            waitFor(() -> services.getCount() > 0);
            System.out.println("Service list: " + services.getItemAtPosition(0) + " ... (" + services.getCount() + ")");
            // A null view with position 0 and id 0 is enough for the item click listener to pick
            // the first service, after which the list is expected to finish.
            services.performItemClick(null, 0, 0);
            waitFor(list::isFinishing);
            // The map screen is built from the exact intent the list started, so any extras the
            // list set reach it.
            screen = Robolectric.buildActivity(MapAddressPickUp.class, shadowOf(list).getNextStartedActivity()).setup().get();
        }
        // A non-null temp address on the Order singleton marks a resolved pickup; the sleep and
        // looper idle then let pending UI posts land before drawing.
        waitFor(() -> Order.getInstance().getTemp() != null);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode is what makes
        // draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/app-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + screen.getClass().getSimpleName() + " saved to target/app-screen.png; visible texts:");
        print(root);
        // The shown-dialog record can include dialogs no longer on screen, hence the isShowing
        // filter.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog:");
                print(dialog.getWindow().getDecorView());
            }
        }
    }

    /**
     * Depth-first walk that prints each non-empty TextView text, including button labels, indented
     * by two spaces. A hidden view ends the walk for its whole subtree, since isShown is false for
     * every child of a hidden parent.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
