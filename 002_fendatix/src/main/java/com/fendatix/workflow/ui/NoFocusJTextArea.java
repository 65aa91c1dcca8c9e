package com.fendatix.workflow.ui;

import javax.swing.JTextArea;

/**
 * Title: NoFocusJTextArea
 * <br> NoFocusJTextArea.java
 * Description: NoFocusJTextArea is for text w/o focus, ie for editors to
 * store text and display on canvas - don't want multiple focii tho...
 */

public class NoFocusJTextArea
	extends JTextArea {

	/**
	 * Rows and columns set the preferred size; values is the initial text.
	 */
	public NoFocusJTextArea(String   values, int rows, int columns) {
       super(values, rows, columns);
    }

	public boolean isFocusTraversable () { return false; }

}
