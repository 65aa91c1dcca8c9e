package com.fendatix.workflow.ui;

import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.version.VersionInfo;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * About dialog showing product, build and database version information.
 */
public class About extends WorkFlowDBAccess
   implements MouseListener,
              ActionListener,
              FocusListener {
  /**
   * Prefixed directly to each icon file name with no separator added, so it must end with one; for
   * example "images/" gives "images/button_cancel.gif".
   */
  String imagePath;

  JButton btnLogImage = new JButton("");
  JButton btnWebAddressImage = new JButton("");
  /**
   * This initial button is replaced in initialize by an AllowedCustomJButton that carries normal,
   * focus and pressed icons, and only the replacement is laid out and listened to.
   */
  JButton btnCancel = new JButton("");

  ImageIcon logimageIcon;
  ImageIcon webAddressIcon; 
  ImageIcon cancelIcon;
  ImageIcon cancelFocusIcon;
  ImageIcon cancelPressedIcon;

  JLabel lblAbout = new JLabel("");
  JLabel lblProductName = new JLabel("");
  JLabel lblBuildVersion = new JLabel("");
  JLabel lblBuildTimeStamp = new JLabel("");
  JLabel lblDBVersion = new JLabel("");
  JLabel lblCopyright1 = new JLabel("");
  JLabel lblMoreInfo1 = new JLabel("");
  JTextArea txtCopyright1 = new JTextArea();

  JLabel lblCopyright2 = new JLabel("");
  JTextArea txtCopyright2 = new JTextArea();
  /**
   * Passed as the first argument to getDefaultConnection when loadProperties opens its connection.
   */
  static final String CLASS_ID = "About";

  /**
   * Builds and shows the About dialog.
   */
  public About(
    JFrame frame,
    boolean isModal,
    String imagePath) {

    // d and w are declared outside this class and both point to the same dialog, so the window
    // listener that initialize adds through w lands on this dialog.
    d = new JDialog(frame, isModal);
    w = d;
    this.imagePath = imagePath;

    // The panel must be added before pack so that preferred sizes exist; setSize then overrides
    // the packed size with a fixed 480 by 470.
    d.getContentPane().add(initialize());

    d.setTitle("ProcessFlow Designer -  About Examplesoft, Inc.");
    d.pack();
    d.setSize(480, 470);
    d.setLocation(200, 100);
    // Text is loaded before setVisible because setVisible(true) on a modal dialog blocks until the
    // dialog closes, so running this afterwards would show empty labels.
    loadProperties();
    d.setVisible(true);
  }

  /**
   * This method initializes jPanel
   *
   * @return javax.swing.JPanel
   */
  JPanel initialize() {

    logimageIcon =
      new ImageIcon(imagePath + "ProcessFlowDesigner_login.gif");

    cancelIcon = new ImageIcon(imagePath + "button_cancel.gif");
    webAddressIcon = new ImageIcon(imagePath + "webaddress.gif");
    cancelFocusIcon =
      new ImageIcon(imagePath + "button_cancel_focus.gif");
    cancelPressedIcon =
      new ImageIcon(imagePath + "button_cancel_focus_pressed.gif");
    // The replacement takes the focus icon, the normal icon and the pressed icon in that order;
    // setIcon below also sets the normal icon as its resting image.
    btnCancel =
      new AllowedCustomJButton(
        "",
        cancelFocusIcon,
        cancelIcon,
        cancelPressedIcon);
    btnLogImage.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
    btnLogImage.setIcon(logimageIcon);
    btnLogImage.setSize(432, 88);

    btnWebAddressImage.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
    btnWebAddressImage.setIcon(webAddressIcon);
    btnCancel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
    btnCancel.setIcon(cancelIcon);
    lblAbout.setFont(Constant.labelFont);
    // Reads the name of the shared label font so that the heading and the product name use the
    // same face in bold, at sizes 13 and 12.
    String fontName = lblAbout.getFont().getFontName();
    lblAbout.setFont(new Font(fontName, Font.BOLD, 13));
    lblProductName.setFont(new Font(fontName, Font.BOLD, 12));
    lblBuildVersion.setFont(Constant.labelFont);
    lblDBVersion.setFont(Constant.labelFont);

    lblCopyright1.setFont(Constant.labelFont);
    lblMoreInfo1.setFont(Constant.labelFont);
    txtCopyright1.setFont(Constant.labelFont);
    lblCopyright2.setFont(Constant.labelFont);
    txtCopyright2.setFont(Constant.labelFont);
    lblBuildTimeStamp.setFont(Constant.labelFont);
    lblAbout.setForeground(Constant.labelColor);
    lblProductName.setForeground(new Color(102, 102, 153));
    lblBuildVersion.setForeground(Constant.labelColor);
    lblDBVersion.setForeground(Constant.labelColor);
    lblBuildTimeStamp.setForeground(Constant.labelColor);
    lblCopyright1.setForeground(Constant.labelColor);
    lblMoreInfo1.setForeground(Constant.labelColor);
    txtCopyright1.setForeground(Constant.labelColor);
    lblCopyright2.setForeground(Constant.labelColor);
    txtCopyright2.setForeground(Constant.labelColor);
    // Configure and create jPanel.
    int nrow = 0;
    JPanel jPanel = new JPanel();
    GridBagLayout gb = new GridBagLayout();
    // One constraints object is reused for every row. Fill, anchor and insets carry over until
    // reset, and gridy comes from nrow, so rows run from 0 (logo) to 12 (cancel button).
    GridBagConstraints gbc = new GridBagConstraints();
    jPanel.setLayout(gb);
    gbc.insets = new Insets(15, 15, 30, 15);
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridx = 0;
    gbc.gridy = nrow;
    gb.setConstraints(btnLogImage, gbc);
    jPanel.add(btnLogImage);
    nrow++;

    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(0, 15, 0, 15);
    gbc.gridx = 0;
    gbc.gridy = nrow;
    gb.setConstraints(lblAbout, gbc);
    jPanel.add(lblAbout);
    nrow++;
    gbc.insets = new Insets(15, 15, 0, 15);
    gbc.gridx = 0;
    gbc.gridy = nrow;
    gb.setConstraints(lblProductName, gbc);
    jPanel.add(lblProductName);
    nrow++;
    gbc.insets = new Insets(0, 15, 0, 15);
    gbc.gridx = 0;
    gbc.gridy = nrow;
    gb.setConstraints(lblBuildVersion, gbc);
    jPanel.add(lblBuildVersion);
    nrow++;
    gbc.gridy = nrow;
    gb.setConstraints(lblBuildTimeStamp, gbc);
    jPanel.add(lblBuildTimeStamp);
    nrow++;
    gbc.insets = new Insets(0, 15, 0, 15);
    gbc.gridx = 0;
    gbc.gridy = nrow;
    gb.setConstraints(lblDBVersion, gbc);
    jPanel.add(lblDBVersion);
    nrow++;

    gbc.insets = new Insets(0, 15, 0, 15);
    gbc.gridx = 0;
    gbc.gridy = nrow;
    gb.setConstraints(lblCopyright1, gbc);
    jPanel.add(lblCopyright1);
    nrow++;
    gbc.insets = new Insets(0, 15, 0, 15);
    gbc.gridx = 0;
    gbc.gridy = nrow;
    gb.setConstraints(lblMoreInfo1, gbc);
    jPanel.add(lblMoreInfo1);
    nrow++;
    gbc.anchor = GridBagConstraints.WEST;
    // NONE keeps the web-address image at its icon size instead of stretching it across the row;
    // HORIZONTAL is restored for the text area that follows.
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(0, 15, 15, 15);
    gbc.gridx = 0;
    gbc.gridy = nrow;
    gb.setConstraints(btnWebAddressImage, gbc);
    jPanel.add(btnWebAddressImage);
    nrow++;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(0, 15, 0, 15);
    gbc.gridx = 0;
    gbc.gridy = nrow;

    gb.setConstraints(txtCopyright1, gbc);
    // Word wrapping in a read-only area lets the long notice break within the width given by the
    // HORIZONTAL fill, instead of one long line widening the dialog.
    txtCopyright1.setWrapStyleWord(true);
    txtCopyright1.setLineWrap(true);
    txtCopyright1.setEditable(false);
    txtCopyright1.setBackground(new Color(204, 204, 204));
    jPanel.add(txtCopyright1);
    nrow++;
    gbc.insets = new Insets(15, 15, 0, 15);
    gbc.gridx = 0;
    gbc.gridy = nrow;
    gb.setConstraints(lblCopyright2, gbc);
    jPanel.add(lblCopyright2);
    nrow++;
    gbc.insets = new Insets(0, 15, 15, 15);
    gbc.gridx = 0;
    gbc.gridy = nrow;
    txtCopyright2.setWrapStyleWord(true);
    txtCopyright2.setLineWrap(true);
    txtCopyright2.setEditable(false);
    txtCopyright2.setBackground(new Color(204, 204, 204));
    gb.setConstraints(txtCopyright2, gbc);
    jPanel.add(txtCopyright2);
    nrow++;
    // The cancel row drops the side insets and is centred without fill, so the button keeps its
    // icon size in the middle of the bottom row.
    gbc.insets = new Insets(0, 0, 15, 0);
    gbc.gridx = 0;
    gbc.gridy = nrow;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.CENTER;
    gb.setConstraints(btnCancel, gbc);
    jPanel.add(btnCancel);
    nrow++;
    // Register listeners

    btnWebAddressImage.addMouseListener(this);
    // Listeners are attached after btnCancel was replaced, so they reach the button actually on
    // the panel; registering them earlier would bind them to the discarded instance.
    btnCancel.addActionListener(this);
    btnCancel.addFocusListener(this);

    w.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
      };
    });

    return jPanel;
  }

  public void mouseReleased(MouseEvent event) {
  }

  public void mouseEntered(MouseEvent event) {
    // The cursor is set on the whole dialog rather than the button, which is why mouseExited must
    // put the default cursor back.
    if (event.getSource() == btnWebAddressImage) {
      d.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }
  }

  public void mouseClicked(MouseEvent event) {
    String address = "http://www.examplesoft.example";
    // The mouse listener is registered only on the web-address image, and this check keeps other
    // sources from starting the launch.
    if (event.getSource() == btnWebAddressImage) {
      // 1 selects the web browser
      MainCanvas.launchApplication(1, address);
    }
  }

  public void mousePressed(MouseEvent event) {
  }

  public void mouseExited(MouseEvent event) {
    if (event.getSource() == btnWebAddressImage) {
      d.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }

  public void actionPerformed(ActionEvent event) {

    if (event.getSource() == btnCancel) {
      // Disposing closes the dialog and releases its resources; for a modal dialog this also lets
      // the constructor's setVisible call return.
      d.dispose();
    }
  }

  public void focusGained(FocusEvent event) {
  }

  public void focusLost(FocusEvent event) {
  }


  /**
   * Fills the labels with product, build, database version and copyright text.
   * The database version is read from SI_SYSTEMI_DB_VERSION, falling back to "2.40".
   */
  void loadProperties() {
    HashMap dbInfo = new HashMap();
    Connection con = null;
    lblAbout.setText("About Examplesoft");

    lblProductName.setText(
      "Examplesoft Enterprise Compliance Platform "
        + "3.7.0"
        + " - Production");
    lblBuildVersion.setText(
      "Build " + "1101.125 : 2007/02/09 07:29:00 ");
    lblBuildTimeStamp.setText(
      "Build date " + VersionInfo.BUILD_TIMESTAMP);

    // This default stays when the query throws SQLException or puts no entry into dbInfo.
    String dbVersion = "2.40";
    try {
      con = getDefaultConnection(CLASS_ID, false);
      // The rows come oldest first by INSTALLED_DATE and the loop below overwrites on each row, so
      // the last (newest) row wins; for example, rows (3.6, 10) then (3.7, 14) leave version 3.7
      // and 14.
      SQLHelper.executeQuery(
        con,
        "SELECT VERSION,SYSTEMI_DB_VERSION FROM SI_SYSTEMI_DB_VERSION ORDER BY INSTALLED_DATE ASC",
        new ResultHandler() {
          public void handle(ResultSet rs) throws SQLException {
            String version = "<Unknown>";
            String systemidbversion = "<Unknown>";

            // keep the most recently installed row
            while (rs.next()) {
              version = rs.getString(1);
              systemidbversion = rs.getString(2);
            }
            // Joins the two columns with a dot, so 3.7 and 14 become "3.7.14". A null column
            // appends as "null", and if handle runs on an empty result both parts stay
            // "<Unknown>".
            String dbversion =
              (new StringBuffer())
                .append(version)
                .append(".")
                .append(systemidbversion)
                .toString();
            // The result goes through the map because an anonymous class cannot reassign a local
            // variable of the enclosing method such as dbVersion.
            dbInfo.put("DBVERSION", dbversion);
          }
        });

    } catch (SQLException e) {
    } finally {
      // Runs on both success and SQLException, so the connection is handed back whether or not the
      // version was read.
      returnConnection(con);
    }
    // The entry exists only when the handler ran to completion, so any failed lookup falls through
    // to the default version.
    if (dbInfo.get("DBVERSION") != null) {
      dbVersion = dbInfo.get("DBVERSION").toString();
    }

    lblDBVersion.setText("Database Version " + dbVersion);

    lblCopyright1.setText(
      "Copyright @ Examplesoft, Inc. 2001-2006 All rights reserved. (patent pending)");
    lblMoreInfo1.setText("For more information about Examplesoft, please go to");
    txtCopyright1.setText(
      "This computer program is protected by copyright law and international treaties. Unauthorized reproduction or distribution of this program, or any portion of it, may result in severe civil and criminal penalties, and will be prosecuted to the maximum extent possible under law.");

    lblCopyright2.setText(
      "Copyright @ Examplesoft, Inc. 2001-2006 All rights reserved. (patent pending)");
    txtCopyright2.setText(
      "Examplesoft Enterprise Compliance Platform is a trademark of Examplesoft. All other brand or product names are trademarks or registered trademarks of their respective owners.");
  }

}
