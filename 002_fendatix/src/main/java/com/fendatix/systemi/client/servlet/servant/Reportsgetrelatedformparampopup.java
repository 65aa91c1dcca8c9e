/*
 * Serves a popup that links a report's columns to the parameters of a related form.
 * producePageData reads the stored links for the REPORT_ID and REL_FORM_ID pair, builds one row
 * per parameter with its own list of report columns, marks the stored parent and display columns
 * as SELECTED, and adds the user's return-page choices to the session data. validateFormData
 * handles two kinds of post: without SUBMITFORM it checks a new parameter name and appends a blank
 * row, and with SUBMITFORM it calls a stored procedure once per row and commits. The rows pass
 * between the two methods through the rowsList field and the session's param_loop entry, so the
 * page must be produced before a post is validated.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

public class Reportsgetrelatedformparampopup extends BaseFormProcessor {

	/**
	 * Tags every log line and connection request made by this processor.
	 */
	private static final String CLASS_ID = "Reportsgetrelatedformparampopup";

	/**
	 * Rows of the parameter grid; each is a map with PARAMETER_NAME, DISPLAY_PARAMETER_NAME and a
	 * COLUMNS_LIST array, and setColumnSequence walks this field directly.
	 */
	private ArrayList rowsList = null;

	public Reportsgetrelatedformparampopup() {
		setPopup(true);
	}

	HashMap producePageData() {

		HashMap sessionHashmap = getSessionData();
		HashMap editMap = new HashMap();
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		String query = "";
		String urlparam = null;
		String infocenter_name = null;
		int enterprise_id = ((Integer)getSession().getValue("enterpriseid")).intValue();
		String report_id = getStringParameterValue("REPORT_ID");
		String form_id = getStringParameterValue("REL_FORM_ID");

		// keep the request values in the session data
		sessionHashmap.put("REPORT_ID", report_id);
		sessionHashmap.put("REL_FORM_ID",form_id);

		try {
			con = getDefaultConnection(
			CLASS_ID, false);

			// Both ids are bound as strings through placeholders rather than concatenated into the
			// query.
			StringBuffer qryBuff = new StringBuffer()
			.append("SELECT child_parameter_name,parent_column_seq,parent_display_seq,url_param,infocenter_name ")
			.append("FROM si_rep_form_link_columns_v ")
			.append("WHERE PARENT_REPORT_ID = ? AND CHILD_FORM_ID = ?");
			query = qryBuff.toString();
			Logger.debug(CLASS_ID, "query is =" + query , null);

			PreparedStatement pstmt = con.prepareStatement(query);
			stmt = pstmt;
			pstmt.setString(1, report_id);
			pstmt.setString(2, form_id);
			rs = pstmt.executeQuery();

			rowsList = new ArrayList() ;
			// As loadReportsData reads it, this is three parallel lists of report column names,
			// sequences and types, shared by every row built below.
			ArrayList reportsColumnList = Reportsgetrelatedparampopup.lookUpReportColumns( report_id , con ) ;

			while (rs.next()) {
				HashMap map = new HashMap();
				map.put("PARAMETER_NAME", rs.getString("child_parameter_name").trim());
				map.put("DISPLAY_PARAMETER_NAME","display_"+map.get("PARAMETER_NAME").toString());
				// A null sequence becomes "0", which setColumnSequence compares like any other
				// sequence value.
				map.put("INPUT_COLUMN_SEQ", ((null == rs.getString("parent_column_seq"))? "0" : rs.getString("parent_column_seq").trim() ) ) ;
				map.put("DISPLAY_COLUMN_SEQ", ((null == rs.getString("parent_display_seq"))? "0" : rs.getString("parent_display_seq").trim() ) ) ;
				// These are overwritten on each row, so only the last row's URL parameter and
				// return page reach the session.
				urlparam = rs.getString("URL_PARAM");
				infocenter_name = rs.getString("infocenter_name");
				
				// Each call builds fresh column maps, so marking a selection in one row does not
				// mark it in another.
				map.put("COLUMNS_LIST", this.loadReportsData( reportsColumnList ) ) ;
				// editMap is keyed like the posted form fields (parameter name to parent sequence,
				// display name to display sequence), which lets setColumnSequence serve both page
				// building and redisplay after a post.
				editMap.put(map.get("PARAMETER_NAME"), map.get("INPUT_COLUMN_SEQ"));
				editMap.put(map.get("DISPLAY_PARAMETER_NAME"), map.get("DISPLAY_COLUMN_SEQ"));
				
				this.triggerRowColor(map);
				rowsList.add(map);
			}

			if( null == infocenter_name ) {
				infocenter_name = "" ;
			}
			sessionHashmap.put("URL_PARAM", ((null == urlparam)? "":urlparam ) );

			// The return-page list is built only while the session map has no INFONAME_LIST entry.
			if (null == sessionHashmap.get("INFONAME_LIST")) {
				this.getInfoNames(con, sessionHashmap, infocenter_name);
			}

            if ( rowsList.size() == 0 ) {
				// No stored rows: show default rows for process instance and instance id
				HashMap map = new HashMap() ;
				map.put("PARAMETER_NAME","PROCESS INSTANCE ID");
				map.put("DISPLAY_PARAMETER_NAME","display_"+map.get("PARAMETER_NAME").toString());
				map.put("COLUMNS_LIST", this.loadReportsData( reportsColumnList ) ) ;
				this.triggerRowColor( map ) ;
				rowsList.add( map ) ;

				map = new HashMap() ;
				map.put("PARAMETER_NAME","INSTANCE ID");
				map.put("DISPLAY_PARAMETER_NAME","display_"+map.get("PARAMETER_NAME").toString());
				map.put("COLUMNS_LIST", this.loadReportsData( reportsColumnList ) ) ;
				this.triggerRowColor( map ) ;
				rowsList.add( map ) ;
			}
			// The two default rows have no editMap entries, so none of their columns come out
			// selected.
			sessionHashmap.put("param_loop", this.setColumnSequence( rowsList , editMap ) );

			return sessionHashmap;

		}

		catch (SQLException e) {
			// The session map is still returned with the message in err_alert, and rowsList keeps
			// whatever rows were built before the failure.
			sessionHashmap.put("err_alert", e.getMessage());
			Logger.error(CLASS_ID, " SQL exception : " + e.getMessage(), null);
		}

		catch (Exception e) {
			sessionHashmap.put("err_alert", e.getMessage());
			Logger.error(CLASS_ID, " exception : " + e.getMessage(), null);
		}

		finally {
			// Cleanup runs on every path, including when no connection was obtained.
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
			returnConnection(con);
		}

		return sessionHashmap;
	}

	/**
	 * Returns the session map to redisplay the popup, or null once the submitted links have been
	 * committed.
	 */
	HashMap validateFormData() {

		Connection con = null;
		CallableStatement cstmt = null;
		String sql = null;
		String voutMessage = null ;
		HashMap map_fields = new HashMap();
		boolean passedCheck = true;
		boolean bCommit = true;
		int rowsUpdate = 0;
		int rowsUpdateCnt = 0;

		// store request values
		String processname_para = getStringParameterValue("param_name");
		String urlparam = getStringParameterValue("url_param");
		String infocenter_name = getStringParameterValue("return_page");
		if( null == urlparam ) {
			urlparam = "" ;
		}
		if( null == infocenter_name ) {
			infocenter_name = "" ;
		} else {
			infocenter_name = infocenter_name.trim() ;
		}
		// REPORT_ID and REL_FORM_ID must be numeric: the parse below runs before the try block, so
		// a bad value throws out of this method.
		String rep_id = getStringParameterValue("REPORT_ID").trim();
		String form_id = getStringParameterValue("REL_FORM_ID").trim();
		int report_id = new Integer( rep_id.trim() ).intValue() ;
		int rel_formid = new Integer( form_id.trim() ).intValue() ;		

		Enumeration paramNames = req.getParameterNames();

		// Only non-empty values are kept, under trimmed names, so a column left unchosen reads as
		// absent rather than as an empty string.
		while (paramNames.hasMoreElements()) {

			String name = (String) paramNames.nextElement();
			String val = getStringParameterValue(name);

			if (null != val && val.length() > 0) {
				map_fields.put(name.trim(), val);
			}
		}
		
		HashMap sessionHashmap = getSessionData();
		
		// without a PROCESS INSTANCE ID column, neither a return page nor an INSTANCE ID column is allowed
		  if(!map_fields.containsKey("PROCESS INSTANCE ID") && 
			 (map_fields.containsKey("return_page") || map_fields.containsKey("INSTANCE ID"))	 ){	
			  // For example, return_page "Select one..." with no INSTANCE ID passes and clears
			  // err_alert, while any real return page or an INSTANCE ID choice without PROCESS
			  // INSTANCE ID stops with ERROR_PROCESS_ID.
			  if(!map_fields.get("return_page").toString().equals("Select one...") || map_fields.containsKey("INSTANCE ID")){
			     sessionHashmap.put("err_alert", getResource().getString("ERROR_PROCESS_ID"));
			     return sessionHashmap;
			  }else{
				  sessionHashmap.put("err_alert", "");  
			  }
			
		}

		// Reapplying the posted choices to the stored rows keeps the user's selections when the
		// page is shown again after an error or an added row.
		rowsList = (ArrayList) sessionHashmap.get("param_loop") ;
		sessionHashmap.put("param_loop", this.setColumnSequence( rowsList , map_fields ) );

		int enterprise_id = ((Integer)getSession().getValue("enterpriseid")).intValue();
		int userid = ((Integer)getSession().getValue("userid")).intValue();

		try {
			sessionHashmap.put("err_alert", "");
			sessionHashmap.put("success_msg", "");

			// A post without SUBMITFORM is the add-parameter action; nothing is written to the
			// database on this path.
			if( !map_fields.containsKey("SUBMITFORM") ) {

				if (processname_para.equals("")) {
					sessionHashmap.put("err_alert",
							getResource().getString("ERROR_NOVALUE"));
					passedCheck = false;
					return sessionHashmap;
				}

				// Parentheses get their own message, while verify rejects the other punctuation.
				if (processname_para.indexOf("(") != -1
						|| processname_para.indexOf(")") != -1) {
					sessionHashmap
					.put("err_alert", getResource().getString(
					"NO_parenthesis"));
					passedCheck = false;
					return sessionHashmap;
				}

				if (!verify(processname_para)) {
					sessionHashmap.put("err_alert", getResource()
							.getString("ERROR_PARAM_NAME"));
					passedCheck = false;
					return sessionHashmap;
				}

				// This test passes whenever it is reached, since an empty name has already
				// returned.
				if (processname_para.length() > 0) {

					con = getDefaultConnection(CLASS_ID, false);

					ArrayList reportsColumnList = Reportsgetrelatedparampopup.lookUpReportColumns( new Integer( report_id ).toString() , con ) ;

					HashMap map = new HashMap();
					map.put("PARAMETER_NAME", processname_para);
					// Rows added here use an upper-case DISPLAY_ prefix, whereas loaded rows use
					// display_; lookups read the name stored in the row, so both resolve to their
					// own posted fields.
					map.put("DISPLAY_PARAMETER_NAME","DISPLAY_"+map.get("PARAMETER_NAME").toString());
					map.put("COLUMNS_LIST", this.loadReportsData( reportsColumnList ) ) ;
					rowsList.add(map);
					sessionHashmap.put("param_loop", rowsList);

					for( int listIndex = 0 ; listIndex < rowsList.size() ; listIndex++ ) {
						map = (HashMap) rowsList.get( listIndex ) ;
						this.triggerRowColor( map ) ;
					}

					// The return value is fixed before the finally block runs, so its commit of
					// the unchanged connection and its assignment of null to the local leave the
					// returned map intact.
					return sessionHashmap;
				}

			}
			con = getDefaultConnection(CLASS_ID, false);

			// There are thirteen placeholders: eleven inputs, then the update count at index 12
			// and a message at index 13.
			sql = "call SI_REPORT_SV.process_rep_rel_forms_reports(?,?,?,?,?,'',?,'','','',?,?,?,'',?,?,0,?,?)";
			cstmt = con.prepareCall(sql);

			for( int listIndex = 0 ; listIndex < rowsList.size() ; listIndex++ ) {

				HashMap map = (HashMap) rowsList.get( listIndex ) ;

				String parameterName = map.get("PARAMETER_NAME").toString() ;
				String displayParameterName = map.get("DISPLAY_PARAMETER_NAME").toString() ;
				// A parameter with no posted column choice is sent as "0".
				String parentColumn = ((null == map_fields.get(parameterName))? "0" : map_fields.get(parameterName).toString() ) ;
				String displayColumn = ((null == map_fields.get(displayParameterName))? "0" : map_fields.get(displayParameterName).toString() ) ;
				int newParentColumn = new Integer( parentColumn.trim() ).intValue() ;
				int newDisplayColumn = new Integer( displayColumn.trim() ).intValue() ;

				int parmCount = 1;
				cstmt.setString(parmCount++, "F" );
				cstmt.setString(parmCount++, "UPDATE" );
				cstmt.setInt(parmCount++, report_id );
				cstmt.setInt(parmCount++, rel_formid );
				cstmt.setInt(parmCount++, userid );
				cstmt.setInt(parmCount++, userid );
				cstmt.setString(parmCount++, urlparam );
				// With no parent column, both sequences go as NULL, so a display choice is
				// dropped; for example parent "3" and display "5" are sent as 3 and 5.
				if( 0 == newParentColumn ) {
					cstmt.setNull(parmCount++, Types.INTEGER );
					cstmt.setNull(parmCount++, Types.INTEGER );
				} else {
					cstmt.setInt(parmCount++, newParentColumn );
					cstmt.setInt(parmCount++, newDisplayColumn );
				}
				cstmt.setString(parmCount++, parameterName.toUpperCase().trim() );
				// "Select one..." is the menu's no-choice entry and is stored as NULL.
				if( "Select one...".equals( infocenter_name ) )
					cstmt.setNull(parmCount++, Types.VARCHAR);
				else
					cstmt.setString(parmCount++, infocenter_name );

				// parmCount is 12 here and 13 for the last registration, matching the getInt(12)
				// and getString(13) reads below.
				cstmt.registerOutParameter(parmCount++, Types.INTEGER);
				cstmt.registerOutParameter(parmCount, Types.VARCHAR);

				cstmt.execute();

				rowsUpdate  = cstmt.getInt(12) ;
				voutMessage = cstmt.getString(13) ;

				// The count of rows that reported no update is only logged; it does not change
				// whether the batch is committed.
				if( 0 == rowsUpdate ) {
					rowsUpdateCnt++ ;
					Logger.debug(CLASS_ID, report_id + "rowsUpdate =" + rel_formid + parameterName.toUpperCase().trim() , null);							
				}
			}

			Logger.debug(CLASS_ID, "rowsUpdateCnt =" + rowsUpdateCnt , null);							
			if( rowsUpdateCnt > 0 ) {
				bCommit = true;
				passedCheck = true;
			}

		} catch (SQLException sqe) {
			bCommit = false;
			sessionHashmap.put("err_alert", sqe.getMessage());
			Logger.error(CLASS_ID, " SQL exception : " + sqe.getMessage(),
					null);
		} catch (Exception e) {
			bCommit = false;
			sessionHashmap.put("err_alert", e.getMessage());
			Logger.error(CLASS_ID, " exception : " + e.getMessage(), null);
		} finally {
			try {
				// passedCheck stays true unless a validation step returned early; then any
				// exception caught above leads to rollback, otherwise every row call is committed
				// together.
				if (passedCheck) {
					if (bCommit) {
						con.commit();
						Logger.debug(CLASS_ID, "success to insert data", null);
						// no page data is returned once the changes are committed
						sessionHashmap = null;
					} else {
						con.rollback();
						Logger.error(CLASS_ID, " roll back !", null);
					}
				}
			} catch (Exception e) {
				Logger.error(CLASS_ID, " error before commit or rollback! ",
						null);
			} finally {
				SQLHelper.closeStatement(cstmt);
				this.returnConnection(con);
			}

		}

		return sessionHashmap;
	}

	String getTemplateName() {
		return "myforms_related_param_popup_template.htmp";
	}

	String getSubmitPage() {
		return "Submitnclosewithoutrefresh";
	}

	String getCancelPage() {
		return null;
	}

	String getExpiredPage() {
		return "Expiredpopup";
	}

	private static boolean verify(String binding) {

		if (binding.indexOf(".") != -1 || binding.indexOf("\\") != -1
				|| binding.indexOf("~") != -1 || binding.indexOf("`") != -1
				|| binding.indexOf("!") != -1 || binding.indexOf("#") != -1
				|| binding.indexOf("$") != -1 || binding.indexOf("^") != -1
				|| binding.indexOf("*") != -1 || binding.indexOf("+") != -1
				|| binding.indexOf("=") != -1 || binding.indexOf("|") != -1
				|| binding.indexOf("[") != -1 || binding.indexOf("}") != -1
				|| binding.indexOf("]") != -1 || binding.indexOf(":") != -1
				|| binding.indexOf(";") != -1 || binding.indexOf("\"") != -1
				|| binding.indexOf("<") != -1 || binding.indexOf("{") != -1
				|| binding.indexOf(",") != -1 || binding.indexOf(">") != -1
				|| binding.indexOf("?") != -1 || binding.indexOf("/") != -1
				|| binding.indexOf("&") != -1 || binding.indexOf("@") != -1
				|| binding.indexOf("^") != -1)
			return false;

		return true;
	}

	/**
	 * Turns the three parallel column lists into one option map per column, with both selection
	 * flags blank.
	 */
	private HashMap[] loadReportsData( ArrayList reports_data )
	{
		ArrayList column_names = new ArrayList() ;
		ArrayList column_seq = new ArrayList() ;
		ArrayList column_type = new ArrayList() ;
		column_names = (ArrayList) reports_data.get( 0 ) ;
		Logger.debug(CLASS_ID, "COLUMN names :" + column_names, null ) ;
		column_seq = (ArrayList) reports_data.get( 1 ) ;
		column_type = (ArrayList) reports_data.get( 2 ) ;
		// The blank option is inserted into the shared lists themselves, and testing the first
		// entry stops later calls with the same lists from adding another; for example names [A,
		// B] become ["", A, B] with COLUMN_INDEX "0" to "2". An empty name list gets no blank
		// entry and yields an empty array.
		if( 0 < column_names.size() && ! "".equals( column_names.get( 0 ) ) )
		{
			column_names.add( 0 , "" ) ;
			column_seq.add( 0 , "" ) ;
			column_type.add( 0 , "" ) ;
		}	
		HashMap[] columns_data = new HashMap[ column_names.size() ] ;

		for( int i = 0 ; i < column_names.size() ; i++ )
		{
			HashMap map = new HashMap() ;
			map.put( "COLUMN_NAME" , column_names.get( i ) ) ;
			map.put( "COLUMN_SEQ" , column_seq.get( i ) ) ;
			map.put( "COLUMN_TYPE" , column_type.get( i ) ) ;
			map.put( "COLUMN_INDEX" , String.valueOf( i ) ) ;
			map.put( "COLUMN_SELECT" , "" ) ;
			map.put( "DISPLAY_COLUMN_SELECT" , "" ) ;
			columns_data[ i ] = map ;
		}
		return columns_data ;
	}


	/**
	 * Clears and then sets the SELECTED flags in each row's column maps by comparing trimmed
	 * sequences with the values that tmp_map_fields holds under the row's parameter and display
	 * names.
	 */
	private ArrayList setColumnSequence( ArrayList rowslist , HashMap tmp_map_fields )
	{
		for( int i = 0 ; i < rowsList.size() ; i++ )
		{
			HashMap datahash = (HashMap) rowsList.get( i ) ;
			String parametername = datahash.get("PARAMETER_NAME").toString();
			String displayparametername = datahash.get("DISPLAY_PARAMETER_NAME").toString();
			String parentColumn = ((null == tmp_map_fields.get( parametername ))? "" : ( tmp_map_fields.get( parametername ).toString() ).trim() ) ;
			String displayColumn = ((null == tmp_map_fields.get( displayparametername ))? "" : ( tmp_map_fields.get( displayparametername ).toString() ).trim() ) ;
			HashMap[] data_lists = (HashMap[])datahash.get("COLUMNS_LIST") ;
			for( int k = 0 ; k < data_lists.length ; k++ )
			{
				String seqval = data_lists[ k ].get("COLUMN_SEQ").toString().trim() ;
				data_lists[ k ].put("COLUMN_SELECT", "") ;
				data_lists[ k ].put("DISPLAY_COLUMN_SELECT", "") ;
				// For example, a posted parent value "4" marks only the column whose COLUMN_SEQ is
				// "4"; an absent value becomes "" and marks nothing, which also leaves the blank
				// option unmarked.
				if( parentColumn.length() > 0 && parentColumn.equals( seqval ) )
				{	
					data_lists[ k ].put("COLUMN_SELECT", "SELECTED") ; //Parent column sequence
					
				}
				if( displayColumn.length() > 0 && displayColumn.equals( seqval ) )
					data_lists[ k ].put("DISPLAY_COLUMN_SELECT", "SELECTED") ; //Display column sequence
			}
			datahash.put( "COLUMNS_LIST" , data_lists ) ;
			rowsList.set( i , datahash ) ;
		}
		return rowslist ;
	}
	
	/**
	 * Puts into map_des a one-element INFONAME_LOOP list that holds the return-page menu: the
	 * user's infocenters, then "My Assignment Page", then "Select one...".
	 */
	private void getInfoNames(Connection con, HashMap map_des, String infocenter_name) {
		int userid = ((Integer)getSession().getValue("userid")).intValue();

		Statement idst = null ;
		ResultSet idrs = null ;
		ArrayList inf_dataList = null ;
		boolean selected_alert = false;

		int row_num = 0;
		ArrayList inf_rowsList = new ArrayList(10);

		try {
			StringBuffer infoBuffer = new StringBuffer()
			.append("select infocenter_name from si_user_infocenter where user_id=").append(userid);
			String inf_query = infoBuffer.toString();
			idst = con.createStatement() ;
			Logger.debug(CLASS_ID, "query is =" + inf_query , null);					
			idrs = idst.executeQuery( inf_query ) ;

			inf_dataList = new ArrayList() ;

			while( idrs.next() )
			{
				HashMap map = new HashMap() ;
				/* Get INFOCENTER NAME QUERY LOCATIONS*/
				String infoName = idrs.getString("infocenter_name") ;
				map.put( "INFONAME" , infoName ) ;
				// An entry is marked SELECTED when it equals the currently stored return page,
				// which producePageData passes as "" when none is stored.
				if(null != infoName && infoName.equals(infocenter_name))
				{
					map.put( "INFONAME_SELECTED" , "SELECTED" ) ;
					selected_alert = true ;
				}		
				else
				{
					map.put( "INFONAME_SELECTED" , "" ) ;

				}
				inf_rowsList.add( row_num , map ) ;
				row_num++;
			}
			// HardCodes 2 extra fields into The Menu
			{
				HashMap map = new HashMap() ;
				String infoName = "My Assignment Page";
				map.put( "INFONAME" , infoName ) ;
				if(!infocenter_name.equals(infoName))
				{
					map.put( "INFONAME_SELECTED" , "" ) ;

				}		
				else
				{
					map.put( "INFONAME_SELECTED" , "SELECTED" ) ;
					selected_alert = true ;
				}
				inf_rowsList.add( row_num , map ) ;
				row_num++;
			}
			{

				HashMap map = new HashMap() ;
				String infoName = "Select one...";
				map.put( "INFONAME" , infoName ) ;
				// "Select one..." is preselected only when no earlier entry matched, so exactly
				// one entry carries SELECTED.
				if(!selected_alert)
				{
					map.put( "INFONAME_SELECTED" , "SELECTED" ) ;
				    
				}
				else
				{
					map.put( "INFONAME_SELECTED" , "" ) ;
				}
				inf_rowsList.add( row_num , map) ;
			}
			{	
				// The menu list is wrapped with its RETURN_PAGE label in one map, so the template
				// loop over INFONAME_LOOP runs once.
				HashMap selected_list = new HashMap() ;

				selected_list.put("RETURN_PAGE", "RETURN PAGE");
				selected_list.put( "INFONAME_LIST" , inf_rowsList ) ;
				inf_dataList.add( selected_list ) ;
			}
			if( inf_dataList.size() > 0 )
			{
				map_des.put("INFONAME_LOOP", inf_dataList) ;
			}
			else
				map_des.put("INFONAME_LOOP", null) ;
		} catch(Exception ex) {
			// A failure is only logged, and INFONAME_LOOP may be left unset; the connection stays
			// open because the caller owns it.
			Logger.error( CLASS_ID ,  " exception : " + ex.getMessage() , null ) ;
		} finally {
			SQLHelper.closeResultSet(idrs);
			SQLHelper.closeStatement(idst);
		}
	}

}
