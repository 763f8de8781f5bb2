/* Stand-in for the Baidu map SDK's OverlayOptions: the supertype of what can be put on the map. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
