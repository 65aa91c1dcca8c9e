/*
 * A button that swaps its icon on keyboard focus, showing one icon while focused and another when
 * not. Only the constructors that take icons register the button as its own focus listener.
 */
package com.fendatix.workflow.ui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class AllowedCustomJButton extends JButton implements FocusListener{
	ImageIcon focusLostIcon,focusGainedIcon ;
    public AllowedCustomJButton(String text)
    {
        super(text);
    }

    public AllowedCustomJButton(String text, ImageIcon focus,ImageIcon losticon)
    {
        super(text);
        this.focusGainedIcon=focus;
        this.focusLostIcon=losticon;
        addFocusListener(this);
    }
    public AllowedCustomJButton(String text, ImageIcon focus,ImageIcon losticon,ImageIcon clickIcon)
    {
        super(text);
        this.focusGainedIcon=focus;
        this.focusLostIcon=losticon;
        // Starts out showing the focused icon, and sets the icon shown while pressed.
        setIcon(focus);
        setPressedIcon(clickIcon);
        addFocusListener(this);
    }

	public void focusGained(FocusEvent fe)
	{
		setIcon(focusGainedIcon);
	}
	public void focusLost(FocusEvent fe)
	{
		setIcon(focusLostIcon);
	}
  }
