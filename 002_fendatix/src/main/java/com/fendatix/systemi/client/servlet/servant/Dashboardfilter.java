/*
 * Builds the data for the dashboard filter popup from two queries on one pooled connection. The
 * first query finds the metrics behind the presentation at a given dashboard position. For each
 * metric it asks Reportsfilterinsession for the mandatory filter expressions of the session user
 * and flattens them into name/expression rows under MANDATORY_FILTER. The second query reads the
 * presentation's own filters from si_presentation_filter_v into filterlist. Both results go into
 * the session page map that the dashboard_filter.htmp template renders, and submit and cancel both
 * lead to the root page.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Dashboardfilter extends BaseFormProcessor {
	
	static final String CLASS_ID				= "Dashboardfilter";

	static final String HV_METRIC_NAME            = 	"metricname";
    static final String HV_COLUMN_NAME            = 	"columnname";
    static final String HV_FILTER_NAME            = 	"filtername";
    static final String HV_FILTER_EXPRESSION            = 	"expression";
    static final String HV_FILTER_LIST            = 	"filterlist";

 	public Dashboardfilter() {
		setPopup(true);
	}

	@Override
	HashMap producePageData() {
		final SessionHelper page = getSessionData();
		Connection conn = null;
		try {
			conn = getDefaultConnection(CLASS_ID, false);
			// the result handler below needs a final reference to the connection
			final Connection dbConn = conn;
			// All three ids default to -1 when absent. The two presentation values are written to
			// the page as strings before any query runs, so they reach the template even if a
			// query fails later.
			int dashboardId = getIntParameterValue("dashboardid", -1, 0);
			int presentId =	getIntParameterValue("presentation_id", -1, 0);
			int  presentationPosId=	getIntParameterValue("presentid", -1, 0);
			page.put("presentid", ""+presentationPosId);
			page.put("presentation_id", ""+presentId);
			
			final ArrayList mandatoryfilter_rowsList = new ArrayList();
			// GROUP BY on METRIC_ID alone returns each metric used by the presentation at that
			// dashboard position once, so a metric shared by several columns is looked up only
			// once.
			String mandatoryfiltersql = "SELECT SI_PRESENTATION_COLUMNS.METRIC_ID "
			+" FROM SI_PRESENTATION_COLUMNS, SI_DASHBOARD_PRESENTATIONS "
			+" WHERE SI_DASHBOARD_PRESENTATIONS.PRESENTATION_ID=SI_PRESENTATION_COLUMNS.PRESENTATION_ID "
			+" AND SI_DASHBOARD_PRESENTATIONS.DASHBOARD_ID= "+dashboardId
			+" AND SI_DASHBOARD_PRESENTATIONS.PRESENTATION_POSITION= "+presentationPosId
			+" GROUP BY SI_PRESENTATION_COLUMNS.METRIC_ID ";
			
			Logger.debug(CLASS_ID, "get mandatory filter metric ids sql: " + mandatoryfiltersql, null);
			SQLHelper.executeQuery(conn, mandatoryfiltersql, new ResultHandler() {
                public void handle(ResultSet rs) throws SQLException {
                   while(rs.next()) {
                	   	
                		String metricId = rs.getString(1);
                		
						// Returns a map of filter name to expression for this metric and for the
						// session's user and enterprise. A null map adds nothing for that metric.
						HashMap metricids_var_exp = Reportsfilterinsession.getMandatoryFilterExpressions(dbConn, "" + metricId, getSession().getValue("userid").toString(), getSession().getValue("enterpriseid").toString(), null, null);
		
						if (metricids_var_exp != null)	{
							Logger.debug(CLASS_ID, "mandatory filter is not empty...", null);
							// Each entry becomes its own PARA_NAME/PARA_EXP row. Rows are
							// appended, not merged, so two metrics that return the same filter
							// name give two rows.
							for (Iterator it=metricids_var_exp.keySet().iterator(); it.hasNext(); ) {
								Logger.debug(CLASS_ID, "mandatory filter addedddddd....", null);
			
								String filterName = (String)it.next();
			
								HashMap one_metricids_var_exp = new HashMap();
								one_metricids_var_exp.put("PARA_NAME",filterName );
								one_metricids_var_exp.put("PARA_EXP", (String)metricids_var_exp.get(filterName) );
								
								mandatoryfilter_rowsList.add(one_metricids_var_exp);
								}
							}
					}
    		}
			 });
			page.put("MANDATORY_FILTER",mandatoryfilter_rowsList );
			
			final ArrayList filterList = new ArrayList();
			// Unlike the first query, this one keys on presentation_id alone rather than on
			// dashboard and position. A missing presentation_id queries for -1.
			String sql = "select metric_name, column_name, filter_name, expression from " +
						"si_presentation_filter_v where presentation_id = " + presentId;
			Logger.debug(CLASS_ID, "get filter list sql: " + sql, null);
			SQLHelper.executeQuery(conn, sql, new ResultHandler() {
                public void handle(ResultSet rs) throws SQLException {
                    while(rs.next()) {
                    	HashMap filter = new HashMap();
                    	filter.put(HV_METRIC_NAME, rs.getString(1));
                    	filter.put(HV_COLUMN_NAME, rs.getString(2));
                    	filter.put(HV_FILTER_NAME, rs.getString(3));
                    	filter.put(HV_FILTER_EXPRESSION, rs.getString(4));
                        filterList.add(filter);
                    }
			 }
			 });
			page.put(HV_FILTER_LIST,filterList );

		} catch (Exception ex) {
			// Errors are only logged and the page map is still returned. A failure in the first
			// query means neither MANDATORY_FILTER nor filterlist is put for this request; a
			// failure in the second means only filterlist is not put.
			Logger.error(CLASS_ID, "????? exception: " + ex, ex);
		} finally {
			returnConnection(conn);
		}
		return page;
	}

	@Override
	HashMap validateFormData() {
		return null;
	}

	@Override
	protected Object[] getAllowences() {
		return Dashnavig.ALLOWED_RESPS;
	}

	/**
	 * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getTemplateName()
	 */
	String getTemplateName() {
		return "dashboard_filter.htmp";
	}

	@Override
	String getSubmitPage() {
		return "/" ;
	}

	@Override
	String getCancelPage() {
		return getSubmitPage();
	}

}
