/*
 * Adds one value to an existing list of values, with optional display values for each enabled
 * locale. producePageData checks the request ids, looks up the org name and the enabled locales,
 * and builds one indexed form row per non-default locale. validateFormData reads those rows back
 * and checks the dates against each other and against the parent LOV's range. It then calls the
 * value procedure and, if that reports success, calls the locale procedure once for each filled
 * row, all on one connection that ends in a single commit or rollback.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

public class Createlovvalues extends BaseFormProcessor {

	/*
		Name       :  Createlovvalues
		Desc       :  Add a new value and corresponding new locale values.
		Def Form   :  lov_create_lovvalues_template.htmp
	*/

	protected static String CLASS_ID = "Createlovvalues";
	/**
	 * producePageData puts this count in the page map, and validateFormData reads the posted field
	 * of the same name to know how many localeid_N rows to look for.
	 */
	protected static String LOCALE_COUNT = "locale_count";
	protected static String DEFAULT_LOCALE = "default_locale"; 
	/**
	 * Sixteen placeholders, one per entry in lov_values_params. The positions read back after
	 * execute (3, 15 and 16) are the rows flagged 2 in lov_values_paramtypes.
	 */
	static final String procstring = "call si_multiorg_sv.process_qs_list_of_values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Eight placeholders matching locale_values_params. After execute, positions 7 and 8 are read
	 * as the error code and the error message.
	 */
	static final String procUpdatelocalestring = "call si_multiorg_sv.update_qs_lov_values_locale(?,?,?,?,?,?,?,?)";
	
	private static int[][] lov_values_paramtypes = {
		{ Types.VARCHAR,        0 },            
		{ Types.INTEGER,        0 },              
		{ Types.INTEGER,        2 },              
		{ Types.INTEGER,        0 },              
		{ Types.VARCHAR,        0 },              
		{ Types.VARCHAR,        0 },              
		{ Types.DATE,           0 },              
		{ Types.DATE,           0 },              
		{ Types.INTEGER,        0 },              
		{ Types.INTEGER,        0 },              
		{ Types.INTEGER,        0 },              
		{ Types.VARCHAR,        0 },              
		{ Types.VARCHAR,        0 },              
		{ Types.INTEGER,        0 },              
		{ Types.INTEGER,        2 },              
		{ Types.VARCHAR,        2 }   
		};
		
	private static String[] lov_values_params = {
		"x_mode",               
		"lov_id",                 
		"lov_value_id",            
		"org_id",             
		"lov_svalue",      
		"lov_dvalue",           
		"start_date",           
		"end_date",               
		"ent_id",                
		"updated",             
		"created by",                 
		"xml",
		"comments",
		"last_updated_by",
		"x_error_code",          
		"x_error_message"    
      };
      
      /**
       * Keys looked up in each locale row map. validateFormData adds lov_valueid, lov_id and
       * org_id to the row before each call.
       */
      private static String[] locale_values_params = {
		"locale_dvalue",
		"lov_valueid",
		"lov_id",
		"updated by",
		"org_id",
		"locale_id",
		"x_error_code",
		"x_error_message"  
      };
      
      private static int[][] locale_values_paramtypes = {
		{ Types.VARCHAR,        2 },        
		{ Types.INTEGER,        0 },        
		{ Types.INTEGER,        2 },        
		{ Types.INTEGER,        0 },        
		{ Types.INTEGER,        0 },        
		{ Types.INTEGER,        0 },        
		{ Types.INTEGER,        2 },        
		{ Types.VARCHAR,        2 }
			     
		};


	/*---------------------------------------------------------
		Constructor: Createlovvalues
		Sets the flag to use wrapper.
	---------------------------------------------------------*/

    public Createlovvalues() {
        setUseWrapper(true);
    }


	/*---------------------------------------------------------
		Function: producePageData()
		Displays the new LOV value definition page
	---------------------------------------------------------*/

   HashMap producePageData() 
   {

		// The method returns at once with only the generic alert in three cases: lov_id is missing
		// or empty, lov_type is not "1" or "2", or org_id is missing. An empty org_id is accepted.
		HashMap retMap = new HashMap();
		retMap.put("erroralert", "");
		retMap.put("APP_ADM","_on");	
		String org_id = "";
		boolean error = false;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		PreparedStatement pstmt1 = null;
		ResultSet rs1 = null;
		DateConverter dateConv = DateConvFactory.getInstance("DATE_ONLY");
        // The session must hold enterpriseid and userid as Integer objects. Both are unboxed
        // before the try, so a missing one throws out of this method.
        int enterpriseid = ((Integer) this.getSession().getValue("enterpriseid")).intValue();
		int ent_id = enterpriseid;
		int userid = ((Integer) this.getSession().getValue("userid")).intValue();

		if(	(this.getStringParameterValue("lov_id") == null) ||
			(this.getStringParameterValue("lov_id").equals("")) ) {
			error = true;
		}
		
		String lov_type = this.getStringParameterValue("lov_type");

		if(lov_type == null)
			error = true;
		else
		 if(!(lov_type.equals("1") || lov_type.equals("2")))
			error = true;

		if(this.getStringParameterValue("org_id") == null)
			error = true;
		else
			org_id = this.getStringParameterValue("org_id") ;
		
		if(error) {
			retMap.put("erroralert", this.getResource().getString("error_alert"));
			return retMap;
		}

		retMap.put("lov_id",this.getStringParameterValue("lov_id"));
		retMap.put("lov_name", this.getStringParameterValue("lov_name"));
		retMap.put(":lov_name", this.getStringParameterValue("lov_name"));
		retMap.put("lov_type", lov_type);
		retMap.put("org_id",org_id);
		try {

			// Use a default connection
			con = this.getDefaultConnection(CLASS_ID,false);
					
			// Get Org name
			pstmt = SQLHelper.prepareStatement(con,"select ORG_ENTITY_NAME " 
					+ " from si_org_entities"
					+ " where enterprise_id=" + ent_id + " and " 
					+ "org_entity_id=?");
					
			// The enterprise id is an int and is inlined into the query, while org_id is bound. If
			// no row matches, org_name is left out of the map.
			if(pstmt != null) {
				pstmt.setString(1, org_id);
				rs = SQLHelper.executeQuery(con, pstmt);
				if(rs.next())
					retMap.put("org_name", rs.getString("ORG_ENTITY_NAME"));

			}


			// Display Enabled Locales
			pstmt1 = SQLHelper.prepareStatement(con,"SELECT LOCALE_ID, DESCRIPTION FROM SI_ENABLED_LOCALES WHERE locale_id NOT IN (SELECT Si_I18n_Sv.getDefaultLocaleId FROM dual) UNION SELECT Si_I18n_Sv.getDefaultLocaleId,'DEFAULT' FROM dual  ORDER BY locale_id");
					
			// The query returns every enabled locale except the default one, then the default
			// locale tagged DEFAULT, ordered by locale_id. The default row only sets
			// default_locale. Each other row gets num 0, 1, 2 and so on, so count and default_ctr
			// always end equal. Example: three non-default locales give nums 0 to 2 and a
			// locale_count of "3".
			if(pstmt1 != null) {
				rs1 = SQLHelper.executeQuery(con, pstmt1);
				java.util.ArrayList locales = new java.util.ArrayList();
				int count  = 0;
				int default_ctr = 0;
				while(rs1.next()) {
					HashMap localeMap = new HashMap();
					if (!rs1.getString("DESCRIPTION").equals("DEFAULT"))
					{

						localeMap.put("locale_id", rs1.getString("LOCALE_ID"));
						localeMap.put("locale_name", rs1.getString("DESCRIPTION"));
						localeMap.put("num", (default_ctr++) + "");
						locales.add(localeMap);
						count++;
					}
					else
					{
						retMap.put(DEFAULT_LOCALE, rs1.getString("LOCALE_ID"));
					}
				}

				retMap.put("locales", locales);
				retMap.put(LOCALE_COUNT, count + "");

			}

			// Here the start date comes from the JVM clock, not from the database.
			retMap.put(".start_date", dateConv.dateToHtml(new java.util.Date(), "start"));
			retMap.put(".end_date", dateConv.dateToHtml(null, "end"));

		} catch(java.sql.SQLException sqle) {

			Logger.error(CLASS_ID, "SQLException:"+sqle.getMessage(),null);
			retMap.put("erroralert", this.getResource().getString("error_alert"));
			return retMap;

		} catch(Exception ex){

			Logger.error(CLASS_ID, "exception:"+ ex.getMessage(),null);
			retMap.put("erroralert", this.getResource().getString("error_alert"));
			return retMap;
		}
        finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(pstmt);
			SQLHelper.closeResultSet(rs1);
			SQLHelper.closeStatement(pstmt1);
			this.returnConnection(con);
		}

		return retMap;

	}

	/*---------------------------------------------------------
		Function: validateFormData()
		Validates and inserts data from the new LOV Value definition page
	---------------------------------------------------------*/
 
	HashMap validateFormData() {
 
		// retMap echoes the posted fields so the form can be redisplayed. inMap, built only after
		// every check passes, carries the procedure inputs.
		HashMap retMap = new HashMap();
		boolean error = false;
		DateConverter dateConv = DateConvFactory.getInstance("DATE_ONLY");

		// Initialize SQL objects
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		CallableStatement inStmt = null;
		CallableStatement inStmt0 = null;
		boolean updatelocale_err = false;		
							
		int errorCode = 0;

		int ent_id = ((Integer) this.getSession().getValue("enterpriseid")).intValue();
		int id = ((Integer) this.getSession().getValue("userid")).intValue();
			
		String lov_id = this.getStringParameterValue("lov_id");
		String org_id = this.getStringParameterValue("org_id");

		retMap.put("lov_id",this.getStringParameterValue("lov_id"));
		retMap.put("org_id", org_id);
		retMap.put("lov_name", this.getStringParameterValue("lov_name"));
		retMap.put(":lov_name", this.getStringParameterValue("lov_name"));
		// A missing lov_svalue aborts at once, and an empty one becomes a single space.
		// default_dvalue gets the same space treatment when empty, but stays null when it is
		// missing.
		if(	(this.getStringParameterValue("lov_svalue") == null) ) {
			retMap.put("erroralert", this.getResource().getString("error_alert"));
			return retMap;
		}
		String lov_svalue = this.getStringParameterValue("lov_svalue");

		if(	lov_svalue.equals("") )
		{
              		lov_svalue = " ";
		}

			retMap.put("lov_svalue",lov_svalue);

		String lov_dvalue = this.getStringParameterValue("default_dvalue");

		if(	lov_dvalue != null && lov_dvalue.equals("") )
		{
              			lov_dvalue = " ";
		}

			retMap.put("default_dvalue",lov_dvalue);


		retMap.put("lov_type", this.getStringParameterValue("lov_type"));
		retMap.put("org_name", this.getStringParameterValue("org_name"));
		retMap.put("start_DAY", this.getStringParameterValue("start_DAY"));
		retMap.put("start_MONTH", this.getStringParameterValue("start_MONTH"));
		retMap.put("start_YEAR", this.getStringParameterValue("start_YEAR"));
		java.util.Date start_date1 = null;
		DateConverter dateConv1 = DateConvFactory.getInstance("DATE_ONLY");
        dateConv1.dateToHtml(".start_date", "start", retMap);
		start_date1 = dateConv1.fieldsToDate("start_DAY", "start_MONTH", "start_YEAR", req, retMap);
		if(start_date1 == null) {
			retMap.put("erroralert", this.getResource().getString("error_start_date"));	
			retMap.put(".start_date_err",this.getResource().getString("error_star"));
			error = true;
		} else{
			Logger.debug(CLASS_ID, "start date=" + start_date1,null);
		}

		retMap.put("end_MONTH", this.getStringParameterValue("end_MONTH"));
		retMap.put("end_DAY", this.getStringParameterValue("end_DAY"));
		retMap.put("end_YEAR", this.getStringParameterValue("end_YEAR"));
		java.util.Date end_date1 = null;
		dateConv.dateToHtml(".end_date", "end", retMap);
		// No intelligence here;  end date is not a mandatory field
		if(	(this.getStringParameterValue("end_MONTH").equals("")) &&
			(this.getStringParameterValue("end_DAY").equals("")) &&
			(this.getStringParameterValue("end_YEAR").equals("")) ) {

			end_date1 = null;
			Logger.debug(CLASS_ID, "no ending date...",null);
		} else {

			// This branch runs when at least one end field is filled, and then all three must form
			// a valid date.
			end_date1 = dateConv.fieldsToDate("end_DAY", "end_MONTH", "end_YEAR", req, retMap);
			if(end_date1 == null) {
				retMap.put("erroralert", this.getResource().getString("error_valid_date"));	
				retMap.put(".end_date_err",this.getResource().getString("error_star"));
				error = true;
			} else{
				Logger.debug(CLASS_ID, "end date=" + end_date1,null);
			}
		}
		retMap.put("start_date",start_date1);
		retMap.put("end_date",end_date1);
		// Make sure end_date is not before start_date
		if( start_date1 != null && end_date1 != null ) {
			if( start_date1.compareTo(end_date1) > 0 ) {
				
				retMap.put("erroralert", this.getResource().getString("error_date_mismatch"));
				retMap.put(".end_date_err", this.getResource().getString("error_star"));
				retMap.put(".start_date_err", this.getResource().getString("error_star"));
				error = true;
			}
		}

		// Reject an end date given without a start date
		if( start_date1 == null && end_date1 != null ) {

				// An end date without a start date is refused with the mismatch alert, which
				// replaces the start-date message.
				retMap.put("erroralert", this.getResource().getString("error_date_mismatch"));
				retMap.put(".end_date_err", this.getResource().getString("error_star"));
				retMap.put(".start_date_err", this.getResource().getString("error_star"));
				error = true;

		}
				
		try {

			// Use a default connection for commit/rollback
			conn = this.getDefaultConnection(CLASS_ID,false);

			// Show data same as the one user entered
			ArrayList locales = new java.util.ArrayList();
			// The connection is taken even after a validation error, so the locale rows can be
			// rebuilt from the posted fields before the error return further down.
			if(this.getStringParameterValue(LOCALE_COUNT) != null){
					
					retMap.put(LOCALE_COUNT, this.getStringParameterValue(LOCALE_COUNT));

					// A non-numeric locale_count throws, and the generic catch turns that into the
					// error alert. The loop stops at the first index with no localeid_N. Example:
					// a count of 3 with only localeid_0 and localeid_1 posted gives two rows.
					int localeCount = Integer.parseInt(this.getStringParameterValue(LOCALE_COUNT));
					for(int i=0;i<localeCount;i++)
					{
						String id12 = "localeid_" + i;
						String id4 = "localename_" + i;
						String id3 =  "locale_dvalue_" + i;
						String localeid = this.getStringParameterValue(id12);	
						if(localeid == null)
							break;
						String localename = this.getStringParameterValue(id4);	
						String locale_dvalue = this.getStringParameterValue(id3);
						HashMap loc  = new HashMap();
			
						loc.put("locale_id",localeid);
						loc.put("locale_name",localename);
						loc.put("locale_dvalue",locale_dvalue);					
						loc.put("num", i + "");

							
					    	locales.add(loc);
							
					}

					retMap.put("locales", locales);

			}
													
			// Check against the start and end dates of the LOV
			if( start_date1 != null || end_date1 != null ) {
				// The check runs when either date is set, and only if a LOV row exists for this
				// lov_id and enterprise. A start strictly before the LOV start, or an end strictly
				// after the LOV end, is an error. Example: a LOV that starts on the 10th and a
				// value that starts on the 9th gives error_lov_startdate_mismatch.
				java.sql.Timestamp lov_start_date = null;
				java.sql.Timestamp lov_end_date = null;

				pstmt = SQLHelper.prepareStatement(conn, "select " 
						+ "start_date,end_date"
						+ " from MS_QS_LOV_NAMES_V"
						+ " where " 
						+ "lov_id=?"
						+ " and " 
						+ "enterprise_id=" + ent_id);
						
				if(pstmt != null) {
					pstmt.setString(1, lov_id);
					
					rs = SQLHelper.executeQuery(conn, pstmt);
							
					if(rs.next()){
						lov_start_date = rs.getTimestamp(1);
						lov_end_date = rs.getTimestamp(2);
								
						if(	lov_start_date != null && start_date1 != null ) {
							if( start_date1.before(lov_start_date) ) {
								retMap.put("erroralert", this.getResource().getString("error_lov_startdate_mismatch"));
								error = true;
							}
						}

						if(	lov_end_date != null && end_date1 != null ) {
							if( end_date1.after(lov_end_date) ) {
								retMap.put("erroralert", this.getResource().getString("error_lov_enddate_mismatch"));
								error = true;
									
							}
						} 
					}
				}
			}

			// Every validation error, including the LOV range ones, returns here before anything
			// is written.
			if(error)
			{
				return retMap;
			}
	
			HashMap inMap = new HashMap();
			inMap.put("x_mode","INSERT");
			inMap.put("created_by",id + "");
			inMap.put("last_updated_by",id + "");
			inMap.put("ent_id",ent_id + "");
			inMap.put("org_id", org_id);
			inMap.put("lov_id", lov_id);
			inMap.put("lov_svalue", lov_svalue);
			inMap.put("lov_dvalue",lov_dvalue);
			inMap.put("start_date", start_date1);
			inMap.put("end_date", end_date1);
		
			Logger.debug(CLASS_ID, "BEFORE INSERT OF LOV VALUE" + lov_svalue, null);

				
			inStmt = SQLHelper.prepareCallableStatement(conn, lov_values_params, lov_values_paramtypes, procstring, inMap, false);
			inStmt.execute();
			
			// Position 3 holds the new value's id, which is used to link each locale row, and the
			// last position holds the error message. Only an error code of 0 at position 15 lets
			// the locale step run.
			int valueid = inStmt.getInt(3);
			String errorMsg = inStmt.getString(lov_values_paramtypes.length);

			/*locale*/	
			if( (errorCode = inStmt.getInt(15)) == 0 ) {
				
				for(int i=0;i<locales.size();i++)
				{		
					Logger.debug(CLASS_ID, "inside update part",null);
					HashMap store_vals  = new HashMap();
					store_vals = (HashMap) locales.get(i);
						
					// Rows left blank on the form are skipped, so only locales that were given a
					// display value get a call.
					if (!(store_vals.get("locale_dvalue").equals("")))
					{
					
						store_vals.put("lov_valueid",valueid + "");
						store_vals.put("lov_id",lov_id);	
						store_vals.put("org_id",org_id);			
	    				
						// The previous row's statement is closed before the next one is prepared,
						// so at most one locale statement is open at a time. The last one is
						// closed in finally.
						SQLHelper.closeStatement(inStmt0);
						inStmt0 = SQLHelper.prepareCallableStatement(conn, locale_values_params, locale_values_paramtypes, procUpdatelocalestring, store_vals, false);
						inStmt0.execute();
						inStmt0.clearParameters();
						int localerr = inStmt0.getInt(7);
						// A failed locale call marks the whole insert for rollback, but the loop
						// goes on. A later failure's message replaces an earlier one.
						if (localerr != 0){
							updatelocale_err = true;
							String localerrmsg = inStmt0.getString(8);
							retMap.put("erroralert", localerrmsg );
						}
							
					}
					
				}

			} else {

				retMap.put("erroralert", errorMsg);
				updatelocale_err = true;
			}
			
			// One commit or rollback decides the value insert together with every locale call.
			// retMap becomes null only after the commit.
			if (updatelocale_err)
			{
				Logger.debug(CLASS_ID, "insert failed ERROR CODE" + errorCode + " ERROR MESSAGE ==" + errorMsg,null);
				conn.rollback();
			}
			else
			{
				conn.commit();
				retMap = null;
			}

		} catch(java.sql.SQLException sqle) {

			Logger.error(CLASS_ID, "SQLException:"+sqle.getMessage(),null);
			retMap.put("erroralert", this.getResource().getString("error_alert"));
			return retMap;

		} catch(Exception ex){

			Logger.error(CLASS_ID, "exception:"+ ex.getMessage(),null);
			retMap.put("erroralert", this.getResource().getString("error_alert"));
			return retMap;
		}
        finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(pstmt);
			SQLHelper.closeStatement(inStmt);
			SQLHelper.closeStatement(inStmt0);
			this.returnConnection(conn);
		}
		return retMap;
  
	}

	String getTemplateName() { return "lov_create_lovvalues_template.htmp"; }

	/**
	 * A missing parameter becomes an empty value here. Example: lov_id 12 and org_id 3 give
	 * Managelovdetails?lov_id=12&init=Y&org_id=3.
	 */
	String getSubmitPage(){ 
		String org_id = "";
		String lov_id = "";
		if(this.getStringParameterValue("org_id") != null)
		 org_id = this.getStringParameterValue("org_id");
		if(this.getStringParameterValue("lov_id") != null)
		 lov_id = this.getStringParameterValue("lov_id");
		 return "Managelovdetails?lov_id=" + lov_id + "&init=Y&org_id="+org_id;
	}
      
	/**
	 * Cancel goes back to the same details page as submit.
	 */
	String getCancelPage() { return getSubmitPage(); }
	protected Object[] getAllowences() { return Appsetup.ALLOWED_RESPS; }
}
