/* Stand-in for the Baidu map SDK's BitmapDescriptor: a marker icon (not drawn by the stand-in map). */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
