/*
 * Vertical layout that inflates view_driver into itself. setDriverInfo fills the text line, and
 * the two getters return the photo views so that the caller can load images into them.
 */
package org.ta.easy.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.ta.easy.R;
import org.ta.easy.instances.Driver;

/**
 * The driver dialog's content: car and driver photos, who drives what, and the continue button.
 */
public class DriverView extends LinearLayout {

    public DriverView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // With this as the root, the inflated children are attached to the layout.
        View.inflate(context, R.layout.view_driver, this);
    }

    /**
     * The driver_info format string receives name, car, colour and number, in that order.
     */
    public void setDriverInfo(Driver driver) {
        ((TextView) findViewById(R.id.driver_info)).setText(getContext().getString(R.string.driver_info,
                driver.getName(), driver.getCar(), driver.getColor(), driver.getCarNumber()));
    }

    public ImageView viewCarPhoto() {
        return findViewById(R.id.car_photo);
    }

    public ImageView viewDriverPhoto() {
        return findViewById(R.id.driver_photo);
    }
}
