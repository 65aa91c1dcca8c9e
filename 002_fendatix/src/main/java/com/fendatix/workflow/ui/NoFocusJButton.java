package com.fendatix.workflow.ui;

import javax.swing.JButton;

/**
 * NoFocusJButton is a button that is skipped by focus traversal.
 */

public class NoFocusJButton
	extends JButton {
	
    public NoFocusJButton(String aName)
    {
        super(aName);
    }
	/**
	 * Only traversal is affected; the button still responds to clicks.
	 */
	public boolean isFocusTraversable () { return false; }
	
}
