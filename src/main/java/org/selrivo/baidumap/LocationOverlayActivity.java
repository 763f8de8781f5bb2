package org.selrivo.baidumap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.selrivo.base.MyBaseActivity;
import com.star.teyue.R;

/** Shows a location sent in the chat ("isMy", "latitude", "longitude") on the map. */
public class LocationOverlayActivity extends MyBaseActivity {
	private MapView mMapView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.locationoverlayactivity);

		Intent it = getIntent();
		String title = it.getBooleanExtra("isMy", false) ? "我的位置" : "对方的位置";
		LatLng point = new LatLng(it.getDoubleExtra("latitude", 0), it.getDoubleExtra("longitude", 0));

		((TextView) findViewById(R.id.locTitle)).setText(title);
		findViewById(R.id.locBack).setOnClickListener(this);

		mMapView = (MapView) findViewById(R.id.locMap);
		mMapView.showZoomControls(false);
		BaiduMap map = mMapView.getMap();
		map.setMyLocationEnabled(false);
		map.clear();
		map.addOverlay(new MarkerOptions().position(point).title(title)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding))
				.zIndex(5)
				.draggable(false));
		map.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 17));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.locBack)
			finish();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
