package com.amap.apis.utils.core.api;

/**
 * 全链路日志回调
 */
public interface FullLinkLogCallback {

    /**
     * 日志回调
     * @param text				日志内容
     * @param timestamp			产生时间
     */
    void onLogCallback(String text, long timestamp);

}
