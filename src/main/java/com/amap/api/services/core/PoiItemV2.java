/*
 * Holds a poi's id, point, title and snippet, all fixed at construction, and moves them through a
 * Parcel. writeToParcel writes the four fields in order and the protected Parcel constructor reads
 * them back in the same order, so the two must change together.
 */
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A poi: id, point, title and snippet. Subclasses write their own fields after these.
 */
public class PoiItemV2 implements Parcelable {
    private final String poiId;
    private final LatLonPoint point;
    private final String title;
    private final String snippet;

    public PoiItemV2(String poiId, LatLonPoint point, String title, String snippet) {
        this.poiId = poiId;
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected PoiItemV2(Parcel in) {
        poiId = in.readString();
        // The point is written as a nested Parcelable, so reading it needs LatLonPoint's class
        // loader to find its CREATOR.
        point = in.readParcelable(LatLonPoint.class.getClassLoader());
        title = in.readString();
        snippet = in.readString();
    }

    public String getPoiId() {
        return poiId;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(poiId);
        dest.writeParcelable(point, flags);
        dest.writeString(title);
        dest.writeString(snippet);
    }
}
