/*
 * Holds one immutable report of a failed network request: request details, error codes and
 * messages, the gsid and csid strings, a timestamp, a dropped-event count and optional
 * diagnostics. Three constructors chain down to the full one. When the caller omits them, the
 * chain fills in an empty originalErrorMessage and then a null diagnostics object. The full
 * constructor turns every null string into an empty one, so each String getter returns a non-null
 * value. getDiagnostics is the only getter that can return null.
 */
package com.amap.apis.utils.core.api;

/**
 * 网络错误信息。
 */
public final class NetworkErrorInfo {

    /**
     * The class names three errorType values here, but the constructors store any string they are
     * given without checking it against these.
     */
    public static final String ERROR_TYPE_HTTP = "http";

    public static final String ERROR_TYPE_SERVICE = "service";

    public static final String ERROR_TYPE_TRANSPORT = "transport";

    private final String csid;

    private final NetworkFailureDiagnostics diagnostics;

    /**
     * Stored exactly as passed; nothing in this class computes or changes the count.
     */
    private final long droppedEventCount;

    private final String errorCode;

    private final String errorMessage;

    private final String errorType;

    private final String gsid;

    private final int httpStatusCode;

    private final String networkType;

    /**
     * 原始错误信息。
     */
    private final String originalErrorMessage;

    private final String requestMethod;

    private final String requestUrl;

    private final int sdkErrorCode;

    private final String sdkName;

    private final long timestampMillis;

    /**
     * Shortest form. It passes an empty originalErrorMessage on to the 14-argument constructor,
     * which in turn adds a null diagnostics.
     */
    public NetworkErrorInfo(String errorType, String sdkName, String requestMethod, String requestUrl,
            String errorCode, int sdkErrorCode, int httpStatusCode, String errorMessage, String networkType, String gsid, String csid, long timestampMillis, long droppedEventCount) {
        this(errorType, sdkName, requestMethod, requestUrl, errorCode, sdkErrorCode, httpStatusCode, errorMessage, "", networkType, gsid, csid, timestampMillis, droppedEventCount);
    }

    public NetworkErrorInfo(String errorType, String sdkName, String requestMethod, String requestUrl,
            String errorCode, int sdkErrorCode, int httpStatusCode, String errorMessage, String originalErrorMessage, String networkType, String gsid, String csid, long timestampMillis, long droppedEventCount) {
        this(errorType, sdkName, requestMethod, requestUrl, errorCode, sdkErrorCode, httpStatusCode, errorMessage, originalErrorMessage, networkType, gsid, csid, timestampMillis, droppedEventCount, null);
    }

    /**
     * Full form that every other constructor reaches. diagnostics is stored as given, null
     * included, while each string passes through nullToEmpty.
     */
    public NetworkErrorInfo(String errorType, String sdkName, String requestMethod, String requestUrl,
            String errorCode, int sdkErrorCode, int httpStatusCode, String errorMessage, String originalErrorMessage, String networkType, String gsid, String csid, long timestampMillis, long droppedEventCount, NetworkFailureDiagnostics diagnostics) {
        this.diagnostics = diagnostics;
        this.errorType = nullToEmpty(errorType);
        this.sdkName = nullToEmpty(sdkName);
        this.requestMethod = nullToEmpty(requestMethod);
        this.requestUrl = nullToEmpty(requestUrl);
        this.errorCode = nullToEmpty(errorCode);
        this.sdkErrorCode = sdkErrorCode;
        this.httpStatusCode = httpStatusCode;
        this.errorMessage = nullToEmpty(errorMessage);
        this.originalErrorMessage = nullToEmpty(originalErrorMessage);
        this.networkType = nullToEmpty(networkType);
        this.gsid = nullToEmpty(gsid);
        this.csid = nullToEmpty(csid);
        this.timestampMillis = timestampMillis;
        this.droppedEventCount = droppedEventCount;
    }

    /**
     * Maps null to an empty string and returns any other value unchanged, empty or not. For
     * example, null becomes an empty string and a message like "timeout" stays "timeout".
     */
    private static String nullToEmpty(String value) {
        return value != null ? value : "";
    }

    public final String getCsid() {
        return this.csid;
    }

    public final NetworkFailureDiagnostics getDiagnostics() {
        return this.diagnostics;
    }

    public final long getDroppedEventCount() {
        return this.droppedEventCount;
    }

    public final String getErrorCode() {
        return this.errorCode;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public final String getErrorType() {
        return this.errorType;
    }

    public final String getGsid() {
        return this.gsid;
    }

    public final int getHttpStatusCode() {
        return this.httpStatusCode;
    }

    public final String getNetworkType() {
        return this.networkType;
    }

    public final String getOriginalErrorMessage() {
        return this.originalErrorMessage;
    }

    public final String getRequestMethod() {
        return this.requestMethod;
    }

    public final String getRequestUrl() {
        return this.requestUrl;
    }

    public final int getSdkErrorCode() {
        return this.sdkErrorCode;
    }

    public final String getSdkName() {
        return this.sdkName;
    }

    public final long getTimestampMillis() {
        return this.timestampMillis;
    }
}
