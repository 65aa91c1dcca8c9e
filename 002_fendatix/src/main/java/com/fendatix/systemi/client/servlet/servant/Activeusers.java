/*
 * Lists the users who logged in today and have not yet logged out, optionally filtered by
 * first-name and last-name patterns, and hands one page of them to the active_users template.
 * producePageData fills the map through addActiveUsers. That method reads the name filters from
 * the request, runs one prepared query and lets the ScrollHelper decide which rows go on the
 * current page. The filters are turned back into request form and passed to the scroller, so its
 * page links keep the same search.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.constant.WorkBenchConstants;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Generates report of all active users in the system
 */
public class Activeusers extends BaseFormProcessor
{
  private static final String CLASS_ID = "Activeusers";

  /**
   * A login row (record_type 1) counts as active when no row with record_type 2 shares its
   * login_sequence_id and its timestamp falls on the current database day; both names are matched
   * upper-cased with LIKE, and the oldest login comes first.
   */
  private static final String QUERY = "select u.user_name , u.first_name, u.last_name , a.timestamp, e.enterprise_name, u.user_id,  a.user_ip from  si_user_login_audit a , si_users u ,  si_ent e where  a.record_type=1 and  u.user_id = a.user_id and  e.enterprise_id = u.enterprise_id and   not exists (select 1  from  si_user_login_audit slu  where slu.login_sequence_id = a.login_sequence_id  and slu.record_type = 2)  and trunc(sysdate) = trunc(a.timestamp)  and upper(u.first_name) like upper(?) and upper(u.last_name) like upper(?) order by a.timestamp";

  /**
   * Return the allowed responsibilities
   * <br>Override method defined in {@link BaseFormProcessor BaseFormProcessor}
   * @return allowed responsibilities array
   */
  protected Object[] getAllowences()
  {
    return WorkBenchConstants.ALLOWED_RESPS;
  }

  public Activeusers()
    {
      super();
      this.setUseWrapper(true);
      this.scroller = new ScrollHelper(10, 5);
    }
  HashMap producePageData()
  {
    HashMap data = new HashMap();
    addActiveUsers(data);
    data.put("SYS_MNG", "_on");
    return data;
  }

  HashMap validateFormData()
  {
    return null;
  }

  String getTemplateName()
  {
    return "active_users.htmp";
  }

  String getSubmitPage()
  {
    return "Activeusers";
  }

  String getCancelPage()
  {
    return "Systemdetails";
  }

  /* private functions */  
  private void addActiveUsers(HashMap data)
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rset = null;
    ArrayList dataList = new ArrayList();
    //search for the first name or last name search 
    String searchText = getStringParameterValue("searchtext");
    String searchLastNameText = getStringParameterValue("lastnamesearch");
    // The list is stored before it is filled, so rows added below reach the page through the same
    // reference, and an empty list is shown if the query fails.
    data.put("usersList", dataList);
    this.scroller.setPage(req);
    // "%%" means no filter: it matches any name and later tells the code that no search parameter
    // has to be carried in the page links.
    String username = "%%";
    if (searchText != null && searchText.length() != 0)
    {
      // Request wildcards become SQL ones, e.g. "jo*+sm" becomes "jo% sm", which matches names
      // starting "jo" and ending " sm".
      username = searchText.replace( '*', '%' ).replace( '+', ' ' );
      data.put("searchtext",username);
    }

    String lastNameSearch = "%%";
    if (searchLastNameText != null && searchLastNameText.length() != 0)
    {
      lastNameSearch = searchLastNameText.replace( '*', '%' ).replace( '+', ' ' );
      data.put("lastnamesearch",lastNameSearch);
    }

    try
    {
      conn = getDefaultConnection("Activeusers", false);
        stmt = conn.prepareStatement(QUERY);
        stmt.setString(1, username);
        stmt.setString(2, lastNameSearch);
        rset = stmt.executeQuery();

      while (rset.next())
      {
        // Every row is read, but only the rows the scroller accepts for the page set above become
        // list entries.
        if (this.scroller.next())
        {
          HashMap rowData = new HashMap();
          rowData.put("firstname", rset.getString(2));
          rowData.put("lastname", rset.getString(3));
          rowData.put("logontime", rset.getString(4));
          rowData.put("entname", rset.getString(5));
          rowData.put("userid", rset.getString(6));
          rowData.put("userip", rset.getString(7));
          triggerRowColor(rowData);
          dataList.add(rowData);
        }
      }

      String extra = null;
        // Each filter in use is turned back to request form, e.g. "jo% sm" gives
        // "&searchtext=jo*+sm"; extra stays null when neither name is filtered.
        if (! username.equals("%%"))
          extra = "&searchtext=" + username.replace('%', '*').replace(' ', '+');
        if (!lastNameSearch.equals("%%"))
        {
        if (extra != null)
        extra = extra + "&lastnamesearch=" + lastNameSearch.replace('%', '*').replace(' ', '+');
        else
        extra = "&lastnamesearch=" + lastNameSearch.replace('%', '*').replace(' ', '+');
        }
      this.scroller.apply(data, extra);
    }
    catch (Exception e)
    {
      // A failure is only logged to standard error, and the page still renders with the rows
      // collected before it.
      System.err.println(CLASS_ID + ": failed to list active users");
      e.printStackTrace();
    }
    finally
    {
      SQLHelper.closeResultSet(rset);
      SQLHelper.closeStatement(stmt);
      if (conn != null) this.returnConnection(conn);
    }
  }

  // Local data members
  private ScrollHelper scroller = null;
}
