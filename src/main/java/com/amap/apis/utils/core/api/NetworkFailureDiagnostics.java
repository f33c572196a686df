/*
 * Stores five values about a failed request and joins them into one readable line with getSummary.
 * requestLabel has no getter and appears only in that line.
 */
package com.amap.apis.utils.core.api;

/**
 * 网络请求失败的补充诊断信息。
 */
public final class NetworkFailureDiagnostics {

    private final long elapsedMillis;

    private final String exceptionChain;

    private final String failurePhase;

    private final String requestLabel;

    /**
     * 网络请求序号。
     */
    private final int requestId;

    /**
     * Values are kept exactly as given, so unlike NetworkErrorInfo a null string stays null here.
     */
    public NetworkFailureDiagnostics(int requestId, String failurePhase, long elapsedMillis, String exceptionChain, String requestLabel) {
        this.requestId = requestId;
        this.failurePhase = failurePhase;
        this.elapsedMillis = elapsedMillis;
        this.exceptionChain = exceptionChain;
        this.requestLabel = requestLabel;
    }

    public final long getElapsedMillis() {
        return this.elapsedMillis;
    }

    public final String getExceptionChain() {
        return this.exceptionChain;
    }

    public final String getFailurePhase() {
        return this.failurePhase;
    }

    public final int getRequestId() {
        return this.requestId;
    }

    /**
     * Null values print as the word null. For example, id 7, label L, phase P, 120 ms and chain E
     * give "reqId=7, L, phase=P, elapsedMs=120, exceptions=E".
     */
    public final String getSummary() {
        return "reqId=" + this.requestId + ", " + this.requestLabel + ", phase=" + this.failurePhase + ", elapsedMs=" + this.elapsedMillis + ", exceptions=" + this.exceptionChain;
    }
}
