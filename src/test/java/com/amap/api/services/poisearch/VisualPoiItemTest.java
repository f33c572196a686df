/*
 * Writes a VisualPoiItem with its extra fields set into a Parcel and reads it back through
 * CREATOR. It checks that each set field survives the round trip and that a field never set stays
 * null.
 */
package com.amap.api.services.poisearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisualPoiItemTest {
    @Test
    public void survivesParcel() {
        VisualPoiItem item = new VisualPoiItem("B0", new LatLonPoint(39.9, 116.5), "Title", "Snippet");
        item.setBizType("shop");
        item.setWebsite("w");
        item.setDistance("12");
        item.setTopList(Collections.singletonList(new TopListItem("top")));
        item.setFeaturedReviews("good");
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Reading starts where writing ended unless the position is rewound to 0, so without this
        // line the creator would read past the written data.
        parcel.setDataPosition(0);
        VisualPoiItem back = VisualPoiItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("B0", back.getPoiId());
        assertEquals(116.5, back.getLatLonPoint().getLongitude(), 0);
        assertEquals("Snippet", back.getSnippet());
        assertEquals("shop", back.getBizType());
        // The postcode was never set, so the round trip must keep it null rather than turn it into
        // empty text.
        assertNull(back.getPostcode());
        assertEquals("w", back.getWebsite());
        assertEquals("12", back.getDistance());
        assertEquals("top", back.getTopList().get(0).getName());
        assertEquals("good", back.getFeaturedReviews());
    }
}
