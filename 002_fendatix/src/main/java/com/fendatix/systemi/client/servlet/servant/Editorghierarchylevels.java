/*
 * Edits one organisation hierarchy level through a two-step form. producePageData loads the level,
 * the effective date of its parent, and whether child levels or attached org entities exist, and
 * puts them into a page map. validateFormData reads the submitted fields back as request
 * parameters, checks the name and dates, and checks the dates against the parent level. When the
 * level has dependants it pushes the new end date down through changechildendates or
 * updateOnlyorgs, then calls PROCESS_ORG_HIERARCHY. One connection is passed through all of these
 * steps, and commit is called only after that final call returns error code 0.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class Editorghierarchylevels extends BaseFormProcessor {
	/**
	 * Used as the tag for every log call and as the owner name given to getDefaultConnection.
	 */
	protected static String CLASS_ID="Editorghierarchylevels";
	/**
	 * Stored under "x_mode", the first name in si_hierarchy, so it is bound as the first argument
	 * of PROCESS_ORG_HIERARCHY.
	 */
	private static final String X_MODE_UPDATE= "UPDATE";
	
	
	
	public Editorghierarchylevels() {
		super();
		setUseWrapper(true);
	}
	
  // each entry: {java.sql.Types code, parameter direction flag}
  private int [][] si_hierarchy_types= { {Types.VARCHAR, 0}, 
		  										{Types.INTEGER, 0}, 
		  										{Types.INTEGER, 2}, 
		  										{Types.VARCHAR, 0}, 
												{Types.INTEGER, 0},
												{Types.INTEGER, 0}, 
												{Types.DATE, 0}, 
												{Types.DATE, 0},
												{Types.VARCHAR, 0}, 
												{Types.INTEGER, 0}, 
												{Types.INTEGER, 0},
												{Types.VARCHAR, 0}, 
												{Types.VARCHAR, 0},
												{Types.INTEGER, 2}, 
												{Types.VARCHAR, 2}
  											};
  
  /**
   * Argument names for the PROCESS_ORG_HIERARCHY call, in the order of its placeholders, matched
   * by index with si_hierarchy_types and handed to SQLHelper.prepareCallableStatement together
   * with formData. Positions 14 and 15 (error_code, error_message) are read back after execute.
   * Position 3 is also flagged 2, as they are.
   */
  private String[] si_hierarchy = { "x_mode", 
			  									"ent_id", 
			  									"org_hierarchy_id", 
			  									"org_hierarchy_name",
												"org_parent_id", 
												"org_level", 
												"start_date", 
												"end_date",
												"org_hierarchy_desc",
												"created_by", 
												"last_updated_by", 
												"xml",
												"comments", 
												"error_code", 
												"error_message"
  									};
  
  // each entry: {java.sql.Types code, parameter direction flag}
  private int [][] si_enddate_types= 	{ 	    {Types.INTEGER, 0}, 
    												{Types.DATE, 0}, 
													{Types.INTEGER, 2}, 
													{Types.VARCHAR, 2}
											};
  
  /**
   * Arguments of the two end-date update procedures. Only position 1 is set per row, by setInt in
   * the loops. end_date comes from the map given at prepare time. Positions 3 and 4 are read back
   * as a result code and a message.
   */
  private String[] si_enddates= { 
  	                             "org_hierarchy_id",      
    		                     "end_date",  
    		                    "error_code", 
                                 "error_message"
                           };	

	
	/**
	 * Builds the display map for an existing level from four queries. The queries run in order
	 * because each later one uses a value read by an earlier one: the parent id from the first,
	 * and the child count from the third.
	 */
	HashMap producePageData() {
		HashMap pageData = new HashMap();
	  	
	  	pageData.put( "APP_ADM", "_on");
    	pageData.put("error_alert","");
    	
    	int result= 0;
    	int orghierarid=0;
    	int orghierparid=0;
    	int childcnt=0;
    	
    	Connection localConnection= null;
    	PreparedStatement pselect=null,pselect1=null,pselect2=null,pselect3=null;
 		ResultSet rs = null,rs2=null,rs3=null,rs1=null;
 		DateConverter dateConverter1 = null;
 		String sql=null,sql2="",sql1="",enterpriseid="";
    	
        // Returns with only the error alert set, before the session or the database is touched.
        if(getStringParameterValue("org_hierarchy_id") == null){
          pageData.put( "error_alert", getResource().getString("error_valid_hierarchy_id"));
          return pageData;
        }
    	
    	// The session value must be an Integer. It is turned into text because it is concatenated
    	// into each query below.
    	enterpriseid = ((Integer) getSession().getValue("enterpriseid")).toString();
    	
    	pageData.put("org_hierarchy_id", getStringParameterValue("org_hierarchy_id"));
    	// A non-numeric id throws NumberFormatException here, outside the try block, so it is not
    	// turned into error_alert.
    	orghierarid=Integer.parseInt(getStringParameterValue("org_hierarchy_id"));
    	
	  	pageData.put(":search_name", getStringParameterValue("search_name"));
	  	pageData.put("page", getStringParameterValue("page"));
	  	pageData.put("level_display_name", getStringParameterValue("level_display_name"));
	  	pageData.put("prev_level_id", getStringParameterValue("prev_level_id"));
	  	// Stays "N" unless the parent query below finds a non-null EFFECTIVE_DATE.
	  	pageData.put("is_effective_date_avbl", "N");	
    	
    	try{
    		
	    	  localConnection= getDefaultConnection(CLASS_ID, false);
	    	  
	    	  
	    	  // Only the first row is read. If no row matches, orghierparid stays 0, so the parent
	    	  // query looks up ORG_HIERARCHY_ID=0.
	    	  sql ="select ORG_HIERARCHY_NAME, PARENT_ORG_LEVEL_ENTRY_ID, ORG_LEVEL, START_DATE, END_DATE,EFFECTIVE_DATE,DESCRIPTION from SI_ORG_HIERARCHY_LEVELS_V where ORG_HIERARCHY_ID="+ orghierarid + " and ENTERPRISE_ID=" + enterpriseid;
			  pselect= SQLHelper.prepareStatement(localConnection,sql);	
			  if(pselect!=null){
			 	 rs= SQLHelper.executeQuery(localConnection,pselect); 				  
			 	 if ( rs.next()) {
				  	pageData.put("org_parent_id", rs.getString("PARENT_ORG_LEVEL_ENTRY_ID"));
				  	orghierparid = rs.getInt("PARENT_ORG_LEVEL_ENTRY_ID");
				  	pageData.put("org_level", rs.getString("ORG_LEVEL"));
				  	pageData.put("org_hierarchy_name", rs.getString("ORG_HIERARCHY_NAME"));
				  	pageData.put("org_hierarchy_desc", rs.getString("DESCRIPTION"));
	    	  		dateConverter1= DateConvFactory.getInstance("DATE_ONLY");
				  	// The ".start_date" and ".end_date" entries are built by the DATE_ONLY
				  	// converter from the stored timestamps. orgnl_enddate holds the plain string
				  	// form, which validateFormData reads back from the request.
				  	pageData.put(".start_date", dateConverter1.dateToHtml(rs.getTimestamp("start_date"), "start"));
		        	pageData.put(".end_date", dateConverter1.dateToHtml(rs.getTimestamp("end_date"), "end"));
		        	pageData.put("orgnl_enddate", dateConverter1.dateToString(rs.getTimestamp("end_date")));
               }
			  }
			  
			  // Looks up the parent level's EFFECTIVE_DATE, which later bounds the dates entered
			  // for this level.
			  sql1 ="select EFFECTIVE_DATE from SI_ORG_HIERARCHY_LEVELS_V where ORG_HIERARCHY_ID="+ orghierparid + " and ENTERPRISE_ID=" + enterpriseid;
			  pselect1= SQLHelper.prepareStatement(localConnection, sql1);
			  if(pselect1!=null){
			 	 rs1= SQLHelper.executeQuery(localConnection, pselect1); 				  
			 	 // Checks getDate for null first, so a parent without an effective date leaves
			 	 // is_effective_date_avbl at "N".
			 	 if ( rs1.next() && rs1.getDate(1)!=null) {
					  	pageData.put("is_effective_date_avbl", "Y");	
					  	pageData.put("effective_date", dateConverter1.dateToString(rs1.getTimestamp(1)));					                        
               }
			  }
			  
			   // Counts the levels whose PARENT_ORG_LEVEL_ENTRY_ID is this level, i.e. the direct
			   // child levels.
			   sql2 ="select count(ORG_HIERARCHY_ID) from SI_ORG_HIERARCHY_LEVELS_V where PARENT_ORG_LEVEL_ENTRY_ID="+ orghierarid + " and ENTERPRISE_ID=" + enterpriseid;
			 
			  pselect2= SQLHelper.prepareStatement(localConnection, sql2);
			  if(pselect2!=null){
			 	 rs2= SQLHelper.executeQuery(localConnection, pselect2); 				  
			 	 if ( rs2.next()) {
                        // childcnt keeps 0 when the count is 0 or no row comes back. Either way
                        // the entity count below runs.
                        if(rs2.getInt(1)>0){
                        	childcnt=rs2.getInt(1);
                        	pageData.put("childs_exist", "Y");
                        	}
                        else
                        pageData.put("childs_exist", "N");
		          	  }
               }
		   
			  // Entities are counted only when there are no child levels. With 3 child levels,
			  // orgs_exist stays "N" and childs_exist is "Y".
			  pageData.put("orgs_exist", "N");
			   if(childcnt==0){
				   sql2 ="select count(ORG_ENTITY_ID) from SI_ORG_ENTITY_HIERARCHY_V where ORG_HIERARCHY_ID =" +orghierarid + " and ENTERPRISE_ID=" + enterpriseid;
				   
				   pselect3= SQLHelper.prepareStatement(localConnection, sql2);
					  if(pselect3!=null){
					 	 rs3= SQLHelper.executeQuery(localConnection, pselect3); 				  
					 	 if ( rs3.next()) {
		                        if(rs3.getInt(1)>0)
		                        	pageData.put("orgs_exist", "Y");
		                        else
		                        pageData.put("orgs_exist", "N");
				          	  }
		               } 
			 			   
			   }
		   
           
    	} 
    	catch(SQLException sqe){
    	  // Both handlers set the same generic alert. Values already put into pageData stay in the
    	  // map that is returned.
    	  Logger.error( CLASS_ID, "SQL Exception:"+sqe.getMessage(), null);
    	  pageData.put( "error_alert", getResource().getString("error_alert"));
    	}
    	catch (Exception e){
    	      Logger.error( CLASS_ID, "Exception:"+e.getMessage(), null);    	      
    	      pageData.put( "error_alert", getResource().getString("error_alert"));
    	}
    	finally{
    		  // Every result set and statement is passed to the close helpers whatever point the
    		  // try block reached, and the connection is returned last.
    		  SQLHelper.closeResultSet(rs);    	     
    	      SQLHelper.closeResultSet(rs1);    
    	      SQLHelper.closeResultSet(rs2);    
    	      SQLHelper.closeResultSet(rs3);    
		      SQLHelper.closeStatement(pselect);
		      SQLHelper.closeStatement(pselect1);
		      SQLHelper.closeStatement(pselect2);
		      SQLHelper.closeStatement(pselect3);
	    	  returnConnection(localConnection);
	    }	
    	
    	return pageData;
 	}// end produce page data

 	/**
 	 * Returns formData with error markers and the re-entered values so the form can be shown
 	 * again. After a successful update and commit it returns null instead.
 	 */
 	HashMap validateFormData(){
 		HashMap formData = new HashMap();
 		Connection localConnection= null;
 	    java.sql. CallableStatement processOrgHierarchyLevel= null;
 	   	PreparedStatement select=null;
    	ResultSet rs0=null;
	   	java.util. Date start_date=null;
		java.util. Date end_date=null;
		boolean error_occurred_flag= false;
		boolean child_exist_flag= false;
		// Both session values must be Integers. A missing one makes the cast or the intValue call
		// fail before any field is read.
		int enterprise_id= ((Integer)getSession().getValue("enterpriseid")).intValue();
		int user_id = ((Integer) getSession().getValue("userid")).intValue();
		
		formData.put("APP_ADM", "_on");
		formData.put("error_alert", "");
		formData.put(".org_hierarchy_name_err", "");
		formData.put(".start_date_err", "");
		formData.put(".end_date_err", "");
		                     
		formData.put("level_display_name",getStringParameterValue("level_display_name"));
		formData.put("prev_level_id",getStringParameterValue("prev_level_id"));
		formData.put("orgnl_enddate",getStringParameterValue("orgnl_enddate"));
		formData.put("childs_exist",getStringParameterValue("childs_exist"));
		formData.put("orgs_exist",getStringParameterValue("orgs_exist"));
	  	// Either flag set to "Y" makes the end-date cascade run before the main update.
	  	if(getStringParameterValue("childs_exist")!=null&&getStringParameterValue("childs_exist").equals("Y"))
		 	 child_exist_flag= true;	
		if(getStringParameterValue("orgs_exist")!=null&&getStringParameterValue("orgs_exist").equals("Y"))
		 	 child_exist_flag= true;
			
		formData.put("is_effective_date_avbl",getStringParameterValue("is_effective_date_avbl"));
		formData.put("effective_date",getStringParameterValue("effective_date"));
			 	 			 				
		formData.put("x_mode", X_MODE_UPDATE);
		
		formData.put("org_hierarchy_id", getStringParameterValue("org_hierarchy_id"));
		formData.put("org_hierarchy_name", getStringParameterValue("org_hierarchy_name"));
		formData.put("org_hierarchy_desc", getStringParameterValue("org_hierarchy_desc"));
		formData.put("org_level", getStringParameterValue("org_level"));
		formData.put("org_parent_id", getStringParameterValue("org_parent_id"));
		// ent_id and last_updated_by are stored as the session objects themselves, not as strings,
		// for binding into the procedure call.
		formData.put("ent_id", getSession().getValue("enterpriseid") );
		formData.put("last_updated_by", getSession().getValue("userid") );
				 	 
	 	 // A null or empty name marks an error, but the remaining fields are still checked so that
	 	 // every error marker is set in one pass.
	 	 if ((getStringParameterValue("org_hierarchy_name") == null) || (getStringParameterValue("org_hierarchy_name").equals(""))){
	        	formData.put( "error_alert", getResource().getString("error_valid_level_name"));
				formData.put(".org_hierarchy_name_err", getResource().getString("error_star"));
				error_occurred_flag= true;
	  	 } 		
	  	 

	  	 
	  	 formData.put("start_DAY", getStringParameterValue("start_DAY"));
	  	 formData.put("start_MONTH", getStringParameterValue("start_MONTH"));
	  	 formData.put("start_YEAR", getStringParameterValue("start_YEAR"));
	  	 
	     DateConverter dateConverter = DateConvFactory.getInstance("DATE_ONLY");
	     dateConverter.dateToHtml( ".start_date", "start", formData);
	  	 // fieldsToDate returns null when the three start fields do not form a valid date, and
	  	 // that is reported as a start date error.
	  	 start_date= dateConverter.fieldsToDate("start_DAY", "start_MONTH", "start_YEAR", req, formData);
	  	 if (start_date == null){
	        	formData.put( "error_alert", getResource().getString("error_start_date"));
				formData.put(".start_date_err", getResource().getString("error_star"));
				error_occurred_flag= true;			 			        	
	      }else{
			Logger.debug(CLASS_ID, "start date="+start_date, null);
	      }



	  	 formData.put("end_MONTH", getStringParameterValue("end_MONTH"));
	  	 formData.put("end_DAY", getStringParameterValue("end_DAY"));
	  	 formData.put("end_YEAR", getStringParameterValue("end_YEAR"));
	     DateConverter dateConverter1 = DateConvFactory.getInstance("DATE_ONLY");
	     dateConverter1.dateToHtml( ".end_date", "end", formData);
	     // An end date is optional. When all three end fields are empty strings, end_date stays
	     // null and no end date check runs.
	     if(getStringParameterValue("end_MONTH").equals("")&&getStringParameterValue("end_DAY").equals("")&&getStringParameterValue("end_YEAR").equals("")){
	     	end_date= null;
	     	 Logger.debug(CLASS_ID, "no ending date...", null);
	     	}
	     else{
	     
		  	 end_date= dateConverter1.fieldsToDate("end_DAY", "end_MONTH", "end_YEAR", req, formData);
		  	 if (end_date == null){
		        	formData.put( "error_alert", getResource().getString("error_valid_date"));
		        	formData.put(".end_date_err", getResource().getString("error_star"));
		        	error_occurred_flag= true;			 			        	
		      }else{
				Logger.debug(CLASS_ID, "end date="+end_date, null);
		      }
	     	}
		// Stored as Date objects under the names si_hierarchy uses for its DATE arguments.
		formData.put("start_date", start_date);
		formData.put("end_date", end_date);
		 
	    	// Equal dates pass. A start of 03/10 with an end of 03/05 gives compareTo > 0 and
	    	// marks both fields.
	    	if(start_date!=null&&end_date!=null){
	    		if(start_date.compareTo(end_date)>0 ){
		        	formData.put( "error_alert", getResource().getString("error_date_mismatch"));
		        	formData.put(".end_date_err", getResource().getString("error_star"));
		        	formData.put( ".start_date_err", getResource().getString("error_star"));
		        	error_occurred_flag= true;	
		          }
	    	}
		
		// The database is opened only when every field check passed.
		if (error_occurred_flag==false){
			
			String par_id=getStringParameterValue("org_parent_id") ;
			// Parsed outside the try block, so a missing or non-numeric parent id throws instead
			// of setting an alert.
			int parentid2=Integer.parseInt(par_id);
			try {
				  localConnection= getDefaultConnection(CLASS_ID, false);
				  // Reads the parent level's START_DATE and EFFECTIVE_DATE to bound this level's
				  // dates.
				  String select1= new StringBuffer().append("select START_DATE,EFFECTIVE_DATE from SI_ORG_HIERARCHY_LEVELS_V where ORG_HIERARCHY_ID=") .append(parentid2).append(" and ENTERPRISE_ID=") .append(enterprise_id).toString();
					 	 
				  select= SQLHelper.prepareStatement(localConnection, select1);
				  if(select!=null){
				   	rs0=SQLHelper.executeQuery(localConnection,select);
				   	
						if (rs0.next()) {		
							// The start date may not fall before the parent's start. Each check
							// below runs only when both of its dates are non-null.
							if (rs0.getDate(1) != null) {
			 						  if (start_date != null) {
			 						  	if (start_date.before(rs0.getTimestamp(1))) {
						 						 formData.put("error_alert",getResource().getString("error_parent_start_date_mismatch"));
						                         formData.put(".start_date_err",getResource().getString("error_star"));
						 						error_occurred_flag = true;
						 				 }
									}
					 	  	}
							// The start date may not fall after the parent's effective date. With
							// an effective date of 06/30, a start of 07/01 fails.
							if (rs0.getDate(2) != null) {
								if (start_date != null) {
									if (start_date.after(rs0.getTimestamp(2))) {
												formData.put("error_alert",getResource().getString("error_start_effective_date_mismatch"));
												formData.put(".start_date_err",getResource().getString("error_star"));
												error_occurred_flag = true;
									}
	 						 }
							}
			 						 
	 						// The same effective-date limit applies to the end date. A null end
	 						// date skips this check.
	 						if (rs0.getDate(2) != null) {
	 							if (end_date != null) {
	 								if (end_date.after(rs0.getTimestamp(2))) {
	 									formData.put("error_alert",getResource().getString("error_end_effective_date_mismatch"));
	 									formData.put(".end_date_err",getResource().getString("error_star"));
	 									error_occurred_flag = true;
	 								} 
 								}
	 						}
	                  
						}
				  }
				  if(error_occurred_flag==false&&child_exist_flag==true){
					  // The cascade result replaces the flag, so a failed child update stops the
					  // main call from running. The cascade uses this same connection, so its
					  // updates become part of the commit below.
					  error_occurred_flag=changechildendates(localConnection, formData, end_date);
					Logger.debug(CLASS_ID, "The AFTER CHILD CHANGES =="+ error_occurred_flag, null);	  
					  
					  
				  }
				  
				if(error_occurred_flag==false){
					// Binds the 15 arguments named in si_hierarchy from formData, in order.
					processOrgHierarchyLevel = SQLHelper.prepareCallableStatement( localConnection, si_hierarchy, si_hierarchy_types, "call SI_MULTIORG_SV.PROCESS_ORG_HIERARCHY(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", formData, false);


					processOrgHierarchyLevel.execute();
		 			// Output argument 14 is the procedure's error code and 15 its message.
		 			int error_code = processOrgHierarchyLevel.getInt(14);
		 			String message = processOrgHierarchyLevel.getString(15);
					Logger.debug(CLASS_ID, "The message in create hierarchy levels ==" + message+" the ERROR CODE===" + error_code, null);
		 			
		 			// A non-zero code shows the procedure's message and skips the commit. Zero
		 			// commits everything done on this connection, including the child end-date
		 			// updates.
		 			if (error_code!= 0)
		 				formData.put( "error_alert", message);
		 			else{
		 				localConnection.commit();
		 				formData= null;
		 			}
		 			
		 				 			
				  }// end error occured flag
		
		  		}
		 	catch(SQLException sqe){
		      // Exceptions are only logged. error_alert keeps whatever value it had and the map is
		      // returned for redisplay.
		      Logger.error( CLASS_ID, "SQL Exception:"+sqe.getMessage(), null);
	        }// end sql exception
		 	catch (Exception e){
		      Logger.error( CLASS_ID, "Exception:"+e.getMessage(), null);
	        }// end exception
		 	finally{
			 	// Runs for every path through the database block, including a successful commit.
			 	SQLHelper.closeResultSet(rs0);
			 	SQLHelper.closeStatement(select);
			 	SQLHelper.closeStatement(processOrgHierarchyLevel);
		        returnConnection(localConnection);
		      }	// end finallly
			  
		  }//end false
		
		
		  return formData;
    }//end validation of form data.
		
   String getTemplateName(){
		return "org_edit_hierarchy_levels_template.htmp";
	}
   
  /**
   * Builds the return link to the level list, defaulting org_level, org_parent_id and page to "1"
   * and the search to empty. With only org_level=2 it gives
   * "Manageorghierarchylevels?org_level=2&org_parent_id=1&search1=&page=1&from_session=Y".
   */
  String getSubmitPage(){
	  String searchname="";
	  String orgidpage="1";
	  String orglevel="1";
	  String orgparentid="1";
	  if(getStringParameterValue("search_name")!=null)
		  searchname=getStringParameterValue("search_name");
		  if(getStringParameterValue("page")!=null)
		  orgidpage=getStringParameterValue("page");
		  if(getStringParameterValue("org_level")!=null)
		  orglevel=getStringParameterValue("org_level");
		   if(getStringParameterValue("org_parent_id")!=null)
		  orgparentid=getStringParameterValue("org_parent_id");

  
	// The search_name request value is passed on under the name search1.
	return new StringBuffer().append("Manageorghierarchylevels").append("?org_level=").append(orglevel).append("&org_parent_id=").append(orgparentid).append("&search1=").append(searchname).append("&page=").append(orgidpage).append("&from_session=Y").toString();
   }
   String getCancelPage(){
	   // Cancelling goes to the same list page as submitting.
	   return getSubmitPage();  
	}

 	/**
 	 * Updates the end dates of the child hierarchy levels (or only the org entities).
 	 * @return true if an error occurred
 	 */
 		private boolean changechildendates(Connection localConnection,
 				HashMap formData, java.util.Date end_date) {
 			// The IDs of the child levels are gathered into one comma-separated buffer from up to
 			// three sources chosen by request flags. The same prepared call is then run once per
 			// ID.
 			PreparedStatement select2=null, in=null;
 		    ResultSet rs2 = null, rs3 = null;
 		    java.sql.CallableStatement dateupdatestatement= null;
 		    DateConverter dateConverter1 = DateConvFactory.getInstance("DATE_ONLY");
	    	StringTokenizer st = null;
	    	StringBuffer textstr = new StringBuffer();
	    	String sql2="call SI_MULTIORG_SV.UPDATE_ORG_HIER_CHILD_END_DATE(?,?,?,?)";
	    	int childCount=0;
	    	int updatedchilds=0;
	    	boolean greaterdates = false;
	    	boolean lesserdateexist = false;
	    	boolean parent_nulled = false;
	    	boolean orgsexist = false;
	        // Starts as true and is left unchanged when an exception is caught, so any exception
	        // is reported to the caller as a failure.
	        boolean error_occurred_flag= true;
	        int enterpriseid= ((Integer)getSession().getValue("enterpriseid")).intValue();
	        int orgherid=Integer.parseInt(getStringParameterValue("org_hierarchy_id"));
	        // Each of the four flags counts only when its request value is exactly "Y".
	        if(getStringParameterValue("parent_nulled")!=null&&getStringParameterValue("parent_nulled").equals("Y"))
	        	parent_nulled= true;
	        if(getStringParameterValue("lesserdateexist")!=null&&getStringParameterValue("lesserdateexist").equals("Y"))
	        	lesserdateexist= true;
	        if(getStringParameterValue("greaterdatesexist")!=null&&getStringParameterValue("greaterdatesexist").equals("Y"))
	        	greaterdates= true;
	        if(getStringParameterValue("only_orgs_exist")!=null&&getStringParameterValue("only_orgs_exist").equals("Y"))
	        	orgsexist= true;
			try{
				  
				  // When only entities hang off this level, the work goes to updateOnlyorgs and
				  // the method returns at once, so the three child-level sources below are
				  // skipped.
				  if(orgsexist==true){
					  error_occurred_flag=updateOnlyorgs(localConnection,orgherid,enterpriseid,end_date);
					  
					 if(error_occurred_flag==true)
						 formData.put("error_alert",getResource().getString("error_child_date_updation"));
					  return error_occurred_flag;
				  }
				  else{
				  
			          
				  if(parent_nulled==true){
			    	 
					  
			    	  // Collects every child recorded for this level in
			    	  // SI_ORG_HIER_CHILD_END_DATES.
			    	  String select= new StringBuffer().append("select  CHILD_ORG_HIERARCHY_ID from SI_ORG_HIER_CHILD_END_DATES where ENTERPRISE_ID=") .append(enterpriseid).append(" and PARENT_ORG_HIERARCHY_ID=") .append(orgherid).toString();
			    	 select2= SQLHelper.prepareStatement(localConnection, select);
				   	 
					   if(select2!=null){
					   	rs2=SQLHelper.executeQuery(localConnection,select2);
					   	while(rs2.next()) {					   	
							textstr.append(rs2.getString("CHILD_ORG_HIERARCHY_ID"));
							textstr.append(","); 
					   	}
					   	
				  }
				  }
				  Logger.debug(CLASS_ID, "parent_nulled"+parent_nulled+" childs =="+textstr.toString(), null);
				  Logger.debug(CLASS_ID, "isgreater dates"+greaterdates, null);
				  if(greaterdates){
					  // Collects only the children whose CHILD_END_DATE is later than the new end
					  // date, formatted by dateToString for to_date with 'MM/DD/YYYY'. IDs go into
					  // the same buffer, so an ID found by two sources is updated and counted
					  // twice.
					  String select3=new StringBuffer().append("select CHILD_ORG_HIERARCHY_ID from SI_ORG_HIER_CHILD_END_DATES where ENTERPRISE_ID=") .append(enterpriseid).append(" and PARENT_ORG_HIERARCHY_ID=") .append(orgherid).append(" and CHILD_END_DATE > ").append("to_date('").append(dateConverter1.dateToString(end_date)).append("','MM/DD/YYYY')").toString();
						   in= SQLHelper.prepareStatement(localConnection,select3);
						   if(in!=null){
						    	rs3=SQLHelper.executeQuery(localConnection,in);
								while(rs3.next()) {
									textstr.append(rs3.getString("CHILD_ORG_HIERARCHY_ID"));
									textstr.append(","); 
							   	}
								
						   }
				  
				  }
				

				  if(lesserdateexist==true){
				
					  // The session key joins the enterprise and level ids, e.g. enterprise 5 and
					  // level 42 give "5-42".
					  String sessionkey=new StringBuffer().append(String.valueOf(enterpriseid)).append("-").append(String.valueOf(orgherid)).toString();
					  getSessionData();
					  ArrayList allorgchilds=null;
					  	if(getSession().getValue(sessionkey) !=null){
					  		allorgchilds=(ArrayList)getSession().getValue(sessionkey);
					  		// The stored list is cleared right after it is read, so it is used by
					  		// only one submission.
					  		getSession().putValue(sessionkey,null);
							}
					   if(allorgchilds!=null){
					   		
							Logger.debug(CLASS_ID,"The BEFORE CHILD FROM SESSION"+allorgchilds.size(), null);
							Logger.debug(CLASS_ID, "The CHILD FROM SESSION =="+allorgchilds.toString(), null); 
						   	for(int j=0; j<allorgchilds.size();j++){
								Logger.debug(CLASS_ID, "The CHILD FROM SESSION ==" + (String)allorgchilds.get(j), null); 
								textstr.append((String)allorgchilds.get(j));
						   		textstr.append(","); 
						   	}
					   }
				
				  }
				  if (textstr != null) {
						// textstr is created at declaration, so st is always set here, even when
						// the buffer is empty.
						st = new StringTokenizer(textstr.toString(), ",");
					}
					
					// Prepared once with formData's end_date. Only argument 1 changes between
					// executions.
					dateupdatestatement = SQLHelper.prepareCallableStatement(localConnection, si_enddates,si_enddate_types, sql2, formData, false);
					while (st.hasMoreTokens()) {
						childCount++;
						String 	compl_ents = (String)st.nextElement();
						Logger.debug(CLASS_ID, "The CHILD ORG HIERARCHY ID ==" + compl_ents, null); 
						// Each token must be numeric. parseInt throws otherwise, and the flag
						// stays true.
						dateupdatestatement.setInt(1, (Integer.parseInt(compl_ents)));
						dateupdatestatement.execute();
		    	    	 int out_orgH_id = dateupdatestatement.getInt(3);
		    	    	 String out_comments = dateupdatestatement.getString(4);
		    	    	 Logger.debug(CLASS_ID, "The UPDATE CHILD RESULT ORG HIERARCHY ID ==" + out_orgH_id+" message =="+out_comments, null);
		    	    	
		    	    	 
		    	    	
		    	    	 // An output code of 0 counts as a successful update of that child.
		    	    	 if (out_orgH_id== 0){
		    			        
		    	    		 updatedchilds++;
		    			 }
		    	    	Logger.debug(CLASS_ID, "The UPDATE CHILD COUNT TOTAL CHILDS==" + childCount+" UPDATED =="+updatedchilds, null); 
		    	    	
					}
							 	 
				 // When every child succeeded, including the case of no children at all, the
				 // method returns false without committing. The commit is left to
				 // validateFormData.
				 if(childCount==updatedchilds)
				 	return false;
				 else{
					 // A partial failure rolls back all uncommitted work on the shared connection.
					 // The method then reaches the final return with the flag still true.
					 localConnection.rollback();
					 formData.put("error_alert",getResource().getString("error_child_date_updation"));
				 }
				  }
		  
					
				}
				catch(SQLException sqe){
				  Logger.error( CLASS_ID, "SQL Exception:"+sqe.getMessage(), null);
		        }// end sql exception
				catch (Exception e){
				  Logger.error( CLASS_ID, "Exception:"+e.getMessage(), null);
		        }// end exception
				finally{
				 	SQLHelper.closeStatement(select2);
				 	SQLHelper.closeResultSet(rs2);
				 	SQLHelper.closeResultSet(rs3);
				 	SQLHelper.closeStatement(in);
				 	SQLHelper.closeStatement(dateupdatestatement);
					}	// end finally
 		    	
			
 			
			return error_occurred_flag;
 		}

 /**
  * Updates the end date of the org entities attached to the hierarchy level.
  * @return true if not all entities could be updated
  */
 private boolean updateOnlyorgs(Connection localConnection,  
								int orgherid,
								int enterpriseid,
 								java.util.Date end_date) {
 			// Stays false when the select cannot be prepared or finds no entities, so that case
 			// counts as success.
 			boolean error_occurred_flag= false;
 			PreparedStatement psmodifydates=null;
 		    ResultSet rs2 = null;
 		    String sql2="call SI_MULTIORG_SV.UPDATE_ORG_CHILD_END_DATE(?,?,?,?)";
	    	int cntorgent=0,updatedents=0;
	    	java.sql.CallableStatement enddatestatement= null;
	    	// A private map with only end_date is passed to the prepare call, so the caller's map
	    	// does not supply the end date here.
	    	HashMap formData= new HashMap();
	    	formData.put("end_date", end_date); 
			try{
				  Logger.debug(CLASS_ID,"INSIDE ORG ONLY",null);
				  enddatestatement = SQLHelper.prepareCallableStatement(localConnection, si_enddates, si_enddate_types, sql2,  formData, false);
				  	  // Selects every org entity attached to this hierarchy level.
				  	  String select= new StringBuffer().append("select ORG_ENTITY_ID from SI_ORG_ENTITY_HIERARCHY_V where ORG_HIERARCHY_ID =") .append(orgherid).append(" and enterprise_id=").append(enterpriseid).toString();
			    	 
				  Logger.debug(CLASS_ID, "INSIDE ORG ONLY QUERY=="+select, null); 
				   psmodifydates= SQLHelper.prepareStatement(localConnection, select);
				   if(psmodifydates!=null){
					rs2=SQLHelper.executeQuery(localConnection,psmodifydates); 					
					while (rs2.next()) {
						cntorgent++;
						Logger.debug(CLASS_ID,"INSIDE ORG ONLY ENTITIES =="+rs2.getInt(1),null);
						// Each entity id becomes argument 1 of the prepared update call, which is
						// run once per row.
						enddatestatement.setInt(1,(rs2.getInt(1)));
		 				enddatestatement.execute();
	 	    	    	int out_orgH_id = enddatestatement.getInt(3);
	 	    	    	String out_comments = enddatestatement.getString(4);
	 	    	    	Logger.debug(CLASS_ID,"INSIDE ORG ONLY after EXECUTE"+out_orgH_id+"  MESS="+out_comments, null);
	 	    	    	 
	 	    	    	 
	 	    	    	
	 	    	    	  // A result code of 0 counts as a successful update of the entity.
	 	    	    	  if (out_orgH_id == 0) {
	 	    	    		 	updatedents++;

	 	    	    	  	}	    	    	 
	 	    	    	 
			    	}
					 	 
				 // Succeeds only when every entity returned by the query was updated. Otherwise
				 // everything uncommitted on the connection is rolled back.
				 if(cntorgent==updatedents)
				 	error_occurred_flag= false;
				 else{
					 localConnection.rollback();
					 error_occurred_flag= true;
				 }
			  }
				  
		    }
			catch(SQLException sqe){
				Logger.error( CLASS_ID, "SQL Exception:"+sqe.getMessage(), null);
				// Exceptions return true directly. The finally block still closes the statements
				// first.
				return true;
		      }// end sql exception
			catch (Exception e){
				Logger.error( CLASS_ID, "Exception:"+e.getMessage(), null);
				return true;
		      }// end exception
			finally{
				      SQLHelper.closeStatement(psmodifydates);
				      SQLHelper.closeResultSet(rs2);
			 	      SQLHelper.closeStatement(enddatestatement);
			 	    
				}	// end finallly
				return error_occurred_flag;
    	
 		}

	protected String getNoParametersPage(){
		return "Connectionerror";
		}
	protected Object[] getAllowences(){
		return Appsetup.ALLOWED_RESPS;

	}


}
