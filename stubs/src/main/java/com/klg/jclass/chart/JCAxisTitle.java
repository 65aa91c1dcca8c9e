/* Stand-in for JClass charts (com.klg.jclass.chart.JCAxisTitle): an axis title. Not the vendor's code. */
package com.klg.jclass.chart;

import java.io.Serializable;

public class JCAxisTitle implements Serializable {
	private String text = "";
	private boolean visible;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
