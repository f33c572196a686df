/*
 * Builds an address record from a JSON object and exposes its values through read-only getters.
 * parse is the only code that fills the fields. It copies seven string values by key, then reads
 * the location point in a separate step. The public constructor leaves every string empty and the
 * location null.
 */
package com.amap.api.services.poisearch;

import com.amap.api.col._3sl.JsonParseUtil;
import com.amap.api.services.core.LatLonPoint;

import org.json.JSONObject;

/**
 * 通用输入的解析结果
 */
public class AMapAddress {
    /**
     * Every string field starts as an empty string. That is what its getter returns when parse
     * gets a null object or stops before reaching that key.
     */
    private String resultType = "";
    private String formattedAddress = "";
    private String address = "";
    private String pname = "";
    private String cityname = "";
    private String adcode = "";
    private String adname = "";
    private LatLonPoint location;

    public AMapAddress() {
    }

    /**
     * 将json对象解析为AMapAddress
     */
    public static AMapAddress parse(JSONObject jsonObject) {
        // The object is created before the null check, so callers always receive a non-null
        // result, even for null input.
        AMapAddress amapAddress = new AMapAddress();
        if (jsonObject == null) {
            return amapAddress;
        }
        // All seven string reads share one try block. If one read throws, the fields after it keep
        // their empty default and those before it keep the values already read.
        try {
            amapAddress.resultType = JsonParseUtil.getString(jsonObject, "result_type");
            amapAddress.formattedAddress = JsonParseUtil.getString(jsonObject, "formatted_address");
            amapAddress.address = JsonParseUtil.getString(jsonObject, "address");
            amapAddress.pname = JsonParseUtil.getString(jsonObject, "pname");
            amapAddress.cityname = JsonParseUtil.getString(jsonObject, "cityname");
            amapAddress.adcode = JsonParseUtil.getString(jsonObject, "adcode");
            amapAddress.adname = JsonParseUtil.getString(jsonObject, "adname");
        } catch (Throwable e) {
        }
        // The location is read in its own block, so a failure in the string reads does not skip
        // it. A failure here only clears the location.
        try {
            amapAddress.location = JsonParseUtil.getLatLonPoint(jsonObject, "location");
        } catch (Throwable e) {
            amapAddress.location = null;
        }
        return amapAddress;
    }

    /**
     * 输入结果的结构化翻译
     *
     * @return 结构化翻译
     */
    public String getFormattedAddress() {
        return formattedAddress;
    }

    /**
     * 输入解析后的详细地址(完整地址)
     *
     * @return 详细地址
     */
    public String getAddress() {
        return address;
    }

    /**
     * 结果类型名称
     *
     * @return 结果类型
     */
    public String getResultType() {
        return resultType;
    }

    /**
     * 位置信息，传入的请求地址解析得到的经纬度
     *
     * @return 经纬度
     */
    public LatLonPoint getLocation() {
        return location;
    }

    /**
     * 输入解析后的省份
     *
     * @return 省份
     */
    public String getPName() {
        return pname;
    }

    /**
     * 输入解析后的城市详情
     *
     * @return 城市详情
     */
    public String getCityName() {
        return cityname;
    }

    /**
     * 输入解析后的区县
     *
     * @return 区县
     */
    public String getAdName() {
        return adname;
    }

    /**
     * 输入解析后的行政区编码
     *
     * @return 行政区编码
     */
    public String getAdcode() {
        return adcode;
    }
}
