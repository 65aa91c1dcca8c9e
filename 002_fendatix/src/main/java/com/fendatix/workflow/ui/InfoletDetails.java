/*
 * Shows a modal, read-only dialog with the stored properties of one infolet, named by metricName.
 * The constructor builds the dialog and calls initialize, which lays out label and value pairs in
 * a three-column grid and then calls loadProcessFlowObjectProperties. That method borrows a
 * connection and reads the row with getInfoletDetails into the shared infoletHm map.
 * convertLookups then rewrites codes in that map to display texts, and only after that does
 * writeResults copy the map into the labels. The OK button closes the form, and the parameters
 * button opens InfoletDetailsParam for the same metric.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class InfoletDetails extends WorkFlowDBAccess
  implements ActionListener
{
  static final String CLASS_ID = "InfoletDetails";
  String metricName;
  ImageIcon okIcon;
  ImageIcon okFocusIcon;
  ImageIcon okPressedIcon;
  ImageIcon editParamIcon;
  /**
   * This instance is replaced in initialize by an AllowedCustomJButton before any listener is
   * attached, so only the replacement receives clicks.
   */
  JButton btnOk = new JButton("");
  JButton btnEditParam = new NoFocusJButton("");
  JLabel lblInfoletName = new JLabel("Infolet Name:");
  JLabel lblInfoletType = new JLabel("Infolet Type:");
  JLabel lblOutputType = new JLabel("Output Type:");
  JLabel lblCategory = new JLabel("Category:");
  JLabel lblDescription = new JLabel("Description:");
  JLabel lblStartDate = new JLabel("Starte Date:");
  JLabel lblEndDate = new JLabel("End Date:");
  JLabel lblMode = new JLabel("Mode:");
  JLabel lblIncremental = new JLabel("Incremental Data Only:");
  JLabel lblDefaultArchivePeriod = new JLabel("Default Archive Period:");
  JLabel lblHistory = new JLabel("History:");
  JLabel lblInfoletNameValue = new JLabel("");
  JLabel lblInfoletTypeValue = new JLabel("");
  JLabel lblOutputTypeValue = new JLabel("");
  JLabel lblCategoryValue = new JLabel("");
  JTextArea txtDescriptionValue = new JTextArea();

  JLabel lblStartDateValue = new JLabel("");
  JLabel lblEndDateValue = new JLabel("");
  JLabel lblModeValue = new JLabel("");
  JLabel lblIncrementalValue = new JLabel("");
  JLabel lblDefaultArchivePeriodValue = new JLabel("");
  JLabel lblHistoryValue = new JLabel("");
  /**
   * Maps column names from si_metrics_t to their values; convertLookups rewrites several entries
   * in place into display texts before writeResults reads them.
   */
  HashMap infoletHm;
  /**
   * Uses a 12-hour clock with an AM/PM marker, so a start time of 14:05 is shown as "02:05 PM"
   * after the date.
   */
  SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");

  public InfoletDetails(JDialog parentDialog, String metricName)
  {
    this.metricName = metricName;
    // The dialog is modal and owned by parentDialog, so input to the parent is blocked while it is
    // open.
    this.d = new JDialog(parentDialog, true);
    // w must be set before initialize runs, because initialize attaches its window listener
    // through w.
    this.w = this.d;
    this.d.getContentPane().add(initialize());
    this.d.setTitle(new StringBuffer().append("ProcessFlow Designer -  Infolet Details - ").append(this.metricName).toString());
    // pack lays out the components first; setSize then overrides the packed size with a fixed 370
    // by 510 window.
    this.d.pack();
    this.d.setSize(370, 510);
    this.d.setLocation(150, 100);
    // The data has already been loaded by initialize at this point. Because the dialog is modal,
    // this call does not return until the dialog is closed, so the constructor finishes only after
    // the user dismisses it.
    this.d.setVisible(true);
  }

  JPanel initialize() {
    // Icon file names are appended directly to the returned path with no separator, so the path
    // has to end with one for the images to be found.
    String imageLocation = getImagePath();
    this.okIcon = new ImageIcon(new StringBuffer().append(imageLocation).append("button_ok.gif").toString());
    this.okFocusIcon = new ImageIcon(new StringBuffer().append(imageLocation).append("button_ok_focus.gif").toString());
    this.okPressedIcon = new ImageIcon(new StringBuffer().append(imageLocation).append("button_ok_focus_pressed.gif").toString());
    this.editParamIcon = new ImageIcon(new StringBuffer().append(imageLocation).append("button_view_parameters.gif").toString());
    // The custom button takes the focus, normal and pressed icons so it can swap images by state;
    // it must exist before the action listener is added further down.
    this.btnOk = new AllowedCustomJButton("", this.okFocusIcon, this.okIcon, this.okPressedIcon);

    this.btnOk.setIcon(this.okIcon);
    this.btnOk.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
    this.btnEditParam.setIcon(this.editParamIcon);
    this.btnEditParam.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

    this.lblInfoletName.setFont(Constant.labelFont);
    this.lblInfoletType.setFont(Constant.labelFont);
    this.lblOutputType.setFont(Constant.labelFont);
    this.lblCategory.setFont(Constant.labelFont);
    this.lblDescription.setFont(Constant.labelFont);
    this.lblStartDate.setFont(Constant.labelFont);
    this.lblEndDate.setFont(Constant.labelFont);
    this.lblMode.setFont(Constant.labelFont);
    this.lblIncremental.setFont(Constant.labelFont);
    this.lblDefaultArchivePeriod.setFont(Constant.labelFont);
    this.lblHistory.setFont(Constant.labelFont);
    this.lblInfoletName.setForeground(Constant.labelColor);
    this.lblInfoletType.setForeground(Constant.labelColor);
    this.lblOutputType.setForeground(Constant.labelColor);
    this.lblCategory.setForeground(Constant.labelColor);
    this.lblDescription.setForeground(Constant.labelColor);
    this.lblStartDate.setForeground(Constant.labelColor);
    this.lblEndDate.setForeground(Constant.labelColor);
    this.lblMode.setForeground(Constant.labelColor);
    this.lblIncremental.setForeground(Constant.labelColor);
    this.lblDefaultArchivePeriod.setForeground(Constant.labelColor);
    this.lblHistory.setForeground(Constant.labelColor);

    this.lblInfoletNameValue.setFont(Constant.labelFont);
    this.lblInfoletTypeValue.setFont(Constant.labelFont);
    this.lblOutputTypeValue.setFont(Constant.labelFont);
    this.lblCategoryValue.setFont(Constant.labelFont);
    this.lblStartDateValue.setFont(Constant.labelFont);
    this.lblEndDateValue.setFont(Constant.labelFont);
    this.lblModeValue.setFont(Constant.labelFont);
    this.lblIncrementalValue.setFont(Constant.labelFont);
    this.lblDefaultArchivePeriodValue.setFont(Constant.labelFont);
    this.lblHistoryValue.setFont(Constant.labelFont);
    this.lblInfoletNameValue.setForeground(Constant.labelColor);
    this.lblInfoletTypeValue.setForeground(Constant.labelColor);
    this.lblOutputTypeValue.setForeground(Constant.labelColor);
    this.lblCategoryValue.setForeground(Constant.labelColor);
    this.lblStartDateValue.setForeground(Constant.labelColor);
    this.lblEndDateValue.setForeground(Constant.labelColor);
    this.lblModeValue.setForeground(Constant.labelColor);
    this.lblIncrementalValue.setForeground(Constant.labelColor);
    this.lblDefaultArchivePeriodValue.setForeground(Constant.labelColor);
    this.lblHistoryValue.setForeground(Constant.labelColor);

    // Each label and value pair takes one grid row; row is incremented after every pair, so
    // inserting a new field only needs a new block that uses and then bumps it.
    int row = 0;

    JPanel p = new JPanel();

    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    p.setLayout(layout);

    // HORIZONTAL fill stays in effect for every row until the OK button row switches it to NONE.
    constraints.fill = GridBagConstraints.HORIZONTAL;

    constraints.fill = GridBagConstraints.HORIZONTAL;

    // The same constraints object is reused for every component, and GridBagLayout keeps its own
    // copy on each setConstraints call. Any field that is not reset here, such as insets,
    // gridwidth or ipady, therefore carries over to the next component.
    constraints.insets = new Insets(15, 15, 0, 15);
    constraints.gridx = 0;
    constraints.gridy = row;
    constraints.gridwidth = 1;
    layout.setConstraints(this.lblInfoletName, constraints);
    p.add(this.lblInfoletName);

    // Value cells start in column 1 and span two columns with a smaller left inset of 5, so they
    // sit close to their labels; column 2 is used on its own only by the parameters button.
    constraints.insets = new Insets(15, 5, 0, 15);
    constraints.gridx = 1;
    constraints.gridy = row;
    constraints.gridwidth = 2;
    layout.setConstraints(this.lblInfoletNameValue, constraints);
    p.add(this.lblInfoletNameValue);
    row++;
    constraints.insets = new Insets(15, 15, 0, 15);
    constraints.gridx = 0;
    constraints.gridy = row;
    constraints.gridwidth = 1;
    layout.setConstraints(this.lblInfoletType, constraints);
    p.add(this.lblInfoletType);

    constraints.insets = new Insets(15, 5, 0, 15);
    constraints.gridx = 1;
    constraints.gridy = row;
    constraints.gridwidth = 2;
    layout.setConstraints(this.lblInfoletTypeValue, constraints);
    p.add(this.lblInfoletTypeValue);
    row++;
    constraints.insets = new Insets(15, 15, 0, 15);
    constraints.gridx = 0;
    constraints.gridy = row;
    constraints.gridwidth = 1;
    layout.setConstraints(this.lblOutputType, constraints);
    p.add(this.lblOutputType);

    constraints.insets = new Insets(15, 5, 0, 15);
    constraints.gridx = 1;
    constraints.gridy = row;
    constraints.gridwidth = 2;
    layout.setConstraints(this.lblOutputTypeValue, constraints);
    p.add(this.lblOutputTypeValue);
    row++;
    constraints.insets = new Insets(15, 15, 0, 15);
    constraints.gridx = 0;
    constraints.gridy = row;
    constraints.gridwidth = 1;
    layout.setConstraints(this.lblCategory, constraints);
    p.add(this.lblCategory);

    constraints.insets = new Insets(15, 5, 0, 15);
    constraints.gridx = 1;
    constraints.gridy = row;
    constraints.gridwidth = 2;
    layout.setConstraints(this.lblCategoryValue, constraints);
    p.add(this.lblCategoryValue);
    row++;
    // The description label spans all three columns, and its text area goes on the following row
    // at the same width.
    constraints.insets = new Insets(15, 15, 0, 15);
    constraints.gridx = 0;
    constraints.gridy = row;
    constraints.gridwidth = 3;
    layout.setConstraints(this.lblDescription, constraints);
    p.add(this.lblDescription);
    row++;
    // A top inset of 0 keeps the description area directly under its label, and the bottom inset
    // of 15 separates it from the start date row.
    constraints.insets = new Insets(0, 15, 15, 15);
    constraints.gridx = 0;
    constraints.gridy = row;
    constraints.gridwidth = 3;

    // ipady adds internal height to the scroll pane: 30 pixels when UtilsWF.needLessPad() is true,
    // otherwise 60.
    if (UtilsWF.needLessPad()) {
      constraints.ipady = 30;
    } else {
      constraints.ipady = 60;
    }

    JScrollPane scrollpane = new JScrollPane(this.txtDescriptionValue);
    scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    scrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    layout.setConstraints(scrollpane, constraints);

    p.add(scrollpane);
    row++;
    constraints.insets = new Insets(15, 15, 0, 15);
    constraints.gridx = 0;
    constraints.gridy = row;
    constraints.gridwidth = 1;
    // ipady is reset here because the copied constraints would otherwise give every later row the
    // extra padding of the description area.
    constraints.ipady = 0;
    layout.setConstraints(this.lblStartDate, constraints);
    p.add(this.lblStartDate);

    constraints.insets = new Insets(15, 5, 0, 15);
    constraints.gridx = 1;
    constraints.gridy = row;
    constraints.gridwidth = 2;
    layout.setConstraints(this.lblStartDateValue, constraints);
    p.add(this.lblStartDateValue);
    row++;
    constraints.insets = new Insets(15, 15, 0, 15);
    constraints.gridx = 0;
    constraints.gridy = row;
    constraints.gridwidth = 1;
    constraints.ipady = 0;
    layout.setConstraints(this.lblEndDate, constraints);
    p.add(this.lblEndDate);

    constraints.insets = new Insets(15, 5, 0, 15);
    constraints.gridx = 1;
    constraints.gridy = row;
    constraints.gridwidth = 2;
    layout.setConstraints(this.lblEndDateValue, constraints);
    p.add(this.lblEndDateValue);
    row++;
    constraints.insets = new Insets(15, 15, 0, 15);
    constraints.gridx = 0;
    constraints.gridy = row;
    constraints.gridwidth = 1;
    constraints.ipady = 0;
    layout.setConstraints(this.lblMode, constraints);
    p.add(this.lblMode);

    constraints.insets = new Insets(15, 5, 0, 15);
    constraints.gridx = 1;
    constraints.gridy = row;
    // The mode value spans only one column, which leaves column 2 of this row free for the
    // parameters button.
    constraints.gridwidth = 1;
    layout.setConstraints(this.lblModeValue, constraints);
    p.add(this.lblModeValue);

    constraints.insets = new Insets(15, 5, 0, 15);
    constraints.gridx = 2;
    constraints.gridy = row;
    constraints.gridwidth = 1;
    layout.setConstraints(this.btnEditParam, constraints);
    p.add(this.btnEditParam);
    row++;
    constraints.insets = new Insets(15, 15, 0, 15);
    constraints.gridx = 0;
    constraints.gridy = row;
    constraints.gridwidth = 1;
    constraints.ipady = 0;
    layout.setConstraints(this.lblIncremental, constraints);
    p.add(this.lblIncremental);

    constraints.insets = new Insets(15, 5, 0, 15);
    constraints.gridx = 1;
    constraints.gridy = row;
    constraints.gridwidth = 2;
    layout.setConstraints(this.lblIncrementalValue, constraints);
    p.add(this.lblIncrementalValue);
    row++;
    constraints.insets = new Insets(15, 15, 0, 15);
    constraints.gridx = 0;
    constraints.gridy = row;
    constraints.gridwidth = 1;
    constraints.ipady = 0;
    layout.setConstraints(this.lblDefaultArchivePeriod, constraints);
    p.add(this.lblDefaultArchivePeriod);

    constraints.insets = new Insets(15, 5, 0, 15);
    constraints.gridx = 1;
    constraints.gridy = row;
    constraints.gridwidth = 2;
    layout.setConstraints(this.lblDefaultArchivePeriodValue, constraints);
    p.add(this.lblDefaultArchivePeriodValue);
    row++;
    constraints.insets = new Insets(15, 15, 0, 15);
    constraints.gridx = 0;
    constraints.gridy = row;
    constraints.gridwidth = 1;
    constraints.ipady = 0;
    layout.setConstraints(this.lblHistory, constraints);
    p.add(this.lblHistory);

    constraints.insets = new Insets(15, 5, 0, 15);
    constraints.gridx = 1;
    constraints.gridy = row;
    constraints.gridwidth = 2;
    layout.setConstraints(this.lblHistoryValue, constraints);
    p.add(this.lblHistoryValue);
    row++;
    // The OK row stops filling its cell and anchors to the right, so the button keeps its icon
    // size at the right edge of the three-column span; nothing is added after it, so these
    // settings are not reset.
    constraints.fill = GridBagConstraints.NONE;

    constraints.anchor = GridBagConstraints.EAST;

    constraints.insets = new Insets(15, 15, 15, 15);
    constraints.gridx = 0;
    constraints.gridy = row;
    constraints.gridwidth = 3;
    layout.setConstraints(this.btnOk, constraints);
    p.add(this.btnOk);

    // The closing handler is empty, so closing through the window frame is left to the dialog's
    // default close operation.
    this.w.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent we) {
      }
    });
    this.btnOk.addActionListener(this);
    this.btnEditParam.addActionListener(this);

    // Data is loaded before the panel is returned, which means the labels already hold their text
    // when the constructor calls pack.
    loadProcessFlowObjectProperties();

    return p;
  }

  public void actionPerformed(ActionEvent ae) {
    // Buttons are told apart by identity against the two fields, which is why btnOk must be the
    // same instance that the listener was added to.
    Object source = ae.getSource();

    if (source == this.btnOk) {
      disposeForm();
    } else if (source == this.btnEditParam) {
      // The wait cursor stays on while the parameters window is built for the same dialog and
      // metric, and the arrow is restored when that constructor returns.
      setCursorWait();

      new InfoletDetailsParam(this.d, this.metricName);
      setCursorArrow();
    }
  }

  public void loadProcessFlowObjectProperties()
  {
    Connection c = null;
    try {
      // Whatever happens below, the finally block hands this connection back.
      c = getDefaultConnection("InfoletDetails", true);
      // With no matching row this map is empty, and convertLookups then logs an exception. The
      // labels stay blank because writeResults fails on the first field.
      this.infoletHm = getInfoletDetails(c, this.metricName);

      // Each lookup map is keyed by a stored code, and convertLookups uses the value as the text
      // to show for that code.
      HashMap resultHm = SQLHelper.getLookupNameMap(c, "METRIC_TYPE");
      HashMap resultHmOutputType = SQLHelper.getLookupNameMap(c, "METRIC_OUTPUT_TYPE");
      HashMap resultHmCategory = SQLHelper.getLookupNameMap(c, "METRIC_CATEGORY");
      HashMap resultHmMode = SQLHelper.getLookupNameMap(c, "METRIC_RUN_MODE");
      HashMap resultHmArcType = SQLHelper.getLookupNameMap(c, "ARCHIVE_DISP_IN_TYPE");

      convertLookups(this.infoletHm, resultHm, resultHmOutputType, resultHmCategory, resultHmMode, resultHmArcType);
      writeResults(this.infoletHm);

      // The parameters button stays enabled only when InfoletDetailsParam reports parameters for
      // this metric.
      if (!InfoletDetailsParam.hasParams(c, this.metricName)) {
        this.btnEditParam.setEnabled(false);
      }
      this.txtDescriptionValue.setEditable(false);
    }
    catch (Exception e) {
      // Any failure is only logged, so the dialog still opens, showing whatever fields were filled
      // before the error.
      Logger.error("InfoletDetails", new StringBuffer().append("exception: ").append(e).toString(), e);
    } finally {
      returnConnection(c);
    }
  }

  void writeResults(HashMap infoletHm) {
    try {
      // Fields are filled in order. An exception on one field, for example a null value in a
      // required column, is caught below, and every label after it keeps its empty text.
      this.lblInfoletNameValue.setText(infoletHm.get("METRIC_NAME").toString());
      this.lblInfoletTypeValue.setText(infoletHm.get("METRIC_TYPE").toString());

      this.lblOutputTypeValue.setText(infoletHm.get("METRIC_OUTPUT_TYPE").toString());

      this.lblCategoryValue.setText(infoletHm.get("METRIC_CATEGORY").toString());
      String descriptionInfo = "";
      // A null description is shown as an empty text area instead of failing.
      if (infoletHm.get("DESCRIPTION") != null) {
        descriptionInfo = infoletHm.get("DESCRIPTION").toString();
      }
      this.txtDescriptionValue.setText(descriptionInfo);
      Timestamp startDateTS = (Timestamp)infoletHm.get("START_DATE");
      String startDateStr = this.dateFormat.format(startDateTS);
      this.lblStartDateValue.setText(startDateStr);

      // The end date is optional; when it is null the end date label stays blank.
      if ((infoletHm.get("END_DATE") != null) && (infoletHm.get("END_DATE").toString().length() > 0)) {
        Timestamp endDateTS = (Timestamp)infoletHm.get("END_DATE");
        String endDateStr = this.dateFormat.format(endDateTS);
        this.lblEndDateValue.setText(endDateStr);
      }

      // Mode, incremental and history already hold display texts here, because convertLookups ran
      // on this same map first.
      this.lblModeValue.setText(infoletHm.get("METRIC_RUN_MODE").toString());

      this.lblIncrementalValue.setText(infoletHm.get("INCREMENTAL_FLAG").toString());

      // The interval and the type text are joined by two spaces, and a null type gives an empty
      // suffix. For example, an interval of "30" with type text "Days" shows as "30  Days", and
      // with a null type it shows as "30  ".
      String archivePeriodStr = new StringBuffer().append(infoletHm.get("ARCHIVE_PERIOD_INTERVAL").toString()).append("  ").append(infoletHm.get("ARCHIVE_PERIOD_INTERVAL_TYPE") != null ? infoletHm.get("ARCHIVE_PERIOD_INTERVAL_TYPE").toString() : "").toString();
      this.lblDefaultArchivePeriodValue.setText(archivePeriodStr);

      this.lblHistoryValue.setText(infoletHm.get("ARCHIVE_FLAG").toString());
    } catch (Exception e) {
      Logger.error("InfoletDetails", new StringBuffer().append("exception: ").append(e).toString(), e);
    }
  }

  // Replaces lookup codes and flags in the details map with their display texts
  void convertLookups(HashMap infoletHm, HashMap resultHm, HashMap resultHmOutputType, HashMap resultHmCategory, HashMap resultHmMode, HashMap resultHmArcType)
  {
    try
    {
      // Every read happens before the first put, so an exception here, such as a null code, leaves
      // the map exactly as it was loaded.
      String type = infoletHm.get("METRIC_TYPE").toString();
      String outputType = infoletHm.get("METRIC_OUTPUT_TYPE").toString();
      String category = infoletHm.get("METRIC_CATEGORY").toString();
      String mode = infoletHm.get("METRIC_RUN_MODE").toString();
      // This value may be null; a HashMap lookup with a null key simply finds no entry, so a null
      // type is left unchanged.
      String archiveType = (String)infoletHm.get("ARCHIVE_PERIOD_INTERVAL_TYPE");
      // Flags default to "N", so a missing incremental flag becomes "No" and a missing archive
      // flag becomes "No History".
      String increFlag = "N";
      String arcFlag = "N";
      if (infoletHm.get("INCREMENTAL_FLAG") != null) {
        increFlag = infoletHm.get("INCREMENTAL_FLAG").toString();
      }
      if (infoletHm.get("ARCHIVE_FLAG") != null) {
        arcFlag = infoletHm.get("ARCHIVE_FLAG").toString();
      }
      // A code with no entry in its lookup map keeps its raw stored value, which writeResults then
      // shows as is.
      if (resultHm.get(type) != null) {
        infoletHm.put("METRIC_TYPE", resultHm.get(type).toString());
      }
      if (resultHmOutputType.get(outputType) != null) {
        infoletHm.put("METRIC_OUTPUT_TYPE", resultHmOutputType.get(outputType).toString());
      }
      if (resultHmCategory.get(category) != null) {
        infoletHm.put("METRIC_CATEGORY", resultHmCategory.get(category).toString());
      }
      if (resultHmMode.get(mode) != null) {
        infoletHm.put("METRIC_RUN_MODE", resultHmMode.get(mode).toString());
      }
      if (resultHmArcType.get(archiveType) != null) {
        infoletHm.put("ARCHIVE_PERIOD_INTERVAL_TYPE", resultHmArcType.get(archiveType).toString());
      }
      // The check ignores case, so "y" and "Y" both give "Yes"; any other value gives "No".
      if (increFlag.equalsIgnoreCase("Y")) {
        infoletHm.put("INCREMENTAL_FLAG", "Yes");
      } else {
        infoletHm.put("INCREMENTAL_FLAG", "No");
      }
      // The three-way mapping is: "Y" becomes "Keep History", "M" becomes "Non Persistent", and
      // anything else becomes "No History".
      if (arcFlag.equalsIgnoreCase("Y")) {
        infoletHm.put("ARCHIVE_FLAG", "Keep History");
      } else if (arcFlag.equalsIgnoreCase("M")) {
        infoletHm.put("ARCHIVE_FLAG", "Non Persistent");
      } else {
        infoletHm.put("ARCHIVE_FLAG", "No History");
      }
    } catch (Exception e) {
      Logger.error("InfoletDetails", new StringBuffer().append("exception: ").append(e).toString(), e);
    }
  }

  public static HashMap getInfoletDetails(Connection c, String metricName)
  {
    // final is needed so the anonymous ResultHandler below can fill this map.
    final HashMap curHm = new HashMap();
    try
    {
      // The metric name is passed through SQLHelper.stringQuote before being placed between
      // quotes. The column order in this SELECT must match the positional indexes 1 to 12 used in
      // the handler.
      String queryStr = new StringBuffer().append("SELECT ").append("METRIC_TYPE,  ").append("METRIC_NAME, ").append("METRIC_OUTPUT_TYPE, ").append("METRIC_CATEGORY, ").append("DESCRIPTION,  ").append("START_DATE, ").append("END_DATE, ").append("METRIC_RUN_MODE, ").append("INCREMENTAL_FLAG, ").append("ARCHIVE_PERIOD_INTERVAL, ").append("ARCHIVE_PERIOD_INTERVAL_TYPE, ").append("ARCHIVE_FLAG ").append(" from si_metrics_t ").append(" where metric_name = '").append(SQLHelper.stringQuote(metricName)).append("'").toString();

      // The full query text is written to the debug log.
      Logger.debug("InfoletDetails", new StringBuffer().append("queryStr: ").append(queryStr).toString(), null);

      SQLHelper.executeQuery(c, queryStr, new ResultHandler()
      {
        public void handle(ResultSet rs)
          throws SQLException
        {
          // If several rows match, each one overwrites the same keys, so the last row read is the
          // one returned.
          while (rs.next()) {
            curHm.put("METRIC_TYPE", rs.getString(1));
            curHm.put("METRIC_NAME", rs.getString(2));
            curHm.put("METRIC_OUTPUT_TYPE", rs.getString(3));
            curHm.put("METRIC_CATEGORY", rs.getString(4));
            curHm.put("DESCRIPTION", rs.getString(5));
            // Both dates are read as Timestamps because writeResults casts them to Timestamp
            // before formatting.
            curHm.put("START_DATE", rs.getTimestamp(6));
            curHm.put("END_DATE", rs.getTimestamp(7));
            curHm.put("METRIC_RUN_MODE", rs.getString(8));
            curHm.put("INCREMENTAL_FLAG", rs.getString(9));
            curHm.put("ARCHIVE_PERIOD_INTERVAL", rs.getString(10));
            curHm.put("ARCHIVE_PERIOD_INTERVAL_TYPE", rs.getString(11));
            curHm.put("ARCHIVE_FLAG", rs.getString(12));
          }
        }
      });
    }
    catch (Exception e) {
      // On failure the error is only logged, and the map is returned empty or partly filled.
      Logger.error("InfoletDetails", new StringBuffer().append("exception: ").append(e).toString(), e);
    }

    return curHm;
  }
}
