/*
 * Receives each NetworkErrorInfo report through its single callback method.
 */
package com.amap.apis.utils.core.api;

/**
 * 网络错误监听器。
 */
public interface NetworkErrorListener {

    void onNetworkError(NetworkErrorInfo errorInfo);
}
