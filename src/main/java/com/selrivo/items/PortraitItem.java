/*
 * Holds a single URL string that starts out empty.
 */
package com.selrivo.items;

/** A portrait picture shown in the gallery. */
public class PortraitItem {

	private String fullURL = "";

	public String getFullURL() {
		return fullURL;
	}
}
