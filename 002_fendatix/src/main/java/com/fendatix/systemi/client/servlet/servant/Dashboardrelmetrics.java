/*
 * Lists, a page at a time, the related metrics of one dashboard for the logged-in user.
 * producePageData looks up the dashboard name, then queries SI_DASH_REL_DASH_MET_V filtered by the
 * enterprise and user ids held in the session. ScrollHelper decides which rows go onto the page
 * while every row is counted. The rows, the total, the page numbers and the scroll links go into
 * the session page data, and both submit and cancel return to Dashnavig with the page and the
 * search word.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

/**
 * Related Metrics in Charts
 *
 */
public final class Dashboardrelmetrics extends BaseFormProcessor  {

    /**
     * Keys used both in the result map and in each row map.
     */
    static final String HV_METRICS          = "metrics";
    static final String HV_DASHBOARD_N      = "dashboardname";
    static final String HV_DASHBOARD_ID     = "dashboardid";
    static final String HV_METRIC_N         = "metricname";
    static final String HV_REL_METRIC_N     = "relatedmetricname";
    static final String HV_CHART_N          = "chartname";

    private final static String CLASS_ID = "Dashboardrelmetrics";

    /**
     * Holds the paging state on this instance; producePageData sets its page again on each call.
     */
    private ScrollHelper scroller;

    public Dashboardrelmetrics() {
        setUseWrapper(true);
        scroller = new ScrollHelper(10, 4);
    }

    protected String getNoParametersPage() {
        return "Connectionerror";
    }

    HashMap producePageData() {
        HashMap result = getSessionData();
        result.clear();
        result.put("erroralert", null);
        result.put("helppage", "View_Related_Metrics_in_Charts.htm");

        result.put("page",getStringParameterValue("page","1",0));

        // dashboardid and the session's enterpriseid must be numeric. They are parsed before the
        // try block, so a bad value throws out of this method.
        int intDashboardId = new Integer(getStringParameterValue("dashboardid")).intValue();
        result.put(HV_DASHBOARD_ID, intDashboardId+"");
        result.put(":SEARCH_NAME", getStringParameterValue("SEARCH_NAME", "", 0));

        int intEnterpriseId = new Integer(getSession().getValue("enterpriseid").toString()).intValue();
        Connection dbConn    = null;
        Statement  statement = null;
        ResultSet  rs        = null;

        try
        {
            dbConn = this.getDefaultConnection("Dashboardrelmetrics", true);

            String parent = getStringParameterValue("parent","Dashboardrelmetrics",0);

            String ppage = "1";

            // When opened from Dashnavig, the scroller restarts at page 1 and ppage records the
            // navigator's "page" so the return link can restore it. Otherwise the scroller reads
            // its page from the request and ppage is carried along.
            if( parent.equalsIgnoreCase("Dashnavig") ) {
                scroller.setPage(1);
                ppage = getStringParameterValue("page", "1", 0);
            }
            else {
                scroller.setPage(req);
                ppage = getStringParameterValue("ppage", "1", 0);
            }

            result.put("ppage", ppage);

            String fpage   = getStringParameterValue("page");
	    if (fpage == null) {
		fpage = "1";
	    }

            //
            // Get Dashboard Name from si_dashboards
            //
            SQLHelper.executeQuery(dbConn, new StringBuffer().
              append("SELECT B.DASHBOARD_NAME ").
              append("FROM SI_USER_DASHBOARDS A, SI_DASHBOARDS B ").
              append("WHERE A.DASHBOARD_ID= ").append(intDashboardId).
              append(" AND B.DASHBOARD_ID= ").append(intDashboardId).
              append(" AND A.USER_ID =").append(getSession().getValue("userid").toString()).toString(),
              new ResultHandler() {
                // If several rows match, the last name wins; with no match, the dashboard-name key
                // is left unset.
                public void handle(ResultSet rs) throws SQLException {
                  String strNo = "";
                  while (rs.next()) {
                    result.put(HV_DASHBOARD_N, rs.getString(1));
                  }
                }
              }
            );

            String strNo = "SELECT PARENT_METRIC_NAME, METRIC_NAME, DASHBOARD_NAME, PRESENTATION_NAME FROM SI_DASH_REL_DASH_MET_V" +
              " WHERE ENTERPRISE_ID = " +
              intEnterpriseId +
              " AND\t DASHBOARD_ID = " +
              intDashboardId;
            strNo = strNo +
              " AND   USER_ID = " +
              getSession().getValue("userid").toString();
            Logger.debug("Dashboardrelmetrics SQL: ", strNo, null);

            statement = dbConn.createStatement();
            rs = statement.executeQuery(strNo);

            //
            // Make the new rows.
            //
            int colnum = 4;
            int num = 0;
            Vector tmpV = new Vector();
            // scroller.next decides whether the current row falls on the shown page, while num
            // counts every row, so "number" is the total.
            while(rs.next()) {
                if ( scroller.next() ) {
                    HashMap tmpMap = new HashMap();
                    String[] sA = new String[colnum];

                    // All four columns are trimmed, and null values stay null.
                    for( int i = 0 ; i < sA.length; i++ ) {
                        sA[i] = rs.getString(i+1);
                        if( sA [i] != null ) {
                            sA[i] = sA[i].trim();
                        }
                    }

                    tmpMap.put(HV_METRIC_N,sA[0]);
                    tmpMap.put(HV_REL_METRIC_N,sA[1]);
                    tmpMap.put(HV_DASHBOARD_N, sA[2]);
                    tmpMap.put(HV_CHART_N, sA[3]);

                    tmpV.addElement(tmpMap);
                    triggerRowColor(tmpMap);
                }
                num++;
            }


            HashMap[] contentMaps_array = new HashMap[tmpV.size()];
            tmpV.copyInto(contentMaps_array);
            result.put(HV_METRICS, contentMaps_array);

            result.put("number", new Integer(num).toString());

            //
            // keep the page no.
            //
            result.put("fpage", fpage);
            result.put("pagem", getStringParameterValue("pagem"));

            //
            // Prepare data for keeping the page no. and search word.
            //
            scroller.apply( result, "&dashboardid="+intDashboardId
                                    + "&ppage="+ppage+ "&"
                                    + "SEARCH_NAME" + "="
                                    + HttpUtils.urlEncode(getStringParameterValue("SEARCH_NAME", "", 0)));
        }
        catch(Exception e)
        {
            // Any exception is only logged, and the result map is returned with whatever was
            // filled in before it.
            Logger.error("Dashboardrelmetrics", "Exception: "+e.toString(), null);
        }
        finally
        {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(statement);
            this.returnConnection(dbConn);

        }

        return result;
    }


    HashMap validateFormData() {
        return null;
    }


    String getTemplateName() {
        return "dashboard_related_metrics.htm";
    }


    /**
     * Returns to Dashnavig on the remembered ppage, with the URL-encoded search word.
     */
    String getSubmitPage() {
        String ppage = getStringParameterValue("ppage","1",0);
        return "Dashnavig?page="+ppage
                           +"&" + "SEARCH_NAME" + "="
                           + HttpUtils.urlEncode(getStringParameterValue("SEARCH_NAME", "", 0));
    }


    String getCancelPage() {
        return getSubmitPage();
    }


    /**
     * Reuses Dashnavig.ALLOWED_RESPS, so this page is given the same set as Dashnavig.
     */
    protected Object[] getAllowences() {
        return Dashnavig.ALLOWED_RESPS;
    }

}
