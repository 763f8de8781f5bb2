/*
 * An immutable name and value pair. MyThread_city scans a list of these for the one named
 * "location".
 */
package com.selrivo.controll;

/** One name/value parameter of a request. */
public class HttpParams {

	private String name;
	private String value;

	public HttpParams(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
