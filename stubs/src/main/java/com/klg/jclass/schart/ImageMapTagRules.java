/*
 * Stand-in for JClass server charts (com.klg.jclass.schart.ImageMapTagRules): per point
 * [view][series][point] the href and the alt text of its map area. Not the vendor's code.
 */
package com.klg.jclass.schart;

public class ImageMapTagRules {
	final String[][][] hrefs, alts;

	public ImageMapTagRules(String[][][] hrefs, String[][][] alts) {
		this.hrefs = hrefs;
		this.alts = alts;
	}

	static String at(String[][][] a, int v, int s, int p) {
		return a != null && v < a.length && a[v] != null && s < a[v].length && a[v][s] != null && p < a[v][s].length ? a[v][s][p] : null;
	}
}
