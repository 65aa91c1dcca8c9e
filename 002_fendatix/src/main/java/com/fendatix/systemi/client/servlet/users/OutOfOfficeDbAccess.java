/*
 * Static JDBC helpers that read and write out-of-office data. The read methods fill query
 * templates from DataAccess with MessageFormat. They close their result set and statement in
 * finally but leave the connection open. An SQLException is logged and a fallback is returned, and
 * a null connection skips the database altogether. Saving hands the record to WriteOutOfOffice
 * inside a transaction that is committed or rolled back here.
 */
package com.fendatix.systemi.client.servlet.users;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.DataAccess;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OutOfOfficeDbAccess {
  
  private static final String CLASS_ID = "OutOfOfficeDbAccess";
  
  /**
   * Returns null on a null connection or an SQL error. When no row matches it returns an empty
   * OutOfOffice with id 0 and null dates, so callers can tell "not set up" apart from failure.
   */
  public static OutOfOffice getOutOfOfficeSetupFromDB(Connection connection, DataAccess da, long userId) {
    OutOfOffice outOfOffice = null;
    Statement stmt = null;
    ResultSet rs = null;
    String query = null;
    try {
      query = MessageFormat.format(da.getQueryString("get_outofoffice_from_userid_1p"), new Long(userId));
      if (connection != null) {
        stmt = connection.createStatement();
        rs = stmt.executeQuery(query);
        // Only the first row is read, even if the query returns more.
        if(rs.next()) {
          outOfOffice = new OutOfOffice();
          outOfOffice.setOutOfOfficeId(rs.getLong("OUT_OF_OFFICE_ID"));
          outOfOffice.setUserId(rs.getLong("USER_ID"));
          outOfOffice.setStartDate(rs.getTimestamp("START_DATE"));
          outOfOffice.setEndDate(rs.getTimestamp("END_DATE"));
          outOfOffice.setAssignToUser(rs.getLong("ASSIGN_TO_USER"));
        } else
          outOfOffice = new OutOfOffice();
      }
    } catch (SQLException e) {
      Logger.error(CLASS_ID, "Exception while executing query " + query, e);
    } finally {
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(stmt);
    }
    return outOfOffice;
  }  
  
  /**
   * True as soon as the query returns any row. A null connection or an SQL error also yields
   * false, so a failure looks the same as inactive.
   */
  public static boolean isOutOfOfficeActive(Connection connection, DataAccess da, long userId) {
    boolean isActive = false;
    Statement stmt = null;
    ResultSet rs = null;
    String query = null;
    try {
      query = MessageFormat.format(da.getQueryString("get_outofoffice_active_from_userid_1p"), new Long(userId));
      if (connection != null) {
        stmt = connection.createStatement();
        rs = stmt.executeQuery(query);
        if(rs.next()) {
          isActive = true;
        } else {
          isActive = false;
        }
      }
    } catch (SQLException e) {
      Logger.error(CLASS_ID, "Exception while executing query " + query, e);
    } finally {
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(stmt);
    }
    return isActive;
  }
  
  /**
   * Returns null when there is no row, no connection or an SQL error. Only the no-row case is
   * logged with the query text.
   */
  public static String getUserName(Connection connection, DataAccess da, long userId) {
    Statement stmt = null;
    ResultSet rs = null;
    String query = null;
    String userName = null;
    try {
      query = MessageFormat.format(da.getQueryString("get_username_from_id_1p"), new Long(userId));
      if (connection != null) {
        stmt = connection.createStatement();
        rs = stmt.executeQuery(query);
        if(rs.next()) {
          userName =  rs.getString("USER_NAME");
        } else {
          Logger.error(CLASS_ID, "No users returned for query " + query, null);
        }
      }
    } catch (SQLException e) {
      Logger.error(CLASS_ID, "Exception while executing query " + query, e);
    } finally {
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(stmt);
    }
    return userName;
  } 
  
  /**
   * Keys are user ids as decimal strings and values are user names. If an id repeats, the last
   * row's name wins because put overwrites it. Any failure leaves the map empty.
   */
  public static Map getActivityUsersList(Connection connection, DataAccess da, long userId) {
    Statement stmt = null;
    ResultSet rs = null;
    String query = null;
    Map result = new HashMap();
    try {
      query = MessageFormat.format(da.getQueryString("get_activity_users_list_1p"), new Long(userId));
      if (connection != null) {
        stmt = connection.createStatement();
        rs = stmt.executeQuery(query);
        while(rs.next()) {
          result.put(String.valueOf(rs.getLong("USER_ID")), rs.getString("USER_NAME"));
        }
      }
    } catch (SQLException e) {
      Logger.error(CLASS_ID, "Exception while executing query " + query, e);
    } finally {
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(stmt);
    }
    return result;
  }
  
  /**
   * fromUser fills the first template placeholder and toUser the second. Only the id and name are
   * set on each Activity.
   */
  public static List getActivityListByUser(Connection connection, DataAccess da, long fromUser, long toUser) {
    Statement stmt = null;
    ResultSet rs = null;
    String query = null;
    List result = new ArrayList();
    try {
      query = MessageFormat.format(da.getQueryString("get_user_activity_list_2p"), new Long(fromUser), new Long(toUser));
      if (connection != null) {
        stmt = connection.createStatement();
        rs = stmt.executeQuery(query);
        while(rs.next()) {
          Activity activity = new Activity();
          activity.setActivityId(rs.getLong("ACTIVITY_ID"));
          activity.setActivityName(rs.getString("ACTIVITY_NAME"));
          result.add(activity);
        }
      }
    } catch (SQLException e) {
      Logger.error(CLASS_ID, "Exception while executing query " + query, e);
    } finally {
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(stmt);
    }
    return result;
  }

  /**
   * Returns the error message from the stored procedure. If an exception is thrown before that
   * message is read, null comes back, so a null result does not prove the save succeeded.
   */
  public static String saveOutOfOfficeSetup(Connection con, OutOfOffice outOfOffice, long lastModifiedBy){
    boolean isSuccess = false;
    String errorMessage = null;
    try {
      // Auto-commit is switched off so the rollback can undo the procedure's write. It is not
      // switched back on, so the caller's connection stays in manual-commit mode.
      con.setAutoCommit(false);
      WriteOutOfOffice writeOutOfOffice= new WriteOutOfOffice();
      writeOutOfOffice.mapRecord(outOfOffice, lastModifiedBy);
      isSuccess = writeOutOfOffice.writeRecord(con);
      // The id is copied back into the caller's object before the commit decision, so a failed
      // write still overwrites it.
      outOfOffice.setOutOfOfficeId(writeOutOfOffice.getOutOfOfficeId()); 
      errorMessage = writeOutOfOffice.getErrorMessage();
      if(isSuccess) {
        con.commit();
      } else {
        con.rollback();
      }
    } catch (SQLException e) {
      Logger.error(CLASS_ID, "SQL Error while writing to database.", e);
      // Rollback failures are swallowed, so the original error stays the one that is logged.
      try {
        con.rollback();
      } catch (SQLException ex) {
      }
    } catch (Exception e) {
      Logger.error(CLASS_ID, "Error while writing to database.", e);
      try {
        con.rollback();
      } catch (SQLException ex) {
      }
    }
    return errorMessage;
  }
  
  /**
   * Returns -1 when no user matches, the connection is null or the query fails. statusId fills the
   * second placeholder.
   */
  public static long getUserIdFromUserName(Connection connection, DataAccess da, String userName, int statusId) {
    Statement stmt = null;
    ResultSet rs = null;
    String query = null;
    long userId = -1;
    try {
      // Quotes are doubled so the name stays inside its SQL string literal.
      String safeUserName = userName == null ? null : userName.replace("'", "''");
      query = MessageFormat.format(da.getQueryString("get_userid_from_name_2p"), safeUserName, new Integer(statusId));
      if (connection != null) {
        stmt = connection.createStatement();
        rs = stmt.executeQuery(query);
        if(rs.next()) {
          userId =  rs.getLong("USER_ID");
        } else {
          Logger.error(CLASS_ID, "No users returned for query " + query, null);
        }
      }
    } catch (SQLException e) {
      Logger.error(CLASS_ID, "Exception while executing query " + query, e);
    } finally {
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(stmt);
    }
    return userId;
  }
  
  /**
   * Returns every stored setup whose window overlaps the filter's window, with no check on user.
   * The comparisons are strict, unlike isIntersetcingVacation. Example: for a filter from 10:00 to
   * 12:00, a row starting at 12:00 is excluded because START_DATE < 12:00 is false. The filter's
   * start date must not be null.
   */
  public static List getAllOutOfOfficeSetups(Connection connection, OutOfOffice filter) {
    List result = new ArrayList();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    
    String query= "SELECT * FROM SI_USERS_OUT_OF_OFFICE WHERE START_DATE < ? AND (END_DATE IS NULL OR END_DATE > ?)";
    
    try {
      if (connection != null) {
        stmt = connection.prepareStatement(query);
        // The filter's end binds to the first placeholder and its start to the second, matching
        // the order in the query. A filter without an end overlaps every window that starts later.
        if(filter.getEndDate() == null)
          stmt.setTimestamp(1, Timestamp.valueOf("9999-12-31 23:59:59"));
        else
          stmt.setTimestamp(1, new Timestamp(filter.getEndDate().getTime())); 
        stmt.setTimestamp(2, new Timestamp(filter.getStartDate().getTime()));
        rs = stmt.executeQuery();
        
        // Each row is mapped the same way as in getOutOfOfficeSetupFromDB, with a null END_DATE
        // kept as an open end.
        while(rs.next()) {
          OutOfOffice outOfOffice = new OutOfOffice();
          outOfOffice.setOutOfOfficeId(rs.getLong("OUT_OF_OFFICE_ID"));
          outOfOffice.setUserId(rs.getLong("USER_ID"));
          outOfOffice.setStartDate(rs.getTimestamp("START_DATE"));
          outOfOffice.setEndDate(rs.getTimestamp("END_DATE"));
          outOfOffice.setAssignToUser(rs.getLong("ASSIGN_TO_USER"));
          result.add(outOfOffice);
        }
      }
    } catch (SQLException e) {
      Logger.error(CLASS_ID, "Exception while executing query " + query, e);
    } finally {
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(stmt);
    }
    return result;
  }

}
