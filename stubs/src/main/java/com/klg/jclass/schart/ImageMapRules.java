/*
 * Stand-in for JClass server charts (com.klg.jclass.schart.ImageMapRules): how map areas are cut.
 * Method 0: one area per drawn point (bar, marker, slice); method 1: for area charts, one
 * polygon per point covering the filled band around it. Not the vendor's code.
 */
package com.klg.jclass.schart;

public class ImageMapRules {
	private int mapMethod;

	public int getMapMethod() {
		return mapMethod;
	}

	public void setMapMethod(int mapMethod) {
		this.mapMethod = mapMethod;
	}
}
