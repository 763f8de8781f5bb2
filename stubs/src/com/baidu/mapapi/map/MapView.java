/*
 * Stand-in for the Baidu map SDK's MapView: a renderer. A plain view, usable in XML, whose
 * BaiduMap keeps the location data, the last status update and the marker it is given.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final BaiduMap mMap = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void showZoomControls(boolean show) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	/**
	 * Empty here, whereas the real view releases its map resources.
	 */
	public void onDestroy() {
	}
}
