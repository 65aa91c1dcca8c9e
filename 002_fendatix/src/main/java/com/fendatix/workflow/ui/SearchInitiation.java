/*
 * Builds a search window over the flow drawing with criteria fields, a multi-select scope list,
 * buttons and seven result tabs. Search Now hands the selected scope indices and the trimmed field
 * text to a new SearchObjects thread and swaps which buttons are enabled. Stop, Close and closing
 * the window only set that thread's cancelled flag. Double-clicking a result row finds the first
 * drawn object with the tab's type id and a matching label, selects only that object and scrolls
 * to it.
 */
package com.fendatix.workflow.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Search form of the open process flow: text (a LIKE pattern), last update from / to
 * (mm/dd/yyyy) and the object types to search. SearchObjects runs the queries on its own thread
 * and fills the seven result tables. A double click on a result selects that object on the
 * canvas.
 */
public class SearchInitiation extends WorkFlowDBAccess implements ActionListener {
  static final String CLASS_ID = "SearchInitiation";

  /** Type id of each entry of the scope list; -1 searches all types. */
  static int[] scopeIdArray = {-1, 50, 61, 62, 71, 79, 78, 30};
  /**
   * Parallel to scopeIdArray by index: entry 0 "All Objects" pairs with -1, and entry 7
   * "Connectors" pairs with 30.
   */
  static final String[] scopeNames = {"All Objects", "Infolets", "Standard Rules", "Escalation Rules",
    "Email Actions", "Template Email Actions", "Run Infolet Actions", "Connectors"};

  DwgSet dwgSet;
  /**
   * Holds the most recently started search and is replaced on each Search Now; it is null until
   * the first search.
   */
  SearchObjects searchObjects;

  JTextField txtSearchText = new JTextField(25);
  JTextField txtDateFrom = new JTextField(10);
  JTextField txtDateTo = new JTextField(10);
  JList lstScope = new JList(scopeNames);
  JButton btnSearchNow = new JButton("Search Now");
  JButton btnStopSearch = new JButton("Stop");
  JButton btnClose = new JButton("Close");
  JLabel lblSearchStatus = new JLabel(" ");

  JTabbedPane tabbedPane = new JTabbedPane();
  JTable pushFormTable = new JTable();
  JTable plainRuleTable = new JTable();
  JTable escalationRuleTable = new JTable();
  JTable emailTable = new JTable();
  JTable templateEmailTable = new JTable();
  JTable runInfoletTable = new JTable();
  JTable connectorTable = new JTable();

  public SearchInitiation(DwgSet dwgSet) {
    this.dwgSet = dwgSet;
    f = new JFrame("ProcessFlow Designer - Search Objects");
    w = f;
    f.setIconImage(new ImageIcon(getImagePath() + "logo_32x32.gif").getImage());
    f.getContentPane().add(initialize());
    f.pack();
    f.setLocation(50, 50);
    // Closing from the title bar also raises the cancelled flag of any running search.
    f.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        stopSearch();
      }
    });
    f.setVisible(true);
  }

  JPanel initialize() {
    JPanel criteria = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(5, 10, 0, 5);
    addRow(criteria, c, 0, "Search Text:", txtSearchText);
    addRow(criteria, c, 1, "Last Update From (mm/dd/yyyy):", txtDateFrom);
    addRow(criteria, c, 2, "Last Update To (mm/dd/yyyy):", txtDateTo);
    lstScope.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // Index 0 is preselected, so an untouched list searches All Objects.
    lstScope.setSelectedIndex(0);
    lstScope.setVisibleRowCount(scopeNames.length);
    lstScope.setFont(Constant.labelFont);
    JLabel lblScope = label("Search In:");
    // The scope label and list sit in columns 2 and 3 beside the three text rows, and gridheight 3
    // lets the list span rows 0 to 2.
    c.gridx = 2; c.gridy = 0;
    criteria.add(lblScope, c);
    c.gridx = 3; c.gridheight = 3;
    criteria.add(new JScrollPane(lstScope), c);

    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
    buttons.add(btnSearchNow);
    buttons.add(btnStopSearch);
    buttons.add(btnClose);
    buttons.add(lblSearchStatus);
    lblSearchStatus.setFont(Constant.labelFont);
    // Stop starts disabled and is enabled only when a search is launched.
    btnStopSearch.setEnabled(false);
    btnSearchNow.addActionListener(this);
    btnStopSearch.addActionListener(this);
    btnClose.addActionListener(this);

    // the tab order is the one SearchObjects.writeResults selects by index
    addTab("Infolets", pushFormTable, 50);
    // Each tab's type id matches the same-position entry of scopeIdArray, for example Standard
    // Rules and 61.
    addTab("Standard Rules", plainRuleTable, 61);
    addTab("Escalation Rules", escalationRuleTable, 62);
    addTab("Email Actions", emailTable, 71);
    addTab("Template Email Actions", templateEmailTable, 79);
    addTab("Run Infolet Actions", runInfoletTable, 78);
    addTab("Connectors", connectorTable, 30);
    tabbedPane.setPreferredSize(new java.awt.Dimension(750, 300));

    JPanel north = new JPanel(new BorderLayout());
    north.add(criteria, BorderLayout.CENTER);
    north.add(buttons, BorderLayout.SOUTH);
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(north, BorderLayout.NORTH);
    panel.add(tabbedPane, BorderLayout.CENTER);
    return panel;
  }

  private JLabel label(String text) {
    JLabel l = new JLabel(text);
    l.setFont(Constant.labelFont);
    l.setForeground(Constant.labelColor);
    return l;
  }

  private void addRow(JPanel p, GridBagConstraints c, int row, String text, JTextField field) {
    // One constraints object is shared by every cell, so gridheight is reset to 1 here in case an
    // earlier cell left it at 3.
    c.gridx = 0; c.gridy = row; c.gridheight = 1;
    p.add(label(text), c);
    c.gridx = 1;
    p.add(field, c);
  }

  /**
   * The listener captures the tab's type id and passes the selected row's column 0 value as the
   * label; "" + turns a null value into "null".
   */
  private void addTab(String title, final JTable table, final int typeSub) {
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // Under single selection the first click of a double click has already selected the row;
        // row is -1 when nothing is selected, such as in an empty table.
        int row = table.getSelectedRow();
        if (e.getClickCount() == 2 && row >= 0)
          selectOnCanvas(typeSub, "" + table.getValueAt(row, 0));
      }
    });
    tabbedPane.addTab(title, new JScrollPane(table));
  }

  /** Selects the drawn object of that type whose label is name. */
  void selectOnCanvas(int typeSub, String name) {
    // A linear scan where the first match wins, so duplicate labels of one type always resolve to
    // the lowest index, and no match leaves the current selection unchanged.
    for (int i = 0; i < dwgSet.getSetSize(); i++) {
      DwgObject o = dwgSet.getObjectAtIndex(i);
      if (o.getTypeSub() == typeSub && name.equals(o.getLabel())) {
        // Everything is deselected first so the found object ends up as the only one selected.
        dwgSet.deSelectObjectsAll();
        dwgSet.selectObject(i, DwgSet.SELECT_ON);
        dwgSet.scrollToObject(i);
        return;
      }
    }
  }

  void stopSearch() {
    if (searchObjects != null)
      searchObjects.setCancelled(true);
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == btnSearchNow) {
      // These are indices into scopeNames, not type ids; an empty selection falls back to {0},
      // which means All Objects.
      int[] scope = lstScope.getSelectedIndices();
      if (scope.length == 0)
        scope = new int[] {0};
      btnSearchNow.setEnabled(false);
      btnStopSearch.setEnabled(true);
      lblSearchStatus.setText("Searching...");
      // The date texts are passed as typed, after trimming, with no parsing here.
      searchObjects = new SearchObjects(this, dwgSet, scope, txtSearchText.getText().trim(),
        txtDateFrom.getText().trim(), txtDateTo.getText().trim());
      searchObjects.start();
    }
    else if (e.getSource() == btnStopSearch) {
      stopSearch();
      // Stop disables itself; this branch does not re-enable Search Now.
      btnStopSearch.setEnabled(false);
    }
    else if (e.getSource() == btnClose) {
      // The search is flagged as cancelled before the form is disposed.
      stopSearch();
      disposeForm();
    }
  }
}
