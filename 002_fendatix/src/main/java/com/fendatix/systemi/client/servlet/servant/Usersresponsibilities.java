package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Usersresponsibilities class lists the users of the enterprise together
 * with their active responsibilities.
 * 
 * 
 * 
 */
public class Usersresponsibilities extends BaseFormProcessor {

  /**
   * Responsibility id of the client administrator.
   */
  private static final int CLIENTADMIN = 10;

  /**
   * Responsibility id of the alert manager.
   */
  private static final int ALERTMGR = 20;

  /**
   * Responsibility id of the application manager.
   */
  private static final int APPMGR = 30;

  /**
   * Responsibility id of the infolet manager.
   */
  private static final int INFLOETMGR = 40;

  /**
   * Responsibility id of the task manager.
   */
  private static final int TASKMGR = 50;

  /**
   * Responsibility id of the dashboard viewer.
   */
  private static final int DASHBRD = 60;

  /**
   * Responsibility id of the ondemand viewer.
   */
  private static final int ONDEMAND = 70;

  /**
   * Responsibility id of the performance framework administrator.
   */
  private static final int PFADMIN = 80;

  /**
   * Responsibility id of the data manager.
   */
  private static final int DATAMGR = 90;

  /**
   * Responsibility id of the assignment publisher.
   */
  private static final int ASSIGNMENT = 100;

  /**
   * Responsibility id of the document manager.
   */
  private static final int DOCMGR = 120;

  /**
   * Responsibility id of my documents.
   */
  private static final int MYDOC = 130;

  /**
   * Responsibility id of the application administrator.
   */
  private static final int APPADMIN = 140;

  /**
   * The unique identification of the class, used for logging.
   */
  private static final String CLASS_ID = "Usersresponsibilities";

  /**
   * The sql query used for retrieving user name.
   */
  private static final String QUERY = "SELECT USER_NAME, USER_ID "
      + " FROM SI_USERS " + " WHERE ENTERPRISE_ID=";

  /**
   * Constructor
   */
  public Usersresponsibilities() {
    super();
    this.setUseWrapper(true);
    scroller = new ScrollHelper(10, 5);
  }

  /* (non-Javadoc)
   * @see BaseFormProcessor#producePageData() 
   */
  HashMap producePageData() {

    HashMap hashMap = new HashMap();
    hashMap.put("USR_MNG", "_on");
    Connection connection = null;
    PreparedStatement statement = null;
    PreparedStatement prepStmt = null;
    ResultSet resultSet = null;
    ArrayList arrList = new ArrayList();
    String searchString = getStringParameterValue("searchtext");
    hashMap.put("usersList", arrList);
    String pattern = "%%";

    scroller.setPage(req);

    if ((searchString != null) && (searchString.length() != 0)) {
      //convert the * to %, for SQL query operator to work
      pattern = searchString.replace('*', '%');
      //Revert back + with blank space for retaining spaces in search string
      pattern = pattern.replace('+', ' ');
      hashMap.put("searchtext", pattern);
    }
    try {

      connection = getDefaultConnection(CLASS_ID, false);
      prepStmt = connection.prepareStatement("SELECT RESPONSIBILITY_ID "
              + " FROM SI_USER_RESPS " + "WHERE END_DATE IS NULL " + " AND USER_ID = ?");

      //the search pattern is bound as a parameter
      statement = connection.prepareStatement(Usersresponsibilities.QUERY + getSession().getValue("enterpriseid")
               + " and UPPER(USER_NAME) LIKE UPPER(?)");
      statement.setString(1, pattern);
      resultSet = statement.executeQuery();

      while (resultSet.next()) {

        if (scroller.next()) {
          HashMap hash = new HashMap();
          hash.put("userName", resultSet.getString(1));
          prepStmt.setInt(1, resultSet.getInt(2));

          addResponsiblities(hash, prepStmt);
          triggerRowColor(hash);
          arrList.add(hash);
        }
      }
      if (pattern.equals("%%")) {
        pattern = null;
      }

      if (pattern != null) {
        scroller.apply(hashMap, "&searchtext=" + HttpUtils.urlEncode(pattern.replace('%', '*')));
      } else {
        scroller.apply(hashMap, null);
      }
    }     catch (Exception e) {

      Logger.error(CLASS_ID, "Exception ", e);

    }     finally {
      SQLHelper.closeResultSet(resultSet);
      SQLHelper.closeStatement(statement);
      SQLHelper.closeStatement(prepStmt);

      if (connection != null) {
        returnConnection(connection);
      }
    }

    return hashMap;
  }

  /* (non-Javadoc)
   * @see BaseFormProcessor#validateFormData()
   */
  HashMap validateFormData() {
    return null;
  }

  /* (non-Javadoc)
   * @see BaseFormProcessor#getTemplateName()
   */
  String getTemplateName() {
    return "user_responsibilities.htmp";
  }

  /* (non-Javadoc)
   * @see BaseFormProcessor#getSubmitPage()
  */ 
  String getSubmitPage() {
    return "Usersresponsibilities";
  }

  /* (non-Javadoc)
   * @see BaseFormProcessor#getCancelPage()
   */
  String getCancelPage() {
    return "Manageusers";
  }

  /**
   * Marks each active responsibility of the user as checked.
   *
   * @param userResp the row data of the user
   * @param prepStmt the responsibility query, with the user id already bound
   */
  private void addResponsiblities(HashMap userResp, PreparedStatement prepStmt) {

    ResultSet resultSet = null;

    try {

      resultSet = prepStmt.executeQuery();

      while (resultSet.next()) {

        switch (resultSet.getInt(1)) {

        case CLIENTADMIN:
          userResp.put("client", "checked");
          break;

        case ALERTMGR:
          userResp.put("alert", "checked");
          break;

        case APPMGR:
          userResp.put("application", "checked");
          break;

        case INFLOETMGR:
          userResp.put("infolet", "checked");
          break;

        case TASKMGR:
          userResp.put("task", "checked");
          break;

        case DASHBRD:
          userResp.put("dashboard", "checked");
          break;

        case ONDEMAND:
          userResp.put("ondemand", "checked");
          break;

        case PFADMIN:
          userResp.put("pf", "checked");
          break;

        case DATAMGR:
          userResp.put("datamgr", "checked");
          break;

        case ASSIGNMENT:
          userResp.put("assignment", "checked");
          break;

        case DOCMGR:
          userResp.put("document", "checked");
          break;

        case MYDOC:
          userResp.put("mydocument", "checked");
          break;

        case APPADMIN:
          userResp.put("appadmin", "checked");
          break;
        }
      }
    }     catch (Exception e) {
      Logger.error(CLASS_ID, "Exception ", e);
      throw new RuntimeException(e);
    }     finally {
      SQLHelper.closeResultSet(resultSet);
    }
  }

  /**
   * The scroller instance variable.
   */
  private ScrollHelper scroller = null;
}
