package com.fendatix.workflow.ui;

import java.awt.Component;
import java.awt.Window;
import java.sql.Connection;
import java.text.MessageFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Helpers of the infolet profile and its dialogs: the look and editors of the profile's tables,
 * the check of the whole form before submit, the multi-row region and view area lists, and the
 * checks of names and values typed by the user.
 */
public class InfoletUtil {

  /** Column of the attribute table that holds the multi-row region name. */
  static final int ATTR_MREGION_COLUMN = 11;
  /** Column of the format table that holds the view area name. */
  static final int FORMAT_VIEW_AREA_COLUMN = 5;
  static final int DOC_WATERMARK_COLUMN = 4;

  //////////////////////////////////////////////////////////////
  ///////// the profile's tables
  //////////////////////////////////////////////////////////////

  /**
   * Common look of the six column tables; the form listens to their mouse and keys.
   */
  public static void configureTables(InfoletProfile form, JTable attr, JTable input, JTable defaultInput,
                                     JTable security, JTable document, JTable format) {
    JTable[] tables = {attr, input, defaultInput, security, document, format};
    for (int i = 0; i < tables.length; i++) {
      JTable t = tables[i];
      t.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      t.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      t.getTableHeader().setReorderingAllowed(false);
      t.setDefaultRenderer(Object.class, new IconOrTextRenderer());
      t.setDefaultRenderer(String.class, new IconOrTextRenderer());
      t.addMouseListener(form);
      t.addMouseMotionListener(form);
      // the form registers itself for the keys of the attribute table
      if (t != attr)
        t.addKeyListener(form);
    }
  }

  public static void stopCellEdit(JTable attr, JTable input, JTable defaultInput, JTable security,
                                  JTable document, JTable format) {
    JTable[] tables = {attr, input, defaultInput, security, document, format};
    for (int i = 0; i < tables.length; i++) {
      if (tables[i].getCellEditor() != null)
        tables[i].getCellEditor().stopCellEditing();
    }
  }

  public static void adjustColumnSize(JTable attr, JTable input, JTable defaultInput, JTable security,
                                      JTable document, JTable format, JTable report) {
    JTable[] tables = {attr, input, defaultInput, security, document, format};
    for (int i = 0; i < tables.length; i++) {
      for (int c = 0; c < tables[i].getColumnCount(); c++) {
        TableColumn column = tables[i].getColumnModel().getColumn(c);
        String name = tables[i].getColumnName(c);
        int width = tables[i].getFontMetrics(tables[i].getFont()).stringWidth(name) + 20;
        // names and sources get room for their text
        if (c > 0 && width < 120 && !(tables[i].getModel().getValueAt(0, c) instanceof Boolean))
          width = 120;
        column.setPreferredWidth(Math.max(width, 40));
      }
    }
    if (report.getColumnCount() > 1) {
      report.getColumnModel().getColumn(0).setPreferredWidth(250);
      report.getColumnModel().getColumn(1).setPreferredWidth(80);
    }
  }

  public static void adjustRowHeight(JTable attr, JTable input, JTable defaultInput, JTable security,
                                     JTable document, JTable format, JTable report) {
    JTable[] tables = {attr, input, defaultInput, security, document, format, report};
    for (int i = 0; i < tables.length; i++)
      tables[i].setRowHeight(20);
  }

  /**
   * True when a row without a column name comes before a row with one.
   * @param nameOnly true: only the column name (column 2) marks a row as filled; false: any other
   * non-empty text cell after the sequence does too.
   */
  public static boolean hasSkippedRows(JTable attr, boolean nameOnly) {
    boolean blankSeen = false;
    for (int i = 0; i < attr.getModel().getRowCount(); i++) {
      boolean filled = !isBlank(attr.getModel().getValueAt(i, 2));
      for (int c = 3; !nameOnly && !filled && c < attr.getModel().getColumnCount(); c++) {
        Object v = attr.getModel().getValueAt(i, c);
        filled = (v instanceof String) && !isBlank(v);
      }
      if (filled && blankSeen)
        return true;
      if (!filled)
        blankSeen = true;
    }
    return false;
  }

  /**
   * Editors of the document tab: the watermark is a Y/N check box on Varchar2 columns (type key
   * 1) and empty on the others.
   */
  public static void setUpDocumentEditor(JTable attr, JTable document, HashMap metricColumnTypes, HashMap fieldTypes) {
    if (document.getColumnCount() <= DOC_WATERMARK_COLUMN)
      return;
    TableColumn column = document.getColumnModel().getColumn(DOC_WATERMARK_COLUMN);
    column.setCellRenderer(new YesNoRenderer());
    column.setCellEditor(new YesNoEditor());
    int rows = Math.min(attr.getModel().getRowCount(), document.getModel().getRowCount());
    for (int i = 0; i < rows; i++) {
      if (isBlank(attr.getModel().getValueAt(i, 2)))
        continue;
      String watermark = "" + document.getModel().getValueAt(i, DOC_WATERMARK_COLUMN);
      boolean varchar = getIntKeyFromMap(metricColumnTypes, "" + attr.getModel().getValueAt(i, 3)) == 1;
      if (varchar && watermark.length() == 0)
        document.getModel().setValueAt("N", i, DOC_WATERMARK_COLUMN);
      else if (!varchar && watermark.length() > 0)
        document.getModel().setValueAt("", i, DOC_WATERMARK_COLUMN);
    }
  }

  /** Is another row than row already marked as manifestation (column 7)? */
  public static boolean hasOtherManifesSelected(JTable document, int row) {
    for (int i = 0; i < document.getModel().getRowCount(); i++) {
      if (i != row && !isBlank(document.getModel().getValueAt(i, 7)))
        return true;
    }
    return false;
  }

  /** The Embed Mode column of a report table as a check box: checked is Inline, unchecked Link. */
  public static void setLayoutModeCheckBox(JTable report) {
    if (report.getColumnCount() < 2)
      return;
    TableColumn column = report.getColumnModel().getColumn(1);
    column.setCellRenderer(new LayoutModeRenderer());
    column.setCellEditor(new LayoutModeEditor());
  }

  /** Fills REPORT_NAME of each report row from the rows read from the db (by REPORT_ID). */
  public static void fillReportNames(ArrayList reportsInData, ArrayList reportsFromDb) {
    for (int i = 0; reportsInData != null && i < reportsInData.size(); i++) {
      HashMap row = (HashMap) reportsInData.get(i);
      if (!isBlank(row.get("REPORT_NAME")) || row.get("REPORT_ID") == null)
        continue;
      for (int k = 0; reportsFromDb != null && k < reportsFromDb.size(); k++) {
        HashMap dbRow = (HashMap) reportsFromDb.get(k);
        if (("" + row.get("REPORT_ID")).trim().equals(("" + dbRow.get("REPORT_ID")).trim())) {
          row.put("REPORT_NAME", dbRow.get("REPORT_NAME"));
          break;
        }
      }
    }
  }

  //////////////////////////////////////////////////////////////
  ///////// check of the whole form
  //////////////////////////////////////////////////////////////

  /**
   * Checks the profile before it is written: name, title and description, at least one column,
   * no blank row between columns, and per column a legal unique name, a type, a label and
   * positive numbers for rows and sizes. A new name must not be used by another infolet of the
   * enterprise. Shows the first error and returns false.
   */
  public static boolean validFields(Connection conn, InfoletProfile form, String propertyPath, Window w,
                                    JTable attr, JTable input, JTable defaultInput, JTable security,
                                    JTable document, JTable format, HashMap metricColumnTypes, HashMap fieldTypes,
                                    ArrayList metricNameList, ArrayList columnNameList,
                                    int infoletId, int enterpriseId, int userId) {
    String name = form.txtInfoletName.getText().trim();
    if (name.length() == 0)
      return error(w, propertyPath, "infolet_name_empty", null);
    if (form.txtTitle.getText().trim().length() == 0)
      return error(w, propertyPath, "title_empty", null);
    if (form.txtDescription1.getText().trim().length() == 0)
      return error(w, propertyPath, "description_empty", null);
    if (form.txtDescription1.getText().length() > 1000)
      return error(w, propertyPath, "description_over_limit", null);
    if (hasSkippedRows(attr, true))
      return error(w, propertyPath, "column_name_sequential", null);

    int otherId = SQLMisc.getMetricId(conn, name, enterpriseId, userId);
    if (otherId > 0 && otherId != infoletId)
      return error(w, propertyPath, "infolet_name_duplicate", name);

    HashSet names = new HashSet();
    int columns = 0;
    for (int i = 0; i < attr.getModel().getRowCount(); i++) {
      Object colName = attr.getModel().getValueAt(i, 2);
      if (isBlank(colName))
        continue;
      columns++;
      String col = colName.toString().trim();
      if (hasIllegalChars(col) || !hasStartWithChar(col) || hasWhiteSpace(col))
        return error(w, propertyPath, "invalid_column_name", col);
      if (!names.add(col.toUpperCase()))
        return error(w, propertyPath, "duplicate_column_name", col);
      if (isBlank(attr.getModel().getValueAt(i, 3)) || isBlank(attr.getModel().getValueAt(i, 4)))
        return error(w, propertyPath, "column_field_empty", col);
      int[] numbers = {1, 15, 16, 17};
      for (int k = 0; k < numbers.length; k++) {
        Object v = attr.getModel().getValueAt(i, numbers[k]);
        if (!isPositiveInt(v))
          return error(w, propertyPath, "column_number_invalid", col);
      }
    }
    if (columns == 0)
      return error(w, propertyPath, "no_valid_columns", null);
    return true;
  }

  private static boolean error(Component w, String propertyPath, String key, String arg) {
    String message = WorkFlowDBAccess.getErrorMessage(key, propertyPath);
    if (arg != null)
      message = MessageFormat.format(message, new Object[] {arg});
    JOptionPane.showMessageDialog(w, message, "Error", JOptionPane.ERROR_MESSAGE);
    return false;
  }

  private static boolean isPositiveInt(Object v) {
    try {
      return Integer.parseInt(("" + v).trim()) > 0;
    }
    catch (NumberFormatException e) {
      return false;
    }
  }

  private static boolean isBlank(Object v) {
    return v == null || v.toString().trim().length() == 0;
  }

  /**
   * The code of name in a lookup map of code to meaning, e.g. the column or field types; 1 when
   * name is not there.
   */
  public static int getIntKeyFromMap(HashMap codeToName, String name) {
    if (codeToName == null || name == null)
      return 1;
    for (Iterator it = codeToName.keySet().iterator(); it.hasNext();) {
      Object key = it.next();
      if (name.equals("" + codeToName.get(key))) {
        try {
          return Integer.parseInt(key.toString().trim());
        }
        catch (NumberFormatException e) {
          return 1;
        }
      }
    }
    return 1;
  }

  //////////////////////////////////////////////////////////////
  ///////// multi-row regions and view areas
  //////////////////////////////////////////////////////////////

  /** MULTIROW_ID of the region named regionName in data's MREGION_NAMES; "" for none. */
  public static String getRegionId(HashMap data, String regionName) {
    if (regionName == null || regionName.length() == 0)
      return "";
    ArrayList regions = (ArrayList) data.get("MREGION_NAMES");
    for (int i = 0; regions != null && i < regions.size(); i++) {
      HashMap region = (HashMap) regions.get(i);
      if (regionName.equals(region.get("MULTIROW_NAME")))
        return region.get("MULTIROW_ID") == null ? "" : region.get("MULTIROW_ID").toString();
    }
    return "";
  }

  /** The distinct regions of the columns, each {MULTIROW_NAME, MULTIROW_ID}. */
  public static ArrayList getMRegionNames(ArrayList dynamicData) {
    ArrayList result = new ArrayList();
    HashSet seen = new HashSet();
    for (int i = 0; dynamicData != null && i < dynamicData.size(); i++) {
      HashMap column = (HashMap) dynamicData.get(i);
      if (isBlank(column.get("MULTIROW_NAME")) || !seen.add(column.get("MULTIROW_NAME").toString()))
        continue;
      HashMap region = new HashMap();
      region.put("MULTIROW_NAME", column.get("MULTIROW_NAME").toString());
      region.put("MULTIROW_ID", column.get("MULTIROW_ID") == null ? "" : column.get("MULTIROW_ID").toString());
      result.add(region);
    }
    return result;
  }

  /** The distinct view areas of the columns, each {DISPLAY_REGION_NAME}. */
  public static ArrayList getMViewAreas(ArrayList dynamicData) {
    ArrayList result = new ArrayList();
    HashSet seen = new HashSet();
    for (int i = 0; dynamicData != null && i < dynamicData.size(); i++) {
      HashMap column = (HashMap) dynamicData.get(i);
      Object area = column.get("DISPLAY_REGION_NAME");
      if (isBlank(area) || !seen.add(area.toString()))
        continue;
      HashMap viewArea = new HashMap();
      viewArea.put("DISPLAY_REGION_NAME", area.toString());
      result.add(viewArea);
    }
    return result;
  }

  /** The distinct non-empty values of key in the maps, in list order. */
  public static Vector getMultiRowNames(ArrayList listOfMaps, String key) {
    Vector names = new Vector();
    for (int i = 0; listOfMaps != null && i < listOfMaps.size(); i++) {
      Object v = ((HashMap) listOfMaps.get(i)).get(key);
      if (!isBlank(v) && !names.contains(v.toString()))
        names.addElement(v.toString());
    }
    return names;
  }

  public static void setupMRegionColumn(JTable attr, Vector names) {
    setupNameColumn(attr, ATTR_MREGION_COLUMN, names);
  }

  public static void setupViewAreaColumn(JTable format, Vector names) {
    setupNameColumn(format, FORMAT_VIEW_AREA_COLUMN, names);
  }

  /** A combo box of "" (none) and names as editor of column col. */
  private static void setupNameColumn(JTable table, int col, Vector names) {
    if (table.getColumnCount() <= col)
      return;
    Vector items = new Vector();
    items.addElement("");
    items.addAll(names);
    JComboBox combo = new JComboBox(items);
    combo.setRenderer(new ComboBoxToolTipRenderer(items.toArray()));
    table.getColumnModel().getColumn(col).setCellEditor(new DefaultCellEditor(combo));
  }

  public static boolean regionNameUsed(JTable attr, String name) {
    return columnHolds(attr, ATTR_MREGION_COLUMN, name);
  }

  public static boolean viewAreaUsed(JTable format, String name) {
    return columnHolds(format, FORMAT_VIEW_AREA_COLUMN, name);
  }

  private static boolean columnHolds(JTable table, int col, String name) {
    if (name == null || table.getModel().getColumnCount() <= col)
      return false;
    for (int i = 0; i < table.getModel().getRowCount(); i++) {
      if (name.equals(("" + table.getModel().getValueAt(i, col)).trim()))
        return true;
    }
    return false;
  }

  /** Does a map of the list already hold name under key? */
  public static boolean isDuplicateName(String name, ArrayList listOfMaps, String key) {
    for (int i = 0; listOfMaps != null && i < listOfMaps.size(); i++) {
      Object v = ((HashMap) listOfMaps.get(i)).get(key);
      if (v != null && v.toString().trim().equals(name))
        return true;
    }
    return false;
  }

  //////////////////////////////////////////////////////////////
  ///////// lists
  //////////////////////////////////////////////////////////////

  public static Vector getJListData(JList list) {
    Vector v = new Vector();
    ListModel model = list.getModel();
    for (int i = 0; i < model.getSize(); i++)
      v.addElement(model.getElementAt(i));
    return v;
  }

  /** The elements joined with ';', e.g. "Sales;Admins". */
  public static String buildListToSemiComoaStr(Vector v) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; v != null && i < v.size(); i++) {
      if (i > 0)
        sb.append(";");
      sb.append(v.elementAt(i));
    }
    return sb.toString();
  }

  /** The non-empty parts of a ';' separated text. */
  public static Vector parseListFromSemiComoaStr(String s) {
    Vector v = new Vector();
    if (s == null)
      return v;
    StringTokenizer st = new StringTokenizer(s, ";");
    while (st.hasMoreTokens()) {
      String part = st.nextToken().trim();
      if (part.length() > 0)
        v.addElement(part);
    }
    return v;
  }

  /** The elements of all that are not in remove. */
  public static Vector minusVector(Vector all, Vector remove) {
    Vector v = new Vector();
    for (int i = 0; all != null && i < all.size(); i++) {
      if (remove == null || !remove.contains(all.elementAt(i)))
        v.addElement(all.elementAt(i));
    }
    return v;
  }

  //////////////////////////////////////////////////////////////
  ///////// names and values typed by the user
  //////////////////////////////////////////////////////////////

  /** Any character other than a letter, digit, '_' or white space. */
  public static boolean hasIllegalChars(String s) {
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (!Character.isLetterOrDigit(c) && c != '_' && !Character.isWhitespace(c))
        return true;
    }
    return false;
  }

  public static boolean hasStartWithChar(String s) {
    return s.length() > 0 && Character.isLetter(s.charAt(0));
  }

  public static boolean hasWhiteSpace(String s) {
    for (int i = 0; i < s.length(); i++) {
      if (Character.isWhitespace(s.charAt(i)))
        return true;
    }
    return false;
  }

  /** A text value of a rule: in single quotes, e.g. 'open'. */
  public static boolean isWithQuote(String s) {
    if (s == null)
      return false;
    s = s.trim();
    return s.length() >= 2 && s.charAt(0) == '\'' && s.charAt(s.length() - 1) == '\'';
  }

  /** A date value of a rule: sysdate, or a quoted MON-DD-YYYY date such as 'JAN-05-2007'. */
  public static boolean isDateFormatWithQuote(String s) {
    if (s == null)
      return false;
    s = s.trim();
    if (s.equals("sysdate"))
      return true;
    if (!isWithQuote(s))
      return false;
    String inner = s.substring(1, s.length() - 1);
    SimpleDateFormat df = new SimpleDateFormat("MMM-dd-yyyy", Locale.ENGLISH);
    df.setLenient(false);
    ParsePosition pos = new ParsePosition(0);
    return inner.length() == 11 && df.parse(inner, pos) != null && pos.getIndex() == inner.length();
  }

  /** A number value of a rule, e.g. 12, -3 or 4.5. */
  public static boolean isNumberic(String s) {
    if (s == null || s.trim().length() == 0)
      return false;
    try {
      Double.parseDouble(s.trim());
      return s.trim().matches("[-+]?[0-9]*\\.?[0-9]+");
    }
    catch (NumberFormatException e) {
      return false;
    }
  }

  //////////////////////////////////////////////////////////////
  ///////// renderers and editors
  //////////////////////////////////////////////////////////////

  /** Shows a cell holding the path of a .gif as that icon, other cells as text. */
  static class IconOrTextRenderer extends DefaultTableCellRenderer {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      String s = value == null ? "" : value.toString();
      if (s.toLowerCase().endsWith(".gif")) {
        setIcon(new ImageIcon(s));
        setText("");
        setHorizontalAlignment(SwingConstants.CENTER);
      }
      else {
        setIcon(null);
        setHorizontalAlignment(SwingConstants.LEFT);
      }
      return this;
    }
  }

  /** "Y"/"N" as a check box, "" as an empty cell. */
  static class YesNoRenderer implements TableCellRenderer {
    JCheckBox box = new JCheckBox();
    JLabel empty = new JLabel();

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
      String s = value == null ? "" : value.toString();
      if (s.length() == 0)
        return empty;
      box.setSelected(s.equalsIgnoreCase("Y"));
      box.setHorizontalAlignment(SwingConstants.CENTER);
      box.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
      return box;
    }
  }

  static class YesNoEditor extends DefaultCellEditor {
    boolean empty;

    YesNoEditor() {
      super(new JCheckBox());
      ((JCheckBox) getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      String s = value == null ? "" : value.toString();
      empty = s.length() == 0;
      return super.getTableCellEditorComponent(table, Boolean.valueOf(s.equalsIgnoreCase("Y")), isSelected, row, column);
    }

    public Object getCellEditorValue() {
      if (empty)
        return "";
      return ((JCheckBox) getComponent()).isSelected() ? "Y" : "N";
    }
  }

  /** "Inline" as a checked box, "Link" as an unchecked one; the padding rows stay empty. */
  static class LayoutModeRenderer extends YesNoRenderer {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
      String s = value == null ? "" : value.toString();
      return super.getTableCellRendererComponent(table, s.length() == 0 ? "" : (s.equals(InfoletPanelReport.INLINE) ? "Y" : "N"),
        isSelected, hasFocus, row, column);
    }
  }

  static class LayoutModeEditor extends YesNoEditor {
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      String s = value == null ? "" : value.toString();
      return super.getTableCellEditorComponent(table, s.length() == 0 ? "" : (s.equals(InfoletPanelReport.INLINE) ? "Y" : "N"),
        isSelected, row, column);
    }

    public Object getCellEditorValue() {
      Object v = super.getCellEditorValue();
      return "".equals(v) ? "" : ("Y".equals(v) ? InfoletPanelReport.INLINE : InfoletPanelReport.LINK);
    }
  }
}
