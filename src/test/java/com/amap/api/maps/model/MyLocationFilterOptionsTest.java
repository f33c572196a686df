/*
 * Checks that MyLocationFilterOptions keeps its own copy of the allowed location types and that an
 * empty argument list restores a default set.
 */
package com.amap.api.maps.model;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyLocationFilterOptionsTest {
    @Test
    public void emptyTypesRestoreDefaultAndCallerArrayIsCopied() {
        int[] types = {MyLocationFilterOptions.LOCATION_TYPE_AMAP};
        MyLocationFilterOptions options = new MyLocationFilterOptions().allowedLocationTypes(types);
        // Both the caller's array and the array the getter returned are overwritten, and the
        // stored types must stay as set.
        types[0] = 0;
        options.getAllowedLocationTypes()[0] = 0;
        assertArrayEquals(new int[]{0x7}, options.getAllowedLocationTypes());
        // Calling with no arguments passes an empty array, which is expected to bring back the
        // three default types.
        assertArrayEquals(new int[]{0x1, 0x5, 0x6}, options.allowedLocationTypes().getAllowedLocationTypes());
    }
}
