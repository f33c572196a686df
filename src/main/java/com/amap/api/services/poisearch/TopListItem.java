/*
 * Wraps a single name and carries it across a Parcel as one string; CREATOR rebuilds the item by
 * reading that string back.
 */
package com.amap.api.services.poisearch;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a poi's top list.
 */
public class TopListItem implements Parcelable {
    private final String name;

    public TopListItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    public static final Parcelable.Creator<TopListItem> CREATOR = new Parcelable.Creator<TopListItem>() {
        public TopListItem createFromParcel(Parcel in) {
            // Reads exactly the one string that writeToParcel wrote, so any added field must be
            // written and read at the same position.
            return new TopListItem(in.readString());
        }

        public TopListItem[] newArray(int size) {
            return new TopListItem[size];
        }
    };
}
