/*
 * Holds chainable settings for filtering my-location updates: an overall switch that is off by
 * default, a location-type filter with a default allowed set, accuracy and trusted-level limits,
 * and a range filter with a radius, a minimum update distance and an unlock count. Each setter
 * stores its argument unchanged and returns the same instance, so calls can be chained, and the
 * getters read the stored values back. The allowed-type array is copied both when set and when
 * read, so no caller ever shares it with an instance.
 */
package com.amap.api.maps.model;

import java.util.Arrays;

public class MyLocationFilterOptions {

    public static final String REAL_LOCATION_TYPE = "realLocationType";
    public static final int LOCATION_TYPE_GPS = 0x1;
    @Deprecated
    public static final int LOCATION_TYPE_FAST = 0x3;

    public static final int LOCATION_TYPE_SAME_REQ = 0x2;
    public static final int LOCATION_TYPE_FIX_CACHE = 0x4;
    public static final int LOCATION_TYPE_WIFI = 0x5;
    public static final int LOCATION_TYPE_CELL = 0x6;
    public static final int LOCATION_TYPE_AMAP = 0x7;
    public static final int LOCATION_TYPE_OFFLINE = 0x8;
    public static final int LOCATION_TYPE_LAST_LOCATION_CACHE = 0x9;
    public static final int LOCATION_COMPENSATION = 0xa;
    public static final int LOCATION_TYPE_COARSE_LOCATION = 0xb;
    public static final int LOCATION_TYPE_NETWORK = 0xc;

    public static final String TRUSTED_LEVEL = "trustedLevel";

    private boolean enabled = false;
    private boolean typeFilterEnabled = true;
    /**
     * Each instance starts with its own new default array, so replacing or copying it in one
     * instance never touches another.
     */
    private int[] allowedLocationTypes = defaultAllowedLocationTypes();
    private boolean preferHigherAccuracy = true;
    private float maxAccuracy = 0.0f;
    private int maxTrustedLevel = 0;
    private boolean rangeFilterEnabled = true;
    private float validRadius = 50.0f;
    private float minUpdateDistance = 2.0f;
    private int outOfRangeUnlockCount = 3;

    /**
     * Builds a new array on every call; the default set is GPS, WIFI and CELL, and the FAST, AMAP,
     * OFFLINE and other codes are left out.
     */
    private static int[] defaultAllowedLocationTypes() {
        return new int[]{LOCATION_TYPE_GPS, LOCATION_TYPE_WIFI, LOCATION_TYPE_CELL};
    }

    /**
     * No setter checks ranges, so values such as a negative radius or count are stored as given.
     */
    public MyLocationFilterOptions enable(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public MyLocationFilterOptions enableTypeFilter(boolean typeFilterEnabled) {
        this.typeFilterEnabled = typeFilterEnabled;
        return this;
    }

    public MyLocationFilterOptions allowedLocationTypes(int... locationTypes) {
        // A null argument or an empty call such as allowedLocationTypes() resets to the three
        // default types instead of storing an empty list, so the field is never null or empty
        // after this method.
        if (locationTypes != null && locationTypes.length != 0) {
            // The copy keeps later edits to the caller's array from changing this instance's
            // allowed types.
            this.allowedLocationTypes = Arrays.copyOf(locationTypes, locationTypes.length);
        } else {
            this.allowedLocationTypes = defaultAllowedLocationTypes();
        }
        return this;
    }

    public MyLocationFilterOptions preferHigherAccuracy(boolean preferHigherAccuracy) {
        this.preferHigherAccuracy = preferHigherAccuracy;
        return this;
    }

    public MyLocationFilterOptions maxAccuracy(float maxAccuracy) {
        this.maxAccuracy = maxAccuracy;
        return this;
    }

    public MyLocationFilterOptions maxTrustedLevel(int maxTrustedLevel) {
        this.maxTrustedLevel = maxTrustedLevel;
        return this;
    }

    public MyLocationFilterOptions enableRangeFilter(boolean rangeFilterEnabled) {
        this.rangeFilterEnabled = rangeFilterEnabled;
        return this;
    }

    public MyLocationFilterOptions validRadius(float validRadius) {
        this.validRadius = validRadius;
        return this;
    }

    public MyLocationFilterOptions minUpdateDistance(float minUpdateDistance) {
        this.minUpdateDistance = minUpdateDistance;
        return this;
    }

    public MyLocationFilterOptions outOfRangeUnlockCount(int outOfRangeUnlockCount) {
        this.outOfRangeUnlockCount = outOfRangeUnlockCount;
        return this;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isTypeFilterEnabled() {
        return this.typeFilterEnabled;
    }

    public int[] getAllowedLocationTypes() {
        int[] types = this.allowedLocationTypes;
        // The field is never null here because both the initializer and the setter always assign
        // an array. The returned copy lets callers change the result freely without altering the
        // stored types.
        return Arrays.copyOf(types, types.length);
    }

    public boolean isPreferHigherAccuracy() {
        return this.preferHigherAccuracy;
    }

    public float getMaxAccuracy() {
        return this.maxAccuracy;
    }

    public int getMaxTrustedLevel() {
        return this.maxTrustedLevel;
    }

    public boolean isRangeFilterEnabled() {
        return this.rangeFilterEnabled;
    }

    public float getValidRadius() {
        return this.validRadius;
    }

    public float getMinUpdateDistance() {
        return this.minUpdateDistance;
    }

    public int getOutOfRangeUnlockCount() {
        return this.outOfRangeUnlockCount;
    }
}
