/*
 * Stand-in for Cimmetry jVue (com.cimmetry.common.PrintHeaders): the header settings of a print
 * job, only the font members the project calls. Not the vendor's code.
 */
package com.cimmetry.common;

import java.awt.Font;

public class PrintHeaders {
	private Font font = new Font("Dialog", Font.PLAIN, 10);

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}
}
