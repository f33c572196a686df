/*
 * Holds a fixed latitude and longitude pair and carries it across a Parcel: writeToParcel writes
 * latitude then longitude, and CREATOR reads them back in that same order.
 */
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point given by latitude and longitude.
 */
public class LatLonPoint implements Parcelable {
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Parcelable.Creator<LatLonPoint> CREATOR = new Parcelable.Creator<LatLonPoint>() {
        public LatLonPoint createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readDouble fills latitude and
            // the second fills longitude, which matches writeToParcel.
            return new LatLonPoint(in.readDouble(), in.readDouble());
        }

        public LatLonPoint[] newArray(int size) {
            return new LatLonPoint[size];
        }
    };
}
