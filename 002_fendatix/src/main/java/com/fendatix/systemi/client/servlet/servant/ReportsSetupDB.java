/*
 * Static JDBC helpers that look up report metadata: report and template names, a metric's run
 * mode, the child reports and forms linked from one column of a parent report, the
 * parameter-to-column links between a parent and child report, and a user's infocenters. Every
 * helper takes a connection owned by the caller and never closes it. Most run a prepared statement
 * through runQuery or hand SQL text to SQLHelper.executeQuery, collecting rows in an anonymous
 * ResultHandler that writes into final local or caller-supplied containers. The two related-item
 * helpers return positional ArrayLists of parallel columns, so callers must read them by index.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.reports.Reportsparameterstore;
import com.fendatix.systemi.interfaces.NLSHolder;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import lombok.SneakyThrows;

public class ReportsSetupDB
{
    private static final String CLASS_ID = "ReportsSetupDB";
    
    @lombok.SneakyThrows
    private static void runQuery(Connection con, String sql, String[] params, ResultHandler handler) throws SQLException
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = con.prepareStatement(sql);
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            rs = ps.executeQuery();
            handler.handle(rs);
        } finally {
            // The result set and statement are closed even if the handler throws, but the
            // connection is left to the caller.
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(ps);
        }
    }
    
    
    /**
     * 
     * @param rep_id
     * @param con
     * @return REPORT NAME
     */
    public static String getReportNameDB(String rep_id, Connection con) throws SQLException, Exception
    {
    	String rep_name = "";
    	
    	final StringBuffer repNameBuf = new StringBuffer();
    	
        // Id "0" returns a fixed name without querying.
        if (rep_id.equals("0")) {
            rep_name = "Email Infolet";
        } else {
        	String sqlStmt = "select report_name from si_reports where report_id = ?";
			Logger.debug(CLASS_ID,"query... " + sqlStmt,null);
	        runQuery(con , sqlStmt, new String[] { rep_id }, new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					// only the first row is used
					while (rs.next()) {
						// Only the first row is used, and an unknown id leaves the buffer empty so
						// "" is returned. Because StringBuffer appends a null String as the text
						// "null", a NULL name comes back as "null".
						repNameBuf.append(rs.getString(1));
						break;
					}
				}});
	        
	        rep_name = repNameBuf.toString();
		}
        
        Logger.debug(CLASS_ID,"-getReportNameDB-  report_name... "+rep_name,null);
        
       return rep_name;         
    }

    
    /**
     * Lists the child reports linked to one column of a parent report. It reads REPORT_ID, COL_SEQ
     * and an optional search_name from the map. It returns index 0 ids, 1 names, 2 the count of
     * distinct ids as a String, 3 metric ids and 4 descriptions.
     */
    @SneakyThrows
    public static ArrayList getRelatedReportIdsForThisCol ( final HashMap currentReportData , Connection con  )
	{
        final ArrayList allData = new ArrayList();
        final ArrayList relRepId = new ArrayList();
        final ArrayList relRepName = new ArrayList();
        final ArrayList relMetricId = new ArrayList();
        final HashSet relRepsSet = new HashSet();
		final ArrayList relRepDesc = new ArrayList();
		
	               // A column matches on its display sequence, or on its column sequence when that
	               // is NULL. Reports are dropped when their start date is on or after a set end
	               // date, or when the end date has passed; with no end date neither condition
	               // holds. The same date test drops metrics only when their run mode is 1.
	               String query = "select distinct c.CHILD_REPORT_ID, r.REPORT_NAME, r.report_description, m.metric_id, c.display_order"
	            	           + " from si_report_link_columns_v c, si_reports r, si_metrics m"
	            	           + " where c.PARENT_REPORT_ID= ? and NVL(c.PARENT_DISPLAY_SEQ, c.PARENT_COLUMN_SEQ) = ?"
	            	           + " and c.CHILD_REPORT_ID=r.REPORT_ID and r.METRIC_ID=m.METRIC_ID"
	            	           + " and not ((m.START_DATE >= nvl(m.END_DATE, m.START_DATE+1)"
	            	           + "     or nvl(m.END_DATE,sysdate+1) < sysdate)"
	            	           + "     and m.METRIC_RUN_MODE = " + 1 + ")"
	            	           + " and not (r.START_DATE >= nvl(r.END_DATE, r.START_DATE+1)"
	            	           + "     or nvl(r.END_DATE, sysdate+1) < sysdate)";

	            //escape all single quotes in the search name
					/* field (for embedding in the next query) */
					String search_name = (String)currentReportData.get("search_name") ;
					String search_nameappendln= "" ;

					// Only a non-empty search_name adds the name filter. The quote-doubled copy is
					// used only in the debug log.
					if (search_name!= null  && search_name.length()>0)
					{                   
						String search_name_double_qutoe=search_name;             

						if (search_name_double_qutoe.indexOf("'")!=-1)
						{
							search_name_double_qutoe=EscapeHelper.addChar(search_name_double_qutoe,'\'',
									'\'');

							Logger.debug(CLASS_ID,"search_name_double_qutoe:" +
									search_name_double_qutoe, null);
						}

						// The bound value is search_name exactly as given, compared
						// case-insensitively with no wildcards added.
						search_nameappendln=" and upper( r.REPORT_NAME) like upper(?)";
					}

					query += search_nameappendln;
	        
	        query += " order by c.display_order";
        
	        Logger.debug(CLASS_ID,"...query..." + query,null);

	        ArrayList queryParams = new ArrayList();
	        // The parameters are added in placeholder order: report id, column sequence, then the
	        // optional name.
	        queryParams.add((String)currentReportData.get("REPORT_ID"));
	        queryParams.add((String)currentReportData.get("COL_SEQ"));
	        if (search_nameappendln.length() > 0)
	        {
	        	queryParams.add(search_name);
	        }
        
	        runQuery(con , query, (String[]) queryParams.toArray(new String[queryParams.size()]), new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					while (rs.next()) {
						// One element is added to each list per row, so the lists stay the same
						// length and index-aligned.
						String rId = rs.getString("CHILD_REPORT_ID");	
						relRepId.add(rId);
						relRepName.add(rs.getString("REPORT_NAME"));
						relMetricId.add(rs.getString("METRIC_ID"));
						relRepDesc.add(rs.getString("REPORT_DESCRIPTION"));
						relRepsSet.add(rId);
					}
				}});
	       	           
	        allData.add(relRepId);
	        allData.add(relRepName);
	        // DISTINCT covers the whole selected row, display_order included. A child linked twice
	        // with different display orders therefore appears twice in the lists but counts once
	        // here.
	        allData.add(String.valueOf(relRepsSet.size()));
	        allData.add(relMetricId);
			allData.add(relRepDesc);

	    	return allData;   	           
	}
    
   
    /**
     * Lists the forms linked to one column of a parent report, with the same input keys as the
     * report variant. It returns index 0 form ids, 1 names, 2 the distinct id count as a String, 3
     * metric ids, 4 descriptions, 5 url_param values and 6 infocenter names.
     */
    @SneakyThrows
    public static ArrayList getRelatedFormIdsForThisCol ( final HashMap currentReportData , Connection con  )
	{
        final ArrayList allData = new ArrayList();
        final ArrayList relFormId = new ArrayList();
        final ArrayList relFormName = new ArrayList();
        final ArrayList relMetricId = new ArrayList();
        final HashSet relFormsSet = new HashSet();
		final ArrayList relFormDesc = new ArrayList();
        // url_param and infocenter_name of the linked forms
        final ArrayList relFormUrlParam = new ArrayList();
        final ArrayList relInfocenterName = new ArrayList();
	               // Forms are dropped under the same start/end date test as reports, with no
	               // run-mode condition.
	               String query = "SELECT distinct c.child_form_id, a.form_name, a.description, a.metric_id,c.url_param,c.infocenter_name, c.display_order" +
	            	           " from si_rep_form_link_columns_v c, si_metrics a " +
	            	           " where c.PARENT_REPORT_ID= ? and NVL(c.PARENT_DISPLAY_SEQ,c.PARENT_COLUMN_SEQ) = ?" +
	            	           " and c.CHILD_FORM_ID=a.metric_id" +
	            	           " and not ((a.START_DATE >= nvl(a.END_DATE, a.START_DATE+1)" +
	            	           " or nvl(a.END_DATE,sysdate+1) < sysdate)" +
	            	           ")";

	            //escape all single quotes in the search name
					/* field (for embedding in the next query) */
					String search_name = (String)currentReportData.get("search_name") ;
					String search_nameappendln= "" ;

					if (search_name!= null  && search_name.length()>0)
					{                   
						String search_name_double_qutoe=search_name;             

						if (search_name_double_qutoe.indexOf("'")!=-1)
						{
							search_name_double_qutoe=EscapeHelper.addChar(search_name_double_qutoe,'\'',
									'\'');

							Logger.debug(CLASS_ID,"search_name_double_qutoe:" +
									search_name_double_qutoe, null);
						}

						search_nameappendln=" and upper( a.FORM_NAME) like upper(?)";
					}

					query += search_nameappendln;
	        
	        query += " order by c.display_order";
        
	        Logger.debug(CLASS_ID,"...query..." + query,null);

	        ArrayList queryParams = new ArrayList();
	        queryParams.add((String)currentReportData.get("REPORT_ID"));
	        queryParams.add((String)currentReportData.get("COL_SEQ"));
	        if (search_nameappendln.length() > 0)
	        {
	        	queryParams.add(search_name);
	        }

	        runQuery(con , query, (String[]) queryParams.toArray(new String[queryParams.size()]), new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					while (rs.next()) {
						String rId = rs.getString("CHILD_FORM_ID");	
						relFormId.add(rId);
						relFormName.add(rs.getString("FORM_NAME"));
						relMetricId.add(rs.getString("METRIC_ID"));
						relFormDesc.add(rs.getString("DESCRIPTION"));
						//get the url_param and infocenter name, empty when not set
						relFormUrlParam.add(null==rs.getString("url_param")?"":rs.getString("url_param"));
						relInfocenterName.add(null==rs.getString("infocenter_name")?"":rs.getString("infocenter_name"));
						relFormsSet.add(rId);
					}
				}});
	     	           
	        allData.add(relFormId);
	        allData.add(relFormName);
	        // As in the report variant, this counts distinct form ids, which can be smaller than
	        // the list sizes.
	        allData.add(String.valueOf(relFormsSet.size()));
	        allData.add(relMetricId);
			allData.add(relFormDesc);
			allData.add(relFormUrlParam);
			allData.add(relInfocenterName);

	    	return allData;   	           
	}
    
    @SneakyThrows
    public static Map getInfocenterId(int userId, Connection con){
    	final HashMap hm = new HashMap();
    	
    	// userId is an int, so concatenating it gives a plain number in the SQL.
    	String query = "SELECT infocenter_id,infocenter_name from si_user_infocenter where user_id="+userId;
	    		    	
		    		        Logger.debug(CLASS_ID,"...query..." + query,null);

		    		        SQLHelper.executeQuery(con , query, new ResultHandler() {
								public void handle(ResultSet rs) throws SQLException {
									while (rs.next()) {
										String infocenterId = rs.getString("infocenter_id");	
										String infocenterName = rs.getString("infocenter_name");
										hm.put(infocenterName, infocenterId);
									}
								}});
	    		     	           
		    	    	return hm;   	           
		}
    
    
    /**
     * Builds the report's parameter store, runs removeUnwantedParams on the map that holds it, and
     * then reports whether the store is non-empty and has input parameters.
     */
    public static boolean isReportHasParamsForCtxSens(String rep_id, String metric_id,Connection con,NLSHolder nlsHolder) throws SQLException, Exception
    {
    	boolean hasParamsForContextSensitivity = false;  //true if the report has input parameters
    	
		HashMap hmapParams = new HashMap();
    	
    	// Both ids must parse as ints, otherwise NumberFormatException is thrown.
    	int repType = Reportsutils.getReportType(Integer.parseInt(rep_id),Integer.parseInt(metric_id),con);
    	hmapParams.put("REPORT_TYPE",String.valueOf(repType));
    	Reportsparameterstore rps1=Reportsparameters.paramsQuery(hmapParams,metric_id,rep_id,con);
    	hmapParams.put("params",rps1);
    	Reportsparameters.removeUnwantedParams(hmapParams);
    	if (rps1.size()>0 && rps1.hasInputParams())
    	{
    		hasParamsForContextSensitivity= true;  // atleast one parameter()
    	}
	   
		return hasParamsForContextSensitivity;
    }
    
    @SneakyThrows
    public static void getContextSensitiveMapFromDB(final int tmpParentRepId, final int tmpChildRepId,final ArrayList colSeqs, final ArrayList dispColSeqs, final ArrayList relParamSeqs, final ArrayList relParamNames, Connection con)
    {
		// The ids are concatenated as ints. Rows are ordered by parent column sequence, and the
		// display sequence falls back to the column sequence when it is NULL.
		String query = "select PARENT_COLUMN_SEQ,  "
					    + "NVL(PARENT_DISPLAY_SEQ, PARENT_COLUMN_SEQ) PARENT_DISPLAY_SEQ,  "
					    + "CHILD_PARAMETER_SEQ, CHILD_PARAMETER_NAME from si_report_link_columns_v where PARENT_REPORT_ID=" + tmpParentRepId + " and CHILD_REPORT_ID=" + tmpChildRepId + " order by PARENT_COLUMN_SEQ"; 
		
		Logger.debug(CLASS_ID,"...query..." + query,null);
			
		        SQLHelper.executeQuery(con , query, new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					while (rs.next()) {
						String colIds = rs.getString("PARENT_COLUMN_SEQ");	
						colSeqs.add(colIds);
						dispColSeqs.add(rs.getString("PARENT_DISPLAY_SEQ"));
						relParamSeqs.add(rs.getString("CHILD_PARAMETER_SEQ"));
						relParamNames.add(rs.getString("CHILD_PARAMETER_NAME"));
					}
				}});
	       	 	           
    }
    
    
    @SneakyThrows
    public static boolean isMetricOnRequest(String metricId, Connection conn) 
    {
    	boolean onRequest = false;
    	String query  = "SELECT METRIC_RUN_MODE FROM SI_METRICS WHERE METRIC_ID = ?";
    		
			Logger.debug(CLASS_ID,"...query..." + query,null);
			final StringBuffer runMode = new StringBuffer();
	        
	    	runQuery(conn , query, new String[] { metricId }, new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					if (rs.next()) {
						runMode.append(rs.getString(1));
					}
				}});
		
	    	if(runMode.toString().equals("1"))
	    		onRequest = true;
    	
    	return onRequest;
    }
	/**
	 * To get the template name of the selected report.
	 * @param conn
	 * @param reportID
	 * @return the template name of the selected report
	 */	
	@SneakyThrows
	public static String getReportTemplateName(Connection conn, int reportID) 
    {
    	// reportID is an int, so the concatenated SQL holds a plain number.
    	String query  = "SELECT TEMPLATE_NAME FROM SI_REPORTS WHERE REPORT_ID = " + reportID;
			final StringBuffer templateName = new StringBuffer();
	        
	    	SQLHelper.executeQuery(conn , query, new ResultHandler() {
					public void handle(ResultSet rs) throws SQLException {
						// Only the first row is read: no row gives "", and a NULL template name
						// gives the text "null".
						if (rs.next()) {
							templateName.append(rs.getString(1));
						}
					}});
    	return templateName.toString();
    }
}
