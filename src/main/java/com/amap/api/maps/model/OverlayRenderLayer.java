/*
 * Lists two overlay render layer options: AUTO and TOP.
 */
package com.amap.api.maps.model;

public enum OverlayRenderLayer {
    AUTO,
    TOP
}
