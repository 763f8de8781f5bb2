/* Stand-in for the Baidu map SDK's BaiduMap: keeps what the app hands the map (read by tests). */
package com.baidu.mapapi.map;

public class BaiduMap {

	private MyLocationData mLocationData;
	private MapStatusUpdate mStatus;
	private OverlayOptions mOverlay;

	BaiduMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
		mLocationData = data;
	}

	public MyLocationData getMyLocationData() {
		return mLocationData;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		mStatus = update;
	}

	public MapStatusUpdate getMapStatusUpdate() {
		return mStatus;
	}

	public void clear() {
		mOverlay = null;
	}

	public void addOverlay(OverlayOptions options) {
		// Keeps only the newest overlay, unlike the real map, which stacks them until clear().
		mOverlay = options;
	}

	public OverlayOptions getOverlay() {
		return mOverlay;
	}
}
