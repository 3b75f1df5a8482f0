/*
 * Holds whether an order is for later and the moment it is wanted, and passes both as a
 * Parcelable. toString gives the text form used for the server's value.
 */
package org.ta.easy.instances;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** When the taxi is wanted; a fresh instance is "now" (not a pre-order). */
public class PreOrderTime implements Parcelable {

    private boolean preOrder;
    /**
     * Epoch milliseconds. It is 0 on a fresh instance, which toString prints as the epoch in the
     * device's time zone.
     */
    private long time;

    public PreOrderTime() {
    }

    protected PreOrderTime(Parcel in) {
        // Reads the flag byte, then the time, matching the order writeToParcel uses.
        preOrder = in.readByte() != 0;
        time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (preOrder ? 1 : 0));
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PreOrderTime> CREATOR = new Creator<PreOrderTime>() {
        @Override
        public PreOrderTime createFromParcel(Parcel in) {
            return new PreOrderTime(in);
        }

        @Override
        public PreOrderTime[] newArray(int size) {
            return new PreOrderTime[size];
        }
    };

    public boolean isPreOrder() {
        return preOrder;
    }

    public void setPreOrder(boolean preOrder) {
        this.preOrder = preOrder;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long millis) {
        time = millis;
    }

    /** The server's "advanced" value: local time as yyyy-MM-dd HH:mm:ss. */
    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII. HH is 24-hour, so 3 pm prints as 15.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }
}
