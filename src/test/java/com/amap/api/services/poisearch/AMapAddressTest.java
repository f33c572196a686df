/*
 * Checks AMapAddress.parse on a JSON object that has every field and on one whose fields are
 * missing, null or malformed.
 */
package com.amap.api.services.poisearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AMapAddressTest {
    @Test
    public void parsesWholeObject() throws Exception {
        AMapAddress a = AMapAddress.parse(new JSONObject("{\"result_type\":\"poi\",\"formatted_address\":\"F\","
                + "\"address\":\"A\",\"pname\":\"P\",\"cityname\":\"C\",\"adcode\":\"110101\",\"adname\":\"D\","
                + "\"location\":\"116.5,39.9\"}"));
        assertEquals("poi", a.getResultType());
        assertEquals("F", a.getFormattedAddress());
        assertEquals("A", a.getAddress());
        assertEquals("P", a.getPName());
        assertEquals("C", a.getCityName());
        assertEquals("110101", a.getAdcode());
        assertEquals("D", a.getAdName());
        // The location text is longitude first, then latitude, split by a comma, so "116.5,39.9"
        // gives latitude 39.9 and longitude 116.5.
        assertEquals(39.9, a.getLocation().getLatitude(), 0);
        assertEquals(116.5, a.getLocation().getLongitude(), 0);
    }

    @Test
    public void partialObjectLeavesEmptyTextAndNoLocation() throws Exception {
        // A JSON null (adname) and an absent key (cityname) are both expected to come back as
        // empty text. A location with a single number and no comma-separated pair gives no
        // location at all.
        AMapAddress a = AMapAddress.parse(new JSONObject("{\"address\":\"A\",\"adname\":null,\"location\":\"116.5\"}"));
        assertEquals("A", a.getAddress());
        assertEquals("", a.getAdName());
        assertEquals("", a.getCityName());
        assertNull(a.getLocation());
    }
}
