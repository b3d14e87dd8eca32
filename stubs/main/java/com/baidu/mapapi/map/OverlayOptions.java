package com.baidu.mapapi.map;

/**
 * Stand-in for what is added to a Baidu map: a marker or a polyline.
 */
public abstract class OverlayOptions {
}
