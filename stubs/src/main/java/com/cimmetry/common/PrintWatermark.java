/*
 * Stand-in for Cimmetry jVue (com.cimmetry.common.PrintWatermark): the watermark settings of a
 * print job (font and orientation: 0 diagonal, 1 horizontal, 2 vertical). Not the vendor's code.
 */
package com.cimmetry.common;

import java.awt.Font;

public class PrintWatermark {
	private Font font = new Font("Dialog", Font.PLAIN, 36);
	private int orientation = 1;

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
}
