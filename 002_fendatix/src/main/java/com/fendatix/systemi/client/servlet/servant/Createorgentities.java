/*
 * Handles the form for creating one organization entity under a given parent entity.
 * producePageData prepares the first view of the form: it looks up the parent's hierarchy and
 * effective end date, and it pre-fills the start date with the database date and leaves the end
 * date blank. validateFormData gathers the posted fields and session ids into one map. It then
 * checks the name, the parent and the dates, first against each other, then against the parent
 * row, then against the hierarchy level row. If every check passes, it hands that map to a stored
 * procedure and commits or rolls back according to the code the procedure returns. getSubmitPage
 * and getCancelPage send the user back to the same entity list URL, carrying the caller's search,
 * page and parent parameters.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.util.HttpUtils;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

/**
 * Defines methods for the creation of organization entities.
 *
 */

public class Createorgentities extends BaseFormProcessor {
  /**
   * Used as the tag on every log call and passed to getDefaultConnection.
   */
  protected static String CLASS_ID = "Createorgentities";

  /**
   * Stored under the "x_mode" key, which is the first parameter of the procedure call.
   */
  private static final String X_MODE_INSERT = "INSERT";


  /**
   * Holds one row per placeholder of the procedure call, in the same order as si_entity; both
   * arrays and the call string have 18 entries. The first column is the JDBC type. Among the rows
   * marked 2 are positions 17 (error_code) and 18 (error_message), which are read back with
   * getInt(17) and getString(18) after execution.
   */
  private int[][] si_entity_types = {
    {Types.VARCHAR, 0},
    {Types.INTEGER, 0},
    {Types.INTEGER, 2},
    {Types.VARCHAR, 0},
    {Types.VARCHAR, 0},
    {Types.INTEGER, 0},
    {Types.INTEGER, 0},
    {Types.INTEGER, 0},
    {Types.INTEGER, 0},
    {Types.VARCHAR, 0},
    {Types.DATE, 0},
    {Types.DATE, 0},
    {Types.INTEGER, 0},
    {Types.INTEGER, 0},
    {Types.VARCHAR, 0},
    {Types.VARCHAR, 0},
    {Types.INTEGER, 2},
    {Types.VARCHAR, 2}
    };


     /**
      * Holds the map keys looked up, in call order, when the procedure parameters are bound from
      * hmErrors. Renaming or reordering an entry means changing si_entity_types and the call
      * placeholders to match.
      */
     private String[] si_entity = { "x_mode",
    				   "ent_id",
    				   "org_entity_id",
    				   "org_entity_name",
    				   "org_entity_desc",
    				   "org_hierarchy_id",
    				   "org_entity_parent_id",
    				   "location_id",
    				   "calendar_id",
    				   "use_parent_org_calendar",
                                   "start_date",
                                   "end_date",
    				   "created_by",
    				   "last_updated_by",
    				   "xml",
    				   "comments",
    				   "error_code",
    				   "error_message"
    				    };



  /**
   * Creates a new <code>Createorgentities</code> instance.
   *
   */
  public Createorgentities() {
    setUseWrapper(true);
  }

  /**
   * Returns the data for the first render of the form and always returns the map, never null.
   * error_alert starts empty and is filled with the generic resource message on a missing parent
   * or on any exception.
   */
  HashMap producePageData() {
    String sqlStmt = "";
    int enterpriseid = 0;

    HashMap hmPageData = new HashMap();
    hmPageData.put("error_alert","");
    hmPageData.put("APP_ADM","_on");
    Connection l_con = null;
    PreparedStatement l_pst = null;
    ResultSet l_res = null;
    String parent_hierid = null;
    String is_effective_date_avbl = "N";

    int org_entity_parent_id_int  = 0;

    // Checks that the parent id is present before the session lookup and the parse below. Note
    // that the parse sits outside the try, so a non-numeric value throws NumberFormatException out
    // of this method rather than reaching the catch blocks.
    if(getStringParameterValue("org_entity_parent_id") == null){
      hmPageData.put("error_alert",getResource().getString("error_alert"));
      return hmPageData;
    }

    hmPageData.put("org_entity_parent_id",getStringParameterValue("org_entity_parent_id"));

    // The enterprise id comes from the session as an Integer and restricts the lookup to the
    // current enterprise.
    enterpriseid = ((Integer)getSession().getValue("enterpriseid")).intValue();
    org_entity_parent_id_int  = Integer.parseInt(getStringParameterValue("org_entity_parent_id"));

    hmPageData.put("entity_display_name",getStringParameterValue("entity_display_name"));
    hmPageData.put("prev_entity_id",getStringParameterValue("prev_entity_id"));
    // Stores "N" first so the template always has this key, even when the parent has no row or no
    // end date.
    hmPageData.put("is_effective_date_avbl",is_effective_date_avbl);

    try {
      l_con = getDefaultConnection(CLASS_ID,false);
      DateConverter dateConv = DateConvFactory.getInstance("DATE_ONLY");
      // Both values in the WHERE clause are ints, so the statement text holds only their decimal
      // digits.
      sqlStmt = "select ORG_ENTITY_NAME,ORG_HIERARCHY_ID,EFFECTIVE_END_DATE "
        +"  from SI_ORG_ENTITY_HIERARCHY_V "
        +"where ORG_ENTITY_ID=" +org_entity_parent_id_int
        +" and ENTERPRISE_ID="+enterpriseid;
       l_pst = SQLHelper.prepareStatement(l_con,sqlStmt);
       if(l_pst != null){
         l_res = SQLHelper.executeQuery(l_con,l_pst);
         // Uses only the first row. If there is none, parent_hierid and effective_date are never
         // put and the flag stays "N".
         if(l_res.next()){
           parent_hierid = l_res.getString("ORG_HIERARCHY_ID");
           hmPageData.put("parent_hierid",parent_hierid);
           l_res.getInt("ORG_HIERARCHY_ID");
           // Checks the column for null with getDate, but formats it with getTimestamp, so the
           // displayed value comes from the full timestamp.
           if(l_res.getDate("EFFECTIVE_END_DATE") != null) {
                 is_effective_date_avbl = "Y";
                 hmPageData.put("is_effective_date_avbl",is_effective_date_avbl);
                 hmPageData.put("effective_date",dateConv.dateToString(l_res.getTimestamp("EFFECTIVE_END_DATE")));
            }
         }
       }

      // Defaults the start date to the database's current date rather than the web server clock.
      // The end date is rendered from null, so its fields start empty.
      Date sysdate = SQLHelper.getSysdate();
      DateConverter dateconv = DateConvFactory.getInstance("DATE_ONLY");
      hmPageData.put(".start_date", dateconv.dateToHtml(sysdate, "start"));
      hmPageData.put(".end_date",   dateconv.dateToHtml(null, "end"));

    } catch(SQLException  e) {
      Logger.error(CLASS_ID, "SQLException:"+e.getMessage(),null);
      hmPageData.put("error_alert",getResource().getString("error_alert"));
      return hmPageData;
    } catch(Exception e) {
      Logger.error(CLASS_ID, "exception:"+e.getMessage(), null);
      hmPageData.put("error_alert",getResource().getString("error_alert"));
      return hmPageData;
    } finally {
      // The finally block also runs after the early returns in the catch blocks, so the connection
      // is returned on every path that opened it.
      SQLHelper.closeResultSet(l_res);
      SQLHelper.closeStatement(l_pst);
      returnConnection(l_con);
    }
     return hmPageData;
  }

    /**
     * Validates the form data and creates the organization entity.
     *
     * @return the error data for the form, or null on success
     */
    HashMap validateFormData()
    {
	// The hmErrors map does two jobs: it is the page data for redisplaying the form, and it is the
	// parameter source for the procedure call. Every failing check writes the same error_alert
	// key, so when several checks fail, the message from the last one is the one shown.
	String sqlStmt = "";

	boolean isValid = true;

	HashMap hmErrors = new HashMap();
	int enterpriseid = 0;
	Connection l_con = null;
	PreparedStatement l_pst = null;
	ResultSet l_res = null;
	PreparedStatement l_parhier = null;
	ResultSet l_parhierres = null;

	 CallableStatement cstmt=null;
	 int org_hierarchy_id = 0;
	 String stmt1 = null;
         DateConverter dateConv  = DateConvFactory.getInstance("DATE_ONLY");


        // Reading userid here, with its result discarded, still casts the session value, so a
        // missing or non-Integer userid fails before any check runs.
        enterpriseid = ((Integer)getSession().getValue("enterpriseid")).intValue();
	((Integer)getSession().getValue("userid")).intValue();

	// Echoes the navigation fields back so the form and its return links keep working on
	// redisplay.
	hmErrors.put("entity_display_name",getStringParameterValue("entity_display_name"));
	hmErrors.put("prev_entity_id",getStringParameterValue("prev_entity_id"));
	hmErrors.put("parent_hierid",getStringParameterValue("parent_hierid"));
	hmErrors.put("APP_ADM","_on");
	hmErrors.put("error_alert","");
	// Field error markers start empty; each failing check sets the matching one to the error_star
	// resource.
	hmErrors.put(".org_entity_name_err","");
	hmErrors.put(".start_date_err","");
	hmErrors.put(".end_date_err","");


	// An empty name or parent id marks the form invalid, but the date checks still run, so their
	// messages can replace this alert.
	if(getStringParameterValue("org_entity_name") == null || getStringParameterValue("org_entity_name").equals("") ||
	   getStringParameterValue("org_entity_parent_id") == null || getStringParameterValue("org_entity_parent_id").equals("")) {

	  hmErrors.put("error_alert",getResource().getString("error_valid_entity_name"));
	  hmErrors.put(".entity_name_err",getResource().getString("error_star"));
	  isValid = false;
	}

        hmErrors.put("is_effective_date_avbl",getStringParameterValue("is_effective_date_avbl"));
        hmErrors.put("effective_date",getStringParameterValue("effective_date"));
	hmErrors.put("orghier_name",getStringParameterValue("orghier_name"));
	hmErrors.put("location_name",getStringParameterValue("location_name"));
	hmErrors.put("calendar_name",getStringParameterValue("calendar_name"));
	hmErrors.put("parent_hierid",getStringParameterValue("parent_hierid"));

	// Each key in this block is named in si_entity and becomes a procedure input. ent_id,
	// created_by and last_updated_by hold the session Integer objects, not strings.
	hmErrors.put("x_mode",X_MODE_INSERT);
        hmErrors.put("org_entity_name",getStringParameterValue("org_entity_name"));
	hmErrors.put("org_entity_desc",getStringParameterValue("org_entity_desc"));
	hmErrors.put("org_entity_parent_id",getStringParameterValue("org_entity_parent_id"));
	hmErrors.put("org_hierarchy_id",getStringParameterValue("org_hierarchy_id"));
	hmErrors.put("location_id",getStringParameterValue("location_id"));
	hmErrors.put("calendar_id",getStringParameterValue("calendar_id"));
	hmErrors.put("use_parent_org_calendar",getStringParameterValue("use_parent_org_calendar"));
        hmErrors.put("ent_id", getSession().getValue("enterpriseid"));
	hmErrors.put("created_by",getSession().getValue("userid"));
	hmErrors.put("last_updated_by", getSession().getValue("userid"));


        // Copies the raw start fields so a redisplay keeps whatever the user typed.
        hmErrors.put("start_DAY", getStringParameterValue("start_DAY"));
        hmErrors.put("start_MONTH", getStringParameterValue("start_MONTH"));
        hmErrors.put("start_YEAR", getStringParameterValue("start_YEAR"));
        Date start_date = null;


        // Called before parsing, so the start date field markup is in the map whether or not the
        // parse below succeeds.
        dateConv.dateToHtml(".start_date", "start", hmErrors);
        // fieldsToDate builds the date from the three request fields and returns null when it
        // cannot, which is treated as an error because the start date is required.
        start_date = dateConv.fieldsToDate("start_DAY", "start_MONTH", "start_YEAR", req, hmErrors);

        if(start_date == null){
          hmErrors.put("error_alert",getResource().getString("error_start_date"));
          hmErrors.put(".start_date_err",getResource().getString("error_star"));
          isValid = false;
        }else{
          Logger.debug(CLASS_ID,"start date="+start_date,null);

        }

              // The end fields are read with equals below, so all three parameters are expected to
              // be present in the request, even when they are empty.
              hmErrors.put("end_MONTH", getStringParameterValue("end_MONTH"));
              hmErrors.put("end_DAY", getStringParameterValue("end_DAY"));
              hmErrors.put("end_YEAR", getStringParameterValue("end_YEAR"));


          dateConv.dateToHtml(".end_date",   "end", hmErrors);
              Date end_date = null;

              // The end date stays null when all end date fields are empty
              if(!getStringParameterValue("end_MONTH").equals("") || !getStringParameterValue("end_DAY").equals("")|| !getStringParameterValue("end_YEAR").equals("")){
                 // Any non-empty end field sends all three to fieldsToDate. A partial entry that
                 // yields null is reported with error_valid_date.
                 end_date = dateConv.fieldsToDate("end_DAY", "end_MONTH", "end_YEAR", req, hmErrors);

                 if(end_date == null){
                   hmErrors.put("error_alert",getResource().getString("error_valid_date"));
                   hmErrors.put(".end_date_err",getResource().getString("error_star"));
                   isValid = false;
                 }else {
                   Logger.debug(CLASS_ID,"end date="+end_date,null);
                 }
              }else{
                Logger.debug(CLASS_ID,"no ending date...",null);
              }


              // Stores the parsed Date objects under the si_entity keys bound as DATE parameters.
              // A null end_date is passed as is and means no end date was entered.
              hmErrors.put("start_date", start_date);
              hmErrors.put("end_date", end_date);

              // Only a start strictly after the end is rejected, so a start and end on the same
              // day pass.
              if (start_date != null && end_date != null)
                if (start_date.compareTo(end_date) > 0) {
                    hmErrors.put("error_alert", getResource().getString("error_date_mismatch"));
                    hmErrors.put(".end_date_err",getResource().getString("error_star"));
                    hmErrors.put(".start_date_err",getResource().getString("error_star"));
                    isValid = false;
                }





       // The database checks run only if the form checks passed. By this point the parent id is
       // known to be non-empty.
       if(isValid) {
	   int org_entity_parent_id_int  = Integer.parseInt(getStringParameterValue("org_entity_parent_id")) ;

	try {
	  l_con = getDefaultConnection(CLASS_ID,false);
	  // Reads the parent entity's own start and effective end dates. The new entity's range has to
	  // fit inside them.
	  sqlStmt = "select START_DATE,EFFECTIVE_END_DATE "
	       	  +"  from SI_ORG_ENTITY_HIERARCHY_V "
	     	  +"where ORG_ENTITY_ID=" +org_entity_parent_id_int
		  +" and ENTERPRISE_ID="+enterpriseid;
	   l_pst = SQLHelper.prepareStatement(l_con,sqlStmt);
      	 if(l_pst != null){
      	    l_res = SQLHelper.executeQuery(l_con,l_pst);
      	    if(l_res.next()){
      	      // Column 1 is START_DATE and column 2 is EFFECTIVE_END_DATE. Each check skips when
      	      // either side is null, and it compares against getTimestamp, so the time of day in
      	      // the stored value counts.
      	      if(l_res.getDate(1)!=null && start_date != null && start_date.before(l_res.getTimestamp(1))){
         	hmErrors.put("error_alert",getResource().getString("error_parent_start_date_mismatch"));
         	hmErrors.put(".start_date_err",getResource().getString("error_star"));
         	isValid = false;
              }
      	      if(l_res.getDate(2)!=null && start_date != null && start_date.after(l_res.getTimestamp(2))){
          	hmErrors.put("error_alert",getResource().getString("error_start_effective_date_mismatch"));
          	hmErrors.put(".start_date_err",getResource().getString("error_star"));
          	isValid = false;
              }
      	      if(l_res.getDate(2)!=null && end_date != null && end_date.after(l_res.getTimestamp(2))){
          	hmErrors.put("error_alert",getResource().getString("error_end_effective_date_mismatch"));
          	hmErrors.put(".end_date_err",getResource().getString("error_star"));
          	isValid = false;
             }
      	    }
      	 }

        // The hierarchy level checks run only if the parent checks passed, and they reuse the same
        // connection.
        if(isValid){

         // A blank or missing hierarchy id leaves org_hierarchy_id at 0, and the query then looks
         // up hierarchy id 0.
         String org_hierarchy_id_temp = getStringParameterValue("org_hierarchy_id");
	  if(org_hierarchy_id_temp != null && !org_hierarchy_id_temp.equals("") ){
	    org_hierarchy_id = Integer.parseInt(org_hierarchy_id_temp);
	  }
	  stmt1 = "select START_DATE,EFFECTIVE_DATE"
 	 		+ " from SI_ORG_HIERARCHY_LEVELS_V where ORG_HIERARCHY_ID="+org_hierarchy_id
	 		+ " and ENTERPRISE_ID="+enterpriseid;
	  Logger.debug(CLASS_ID,"EFF DATE"+stmt1,null);
	  l_parhier = SQLHelper.prepareStatement(l_con,stmt1);
      	  if(l_parhier != null){
      	     l_parhierres = SQLHelper.executeQuery(l_con,l_parhier);
	      if(l_parhierres.next()){
      	        Logger.debug(CLASS_ID,"START DATE IN CREATE ENTITIES"+l_parhierres.getDate(1),null);
                // Each of the four checks below builds its alert from a part1 resource, the
                // formatted hierarchy date, a period, and a part2 resource, so the user sees the
                // limiting date.
                if(l_parhierres.getDate(1) != null && start_date != null && start_date.before(l_parhierres.getTimestamp(1))){

                Logger.debug(CLASS_ID,"inside start date less than hier start date",null);


		StringBuffer sb = new StringBuffer(getResource().getString("error_hier_startdate_start_date_mismatch_part1")) ;
		sb.append(dateConv.dateToString(l_parhierres.getTimestamp("START_DATE"))) ;
		sb.append(".") ;
		sb.append(getResource().getString("error_hier_startdate_start_date_mismatch_part2")) ;
		hmErrors.put("error_alert",sb.toString());

                hmErrors.put(".start_date_err",getResource().getString("error_star"));
                isValid = false;
              }
              if(l_parhierres.getDate(1) != null && end_date != null && end_date.before(l_parhierres.getTimestamp(1))){
		StringBuffer sb = new StringBuffer(getResource().getString("error_hier_startdate_end_date_mismatch_part1")) ;
		sb.append(dateConv.dateToString(l_parhierres.getTimestamp("START_DATE"))) ;
		sb.append(".") ;
		sb.append(getResource().getString("error_hier_startdate_end_date_mismatch_part2")) ;
		hmErrors.put("error_alert",sb.toString());
                hmErrors.put(".end_date_err",getResource().getString("error_star"));
                isValid = false;
              }
      	      Logger.debug(CLASS_ID,"EFF DATE IN CREATE ENTITIES"+l_parhierres.getDate(2),null);

               // Column 2 is EFFECTIVE_DATE of the hierarchy level; neither date of the new entity
               // may fall after it.
               if(l_parhierres.getDate(2) != null && start_date != null && start_date.after(l_parhierres.getTimestamp(2))){
		StringBuffer sb = new StringBuffer(getResource().getString("error_hier_effdate_start_date_mismatch_part1")) ;
		sb.append(dateConv.dateToString(l_parhierres.getTimestamp("EFFECTIVE_DATE"))) ;
		sb.append(".") ;
		sb.append(getResource().getString("error_hier_effdate_start_date_mismatch_part2")) ;
		hmErrors.put("error_alert",sb.toString());


                hmErrors.put(".start_date_err",getResource().getString("error_star"));
                isValid = false;
              }
              if(l_parhierres.getDate(2) != null&& end_date != null && end_date.after(l_parhierres.getTimestamp(2))){
		StringBuffer sb = new StringBuffer(getResource().getString("error_hier_effdate_end_date_mismatch_part1")) ;
		sb.append(dateConv.dateToString(l_parhierres.getTimestamp("EFFECTIVE_DATE"))) ;
		sb.append(".") ;
		sb.append(getResource().getString("error_hier_effdate_end_date_mismatch_part2")) ;
		hmErrors.put("error_alert",sb.toString());


                hmErrors.put(".end_date_err",getResource().getString("error_star"));
                isValid = false;
              }
      	   }
      	}
      }

	  // Reached only when every earlier check passed. prepareCallableStatement binds each
	  // si_entity key's value from hmErrors using the matching row of si_entity_types.
	  if(isValid) {
	  cstmt = SQLHelper.prepareCallableStatement(l_con, si_entity, si_entity_types,"call SI_MULTIORG_SV.PROCESS_ORG_ENTITIES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",hmErrors, false);
	  cstmt.execute();
	  int stmt_err_code   = 0;
          String stmt_err_msg = null;
          // Positions 17 and 18 are error_code and error_message in si_entity.
          stmt_err_code = cstmt.getInt(17);
          stmt_err_msg = cstmt.getString(18);
	  Logger.debug(CLASS_ID,"The message in create hierarchy levels ==" +stmt_err_msg+" the ERROR CODE==="+stmt_err_code ,null);
	    // A nonzero code shows the procedure's own message as the alert and rolls back. Zero
	    // commits and sets hmErrors to null, which makes the method return null.
	    if(stmt_err_code != 0) {
	    	// There is an error. Alert the user.
	    	hmErrors.put("error_alert",stmt_err_msg);
	    	isValid = false;
                l_con.rollback();
	  } else {
	    l_con.commit();
	    hmErrors = null;
	  }
        }
      } catch (SQLException e) {
        // The catch blocks set the generic alert and mark the form invalid, so the method returns
        // the map and the form is redisplayed. They do not roll back explicitly.
        Logger.error(CLASS_ID,"SQL Exception:"+e.getMessage(),null);
        hmErrors.put("error_alert",getResource().getString("error_alert"));
        isValid = false;
      } catch (Exception e) {
        Logger.error(CLASS_ID,"Exception:"+e.getMessage(),null);
        hmErrors.put("error_alert",getResource().getString("error_alert"));
        isValid = false;
      } finally {
        // Releases both queries' results and statements, the callable statement, and the
        // connection, whichever step was reached.
        SQLHelper.closeResultSet(l_res);
        SQLHelper.closeStatement(l_pst);
        SQLHelper.closeResultSet(l_parhierres);
        SQLHelper.closeStatement(l_parhier);
        SQLHelper.closeStatement(cstmt);
        returnConnection(l_con);
      }


     }
     // Returns null only after a successful commit; otherwise it returns the map with the error
     // markers and the echoed field values.
     return (isValid ? null : hmErrors);
   }

  String getTemplateName() {
    return "org_create_entities_template.htmp";
  }

  /**
   * Builds the redirect used after a successful submit. Missing parameters default to empty,
   * except page, which defaults to "1". search_name is sent under the name search1, and every
   * value is URL-encoded.
   */
  String getSubmitPage() {
      String search_name = "";
      String page = "1";
      String org_entity_parent_id = "";
      String entity_display_name = "";
      String prev_entity_id = "";

      if(getStringParameterValue("search_name") != null) {
        search_name = getStringParameterValue("search_name");
      }
      if(getStringParameterValue("page") != null) {
        page = getStringParameterValue("page");
      }
      if(getStringParameterValue("org_entity_parent_id") != null) {
        org_entity_parent_id = getStringParameterValue("org_entity_parent_id");
      }
     if(getStringParameterValue("entity_display_name") != null) {
    	entity_display_name = getStringParameterValue("entity_display_name");
      }
      if(getStringParameterValue("prev_entity_id") != null) {
    	prev_entity_id = getStringParameterValue("prev_entity_id");
      }

      return "Manageorgentities?org_entity_parent_id="+HttpUtils.urlEncode(org_entity_parent_id)+"&search1="+HttpUtils.urlEncode(search_name)+"&page="+HttpUtils.urlEncode(page)+"&entity_display_name="+HttpUtils.urlEncode(entity_display_name)+"&prev_entity_id="+HttpUtils.urlEncode(prev_entity_id);

  }

 /**
  * Produces exactly the same URL as getSubmitPage, so cancelling and saving both return to the
  * same list view. A change to one usually needs the same change in the other.
  */
 String getCancelPage() {
      String search_name = "";
      String page = "1";
      String org_entity_parent_id = "";
      String entity_display_name = "";
      String prev_entity_id = "";

      if(getStringParameterValue("search_name") != null) {
        search_name = getStringParameterValue("search_name");
      }
      if(getStringParameterValue("page") != null) {
        page = getStringParameterValue("page");
      }
      if(getStringParameterValue("org_entity_parent_id") != null) {
        org_entity_parent_id = getStringParameterValue("org_entity_parent_id");
      }
      if(getStringParameterValue("entity_display_name") != null) {
    	entity_display_name = getStringParameterValue("entity_display_name");
      }
      if(getStringParameterValue("prev_entity_id") != null) {
    	prev_entity_id = getStringParameterValue("prev_entity_id");
      }

      return "Manageorgentities?org_entity_parent_id="+HttpUtils.urlEncode(org_entity_parent_id)+"&search1="+HttpUtils.urlEncode(search_name)+"&page="+HttpUtils.urlEncode(page)+"&entity_display_name="+HttpUtils.urlEncode(entity_display_name)+"&prev_entity_id="+HttpUtils.urlEncode(prev_entity_id);


  }



 /**
  * Returns the allowance list defined in Appsetup.
  */
 protected Object[] getAllowences() {
      return  Appsetup.ALLOWED_RESPS;
  }




}
