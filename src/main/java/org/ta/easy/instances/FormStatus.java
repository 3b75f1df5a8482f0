/*
 * Wraps one user_info string so it can pass between Android components as a Parcelable. toString
 * returns the text unchanged.
 */
package org.ta.easy.instances;

import android.os.Parcel;
import android.os.Parcelable;

/** The service's user_info text. */
public class FormStatus implements Parcelable {

    private final String userInfo;

    public FormStatus(String userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the only value written, so createFromParcel reads one string back and rebuilds
        // the object from it.
        dest.writeString(userInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FormStatus> CREATOR = new Creator<FormStatus>() {
        @Override
        public FormStatus createFromParcel(Parcel in) {
            return new FormStatus(in.readString());
        }

        @Override
        public FormStatus[] newArray(int size) {
            return new FormStatus[size];
        }
    };

    @Override
    public String toString() {
        // Returns null when the object was built from null.
        return userInfo;
    }
}
