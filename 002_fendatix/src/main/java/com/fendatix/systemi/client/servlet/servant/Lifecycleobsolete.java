/*
 * Lets the user choose a lifecycle to record in another lifecycle's OBSOLETE_LIFECYCLE_ID.
 * producePageData reads the current value, falling back to the lifecycle's own id when it is null.
 * It then lists the enterprise's lifecycles a page at a time, filtered by name and sorted by name,
 * and marks the current one. validateFormData writes the lifecycle posted as checkedlf. On failure
 * it redraws the list with a save error. Otherwise it returns null, and getSubmitPage then sends
 * the user back to the document manager page and search they came from.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

public class Lifecycleobsolete
  extends BaseFormProcessor
{

  static final String HV_SEARCH_NAME = "SEARCH_NAME";
  private static final String CLASS_ID = "Lifecycleobsolete";

  public Lifecycleobsolete()
  {
    setUseWrapper(true);
  }

  HashMap producePageData()
  {
    HashMap data = getSessionData();
    Connection con = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String sqlStr = "";

    ScrollHelper sh = new ScrollHelper(10, 5);
    data.put("err_alert", "");
    sh.setPage(req);

    String lfid = getStringParameterValue("lifecycleid", "-1", 0);
    data.put("lifecycleid", lfid);

    String eid = getSession().getValue("userid").toString();
    String origEnteredName = getStringParameterValue("search_name", "", 0);
    String encodedName = HttpUtils.urlEncode(origEnteredName);
    data.put("search_name", origEnteredName);

    boolean init = getIntParameterValue("init", -1, 0) > 0;

    try
    {
      con = getDefaultConnection(CLASS_ID, false);
      String entid = getSession().getValue("enterpriseid").toString();

      // ids go straight into the SQL text, so only numbers are accepted
      Long.parseLong(lfid);

      // On first open the caller's page number and search text are kept in the page data so the
      // page can post them back. getSubmitPage later reads them from the request to build the way
      // back.
      if (init)
      {
        ////////////////////////////////////////////////////////////////////////
        // from the doc lifecycle id, get the "backwindow" info passed from symi,
        // the doc's page number, search name
        String fPage = getStringParameterValue("fpage", "", 0);
        String fName = getStringParameterValue("FSEARCH_NAME", "", 0);
        data.put("fpage", fPage);
        data.put("FSEARCH_NAME", fName);
        ////////////////////////////////////////////////////////////////////////

        data.put("lifecyclename", Lifecycleedit.getLifeCycleName(con, lfid, entid));
      }

      // get this lifecycle's "original" lifecycle, following teh
      // OBSOLETE_LIFECYCLE_ID field; if none, it's the lf id itself.
      StringBuffer sb = new StringBuffer("SELECT OBSOLETE_LIFECYCLE_ID FROM SI_DMS_LIFECYCLES ").
          append("WHERE LIFECYCLE_ID = ").append(lfid).
          append(" AND ENTERPRISE_ID = ").
          append(entid);
      sqlStr = sb.toString();
      Logger.debug(CLASS_ID, "obsolete lf id sqlStr: " + sqlStr, null);

      // Final so the anonymous handler can append to it. It stays empty when no row matches or the
      // column is null.
      final StringBuffer obsoleteIdStr = new StringBuffer();
      SQLHelper.executeQuery(con, sqlStr, new ResultHandler() {
        public void handle(ResultSet rs) throws SQLException {
          if (rs.next()) {
            String obsolete = rs.getString(1);
            if (obsolete != null)
              obsoleteIdStr.append(obsolete);
          }
        }
      });

      // With no stored value, the lifecycle itself is treated as the current choice and is the row
      // marked below.
      if (obsoleteIdStr.length() == 0) // in case it's not initialized
      {
        obsoleteIdStr.append("" + lfid);
      }
      String obsoleteId = new String(obsoleteIdStr);
      Logger.debug(CLASS_ID, "obsoleteId: " + obsoleteId, null);

      // Lists every lifecycle of the enterprise, including the one being edited. The optional name
      // filter is a case-insensitive LIKE with wildcards supplied by the user.
      sb = new StringBuffer("SELECT LIFECYCLE_ID, LIFECYCLE_NAME, COMMENTS ").
          append("FROM SI_DMS_LIFECYCLES WHERE ENTERPRISE_ID = ").
          append(entid).
          append((origEnteredName.length() == 0 ? "" :
                  " AND UPPER(LIFECYCLE_NAME) LIKE UPPER('" +
                  SQLHelper.stringQuote(origEnteredName) + "')")).
          append(" order by LIFECYCLE_NAME");
      sqlStr = sb.toString();
      Logger.debug(CLASS_ID, "lifecycles list sqlStr: " + sqlStr, null);
      pstmt = con.prepareStatement(sqlStr);
      rs = pstmt.executeQuery();

      Vector v = new Vector();
      Vector rsetInfo = new Vector();
      // return values
      int initnum = 0;
      int finalnum = 0;
      boolean noload = true;
      int counter = 0;

      while (rs.next())
      {
        String id = rs.getString(1);

        counter++;

        if (sh.next())
        {
          if (noload)
          {
            initnum = counter;
            noload = false;
          }

          HashMap row = new HashMap();
          row.put("lifecycleid", rs.getString(1));
          row.put("lifecyclename", rs.getString(2));

          String s = rs.getString(3);
          String d = s != null ? s.trim() : "";
          String di = "";

          if (d.length() > 36)
            di = d.substring(0, 36) + "...";
          else
            di = d;

          String jsString = EscapeHelper.rolloverString(d);
          row.put("comment", di);
          row.put("rolloverdesc", jsString);

          // The ids are compared as text, the value read above against this row's first column.
          if (obsoleteId.equals(id))
          {
            Logger.debug(CLASS_ID, "set it checked. entry #: " +
                         counter + ", lfid: " + rs.getString(1), null);
            row.put("checked", "checked");
          }
          triggerRowColor(row);
          v.add(row);

          // return values
          finalnum = counter;
        }
      }

      // Last screen to view
      rsetInfo.addElement("" + initnum);
      rsetInfo.addElement("" + finalnum);
      rsetInfo.addElement("" + counter);

      HashMap[] entries = new HashMap[v.size()];
      v.copyInto(entries);
      data.put("loop", entries);
      // return values
      if (rsetInfo.size() == 3)
      {
        data.put("total", rsetInfo.get(2));
        data.put("initnum", rsetInfo.get(0));
        data.put("finalnum", rsetInfo.get(1));
      }

      // Paging links carry the lifecycle id and the URL-encoded search text, so moving between
      // pages keeps the filter.
      sh.apply(data, "&lifecycleid=" + lfid + "&search_name=" + encodedName);
    }
    catch (Exception e)
    {
      data.put("err_alert", getResource().getString("ERROR_ALERT"));
      Logger.error(CLASS_ID, "Exception: " + e, e);
    }
    finally
    {
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(pstmt);
      returnConnection(con);
    }
    return data;
  }

  /**
   * A submit_flag of "produce" only redraws the list. Otherwise the chosen lifecycle is written,
   * and null is returned when the save worked; otherwise the list is redrawn with an error.
   */
  HashMap validateFormData()
  {
    SessionHelper data = getSessionData();

    if ("produce".equals(getStringParameterValue("submit_flag")))
    {
      producePageData();
      return data;
    }

    String lfid = getStringParameterValue("lifecycleid", "-1", 0);
    Connection con = null;
    String updateStr = null;

    boolean noExceptions = true;
    try
    {
      con = getDefaultConnection(CLASS_ID, false);

      // An empty checkedlf skips the update, leaves noExceptions true, commits nothing of note and
      // returns null as a success.
      String checked = getStringParameterValue("checkedlf", "", 0);
      if (checked.length() > 0)
      {
        String entid = getSession().getValue("enterpriseid").toString();

        // ids go straight into the SQL text, so only numbers are accepted
        Long.parseLong(checked);
        Long.parseLong(lfid);

        updateStr = "UPDATE SI_DMS_LIFECYCLES SET OBSOLETE_LIFECYCLE_ID = " +
            checked +
            " WHERE LIFECYCLE_ID =  " + lfid +
            " AND ENTERPRISE_ID = " + entid;

        Logger.debug(CLASS_ID, "update str: " + updateStr, null);

        noExceptions = SQLHelper.executeUpdate(con, updateStr, false);
      }
    }
    catch (Exception e)
    {
      noExceptions = false;
      Logger.error(CLASS_ID, "Exception: " + e, e);
    }
    finally
    {
      try
      {
        if (noExceptions)
        {
          Logger.debug(CLASS_ID + "????? ", "commited", null);
          con.commit();
        }
        else
        {
          Logger.debug(CLASS_ID + "????? ", "rolled back", null);
          con.rollback();
        }
      }
      catch (SQLException ex)
      {
        Logger.debug(CLASS_ID + "sql exception: ", ex.toString(), null);
      }
      returnConnection(con);
    }
    // producePageData resets err_alert to an empty string, so ERROR_SAVE has to be put after it.
    // The map it returns is not used; data is returned instead.
    if (noExceptions)
      return null;
    else
    {
      producePageData();
      data.put("err_alert", getResource().getString("ERROR_SAVE"));
      return data;
    }
  }

  String getTemplateName()
  {
    return "life_cycle_obsolete.htmp";
  }

  String getSubmitPage()
  {
    // With fpage 3 and FSEARCH_NAME "report", this yields "Documentmanager?page=3&SEARCH_NAME="
    // followed by the URL-encoded name. A missing fpage falls back to page 1.
    return "Documentmanager" +
        "?page=" + getIntParameterValue("fpage", 1, 0) +
        "&SEARCH_NAME=" +
        HttpUtils.urlEncode(getStringParameterValue("FSEARCH_NAME", "", 0));
  }

  String getCancelPage()
  {
    return getSubmitPage();
  }

  protected boolean isTransactional()
  {
    return true;
  }
}
