/*
 * Popup form that lists the shared dashboards available to the session user as numbered
 * checkboxes, optionally filtered by name, and on submit hands the form to Writedashaddpopup.
 * producePageData fills the session page map from si_dashboard_shared_avail_v. put_in_hash and
 * getflag carry boxes checked in the submitted request over into the new list. validateFormData
 * redisplays on a "produce" flag, returns the page with an error when the write reports one, and
 * otherwise removes the session's dashboard tree and returns null.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

public class Dashaddpopup extends BaseFormProcessor
{
    /**
     * Held as fields so the finally block of producePageData can release them.
     */
    Connection connection;
    PreparedStatement csmt = null, csmt1 = null;
    ResultSet rs = null, rs1 = null;
    CallableStatement csmt2 = null;
    private static final String CLASS_ID = "Dashaddpopup";

    public Dashaddpopup()
    {
        setPopup(true);
    }

    HashMap producePageData()
    {
        HashMap pageData = getSessionData();
        // Cleared on each render, so values from earlier renders do not survive; checkbox state is
        // rebuilt from the current request by put_in_hash.
        pageData.clear();
        pageData.put("title", "Welcome to FendaTix Sys Admin Add Shared Infolet");
        String searchData[] = getStringParameterValues("search_namem");
        if(searchData != null)
            Logger.debug("Dashaddpopup", new StringBuffer().append("serach value: ").append(searchData[0]).toString(), null);
        try
        {
            try
            {
                connection = getDefaultConnection("Dashaddpopup", false);
                String query = null;
                if(searchData != null)
                {
                    // An empty search string lists every row; a non-empty one is matched with
                    // LIKE, upper-cased on both sides so case is ignored, and is kept in the page
                    // under two keys.
                    if(!searchData[0].equals(""))
                    {
                        query = new StringBuffer().append("select DASHBOARD_NAME, DASHBOARD_ID, DESCRIPTION, OWNER from si_dashboard_shared_avail_v where upper(DASHBOARD_NAME) like upper('").append( SQLHelper.stringQuote(searchData[0]) ).append("') ").append(" and  USER_ID=?").toString();
                        pageData.put("search_namem", searchData[0]);
                        pageData.put(":search_namem", searchData[0]);
                    } else
                    {
                        query = "select DASHBOARD_NAME, DASHBOARD_ID, DESCRIPTION, OWNER from si_dashboard_shared_avail_v where USER_ID=?";
                    }
                } else
                {
                    query = "select DASHBOARD_NAME, DASHBOARD_ID, DESCRIPTION, OWNER from si_dashboard_shared_avail_v where USER_ID=?";
                }
                csmt = connection.prepareStatement(query);
                // The session's userid fills the single ? parameter, limiting rows to that user.
                csmt.setString(1, getSession().getValue("userid").toString());
                rs = csmt.executeQuery();
                int counter = 0;
                int initnum = 0;
                int finalnum = 0;
                boolean first = false;
                Vector vec = new Vector();
                // Must run before the loop, since getflag reads the refa entries it sets.
                pageData = put_in_hash(pageData, "a");
                while(rs.next())
                {
                    counter++;
                    // Rows are numbered from 1, so initnum becomes 1 when any row exists and stays
                    // 0 when none does.
                    if(!first)
                    {
                        initnum = counter;
                        first = true;
                    }
                    HashMap row = new HashMap();
                    // Box names run checknamea1, checknamea2 and so on, matching the numbers
                    // put_in_hash reads back.
                    row.put("checkname", new StringBuffer().append("checknamea").append((new Integer(counter)).toString()).toString());
                    // The id passes through Integer, so a non-numeric dashboard_id throws
                    // NumberFormatException, caught by the outer catch and reported as err_alert.
                    row.put("checkvalue", (new Integer(rs.getString("dashboard_id"))).toString());
                    row.put("checkflag", getflag(pageData, "a", counter));
                    row.put("aname", rs.getString("dashboard_name"));
                    String descript_txt = "";
                    String descript_short = "";
                    String descript_long = "";
                    if(rs.getString("description") != null)
                    {
                        descript_txt = rs.getString("description").trim();
                    } else
                    {
                        descript_txt = "";
                    }
                    // Descriptions over 36 characters are cut for the short form, so a
                    // 50-character text becomes its first 36 characters plus "..."; the full text
                    // goes through EscapeHelper.rolloverString for the long form.
                    if(descript_txt.length() > 36)
                        descript_short = new StringBuffer().append(descript_txt.substring(0, 36)).append("...").toString();
                    else
                        descript_short = descript_txt;
                    descript_long = EscapeHelper.rolloverString(descript_txt);
                    row.put("adescriptionshort", descript_short);
                    row.put("adescription", descript_long);
                    row.put("user", rs.getString("owner"));
                    vec.add(row);
                    finalnum = counter;
                    // row is already in vec, so anything triggerRowColor stores in it still
                    // reaches the page.
                    triggerRowColor(row);
                }
                // The form sends these back as initnuma and finalnuma, the range put_in_hash reads
                // on the next request.
                pageData.put("initnuma", (new Integer(initnum)).toString());
                pageData.put("finalnuma", (new Integer(finalnum)).toString());
                pageData.put("refmaxa", (new Integer(counter)).toString());
                HashMap a[] = new HashMap[vec.size()];
                vec.copyInto(a);
                pageData.put("available_metrics", a);
                pageData.put("numbera", (new Integer(counter)).toString());
            }
            catch(SQLException error)
            {
                pageData.put("err_alert", error);
            }
        }
        catch(Exception error)
        {
            pageData.put("err_alert", error);
        }
        finally
        {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(csmt);
            returnConnection(connection);
        }
        pageData.put("x_created_by", getSession().getValue("userid").toString());
        return pageData;
    }

    /**
     * For each n from initnum<st> to finalnum<st> in the request, stores the values of
     * checkname<st><n> under ref<st><n>, or null when the box was not sent. With initnuma 1,
     * finalnuma 3 and only checknamea2 sent, refa2 is set and refa1 and refa3 are null. Returns
     * the map untouched when initnum<st> is absent; otherwise finalnum<st> must be present too.
     */
    HashMap put_in_hash(HashMap pageData, String st)
    {
        String initNumValues[] = getStringParameterValues(new StringBuffer().append("initnum").append(st).toString());
        if(initNumValues == null)  return pageData;
        int initnum1 = Integer.parseInt(initNumValues[0]);
        String finalNumValues[] = getStringParameterValues(new StringBuffer().append("finalnum").append(st).toString());
        int finalnum1 = Integer.parseInt(finalNumValues[0]);
        for(int i = initnum1; i <= finalnum1; i++)
        {
            String checkValues[] = getStringParameterValues(new StringBuffer().append("checkname").append(st).append(i).toString());
            if(checkValues != null)
                pageData.put(new StringBuffer().append("ref").append(st).append(i).toString(), getStringParameterValues(new StringBuffer().append("checkname").append(st).append(i).toString()));
            else
                pageData.put(new StringBuffer().append("ref").append(st).append(i).toString(), null);
        }

        return pageData;
    }

    /**
     * "checked" only when put_in_hash stored a value for this box number.
     */
    String getflag(HashMap pageData, String the_list, int counter)
    {
        if(pageData.get(new StringBuffer().append("ref").append(the_list).append(new Integer(counter).toString()).toString()) != null)
            return "checked";
        else
            return "";
    }

    HashMap validateFormData()
    {
        BaseFormProcessor.SessionHelper pageData = getSessionData();
        String subValue = getStringParameterValue("submit_flag");
        // A "produce" flag redisplays the list without writing anything.
        if("produce".equals(subValue))
        {
           
            producePageData();
            return pageData;
        }
        try
        {
           
            // Records checked boxes in the session map first, so the same map can be returned with
            // them if the write fails.
            HashMap hm1 = put_in_hash(pageData, "a");
            Writedashaddpopup wd = new Writedashaddpopup(getClass().getName());
            wd.serve(req, resp, servlet);
            
            String result = wd.getresult();
            // A non-empty result is error text from the write; boxes 1 to finalnuma are
            // re-checked, where list index i holds box i+1.
            if(result != null && !result.equals(""))
            {
                Logger.debug("Dashaddpopup", new StringBuffer().append("Dashaddpopup").append(result).toString(), null);
                int final_numa = getIntParameterValue("finalnuma", 0, 0);
                HashMap list[] = (HashMap[])hm1.get("available_metrics");
                for(int i = 0; i < final_numa; i++)
                {
                    String checkValue = getStringParameterValue(new StringBuffer().append("checknamea").append(i + 1).toString());
                    if(checkValue != null)
                        list[i].put("checkflag", "checked");
                }

                hm1.put("available_metrics", list);
                hm1.put("Errmsg", new StringBuffer().append("Error:").append(result).toString());
                return hm1;
            }
           
        }
        catch(Exception e)
        {
            Logger.debug("Dashaddpopup", new StringBuffer().append("").append(e).toString(), e);
        }
        // Reached after a successful write and also after a caught exception; both return null,
        // unlike the error page above.
        DashBrdListHelper.removeDashboardTree(getSession());
        Logger.debug("Dashaddpopup", "tree removed in add shared dashboard", null);
        return null;
    }

    String getTemplateName()
    {
        return "dashboard_add_dashboard_template.htm";
    }

    String getSubmitPage()
    {
        return "Submittoparent?refreshpage=Dashnavig";
    }

    String getCancelPage()
    {
        // Cancel goes to the same page as submit, which refreshes Dashnavig.
        return getSubmitPage();
    }

    protected Object[] getAllowences()
    {
        // Access uses the same responsibility list as Dashnavig.
        return Dashnavig.ALLOWED_RESPS;
    }

}
