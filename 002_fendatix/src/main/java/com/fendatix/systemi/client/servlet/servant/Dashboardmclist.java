/*
 * Drives a popup in which the user picks one metric column for a dashboard parameter slot.
 * producePageData carries the slots already chosen (mid, sid and pcid per index) through the page
 * and looks up the presentation title. It then groups the user's metric columns by metric and
 * gives each column a dotted selection value. On submit, getSubmitPage splits the first checked
 * value, writes it into the slot named by x_seqid and rebuilds the Dashboardparampopup URL with
 * all slots. getCancelPage rebuilds the same URL with every slot unchanged, and all state passes
 * through request parameters and the session page map.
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
import java.util.StringTokenizer;

public final class Dashboardmclist extends BaseFormProcessor {

	static final String HV_SEARCH = "search";

	/**
	 * The search text arrives as request parameter search2 but is stored back in the page under
	 * search.
	 */
	static final String HV_SEARCH_NAME = "search2";

	static final String HV_METRIC = "metric";

	static final String HV_NAME = "name";

	static final String HV_COLUMN = "column";

	/**
	 * Page key for the dotted selection value built for each column. The form posts the chosen
	 * value back under HV_CHECKBOX, which getSubmitPage splits.
	 */
	static final String HV_CHECK = "checkval";

	static final String HV_CHECKBOX = "checkbox";

	static final String HV_DISPLAY_LABEL = "displaylabel";

	private static final String CLASS_ID = "Dashboardmclist";

	public Dashboardmclist() {
		setPopup(true);
	}

	@Override
	HashMap producePageData() {
		Logger.debug(CLASS_ID, "inside producePageData....", null);

		final SessionHelper result = getSessionData();
		result.put("title", "FendaTix Enterprise Compliance Platform - Add Parameters");
		result.put("erroralert", null);
		result.put("helppage", "Create_Dashboard_Charts.htm");

		final int dashboardId = getIntParameterValue("dashboardid", -1, 0);

		final int presentationPositionId = getIntParameterValue("presentid", -1, 0);

		// Only the position is checked. Since presentid defaults to -1, a missing value returns
		// just the title, help page and error alert.
		if(presentationPositionId <0) {
			result.put("erroralert", "Invalid dashboard id or presentaion id");
			return result;
		}

		result.put("dashboardid", "" + dashboardId);
		result.put("presentid", "" + presentationPositionId);

		result.put("pid", getStringParameterValue("pid", "-1", 0));
		// pid is kept as a string and quoted into the metric SQL below rather than parsed.
		String presentationId= getStringParameterValue("pid", "-1", 0);
		result.put("seqid", getStringParameterValue("x_seqid", "-1", 0));
		result.put("x_seqid", getStringParameterValue("x_seqid", "-1", 0));

		final String parentDashboardId = getStringParameterValue("parent_dashboardid", "-1", 0);

		result.put("parent_dashboardid", getStringParameterValue("parent_dashboardid", "-1", 0));

		String reportId = getStringParameterValue("report_id", "-1", 0);
		result.put("report_id", "" + reportId);

		// If report_id is empty or the default "-1", the page value is replaced by x_reportid,
		// which itself defaults to "-1".
		if (reportId.length() == 0 || reportId.equals("-1")) {
			result.put("report_id", getStringParameterValue("x_reportid", "-1", 0));
		}

		final int paramLen = getIntParameterValue("paramlen", 0, 0);
		result.put("paramlen", "" + paramLen);

		final ArrayList prevparamvaluesauto = new ArrayList();
		// The chosen slots are rebuilt both as a list for the template and as a query-string
		// suffix. With paramlen=2 the suffix is
		// "&paramlen=2&mid0=..&sid0=..&pcid0=..&mid1=..&sid1=..&pcid1=..", and each missing value
		// becomes -1.
		String prevparamvaluesautostr = "&paramlen=" + paramLen;

		for (int kk = 0; kk < paramLen; kk++) {
			final HashMap prevparamvalues = new HashMap();
			prevparamvalues.put("index", "" + kk);
			prevparamvalues.put("mid", getStringParameterValue("mid" + kk, "-1", 0));
			prevparamvalues.put("sid", getStringParameterValue("sid" + kk, "-1", 0));
			prevparamvalues.put("pcid", getStringParameterValue("pcid" + kk, "-1", 0));

			prevparamvaluesautostr = prevparamvaluesautostr + "&" + "mid" + kk + "=" + getStringParameterValue("mid" + kk, "-1", 0) + "&" + "sid" + kk + "=" + getStringParameterValue("sid" + kk, "-1", 0) + "&" + "pcid" + kk + "=" + getStringParameterValue("pcid" + kk, "-1", 0);
			prevparamvaluesauto.add(prevparamvalues);
		}

		result.put("prevparamvalues", prevparamvaluesauto);
		result.put("prevparam", prevparamvaluesautostr);


		Connection conn = null;
		try {
			//get database connection
			conn = getDefaultConnection(CLASS_ID, true);

			result.put("presentation_id", "" + presentationId);

			// The title is looked up by parent_dashboardid, not dashboardid, together with the
			// position.
			String str = "SELECT SI_PRESENTATIONS.PRESENTATION_NAME"+
	  		" FROM SI_PRESENTATIONS, SI_DASHBOARD_PRESENTATIONS"+
	  		" WHERE SI_PRESENTATIONS.PRESENTATION_ID=SI_DASHBOARD_PRESENTATIONS.PRESENTATION_ID"+
	  		" AND SI_DASHBOARD_PRESENTATIONS.DASHBOARD_ID='"+SQLHelper.stringQuote(parentDashboardId)+"'"+
	  		" AND SI_DASHBOARD_PRESENTATIONS.PRESENTATION_POSITION="+presentationPositionId;

			SQLHelper.executeQuery(conn, str, new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					 if(rs.next()){
		             result.put("presentname", rs.getString(1));
					 } else {
						 // With no matching row the title falls back to, for example, "Current 3"
						 // for position 3.
						 result.put("presentname", "Current " + presentationPositionId );
					 }
				 }
			 });
				String search = getStringParameterValue(HV_SEARCH_NAME, "", 0);
				result.put(HV_SEARCH, search);

			 String search_str = "";

			 final HashMap params = new HashMap();
			 String table_name = "SI_DASH_METRIC_COLUMNS_ALL_V";
			 params.put("presentation_id",""+presentationId);
			 params.put("presentid",""+presentationPositionId);
			 params.put ("dashboardid",""+dashboardId);

			  // Lists the user's metric columns for this parent dashboard and presentation. The
			  // optional search is applied case-insensitively as a LIKE pattern, so any wildcards
			  // come from the user's own text. ORDER BY METRIC_ID keeps each metric's rows
			  // adjacent, which the grouping below relies on.
			  str = "SELECT METRIC_ID, COLUMN_SEQUENCE, AXIS_NUM, METRIC_NAME, USER_COLUMN_NAME, AXIS_NUM_DISP, PRESENTATION_COLUMN_ID"+
			  		" FROM " + table_name +
			  		" WHERE USER_ID="+ getSession().getValue("userid").toString()
			  		+" AND DASHBOARD_ID = '" + SQLHelper.stringQuote(parentDashboardId) + "'" +
			  		" AND PRESENTATION_ID = '" + SQLHelper.stringQuote(presentationId) + "'" +
			  		(( search.length()==0) ? "": " AND UPPER(METRIC_NAME) LIKE UPPER('"+SQLHelper.stringQuote(search)+"')")+
			  		" ORDER BY METRIC_ID";

			  Logger.debug(CLASS_ID, " sql str: " + str, null);

				SQLHelper.executeQuery(conn, str, new ResultHandler() {
                   public void handle(ResultSet rs) throws SQLException {

                	 // Grouping needs METRIC_ID to be nonzero. The tracker starts at 0, and
                	 // metricData and columns stay null until a row's id differs from it.
                	 int metricId = 0;
                	 ArrayList column_object = new ArrayList() ;
                	 ArrayList columns = null;
                	 HashMap metricData = null ;
                	 String axisNumDisp  = null;

                	 while (rs.next()) {
                		 int tmetricId = rs.getInt(1);
                  		  axisNumDisp  = rs.getString(6);
                		 // start a new metric group whenever the metric id changes
                		 if (tmetricId != metricId) {
                			 metricData = new HashMap();
                			 columns = new ArrayList() ;
                			 metricData.put("column",columns);
                			 column_object.add(metricData);
                			metricId = tmetricId;
                		}

                		 HashMap columnData = new HashMap();

                          int seqId = rs.getInt(2);

                          // checkval: column sequence . metric id . axis . presentation column id
                          columnData.put(HV_CHECK, ""+ seqId+'.'+rs.getInt(1)+'.'+rs.getString(3)+'.'+ rs.getInt(7));
                          // This is set on every row of the group, so the metric keeps the last
                          // row's name.
                          metricData.put (HV_NAME, rs.getString(4));

                          // The shown name joins the user column name and AXIS_NUM_DISP, so a
                          // column Revenue with display value Y becomes "Revenue.Y".
                          columnData.put(HV_NAME,rs.getString(5)+'.'+rs.getString(6));
                          
                          HashMap dispData = new HashMap();
                          dispData.put(HV_DISPLAY_LABEL, rs.getString(5));
                          // Columns whose AXIS_NUM_DISP is exactly "X" get an empty nodisplay map.
                          // All other columns get hasdisplay with the user column name as label,
                          // letting the template pick a section for each column.
                          if(axisNumDisp.equals("X"))                        	  
                        	  columnData.put("nodisplay",new HashMap());
                          else	                       
                        	  columnData.put("hasdisplay",dispData);                        
                          
                          columns.add(columnData);                        
                        }  

                	 	// setDarkRowColor(false) runs before each metric group, and
                	 	// triggerRowColor runs once for each of its columns. This happens only
                	 	// after all rows have been read.
                	 	for (int j=0; j < column_object.size(); j++) {

                	 		ArrayList columnsObj1 = (ArrayList)((HashMap)column_object.get(j)).get("column");
                	 		setDarkRowColor(false);
                	 		
                	 		for (int k = 0; k < columnsObj1.size();  k++) {
                		       	HashMap column = (HashMap)columnsObj1.get(k);			
                		       	triggerRowColor(column);
                		    }
                	 	}
                	 
                     // The list is put inside the handler, so if the query throws, HV_METRIC is
                     // not set for this request.
                     result.put(HV_METRIC, column_object);

                   }
				 });

		} catch (Exception e) {
			// Errors are only logged, and the caller still gets the partly filled result.
			Logger.error(CLASS_ID, "exception: " + e.toString(), null);
		} finally {
			// return connection to connection pool
			returnConnection(conn);
		}

		return result;
	}

	@Override
	HashMap validateFormData() {
		SessionHelper result = getSessionData();

		// Only a submit_flag of "produce" rebuilds the page data and returns the session data;
		// anything else returns null.
		if ("produce".equals(getStringParameterValue("submit_flag"))) {
			producePageData();
		} else {
			return null;
		}

		return result;
	}

	@Override
	protected Object[] getAllowences() {
		return Dashnavig.ALLOWED_RESPS;
	}

	@Override
	String getTemplateName() {
		return "dashboard_metric_col_list.htmp";
	}

	@Override
	String getSubmitPage() {
		// Only the first checked value is used. Its dotted parts are parsed in order, and parsing
		// stops at the first missing or non-numeric part, leaving the later fields at -1.
		final String checkval[] = getStringParameterValues(HV_CHECKBOX);

		int x_seqid = -1;
		int col_seq_id = -1;
		int metric_id = -1 ;
		int column_type_id = -1;
		if ( checkval != null ) {
			StringTokenizer st = new StringTokenizer(checkval[0],".");
			try {
				if (st.hasMoreTokens()) {
					// The first part goes to x_seqid and the second to col_seq_id. The third is
					// parsed but not kept, so a non-numeric third part leaves column_type_id at
					// -1.
					x_seqid = Integer.parseInt(st.nextToken());
					if (st.hasMoreTokens()) {
						col_seq_id = Integer.parseInt(st.nextToken());
						if (st.hasMoreTokens()) {
							Integer.parseInt(st.nextToken());
							if (st.hasMoreTokens()) {
								column_type_id = Integer.parseInt(st.nextToken());
							}
						}
					}
				}
			} catch (NumberFormatException ignored) {
				//continue
			}
		}

		final String dash_id = getStringParameterValue("dashboardid");
		final String present_id = getStringParameterValue("x_presentid");
		final String pid= getStringParameterValue("x_pid");
		final String seqid =getStringParameterValue("x_seqid");
		final String p_dash_id = getStringParameterValue("parent_dashboardid");
		final String xreport_id = getStringParameterValue("x_reportid");

		String prevparamvaluesautostr = "";

		final int paramLen = getIntParameterValue("paramlen", 0, 0);
		Logger.debug(CLASS_ID,"in submit, paramLen=" + paramLen + ", x_sequd="+seqid, null);

		for (int kk = 0; kk < paramLen; kk++) {
			String pmid = "";
			String psid = "";
			String ppcid = "";

			// x_seqid names the slot being edited and must parse as an integer whenever paramlen
			// is positive, or Integer.valueOf throws. Every other slot keeps its posted
			// mid/sid/pcid.
			if (kk != Integer.valueOf(seqid).intValue()) {

				pmid = getStringParameterValue("mid" + kk, "-1", 0);
				psid = getStringParameterValue("sid" + kk, "-1", 0);
				ppcid = getStringParameterValue("pcid" + kk, "-1", 0);
			}else{

				pmid = "" + col_seq_id;
				psid = "" + x_seqid;
				ppcid = "" + column_type_id;
			}

			prevparamvaluesautostr = prevparamvaluesautostr + "&" + "mid" + kk + "=" + pmid + "&" + "sid" + kk + "=" + psid + "&" +
					"pcid" + kk + "=" + ppcid;
			Logger.debug(CLASS_ID, "in submit, paramStr[]=" + prevparamvaluesautostr, null);
		}

		Logger.debug(CLASS_ID, "submit target: Dashboardparampopup?dashboardid="+dash_id+"&presentid="+present_id+"&pid="+pid+
				"&parent_dashboardid="+p_dash_id+
				"&report_id="+xreport_id+
				"&x_seqid="+seqid+
				prevparamvaluesautostr, null);

		// Unlike producePageData, presentid and pid come from x_presentid and x_pid here, and no
		// paramlen is added to the suffix.
		return "Dashboardparampopup?dashboardid="+dash_id+"&presentid="+present_id+"&pid="+pid+
				"&parent_dashboardid="+p_dash_id+
				"&report_id="+xreport_id+
				"&x_seqid="+seqid+
				prevparamvaluesautostr;
	}

	@Override
	String getCancelPage() {
		// Returns to the same popup as submit, but copies every slot's mid/sid/pcid unchanged, so
		// the checkbox choice is dropped. Missing slot values become -1.
		String dashboardid = getStringParameterValue("dashboardid");
	    String x_presentid = getStringParameterValue("x_presentid");
	    String x_pid = getStringParameterValue("x_pid");
	    String x_seqid = getStringParameterValue("x_seqid");
	    String parent_dashboardid = getStringParameterValue("parent_dashboardid");
	    String x_reportid = getStringParameterValue("x_reportid");

	    String mid = "";
	    String sid = "";
	    String pcid = "";
	    String prevparamvaluesauto = "";
	    int paramLen = getIntParameterValue("paramlen", 0, 0);

	    for (int k = 0; k < paramLen; k++) {

			mid = getStringParameterValue("mid" + k, "-1", 0);
			sid = getStringParameterValue("sid" + k, "-1", 0);
			pcid = getStringParameterValue("pcid" + k, "-1", 0);

			prevparamvaluesauto = prevparamvaluesauto + "&" + "mid" + k + "=" + mid + "&" + "sid" + k + "=" + sid + "&" + "pcid" + k + "=" + pcid;
		}

	    Logger.debug(CLASS_ID, "cancel target: Dashboardparampopup?dashboardid="+dashboardid+"&presentid="+x_presentid+"&pid="+x_pid+
 				"&parent_dashboardid="+parent_dashboardid+
 				"&report_id="+x_reportid+"&x_seqid="+x_seqid+prevparamvaluesauto, null);

	     return "Dashboardparampopup?dashboardid="+dashboardid+"&presentid="+x_presentid+"&pid="+x_pid+
 				"&parent_dashboardid="+parent_dashboardid+
 				"&report_id="+x_reportid+"&x_seqid="+x_seqid+prevparamvaluesauto;
	}

}
