/*
 * Extends the base POI item with six string fields and a list of TopListItem entries, and carries
 * them across Android parcels. writeToParcel writes the base item first and then the seven extra
 * fields in a fixed order. The Parcel constructor, reached through CREATOR, reads them back in
 * exactly that order. The two sequences must change together, or every later field is read from
 * the wrong position.
 */
package com.amap.api.services.poisearch;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItemV2;

import java.util.ArrayList;
import java.util.List;

/**
 * 可视化检索poi数据
 */
public class VisualPoiItem extends PoiItemV2 {
    private String bizType;
    private String postcode;
    private String website;
    private String email;
    private String distance;
    /**
     * The list starts empty rather than null. setTopList and the Parcel constructor can replace it
     * with any list, including null.
     */
    private List<TopListItem> topList = new ArrayList<>();
    private String featuredReviews;

    /**
     * 构造一个poi
     *
     * @param poiId   poi的ID
     * @param point   poi的坐标点
     * @param title   poi的标题
     * @param snippet poi的摘要信息
     */
    public VisualPoiItem(String poiId, LatLonPoint point, String title, String snippet) {
        super(poiId, point, title, snippet);
    }

    public String getBizType() {
        return bizType;
    }

    public String getDistance() {
        return distance;
    }

    public String getEmail() {
        return email;
    }

    public String getFeaturedReviews() {
        return featuredReviews;
    }

    public String getPostcode() {
        return postcode;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it also change this item.
     */
    public List<TopListItem> getTopList() {
        return topList;
    }

    public String getWebsite() {
        return website;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFeaturedReviews(String featuredReviews) {
        this.featuredReviews = featuredReviews;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setTopList(List<TopListItem> topList) {
        this.topList = topList;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    @Override
    public String toString() {
        // The text includes the id, title, snippet, bizType, distance, featuredReviews and
        // topList. It leaves out postcode, website and email.
        return "VisualPoiItem{" +
                "poiId='" + getPoiId() + '\'' +
                ", title='" + getTitle() + '\'' +
                ", snippet='" + getSnippet() + '\'' +
                ", bizType='" + bizType + '\'' +
                ", distance='" + distance + '\'' +
                ", featuredReviews='" + featuredReviews + '\'' +
                ", topList=" + topList +
                '}';
    }

    public static final Parcelable.Creator<VisualPoiItem> CREATOR
            = new Parcelable.Creator() {
        public VisualPoiItem createFromParcel(Parcel in) {
            return new VisualPoiItem(in);
        }

        public VisualPoiItem[] newArray(int size) {
            return new VisualPoiItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields are written before the extra ones, matching the super(in) call that the
        // Parcel constructor makes before its own reads.
        super.writeToParcel(dest, flags);
        dest.writeString(bizType);
        dest.writeString(postcode);
        dest.writeString(website);
        dest.writeString(email);
        dest.writeString(distance);
        // writeTypedList records the list size and then each element. A null list is written as a
        // marker that createTypedArrayList turns back into null.
        dest.writeTypedList(topList);
        dest.writeString(featuredReviews);
    }

    protected VisualPoiItem(Parcel in) {
        super(in);
        bizType = in.readString();
        postcode = in.readString();
        website = in.readString();
        email = in.readString();
        distance = in.readString();
        // TopListItem.CREATOR rebuilds each element, so every entry must have been written by that
        // class's own writeToParcel.
        topList = in.createTypedArrayList(TopListItem.CREATOR);
        featuredReviews = in.readString();
    }
}
