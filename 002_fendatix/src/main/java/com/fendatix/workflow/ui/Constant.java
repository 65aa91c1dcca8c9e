/*
 * Holds shared look values that the designer's dialogs read directly; CalendarDialog, for one,
 * sets its month label in labelBoldFont.
 */
package com.fendatix.workflow.ui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Look of the designer's windows: fonts, colours and the borders of labels with and without focus.
 */
public class Constant {
  public static final Font labelFont = new Font("Dialog", Font.PLAIN, 10);
  public static final Font labelBoldFont = new Font("Dialog", Font.BOLD, 10);
  public static final Color labelColor = Color.black;
  /**
   * Same grey as the tool bar and the main window.
   */
  public static final Color menuBarBgColor = new Color(207, 207, 207);
  public static final Color layoutListBgColor = new Color(230, 230, 230);
  public static final Color toolBarBgColor = new Color(207, 207, 207);
  public static final Color mainWindowBgColor = new Color(207, 207, 207);
  /**
   * Its one-pixel insets match the width of focusLineBorder, so swapping the two on focus leaves a
   * label's text in place.
   */
  public static final Border noFocusBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
  public static final Border focusLineBorder = BorderFactory.createLineBorder(Color.black, 1);
}
