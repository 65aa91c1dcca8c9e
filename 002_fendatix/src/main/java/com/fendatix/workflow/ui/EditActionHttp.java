/*
 * Shows a dialog that edits an HTTP-request action stored in a map supplied by the caller. The
 * constructor copies PROGRAM_NAME into the URL field and DESCRIPTION into the comments area, lays
 * out all controls in one GridBagLayout, sizes the dialog and makes it visible. Submit writes both
 * fields back into that same map and then calls firePropertyChangeDataValid(true). Cancel and the
 * window close box call it with false, so the listener decides whether to use the map.
 */
package com.fendatix.workflow.ui;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class EditActionHttp
    extends WorkFlowDBAccessJDialog
    implements ActionListener {
  private final String CLASS_ID = "EditActionHttp";
  Properties kp = new Properties();
  int FrameSizeX = 550;
  int FrameSizeY = 350;
  JLabel lblError = new JLabel("");
  JLabel lblClass = new JLabel("URL");
  JLabel lblComments = new JLabel("Comments");
  JTextField txtURL = new JTextField("");
  ImageIcon paraIcon;
  JButton btnPara = new JButton("");
  ImageIcon cancelIcon;
  JButton btnCancel = new JButton("");
  ImageIcon submitIcon;
  JButton btnSubmit = new JButton("");
  JTextArea txtComments = new JTextArea("", 2, 8);
  /**
   * The constructor replaces this empty map with its argument, so getProperties returns the
   * caller's own map, which submit changes in place.
   */
  HashMap hm = new HashMap();

  /**
   * The map must not be null, because the constructor reads from it at once; a missing key just
   * leaves its field blank.
   */
  EditActionHttp(HashMap hm) {
   this.hm = hm;

    String path = getImagePath();
    paraIcon = new ImageIcon(path + "button_edit_parameters.gif");
    submitIcon = new ImageIcon(path + "button_submit.gif");
    cancelIcon = new ImageIcon(path + "button_cancel.gif");

    this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    // Closing from the title bar is handled like the cancel button, so the listener is also told
    // false here.
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        firePropertyChangeDataValid(false);
      }
    });

    int row;
    row = 0;

    Container contentPane = getContentPane();
    GridBagLayout gridbag = new GridBagLayout();
    // One constraints object is reused for every component, so each value stays in force until it
    // is set again; for example, gridwidth 9 set for the URL field also applies to the Comments
    // label.
    GridBagConstraints gc = new GridBagConstraints();
    contentPane.setLayout(gridbag);
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.insets = new Insets(10, 0, 0, 0);

    btnPara.setIcon(paraIcon);
    btnPara.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
    gc.gridx = 0;
    gc.gridy = row;

    gridbag.setConstraints(btnPara, gc);
    contentPane.add(btnPara);
    btnPara.addActionListener(this);

    row++;

    gc.insets = new Insets(10, 0, 0, 0);
    gc.gridx = 0;
    gc.gridy = row;
    gridbag.setConstraints(lblClass, gc);
    contentPane.add(lblClass);
    row++;

     if (hm.get("PROGRAM_NAME") != null) {
      txtURL.setText((String) (hm.get("PROGRAM_NAME")));
    }

    gc.insets = new Insets(0, 0, 0, 0);
    gc.gridx = 0;
    gc.gridy = row;
    // ipadx 180 widens the field beyond its preferred size, and gridwidth 9 spans columns 0 to 8,
    // which lines it up with the buttons in columns 9 and 10.
    gc.ipadx = 180;
    gc.gridwidth = 9;
    gridbag.setConstraints(txtURL, gc);
    contentPane.add(txtURL);

    row++;

    gc.insets = new Insets(10, 0, 0, 0);
    gc.gridx = 0;
    gc.gridy = row;
    gc.ipadx = 0;
    gridbag.setConstraints(lblComments, gc);
    contentPane.add(lblComments);
    row++;

     if (hm.get("DESCRIPTION") != null) {
   txtComments.setText((String) (hm.get("DESCRIPTION")));
  }

  gc.insets = new Insets(0, 0, 0, 0);
  // ipady 30 adds height to the two-row area, and line wrapping keeps long comments within the
  // scroll pane's width.
  gc.ipady = 30;
  gc.ipadx = 200;

   gc.gridx = 0;
  gc.gridy = row;
  gc.gridwidth = 10;
   txtComments.setLineWrap(true);
  JScrollPane JSP = new JScrollPane(txtComments);

   gridbag.setConstraints(JSP, gc);
   contentPane.add(JSP);

   row++;

    gc.insets = new Insets(20, 0, 0, 0);
    gc.ipadx = 0;
    gc.ipady = 0;
    // NONE keeps the icon buttons at their natural size instead of stretching them across their
    // cells.
    gc.fill = GridBagConstraints.NONE;

    btnSubmit.setIcon(submitIcon);
    btnSubmit.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
    gc.gridx = 9;
    gc.gridy = row;
    gc.gridwidth = 1;
    gridbag.setConstraints(btnSubmit, gc);
    contentPane.add(btnSubmit);
    btnSubmit.addActionListener(this);

    gc.insets = new Insets(20, 2, 0, 0);
    btnCancel.setIcon(cancelIcon);
    btnCancel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
    gc.gridx = 10;
    gc.gridy = row;
    gridbag.setConstraints(btnCancel, gc);
    contentPane.add(btnCancel);
    btnCancel.addActionListener(this);

    row++;

    this.setTitle("Edit Action Details - HTTP Request");
    this.pack();
    // Calling setSize after pack replaces the packed size with FrameSizeX by FrameSizeY, which is
    // 550 by 350 by default.
    this.setSize(FrameSizeX, FrameSizeY);
    this.setVisible(true);

  }

  public void actionPerformed(ActionEvent e) {

    if (e.getSource() == btnPara) {

    }
    else if (e.getSource() == btnCancel) {

      firePropertyChangeDataValid(false);
    }
    else if (e.getSource() == btnSubmit) {
      // If the URL is empty, the "empty" error message is shown and the dialog stays open. The map
      // is left unchanged and no event is fired.
      if ( (txtURL.getText() != null) &&
          (txtURL.getText().length() != 0)) {
        hm.put("PROGRAM_NAME", txtURL.getText());
        hm.put("DESCRIPTION", txtComments.getText());
        firePropertyChangeDataValid(true);
      }
      else {
        JOptionPane.showMessageDialog(null, getErrorMessage("empty"),
                                      "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * In this class only the constructor reads these fields, so calling this afterwards does not
   * resize a dialog that is already shown.
   */
  void setFramesize(int x, int y) {
    this.FrameSizeX = x;
    this.FrameSizeY = y;
  }

  JButton getSubmitButton() {
    return btnSubmit;
  }

  JButton getCancelButton() {
    return btnCancel;
  }

  HashMap getProperties() {
    return hm;
  }
}
