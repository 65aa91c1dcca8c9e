/*
 * Shows a window with Submit and Cancel buttons and records the user's choice. Submit stores
 * "true" under "success" in the caller's map and calls firePropertyChangeDataValid(true). Cancel
 * or closing the window stores "false" and calls firePropertyChangeDataValid(false). The first
 * constructor builds and shows a frame. The second builds a dialog but does not show it.
 */
package com.fendatix.workflow.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Test form with Submit and Cancel buttons. The result is stored under
 * "success" and reported to the PropertyChangeListeners.
 */
public class TestForm extends WorkFlowDBAccess implements ActionListener {

	HashMap data;
	JButton btnSubmit = new JButton("Submit");
	JButton btnCancel = new JButton("Cancel");
	static final String CLASS_ID 	= "TestForm";

    public TestForm(HashMap properties) {

		f = new JFrame();
		// w must be set before buildContents runs, because buildContents adds its window listener
		// to w.
		w = f;
		data = properties;
		f.getContentPane().add(buildContents());

		// String concatenation turns a missing WINDOW_TITLE into the text "null".
		f.setTitle("ProcessFlow Designer -  MyTitle" +
                   (String)data.get("WINDOW_TITLE"));

		f.setSize(475, 300);
		f.setLocation(200, 200);
		f.pack();
		f.show();
   }

    public TestForm(JFrame frame, HashMap properties, boolean isModal) {

   		// The dialog is packed but not made visible here; the caller must show it.
   		d = new JDialog(frame, isModal);
		w = d;
		data = properties;
		d.getContentPane().add(buildContents());

  		d.setTitle("ProcessFlow Designer -  MyTitle" +
                   (String)data.get("WINDOW_TITLE"));

		d.setSize(475, 300);
		d.setLocation(200, 200);
		d.pack();

    }


    public JPanel buildContents() {

        JPanel   p = new JPanel();
        p.add(btnCancel);
        p.add(btnSubmit);

        // Closing the window is handled like Cancel.
        w.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
	            data.put("success", "false");
 				firePropertyChangeDataValid(false );
			}
        });

		btnSubmit.addActionListener(this);
		btnCancel.addActionListener(this);
        return p;
    }

	/**
	  * listen for the following:<br>
	  * Cancel button - Notify PropertyChangeListeners that dialog was Canceled
	  * Submit button - Notify PropertyChangeListeners that data is valid
	  */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == btnCancel) {
            data.put("success", "false");
			firePropertyChangeDataValid(false );
		} else if (source == btnSubmit) {
			data.put("success", "true");
			firePropertyChangeDataValid(true );
		}
	}
    /**
     * Returns the same map object passed to the constructor, now holding the "success" entry once
     * the user acts.
     */
    public HashMap getProperties() {
		return data;
    }
}
