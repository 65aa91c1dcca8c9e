package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * Base of the designer's *WF classes: the stored-procedure write cycle and the read of a query
 * into maps. Each subclass names its procedure in getProcName and its parameters in
 * getParamInfoAll. A row is {name, java.sql.Types code, direction, usage}: direction 0 IN,
 * 1 OUT, 2 INOUT; usage W (write), R (read) or B (both). Dates travel in the maps as
 * epoch-millisecond text.
 */
public class WorkFlowDBIO extends WorkFlowDBAccess {
  private static final String CLASS_ID = "WorkFlowDBIO";

  protected static final int IN = 0;
  protected static final int OUT = 1;
  protected static final int INOUT = 2;

  protected String STORED_PROC_NAME = "dummyProc.name";
  protected String[][] param_info_all = new String[0][4];
  protected String[][] param_info;
  protected String message = null;
  protected String readQuery = "select 7 from dual";

  public WorkFlowDBIO() {
    super();
  }

  public String getProcName() {
    return STORED_PROC_NAME;
  }

  public String[][] getParamInfoAll() {
    return param_info_all;
  }

  /** Rows whose usage is type or "B", in their original order. */
  public String[][] getParamInfo(String type) {
    String[][] all = getParamInfoAll();
    Vector v = new Vector();
    for (int i = 0; i < all.length; i++) {
      if (all[i][3].equals(type) || all[i][3].equals("B"))
        v.add(all[i]);
    }
    String[][] result = new String[v.size()][];
    for (int i = 0; i < v.size(); i++)
      result[i] = (String[]) v.get(i);
    return result;
  }

  public String getresult() {
    return message;
  }

  //////////////////////////////////////////////////////////////
  ///////// WRITE: call the procedure, no commit
  //////////////////////////////////////////////////////////////

  /**
   * Calls the procedure with the W and B rows bound from values. On x_error_code 0 the OUT and
   * INOUT parameters are put back into values as Strings, doBeforeCommit and postProcess run, and
   * true is returned; the caller commits through doCommitAndAfter.
   */
  public boolean doDBOperationWrite(HashMap values, Connection conn) {
    boolean succ = false;
    CallableStatement cs = null;
    param_info = getParamInfo("W");
    String proc = getProcName();
    Logger.debug(CLASS_ID, "\nProcedure name to be executed... " + proc, null);
    try {
      cs = conn.prepareCall(prepareSQLQuery(param_info, proc));
      bindParameters(cs, param_info, values);
      cs.execute();
      int error_code = cs.getInt(findPos(param_info, "x_error_code"));
      message = cs.getString(findPos(param_info, "x_error_message"));
      values.put("ERROR_CODE", "" + error_code);
      values.put("ERROR_MESSAGE", message);
      if (error_code == 0) {
        captureDBOutputs(values, cs);
        succ = doBeforeCommit(values, cs, conn) && postProcess(values, cs);
        Logger.debug(CLASS_ID, "\n...Successful write to db, but not yet committed", null);
      }
      else
        Logger.debug(CLASS_ID, "\n...Error writing to db... message is..." + message, null);
    }
    catch (Exception e) {
      succ = false;
      message = "exception: " + e;
      values.put("ERROR_CODE", "9999");
      values.put("ERROR_MESSAGE", message);
      Logger.error(CLASS_ID, "Exception in " + proc, e);
    }
    finally {
      SQLHelper.closeStatement(cs);
    }
    return succ;
  }

  /** "call proc (?,?,...)" with one placeholder per row. */
  protected String prepareSQLQuery(String[][] paramInfo, String procName) {
    StringBuffer sb = new StringBuffer("call " + procName + " (");
    for (int i = 0; i < paramInfo.length; i++)
      sb.append(i == 0 ? "?" : ",?");
    return sb.append(")").toString();
  }

  /**
   * INTEGER binds 0 when missing or not a number, VARCHAR binds "" when missing, DATE binds the
   * epoch milliseconds of the text or null.
   */
  protected void bindParameters(CallableStatement cs, String[][] paramInfo, HashMap values) throws SQLException {
    for (int i = 0; i < paramInfo.length; i++) {
      int sqlType = Integer.parseInt(paramInfo[i][1]);
      int direction = Integer.parseInt(paramInfo[i][2]);
      Object value = values.get(paramInfo[i][0]);
      String s = value == null ? null : value.toString().trim();
      switch (sqlType) {
        case Types.INTEGER:
          int iValue = 0;
          try { iValue = Integer.parseInt(s); }
          catch (NumberFormatException nfe) { iValue = 0; }
          cs.setInt(i + 1, iValue);
          break;
        case Types.DATE:
          Timestamp ts = null;
          if (value instanceof java.util.Date)
            ts = new Timestamp(((java.util.Date) value).getTime());
          else if (s != null && s.length() > 0) {
            try { ts = new Timestamp(Long.parseLong(s)); }
            catch (NumberFormatException nfe) { ts = null; }
          }
          cs.setTimestamp(i + 1, ts);
          break;
        default:
          cs.setString(i + 1, value == null ? "" : value.toString());
          break;
      }
      if (direction == OUT || direction == INOUT)
        cs.registerOutParameter(i + 1, sqlType == Types.DATE ? Types.TIMESTAMP : sqlType);
    }
  }

  /** Puts every OUT and INOUT parameter into values as a String under its name. */
  public void captureDBOutputs(HashMap values, CallableStatement cs) throws SQLException {
    for (int i = 0; i < param_info.length; i++) {
      if (Integer.parseInt(param_info[i][2]) == IN)
        continue;
      if (Integer.parseInt(param_info[i][1]) == Types.DATE) {
        Timestamp ts = cs.getTimestamp(i + 1);
        values.put(param_info[i][0], ts == null ? null : "" + ts.getTime());
      }
      else
        values.put(param_info[i][0], cs.getString(i + 1));
    }
  }

  /** 1-based position of field in info; 1 when absent. */
  protected int findPos(String[][] info, String field) {
    for (int i = 0; i < info.length; i++) {
      if (info[i][0].equals(field))
        return i + 1;
    }
    return 1;
  }

  /** Hook after a successful call, before the commit, on the same connection. */
  public boolean doBeforeCommit(HashMap values, CallableStatement cs, Connection conn) throws SQLException, Exception {
    return true;
  }

  /** Hook after a successful call that reads further outputs of the statement. */
  public boolean postProcess(HashMap values, CallableStatement cs) throws SQLException, Exception {
    return true;
  }

  //////////////////////////////////////////////////////////////
  ///////// COMMIT and the hooks after it
  //////////////////////////////////////////////////////////////

  /**
   * Commits when ok, then runs doAfterCommit on the same connection; rolls back otherwise. A
   * second call after the first commit finds nothing left to commit.
   */
  public boolean doCommitAndAfter(boolean ok, HashMap values, Connection conn) {
    boolean succ = false;
    try {
      if (ok) {
        if (!conn.getAutoCommit())
          conn.commit();
        Logger.debug(CLASS_ID, "\n COMMIT...", null);
        succ = doAfterCommit(values, conn);
      }
      else {
        if (!conn.getAutoCommit())
          conn.rollback();
        Logger.debug(CLASS_ID, "\n ROLLBACK...", null);
        succ = true;
      }
    }
    catch (Exception e) {
      succ = false;
      values.put("ERROR_MESSAGE", "exception: " + e);
      Logger.error(CLASS_ID, "Exception...", e);
    }
    return succ;
  }

  public boolean doAfterCommit(HashMap values, Connection conn) throws SQLException, Exception {
    return doAfterCommit(values);
  }

  public boolean doAfterCommit(HashMap values) throws SQLException, Exception {
    return true;
  }

  public boolean sendevent(HashMap values) throws Exception {
    return true;
  }

  //////////////////////////////////////////////////////////////
  ///////// READ: a query into maps
  //////////////////////////////////////////////////////////////

  public void setReadQuery(String sql) {
    readQuery = sql;
  }

  /**
   * Runs the read query. Each row becomes a map of the R and B columns (Strings; DATE columns as
   * epoch-millisecond text). With a key the rows go into target as an ArrayList under it; with an
   * empty key the columns of the row are put into target itself.
   */
  public boolean doDBOperationRead(String key, HashMap target, Connection conn) {
    boolean succ = false;
    Statement stmt = null;
    ResultSet rs = null;
    String[][] info = getParamInfo("R");
    ArrayList rows = new ArrayList();
    try {
      stmt = conn.createStatement();
      rs = stmt.executeQuery(readQuery);
      ResultSetMetaData md = rs.getMetaData();
      HashSet columns = new HashSet();
      for (int i = 1; i <= md.getColumnCount(); i++)
        columns.add(md.getColumnLabel(i).toUpperCase());
      while (rs.next()) {
        HashMap row = new HashMap();
        for (int i = 0; i < info.length; i++) {
          String name = info[i][0];
          if (!columns.contains(name.toUpperCase()))
            continue;
          if (String.valueOf(Types.DATE).equals(info[i][1])) {
            Timestamp ts = rs.getTimestamp(name);
            row.put(name, ts == null ? null : "" + ts.getTime());
          }
          else
            row.put(name, rs.getString(name));
        }
        if (key == null || key.length() == 0)
          target.putAll(row);
        else
          rows.add(row);
      }
      if (key != null && key.length() > 0)
        target.put(key, rows);
      succ = true;
    }
    catch (SQLException e) {
      succ = false;
      message = "sql ex: " + e;
      Logger.error(CLASS_ID, "SQLException in " + readQuery, e);
    }
    finally {
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(stmt);
    }
    return succ;
  }

  /**
   * The HashMap rows of the list source[listKey] whose field, as trimmed text, equals value.
   * Never null.
   */
  public static ArrayList findAl(String listKey, HashMap source, String field, String value) {
    ArrayList result = new ArrayList();
    Object list = source == null ? null : source.get(listKey);
    if (!(list instanceof ArrayList))
      return result;
    String wanted = value == null ? null : value.trim();
    for (int i = 0; i < ((ArrayList) list).size(); i++) {
      Object o = ((ArrayList) list).get(i);
      if (!(o instanceof HashMap))
        continue;
      Object v = ((HashMap) o).get(field);
      String s = v == null ? null : v.toString().trim();
      if (s == null ? wanted == null : s.equals(wanted))
        result.add(o);
    }
    return result;
  }

  /** Clears the x_mode flag of every row of hm[listKey], so a later save does not replay it. */
  public static void resetXmode(HashMap hm, String listKey) {
    Object list = hm == null ? null : hm.get(listKey);
    if (!(list instanceof ArrayList))
      return;
    for (int i = 0; i < ((ArrayList) list).size(); i++) {
      Object o = ((ArrayList) list).get(i);
      if (o instanceof HashMap)
        ((HashMap) o).remove("x_mode");
    }
  }
}
