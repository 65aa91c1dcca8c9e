/*
 * Produces the data for a popup that lists metrics open to archiving, filtered by enterprise,
 * application, metric category, metric group and a name search. producePageData clears the session
 * data map, resolves the enterprise name to an id, and builds a SELECT with one bound parameter
 * per active filter. It turns each qualifying row into a map for the "metric_loop" template list.
 * The allowed responsibilities are limited to MANAGE_COMPANIES, and validateFormData hands the
 * session data back unchanged.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class Archivesgetmetricpopup extends BaseFormProcessor
{

    static final String CLASS_ID = "Archivesgetmetricpopup";
    String errorMsg = "";
    /**
     * Only responsibility listed as allowed; getAllowences returns this array.
     */
    static final Object allowed_resps[] = {
        ResponsibilitiesHelper.MANAGE_COMPANIES
    };

    protected Object[] getAllowences()
    {
        return allowed_resps;
    }

    public Archivesgetmetricpopup()
    {
        setPopup(true);
    }

    /**
     * Returns the session data map, cleared at the start so no earlier request's values remain. On
     * any failure the map carries "err_alert" with the ERROR resource message.
     */
    HashMap producePageData()
    {
        PreparedStatement ps = null;
        ResultSet rs = null; 
        String ent_name = null;
        String application_id = null;
        String metric_category = null;
        String metric_group_id = null;
        String search_name = null;
        String ent_id = null;
        String sql = null;
        Connection connection = null;
        HashMap hm = getSessionData();       
        hm.clear();

        try {

            connection = getDefaultConnection(CLASS_ID, false);
            ent_name = getStringParameterValue("ent_name");
            // "All" skips enterprise filtering; any other name is looked up, and a name with no id
            // ends the request with only the error alert.
            if(ent_name.equals("All"))
                ent_id = "All";
            else
                ent_id = Getarchive.getEntid(connection, getStringParameterValue("ent_name"));

            if(ent_id == null)
            {
                hm.put("err_alert", getResourceMsg("ERROR"));
                return hm;
            }

            application_id = getStringParameterValue("application_id");
            metric_category = getStringParameterValue("metric_category");
            metric_group_id = getStringParameterValue("metric_group_id");
            search_name = getStringParameterValue("search_name");
            hm.put("ent_name", getStringParameterValue("ent_name"));
            hm.put("application_id", application_id);
            hm.put("metric_category", metric_category);
            hm.put("metric_group_id", metric_group_id);
            hm.put("search_name", search_name);
            sql = null;
            // values bound to the statement's placeholders, in order
            ArrayList params = new ArrayList();
            String selectClause = "select distinct metric_name, description, task_id, threshold_id, alert_id from si_metrics a ";
            // Each filter appends its placeholder and adds its value to params in the same step,
            // so the binding order matches the SQL. "where 1=1" lets every later condition start
            // with " and".
            if(!ent_id.equals("All"))
            {
                sql = new StringBuffer().append(selectClause).append("where enterprise_id=?").toString();
                params.add(ent_id);
            }
            else
                sql = new StringBuffer().append(selectClause).append(" where 1=1").toString();
            // "All" means no filter on application, category or group; the name search is skipped
            // instead when its text is empty.
            if(!application_id.equals("All"))
            {
                sql = new StringBuffer().append(sql).append(" and application_id=?").toString();
                params.add(application_id);
            }
            if(!metric_category.equals("All"))
            {
                sql = new StringBuffer().append(sql).append(" and metric_category=?").toString();
                params.add(metric_category);
            }
            if(!search_name.equals(""))
            {
                // Both sides are upper-cased, so the search ignores case. The user's text is bound
                // as the LIKE pattern, so any % or _ in it acts as a wildcard.
                sql = new StringBuffer().append(sql).append(" and upper(metric_name) like upper(?)").toString();
                params.add(search_name);
            }
            if(!metric_group_id.equals("All"))
            {
                // A correlated EXISTS keeps only metrics that belong to the chosen group, without
                // adding duplicate rows.
                sql = new StringBuffer().append(sql).append(" and exists (select 1 from si_metric_group_details b ").append("where a.metric_id = b.metric_id and b.metric_group_id =?").append(")").toString();
                params.add(metric_group_id);
            }
            // Every query is also limited to archive_flag 'Y' and metric_run_mode 2, whatever
            // filters were chosen.
            sql = new StringBuffer().append(sql).append(" and archive_flag = 'Y' and ").append(" metric_run_mode = 2 ").toString();
            ps = SQLHelper.prepareStatement(connection, sql);
            if(ps != null)
            {
                // Every parameter is bound as a string, including the ids.
                for(int i = 0; i < params.size(); i++)
                    ps.setString(i + 1, (String) params.get(i));
            }
            rs = SQLHelper.executeQuery(connection, ps);
            if(rs != null)
            {
                ArrayList al = new ArrayList();

                while(rs.next())
                {
                    // getInt followed by wasNull tests for SQL NULL; a metric is listed only when
                    // task_id, threshold_id and alert_id are all NULL.
                    rs.getInt("task_id");
                    if(rs.wasNull())
                    {
                        rs.getInt("threshold_id");
                        if(rs.wasNull())
                        {
                            rs.getInt("alert_id");
                            if(rs.wasNull())
                            {
                                HashMap tmp = new HashMap();
                                tmp.put("tname", rs.getString("metric_name"));
                                // tvalue is the metric name with a "123_" prefix.
                                tmp.put("tvalue", new StringBuffer().append("123_").append(rs.getString("metric_name")).toString());
                                String disp_desc = "";
                                String fin_string = "";
                                // A NULL description becomes an empty string instead of being
                                // trimmed.
                                rs.getString("description");
                                if(!rs.wasNull())
                                    disp_desc = rs.getString("description").trim();
                                // Descriptions longer than 36 characters are cut: a 40-character
                                // text shows its first 36 characters plus "...", while the full
                                // text goes to the rollover.
                                if(disp_desc.length() > 36)
                                    fin_string = new StringBuffer().append(disp_desc.substring(0, 36)).append("...").toString();
                                else
                                    fin_string = disp_desc;
                                String mout = EscapeHelper.rolloverString(disp_desc);
                                tmp.put("tdescription", fin_string);
                                tmp.put("rolloverdesc", mout);
                                // triggerRowColor is applied to each row map before the map is
                                // added.
                                triggerRowColor(tmp);
                                al.add(tmp);
                            }
                        }
                    }
                }

                // Set only when a result set came back, so the template may receive no
                // "metric_loop" entry.
                hm.put("metric_loop", al);
            }
        }
        catch(SQLException e)
        {
            errorMsg = getResourceMsg("ERROR");
            hm.put("err_alert", errorMsg);
            Logger.error("Archivesgetmetricpopup:", new StringBuffer().append("sql error =").append(e.getMessage()).toString(), null);
        }
        catch(Exception e)
        {
            errorMsg = getResourceMsg("ERROR");
            hm.put("err_alert", errorMsg);
            Logger.error("Archivesgetmetricpopup:", new StringBuffer().append("exception error =").append(e.getMessage()).toString(), null);
        }
        finally
        {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(ps);
            returnConnection(connection);
        }
        return hm;
    }

    /**
     * Performs no checks and returns the session data unchanged.
     */
    HashMap validateFormData()
    {
        return getSessionData();
    }

    String getTemplateName()
    {
        return "myarchives_metric_search_popup_template.htmp";
    }

    String getSubmitPage()
    {
        return "";
    }

    String getCancelPage()
    {
        return "";
    }

    String getExpiredPage()
    {
        return "Expiredpopup";
    }
}
