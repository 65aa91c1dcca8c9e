/*
 * Lets the user pick the stage that follows a given stage of a lifecycle and stores that choice in
 * the stage's NEXT column. producePageData finds the current choice in one of two ways: on first
 * open (init > 0) it reads NEXT from the database, and otherwise it takes the selection the page
 * posted back. It then lists the lifecycle's stages a page at a time and marks the chosen row.
 * validateFormData either redraws that list (submit_flag "produce") or writes the chosen sequence
 * back to NEXT, then commits or rolls back on its own connection. Every query is limited to the
 * session's enterprise through a subquery on SI_DMS_LIFECYCLES.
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
import java.util.StringTokenizer;
import java.util.Vector;

public class Lifecyclegetstagepopup
  extends BaseFormProcessor
{
  /**
   * Means "no next stage". It equals the SEQ of the synthetic 'None' row, so that row is checked
   * when nothing follows. It is saved as an empty NEXT, and an empty NEXT is read back as this
   * value.
   */
  static final int FINAL_STAGE_SEQ = -1;
  private static final String CLASS_ID = "Lifecyclegetstagepopup";

  public Lifecyclegetstagepopup()
  {
    setPopup(true);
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
    String stageid = getStringParameterValue("stageid", "-1", 0);

    // if it's read in from dbase, then the selectedSeq hold the
    // next from db, and below we would show the next element as chosen.
    // else it must come with "checkedstages"
    int selectedSeq;
    data.put("lifecycleid", lfid);
    data.put("stageid", stageid);

    int startPage = getIntParameterValue("page", 1, 0);
    data.put("page", "" + startPage);

    //first load of a new page, the offset is -1 because it was never set.
    int previousOffset = -1;

    String eid = getSession().getValue("userid").toString();
    String origEnteredName = getStringParameterValue("search_name", "", 0);
    String encodedName = HttpUtils.urlEncode(origEnteredName);
    data.put("search_name", origEnteredName);


    // True only when "init" is a positive integer; a missing parameter falls back to -1 and so
    // counts as false.
    boolean init = getIntParameterValue("init", -1, 0) > 0;

    try
    {
      con = getDefaultConnection(CLASS_ID, false);
      StringBuffer sb;

      String entid = getSession().getValue("enterpriseid").toString();

      // ids go straight into the SQL text, so only numbers are accepted
      Long.parseLong(lfid);

      // Only the first open reads the selection from the database. Paging and searching instead
      // carry it in checkedstages or selectedseq, so a choice not yet saved survives those round
      // trips.
      if (init)
      {
        Long.parseLong(stageid);
        sb = new StringBuffer("SELECT NEXT FROM SI_DMS_LIFECYCLE_STAGES WHERE LIFECYCLE_ID = ").
            append(lfid).
            append(" AND STAGE_ID = ").append(stageid).
            append(" AND LIFECYCLE_ID IN (SELECT LIFECYCLE_ID FROM SI_DMS_LIFECYCLES WHERE ENTERPRISE_ID = ").
            append(entid).append(")");
        sqlStr = sb.toString();
        Logger.debug(CLASS_ID, "next stage sqlStr: " + sqlStr, null);
        final Vector nextStages = new Vector();
        // NEXT may hold a comma-separated list; each trimmed token is kept and only the first
        // becomes the selection. For example, "3, 5" gives ["3","5"] and selectedSeq 3, while a
        // null or empty NEXT gives -1.
        SQLHelper.executeQuery(con, sqlStr, new ResultHandler() {
          public void handle(ResultSet rs) throws SQLException {
            if (rs.next()) {
              String next = rs.getString(1);
              if (next != null && next.length() > 0)
              {
                StringTokenizer strToken = new StringTokenizer(next, ",");
                while (strToken.hasMoreTokens())
                {
                  String eachNext = strToken.nextToken().trim();
                  nextStages.addElement(eachNext);
                }
              }
              else
                //when there is no next, just make it POINT to the final seq
                nextStages.addElement("" + FINAL_STAGE_SEQ);
            }
          }
        });
        // No row came back (wrong ids, or a lifecycle from another enterprise), so the selection
        // falls back to "None".
        if (nextStages.size() == 0)  // no next, just set it to the final stage seq
        {
          nextStages.addElement("" + FINAL_STAGE_SEQ);
        }
        selectedSeq = Dashboardutil.getIntFromString(nextStages.elementAt(0).toString());

      }
      else
      {
        // checkedstages wins. An absent checkedstages, or one posted as -1, falls through to the
        // carried selectedseq, which also defaults to -1.
        selectedSeq = getIntParameterValue("checkedstages", FINAL_STAGE_SEQ, 0);
        if (selectedSeq == FINAL_STAGE_SEQ)
          selectedSeq = getIntParameterValue("selectedseq", FINAL_STAGE_SEQ, 0);
      }

      data.put("selectedseq", "" + selectedSeq);

      // The search text is used as a LIKE pattern exactly as entered, so the user supplies any %
      // wildcards, and UPPER on both sides makes it case-insensitive. The union also drops
      // duplicate rows. The 'None' row lands last only while every real SEQ is above -1.
      sb = new StringBuffer("SELECT STAGE_ID, STAGE_NAME, SEQ, COMMENTS ").
          append("FROM SI_DMS_LIFECYCLE_STAGES WHERE LIFECYCLE_ID = ").
          append(lfid).
          append(" AND LIFECYCLE_ID IN (SELECT LIFECYCLE_ID FROM SI_DMS_LIFECYCLES WHERE ENTERPRISE_ID = ").
          append(entid).append(")").
          append((origEnteredName.length() == 0 ? "" :
                  " AND UPPER(STAGE_NAME) LIKE UPPER('" +
                  SQLHelper.stringQuote(origEnteredName) + "')")).
          // right here, just sort by seq, from highest to lowest,
          // so that to it's easy to insert a "none" (-1) as the last!
          append(" union select -1, 'None', -1, '' from dual ").
          append(" order by SEQ desc");

      sqlStr = sb.toString();
      Logger.debug(CLASS_ID, "stages list sqlStr: " + sqlStr, null);
      pstmt = con.prepareStatement(sqlStr);
      rs = pstmt.executeQuery();

      Vector v = new Vector();
      Vector rsetInfo = new Vector();
      // return values
      int initnum = 0;
      int finalnum = 0;
      boolean noload = true;
      int counter = 0;

      // counter numbers every row, including 'None', while sh.next() decides which rows go on the
      // current page. If it accepts rows 11 to 20, initnum ends as 11, finalnum as 20, and total
      // as the full row count.
      while (rs.next()) // as in SELECT STAGE_ID, STAGE_NAME, SEQ, COMMENTS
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
          row.put("num", new Integer(counter).toString());
          row.put("stagename", rs.getString(2));

          int seq = rs.getInt(3);
          row.put("seq", "" + seq);
          // The 'None' row shows an empty sequence number instead of -1.
          if (seq != -1)
            row.put("displayseq", "" + seq);
          else
            row.put("displayseq", "");

          String desc = rs.getString(4);
          String d = desc != null ? desc.trim() : "";
          String di = "";

          // A 50-character comment is shown as its first 36 characters plus "...", while the
          // rollover text keeps the whole trimmed comment.
          if (d.length() > 36)
            di = d.substring(0, 36) + "...";
          else
            di = d;

          String jsString = EscapeHelper.rolloverString(d);
          row.put("comment", di);
          row.put("rolloverdesc", jsString);

          // a HastMap is used as even a string ("checked") alone can't be
          // used for this; even "true" or "booleas" can't work with jstl
          if (selectedSeq == seq)
            row.put("checked", new HashMap());
          else
            row.put("checked", null);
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
      // The template loops over an array, so the rows are copied out of the Vector.
      data.put("loop", entries);
      // return values
      if (rsetInfo.size() == 3)
      {
        data.put("total", rsetInfo.get(2));
        data.put("initnum", rsetInfo.get(0));
        data.put("finalnum", rsetInfo.get(1));
      }

      sh.apply(data, "");
    }
    catch (Exception e)
    {
      // Any failure, including a non-numeric id rejected above, shows the alert with whatever data
      // was already put before it.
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

  HashMap validateFormData()
  {
    SessionHelper data = getSessionData();

    // "produce" only refreshes the list, for example after a search, and writes nothing.
    if ("produce".equals(getStringParameterValue("submit_flag")))
    {
      producePageData();
      return data;
    }

    String lfid = getStringParameterValue("lifecycleid", "-1", 0);
    String stageid = getStringParameterValue("stageid", "-1", 0);
    Connection con = null;
    String updateStr = null;

    boolean noExceptions = true;
    try
    {
      con = getDefaultConnection(CLASS_ID, false);

      String selectedSeq = "";

      // checkedstages is preferred and selectedseq is the fallback. A final value of -1 is stored
      // as an empty NEXT, which producePageData reads back as "None".
      selectedSeq = getStringParameterValue("selectedseq", "" + FINAL_STAGE_SEQ, 0);
      String checked = getStringParameterValue("checkedstages", "", 0);
      String newNext = "";
      if (checked != null && checked.length() > 0)
        newNext = checked;
      else
        newNext = selectedSeq;

      if (newNext.equalsIgnoreCase("" + FINAL_STAGE_SEQ))
        newNext = "";

      String entid = getSession().getValue("enterpriseid").toString();

      // ids go straight into the SQL text, so only numbers are accepted
      Long.parseLong(lfid);
      Long.parseLong(stageid);

      // Only the NEXT of the single stage given by lifecycleid and stageid is rewritten, and only
      // when that lifecycle belongs to the session's enterprise.
      updateStr = "UPDATE SI_DMS_LIFECYCLE_STAGES SET NEXT = '" +
          SQLHelper.stringQuote(newNext) + "'" +
          " WHERE LIFECYCLE_ID =  " + lfid +
          " AND STAGE_ID = " + stageid +
          " AND LIFECYCLE_ID IN (SELECT LIFECYCLE_ID FROM SI_DMS_LIFECYCLES WHERE ENTERPRISE_ID = " +
          entid + ")";

      Logger.debug(CLASS_ID, "update str: " + updateStr, null);

      // The update's boolean result decides below whether the transaction is committed or rolled
      // back.
      noExceptions = SQLHelper.executeUpdate(con, updateStr, false);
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
        // The commit or rollback runs whether or not an exception was thrown, so the connection
        // goes back to the pool without pending work.
        if (con == null)
        {
          // no connection was obtained, so there is nothing to commit or roll back
        }
        else if (noExceptions)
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
    if (noExceptions)
      return null;
    else
      return null;
  }

  String getTemplateName()
  {
    return "life_cycle_stage_search_popup.htmp";
  }

  /**
   * Cancel leads to the same page as submit.
   */
  String getSubmitPage()
  {
    return "Submitnclose";
  }

  String getCancelPage()
  {
    return getSubmitPage();
  }

  String getExpiredPage()
  {
    return "Expiredpopup";
  }

  protected boolean isTransactional()
  {
    return true;
  }
}
