/*
 * Stand-in for Cimmetry jVue (com.cimmetry.jvue.JVue), the document viewer applet. A plain
 * stand-in: an Applet holding one VueBean, that shows the name of the file it was given (applet
 * parameter "FILENAME") instead of rendering it. Not the vendor's code.
 */
package com.cimmetry.jvue;

import com.cimmetry.vuebean.VueBean;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Label;

public class JVue extends Applet {
	private final VueBean vueBean = new VueBean();

	public JVue() {
		super();
	}

	public VueBean getActiveVueBean() {
		return vueBean;
	}

	public void init() {
		setLayout(new BorderLayout());
		String file = getParameter("FILENAME");
		add("Center", new Label(file == null ? "(no document)" : file, Label.CENTER));
	}
}
