/*
 * Meant to run once on its own thread. The caller builds it with a handler and a type, passes
 * parameters through setHttpParam before start, and the handler gets exactly one message whether
 * or not the lookup worked.
 */
package com.selrivo.controll;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Finds the city of the "location" parameter ("lat,lng") through the geocoder, keeps it in
 * myglobal.m_addressComponent.city, then posts {"type": the given type, "content": the city} to
 * the handler.
 */
public class MyThread_city extends Thread {

	private Context mContext;
	private Handler mHandler;
	private byte type;
	/**
	 * Starts empty, so without setHttpParam the location is "".
	 */
	private ArrayList<HttpParams> params = new ArrayList<HttpParams>();

	public MyThread_city(Context context, Handler handler, byte type) {
		mContext = context;
		mHandler = handler;
		this.type = type;
	}

	public void setHttpParam(ArrayList<HttpParams> params) {
		this.params = params;
	}

	@Override
	public void run() {
		MyGlobal myglobal = (MyGlobal) mContext.getApplicationContext();
		String location = "";
		// When several parameters are named "location", the last one wins. With none, an empty
		// location is appended to the geocoder URL.
		for (HttpParams param : params) {
			if (param.getName().equals("location"))
				location = param.getValue();
		}

		String city = "";
		try {
			URLConnection conn = new URL(MyHttpConnection.geocoder_url + location).openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
				body.write(buffer, 0, n);
			in.close();
			// Follows result, then addressComponent, then city in the reply. A missing city
			// becomes "" through getStringFromObj, while a missing result or addressComponent
			// throws and lands in the catch.
			city = MyUtil.getStringFromObj(JSON.parseObject(body.toString("UTF-8")).getJSONObject("result")
					.getJSONObject("addressComponent").get("city"));
			myglobal.m_addressComponent.city = city;
		} catch (Exception e) {
			e.printStackTrace();
		}

		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		// The byte is widened to an int, so the receiver reads it with getInt.
		b.putInt("type", type);
		b.putString("content", city);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}
}
