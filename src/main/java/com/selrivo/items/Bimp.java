/*
 * Static fields shared by every piece of code that reads or writes them.
 */
package com.selrivo.items;

import java.util.ArrayList;
import java.util.List;

/** Paths picked in the album and the most that may be picked. */
public class Bimp {

	public static List<String> drr = new ArrayList<String>();
	public static int max = 0;
}
