/* Stand-in for the Baidu map SDK's MarkerOptions: one marker, its place and title. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

	private LatLng mPosition;
	private String mTitle;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * Icon, z-index and draggability are dropped here. Only position and title are kept.
	 */
	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}
