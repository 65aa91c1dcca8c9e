/*
 * Shows a month grid and writes the picked day into the month, day and year fields of the
 * Createrule form, or into a StartEndDatePanel's own fields. build() picks the starting month from
 * those fields, lays out the grid and shows the dialog. fillDays() redraws the grid for the month
 * in shown, and actionPerformed() either steps that month or writes the pick and disposes the
 * dialog. A modal dialog's constructor returns only once the dialog has been closed.
 */
package com.fendatix.workflow.ui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Month calendar of the rule forms. The picked day is written as MM, dd and yyyy into the month,
 * day and year fields of the form that opened it.
 */
public class CalendarDialog extends JDialog implements ActionListener {
  private final Createrule target;
  /**
   * The month on display; from build() on it stays on day 1, so stepping by months never spills
   * into another month.
   */
  private final Calendar shown = Calendar.getInstance();
  private final JLabel lblMonth = new JLabel("", SwingConstants.CENTER);
  private final JPanel daysPanel = new JPanel(new GridLayout(0, 7));
  private final JButton btnPrev = new JButton("<");
  private final JButton btnNext = new JButton(">");

  public CalendarDialog(Frame owner, Createrule target, String title) {
    this(owner, target, title, true);
  }

  public CalendarDialog(Frame owner, Createrule target, String title, boolean modal) {
    super(owner, title, modal);
    this.target = target;
    build();
  }

  public CalendarDialog(Dialog owner, Createrule target, String title) {
    super(owner, title, true);
    this.target = target;
    build();
  }

  private void build() {
    // start at the month already in the form, else at today
    try {
      // Non-lenient, and getTime() forces the check: year "2024" with month "02" opens February
      // 2024, while month "13" or a non-number ends in the catch and today's month is shown.
      shown.clear();
      shown.setLenient(false);
      shown.set(Integer.parseInt(yearField().getText().trim()), Integer.parseInt(monthField().getText().trim()) - 1, 1);
      shown.getTime();
    }
    catch (RuntimeException e) {
      shown.setLenient(true);
      shown.setTimeInMillis(System.currentTimeMillis());
    }
    shown.setLenient(true);
    // Day 1 makes DAY_OF_WEEK in fillDays() the weekday of the month's first day.
    shown.set(Calendar.DAY_OF_MONTH, 1);

    JPanel top = new JPanel(new BorderLayout());
    top.add(btnPrev, BorderLayout.WEST);
    top.add(lblMonth, BorderLayout.CENTER);
    top.add(btnNext, BorderLayout.EAST);
    lblMonth.setFont(Constant.labelBoldFont);
    btnPrev.addActionListener(this);
    btnNext.addActionListener(this);
    getContentPane().add(top, BorderLayout.NORTH);
    getContentPane().add(daysPanel, BorderLayout.CENTER);
    fillDays();
    pack();
    setLocationRelativeTo(getOwner());
    setVisible(true);
  }

  private void fillDays() {
    daysPanel.removeAll();
    lblMonth.setText(new DateFormatSymbols().getMonths()[shown.get(Calendar.MONTH)] + " " + shown.get(Calendar.YEAR));
    String[] weekDays = new DateFormatSymbols().getShortWeekdays();
    // getShortWeekdays() is indexed by the Calendar constants 1 to 7, so the loop starts at SUNDAY
    // rather than 0.
    for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++)
      daysPanel.add(new JLabel(weekDays[i], SwingConstants.CENTER));
    // One blank per weekday before the first: a month starting on Wednesday (DAY_OF_WEEK 4) gets
    // three, as the grid always starts on Sunday.
    for (int i = Calendar.SUNDAY; i < shown.get(Calendar.DAY_OF_WEEK); i++)
      daysPanel.add(new JLabel(""));
    int last = shown.getActualMaximum(Calendar.DAY_OF_MONTH);
    for (int day = 1; day <= last; day++) {
      JButton b = new JButton("" + day);
      b.setActionCommand("" + day);
      b.addActionListener(this);
      daysPanel.add(b);
    }
    daysPanel.revalidate();
    daysPanel.repaint();
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == btnPrev || e.getSource() == btnNext) {
      shown.add(Calendar.MONTH, e.getSource() == btnPrev ? -1 : 1);
      fillDays();
      // pack() again, as another month may need a different number of week rows.
      pack();
      return;
    }
    int day = Integer.parseInt(e.getActionCommand());
    // Month and day are padded by twoDigits (3 becomes "03"); the year is written unpadded.
    monthField().setText(twoDigits(shown.get(Calendar.MONTH) + 1));
    dayField().setText(twoDigits(day));
    yearField().setText("" + shown.get(Calendar.YEAR));
    dispose();
  }

  private static String twoDigits(int n) {
    return n < 10 ? "0" + n : "" + n;
  }

  // StartEndDatePanel declares its own date fields, hiding those of Createrule.
  private JTextField monthField() {
    return target instanceof StartEndDatePanel ? ((StartEndDatePanel) target).txtMonth : target.txtMonth;
  }

  private JTextField dayField() {
    return target instanceof StartEndDatePanel ? ((StartEndDatePanel) target).txtDate : target.txtDate;
  }

  private JTextField yearField() {
    return target instanceof StartEndDatePanel ? ((StartEndDatePanel) target).txtYear : target.txtYear;
  }
}
