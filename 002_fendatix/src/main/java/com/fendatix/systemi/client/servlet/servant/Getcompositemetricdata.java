/*
 * Drives the edit form for a composite metric. producePageData reads one metric row for the
 * session's enterprise, plus three lookup lists from si_lookups, and flattens them into a HashMap
 * of template values, including split 12-hour date fields and option fragments marked selected.
 * validateFormData handles a submit: it reads the posted fields, checks the start date, the
 * optional end date and a non-empty composite expression, then hands the save to
 * Createcompositemetric. On any rejection it rebuilds the same template values from the request,
 * so the form shows again with what was typed. Both data methods borrow a connection from
 * getDefaultConnection and return it in a finally block after closing their statements and result
 * sets.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundDate;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class Getcompositemetricdata extends BaseFormProcessor {


	public Getcompositemetricdata() {
		super.setUseWrapper(true);
	}


	/**
	 * Returned by getAllowences, so MANAGE_METRICS is the only responsibility listed for this
	 * page.
	 */
	final static Object[] ALLOWED_RESPS = new Object[] { ResponsibilitiesHelper.MANAGE_METRICS };
	/**
	 * Passed to getDefaultConnection in producePageData to identify the caller when a connection
	 * is borrowed.
	 */
	final static String CLASS_ID = "Getcompositemetricdata";
	// The string enumerating the resps that are allowed to access this page.

	protected Object[] getAllowences(){
		return ALLOWED_RESPS;
	}
  /**
   * Returns null when no metric matches the requested id for the session's enterprise, and returns
   * the filled map otherwise. Any SQL or data exception inside the try is stored under "error"
   * instead of being thrown. Resources are released in finally on every path, including the early
   * null return.
   */
  HashMap producePageData(){

		// Starts from the session data map, so every key added below is layered on top of what the
		// session already holds.
		HashMap outData = getSessionData();
		outData.put("MTR_MNG", "_on");
		outData.put("oldsql", "1");
		String page = getStringParameterValue("page");
		outData.put("page", page);
		// These session reads sit outside the try, so a missing value, or one that is not an
		// Integer for enterpriseid and userid, raises an exception to the caller instead of being
		// recorded under "error".
		outData.put("enterprisename", getSession().getValue("enterprisename").toString());
		int entId = ((Integer)getSession().getValue("enterpriseid")).intValue();
		outData.put("Entid", entId+"");
		int userId = ((Integer)getSession().getValue("userid")).intValue();
		outData.put("user_id", userId+"");
		outData.put("createdby", userId+"");
		outData.put("lastupdatedby", userId+"");
		outData.put("hiddenflag", "y");
		getStringParameterValue("validate.x");
		Connection dbConn = null;
		ResultSet rs = null;
		ResultSet rslookups = null, rslookup1 = null;
		ResultSet rsmetcat=null;
		Statement st = null, st_lookups= null, st_lookups1 = null;
		Statement stmetcat = null;
		String search1= getStringParameterValue("search1");
		String search12= getStringParameterValue("search12");
		// The search values are copied only when present, so the template can carry the listing's
		// search state forward.
		if (search1!=null) outData.put("search1", search1);
		if ( search12 != null ) outData.put("search12", search12);
		String metricid = getStringParameterValue("Metricid");


		int metid = 0;
		// A missing or non-numeric Metricid leaves metid at 0, so the query below then looks for
		// metric_id 0 and usually finds no row.
		try { metid = Integer.parseInt(metricid); }
		catch ( Exception e ) {}
  try {
      dbConn = getDefaultConnection(CLASS_ID, false);
			rs = null;
			st = dbConn.createStatement();
			st_lookups = dbConn.createStatement();
			st_lookups1 = dbConn.createStatement();
			stmetcat= dbConn.createStatement();
			// Read from the session again as a string so the enterprise filter can be joined into
			// the query text.
			String enterpriseid = getSession().getValue("enterpriseid").toString();
			// The Oracle decode turns a description of a single dot into a blank. The nvl and
			// decode pair folds metric_ready_flag to exactly 'Y' or 'N', so NULL or any other
			// value reads as 'N' below.
			rs = st.executeQuery(
			"select metric_id,application_name,application_id,metric_name,metric_type,metric_run_mode,"+
			"decode(description,'.',' ',description) description,start_date,end_date,archive_flag,"+
			"metric_validated_flag,decode(nvl(metric_ready_flag,'N'),'Y','Y','N') metric_ready_flag,"+
			"metric_category,composite_expression from si_met_edit_v where metric_id="+ metid +
			" and enterprise_id="+enterpriseid);

			// Each lookup gets its own Statement because a JDBC Statement keeps only one open
			// ResultSet. The output type list is limited to codes '1' and '2'.
			rslookup1= st_lookups.executeQuery("select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_OUTPUT_TYPE' and lookup_code in ('1','2')");
			rslookups = st_lookups1.executeQuery("select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_RUN_MODE'");
			rsmetcat= stmetcat.executeQuery("select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_CATEGORY'");

			 String selectedOutputType =null;
			 String selectedRunMode = null;
			 String selectedmetcat= null;
		 // Returning here skips the helppage key, yet the finally block still closes everything
		 // and returns the connection.
		 if (!rs.next()) return null;
		 if( 1 != 0 )
		 {
			outData.put("MetricId", new Integer(rs.getInt("Metric_id")).toString());
			outData.put("ApplicationName", rs.getString("application_name"));
			outData.put("MetricName", rs.getString("metric_name") );
			outData.put("ApplicationId", ""+rs.getInt("application_id") );
			selectedOutputType = rs.getString("metric_type");
			selectedRunMode = rs.getString("metric_run_mode");
			outData.put("Description",rs.getString("description"));
			String readyflag = rs.getString("metric_ready_flag");
			// getInt yields 0 for a SQL NULL category, so selectedmetcat becomes "0" and matches
			// only a lookup code of "0".
			selectedmetcat = ""+rs.getInt("metric_category");
			// A ready metric gets noedit set to this.blur(), an empty expression builder link and
			// flagthing "N". A non-ready one gets an empty noedit, the builder link and flagthing
			// "Y".
			if (readyflag.equals("Y")){
				outData.put("noedit","this.blur()");
				outData.put(".expbutton","");
				outData.put("flagthing","N");}
			else {
				outData.put("noedit","");
				outData.put("flagthing","Y");
				// imgRoot comes from the base class and prefixes the button image path.
				outData.put(".expbutton","<a href=\"javascript:showwin()\"><img src=\""+imgRoot+"/buttons/"+"button_expression_builder.gif\"  width=150 height=21 alt=Go to Expression Builder border=0></a>"
					);

			}
			outData.put("metreadyflag",readyflag);
			String fieldString;
		  // One Calendar in the JVM default time zone is reused for both the start and end
		  // timestamps.
		  Calendar now = Calendar.getInstance();
			java.sql.Timestamp jsw = rs.getTimestamp("start_date");
		  if ( jsw != null ) {
		     now.setTime( jsw );
			   // Calendar.MONTH is zero-based, so index 0 becomes "1" and is then padded to "01".
			   // Every part is left-padded to two digits the same way.
			   fieldString = (new Integer(1 + now.get(Calendar.MONTH))).toString();
		     if (fieldString.length() == 1) { fieldString = "0" + fieldString ;}
  	     outData.put("x_start_MONTH",fieldString);

			   fieldString = (new Integer(now.get( Calendar.DATE))).toString();
     		 if (fieldString.length() == 1) { fieldString = "0" + fieldString ;}
         outData.put("x_start_DAY",fieldString);

			   fieldString = (new Integer(now.get(Calendar.YEAR))).toString();
     		 if (fieldString.length() == 1) { fieldString = "0" + fieldString ;}
         outData.put("x_start_YEAR",fieldString);

         // 24-hour to 12-hour conversion: hour 0 gives AM and 12, hour 12 gives PM and stays 12,
         // and hour 15 gives PM and becomes 3, padded to "03".
         int hour = now.get(Calendar.HOUR_OF_DAY);
       	 if ( hour >= 12 ) outData.put("x_start_AMPM","PM");
         else outData.put("x_start_AMPM","AM");
         if (hour > 12) hour = hour - 12;
         if (hour == 0) hour = 12;
			   fieldString = (new Integer(hour)).toString();
         if (fieldString.length() == 1) { fieldString = "0" + fieldString ;}
         outData.put("x_start_HOUR",fieldString);

			   fieldString = (new Integer(now.get(Calendar.MINUTE))).toString();
         if (fieldString.length() == 1) { fieldString = "0" + fieldString ;}
		     outData.put("x_start_MINUTE",fieldString);
			   // Seconds are not read from the timestamp; the field is always set to "0".
			   outData.put("x_start_SECOND","0");
		  }
		  else outData= put_empty_in_date("x_start",outData);
			DateConverter dc = DateConvFactory.getInstance();
			// Called only after the x_start_* parts are in outData, so the converter sees them
			// when it builds the .x_start_date entry.
			dc.dateToHtml(".x_start_date","x_start",outData);

		  // The end date goes through the same split and padding as the start date, under the
		  // x_end prefix.
		  jsw = rs.getTimestamp("end_date");
		  if ( jsw != null ) {
		      now.setTime( jsw );
			    fieldString = (new Integer(1 + now.get(Calendar.MONTH))).toString();
		      if (fieldString.length() == 1) { fieldString = "0" + fieldString ;}
		      outData.put("x_end_MONTH", fieldString);

			    fieldString = (new Integer(now.get( Calendar.DATE))).toString();
      	  if (fieldString.length() == 1) { fieldString = "0" + fieldString ;}
		      outData.put("x_end_DAY", fieldString);

			    fieldString = (new Integer(now.get(Calendar.YEAR))).toString();
      	  if (fieldString.length() == 1) { fieldString = "0" + fieldString ;}
		      outData.put("x_end_YEAR", fieldString);

          int hour = now.get(Calendar.HOUR_OF_DAY);
          if ( hour >= 12 ) outData.put("x_end_AMPM","PM");
          else outData.put("x_end_AMPM","AM");
          if (hour > 12) hour = hour - 12;
          if (hour == 0) hour = 12;
			    fieldString = (new Integer(hour)).toString();
          if (fieldString.length() == 1) { fieldString = "0" + fieldString ;}
          outData.put("x_end_HOUR", fieldString);

			    fieldString = (new Integer(now.get(Calendar.MINUTE))).toString();
          if (fieldString.length() == 1) { fieldString = "0" + fieldString ;}
		      outData.put("x_end_MINUTE", fieldString);
			    outData.put("x_end_SECOND", "0");
		   }
		   else outData= put_empty_in_date("x_end", outData);
		   // Runs on both branches, so .x_end_date is built from either the split parts or the
		   // blank parts.
		   dc.dateToHtml(".x_end_date","x_end",outData);
		   // The composite expression text is exposed as MetricSql, the same key validateFormData
		   // fills from the posted composite_metric.
		   outData.put("MetricSql", rs.getString("composite_expression"));
			 String archiveflag =rs.getString("archive_flag") ;
			 // Only an exact "Y" checks the yes radio; any other value checks the no radio.
			 if (archiveflag.equals("Y")) {
				    outData.put("ychecked", "checked");
				    outData.put("nchecked", "");
					}
			 else {
           outData.put("nchecked", "checked");
           outData.put("ychecked", "");
		   }
//	Output of Data from lookup table for METRIC_OUTPUT TYPE
	Vector runmodenames = new Vector();
	// Output types are matched on the lookup meaning against the stored metric_type. Each entry
	// holds an option fragment such as "value=1 selected" under lookcode and the display text
	// under Outputmode.
	while(rslookup1.next()){
	HashMap runmode = new HashMap();
	if (rslookup1.getString("meaning").equals(selectedOutputType)){
	runmode.put("lookcode", "value="+rslookup1.getString("lookup_code")+" "+"selected");
	runmode.put("Outputmode",rslookup1.getString("meaning"));}
	else {
	runmode.put("lookcode", "value="+rslookup1.getString("lookup_code"));
	runmode.put("Outputmode",rslookup1.getString("meaning"));}
	runmodenames.add(runmode);
	}
	// The Vector is copied into a HashMap array because that array form is what goes into outData
	// for the template.
	HashMap allrunmode[] = new HashMap[runmodenames.size()];
	runmodenames.copyInto(allrunmode);
	outData.put("outputcode",allrunmode);
//	Output of Data from lookup table for METRIC_RUN MODE
	Vector modenames = new Vector();
	while(rslookups.next()){
	HashMap mode = new HashMap();
	// Run modes are also matched on meaning, against metric_run_mode, and the list goes under
	// metoutmode.
	if (rslookups.getString("meaning").equals(selectedRunMode)){
	mode.put("Meaning", rslookups.getString("meaning") );
	mode.put("LookUpCode", "value="+rslookups.getString("lookup_code")+" "+"selected");}
	else {
	mode.put("Meaning", rslookups.getString("meaning") );
	mode.put("LookUpCode", "value="+rslookups.getString("lookup_code"));
	}
	modenames.add(mode);
	}
	HashMap allmodes[] = new HashMap[modenames.size()];
	modenames.copyInto(allmodes);
	outData.put("metoutmode", allmodes);
//  Output Data from table for metric category
	Vector metcat = new Vector();
	while(rsmetcat.next()){
	HashMap cat = new HashMap();
	// Categories are matched on lookup_code against the numeric category turned into a string,
	// unlike the two lists above.
	if (rsmetcat.getString("lookup_code").equals(selectedmetcat)){
	cat.put("Cattype",rsmetcat.getString("meaning") );
	cat.put("catlook", "value="+rsmetcat.getString("lookup_code")+" "+"selected");}
	else {
	cat.put("Cattype",rsmetcat.getString("meaning") );
	cat.put("catlook", "value="+rsmetcat.getString("lookup_code"));}
	metcat.add(cat);
	}
	HashMap allcats[] = new HashMap[metcat.size()];
	metcat.copyInto(allcats);
	outData.put("category", allcats);
	}
 } catch (Exception e) {
	    // The exception object itself is stored, so the page is still returned with whatever keys
	    // were filled before the failure.
	    outData.put("error",e);}
	  finally {
  	  // Closing each statement and result set separately and then returning the connection frees
  	  // every resource opened above, whichever step failed.
  	  SQLHelper.closeStatement(st);
      SQLHelper.closeStatement(st_lookups);
      SQLHelper.closeStatement(st_lookups1);
      SQLHelper.closeResultSet(rsmetcat);
      SQLHelper.closeStatement(stmetcat);
			SQLHelper.closeResultSet(rs);
  		SQLHelper.closeResultSet(rslookup1);
  		SQLHelper.closeResultSet(rslookups);
  	  returnConnection(dbConn);
  	}
		// Set only on paths that reach the end, including the error path caught above.
		outData.put("helppage","Editing_Composite_Metrics.htm");
    return outData;
	  }

 /**
  * Writes blank values for one date group under the given prefix, with AM as the meridiem default,
  * and returns the same map it was given.
  */
 HashMap put_empty_in_date(String field_name, HashMap outData){
	    outData.put(field_name + "_DAY", "");
	    outData.put(field_name + "_MONTH", "");
	    outData.put(field_name + "_YEAR", "");
	    outData.put(field_name + "_HOUR", "");
	    outData.put(field_name + "_MINUTE", "");
	    outData.put(field_name + "_SECOND", "");
	    outData.put(field_name + "_AMPM", "AM");
	    return outData;
		}
    /**
     * Returns true only when the first value of DAY, MONTH, YEAR, HOUR and MINUTE is empty, and
     * SECOND is empty or absent. Any non-empty part returns false at once. Only the SECOND
     * parameter may be missing from the request; the other five are indexed directly.
     */
    boolean check_for_all_blanks(String field_name){
	    String [] values = getStringParameterValues(field_name + "_DAY");
	    if ( !values[0].equals("") ) return false;
	    values = getStringParameterValues(field_name + "_MONTH");
	    if ( !values[0].equals("") ) return false;
	    values = getStringParameterValues(field_name + "_YEAR");
	    if ( !values[0].equals("") ) return false;
	    values = getStringParameterValues(field_name + "_HOUR");
	    if ( !values[0].equals("") ) return false;
	    values = getStringParameterValues(field_name + "_MINUTE");
	    if ( !values[0].equals("") ) return false;
	    values = getStringParameterValues(field_name + "_SECOND");
	    if ( values != null && !values[0].equals("") ) return false;
	    return true;
		}
	  /**
	   * Copies the raw submitted parts of one date group back into the map unchanged, so a
	   * redisplayed form shows exactly what the user typed, even text that failed to parse.
	   */
	  HashMap put_back_in_date(String field_name, HashMap outData){
	    outData.put(field_name + "_DAY",getStringParameterValue(field_name + "_DAY") );
	    outData.put(field_name + "_MONTH",getStringParameterValue(field_name + "_MONTH") );
	    outData.put(field_name + "_YEAR",getStringParameterValue(field_name + "_YEAR") );
	    outData.put(field_name + "_HOUR",getStringParameterValue(field_name + "_HOUR") );
	    outData.put(field_name + "_MINUTE",getStringParameterValue(field_name + "_MINUTE") );
	    outData.put(field_name + "_SECOND",getStringParameterValue(field_name + "_SECOND") );
	    outData.put(field_name + "_AMPM",getStringParameterValue(field_name + "_AMPM") );
	    return outData;
		}
  /**
   * Returns null when the save ran and Createcompositemetric reported no message. Otherwise it
   * returns a map holding an Errmsg or "error" plus every value needed to redisplay the form.
   */
  HashMap validateFormData() {
    String [] vals;
    Connection dbConn = null;
	  ResultSet rslookups2 = null, rslookup = null, rsmetcat = null;
    Statement st3 = null, st4=null, st5 = null, stmetcat = null;
    Exception lookupErr = null;
  	// The lookup result sets are opened before validation so that every error branch can rebuild
  	// the dropdowns. Failures here are reported under "error" once outData exists.
  	try {
  		  resp.getWriter();
        // This method borrows its connection under the id "Getmetricsdata", not CLASS_ID.
        dbConn = getDefaultConnection("Getmetricsdata", false);
        st3 = dbConn.createStatement();
        st4 = dbConn.createStatement();
        st5 = dbConn.createStatement();
	      stmetcat = dbConn.createStatement();
        st3.executeQuery("select application_name from si_ent_applications_v");
        // These default statements give forward-only result sets. Each error branch below reads
        // them once and then returns, so they are consumed by one branch per request at most.
        rslookups2= st4.executeQuery("select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_OUTPUT_TYPE' and lookup_code in ('1','2')");
        rslookup = st5.executeQuery("select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_RUN_MODE'");
	      rsmetcat=stmetcat.executeQuery("select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_CATEGORY'");
    }catch (Exception e){ lookupErr = e; }
    HashMap outData = null;
    try{
        outData = getSessionData();
        if (lookupErr != null) throw lookupErr;
        // ApplicationNameScreen is redisplayed as ApplicationName, while the ApplicationName
        // parameter is redisplayed as ApplicationId.
        String appname_selectname = getStringParameterValue("ApplicationNameScreen");
        String applicationid = getStringParameterValue("ApplicationName");
        Date d_start_date = null;
        Date d_end_date = null;
        int flag = 0;
        // Each field takes the first submitted value, or "" when the parameter is absent, so later
        // equals and length calls always have a string.
        vals = getStringParameterValues("MetricName");
        String metricname="";
        if (vals != null) metricname = vals[0];
        vals = getStringParameterValues("Description");
        String description="";
        if (vals != null) description = vals[0];
        vals = getStringParameterValues("MetricOutputType");
        String metric_output_type="";
        if (vals != null) metric_output_type= vals[0];
        vals = getStringParameterValues("MetricRunMode");
        String metric_run_mode ="";
        if (vals != null) metric_run_mode = vals[0];
				vals = getStringParameterValues("cat_code");
        String metcatcode = "";
        if (vals != null) metcatcode = vals[0];
        vals = getStringParameterValues("composite_metric");
        String compositemetric="";
        if (vals != null) compositemetric = vals[0];
        vals = getStringParameterValues("ArchiveFlag");
        String archflag = "";
        if (vals != null) archflag =vals[0];
				DateConverter dc = DateConvFactory.getInstance();
        // A null result means the start parts could not be turned into a timestamp; the start date
        // is required, so this marks the start field with "*" and sets flag.
        java.util.Date dstart = dc.fieldsToTimestamp("x_start_DAY", "x_start_MONTH", "x_start_YEAR", "x_start_HOUR", "x_start_MINUTE", "x_start_SECOND", "x_start_AMPM",req,outData);
        if (dstart == null){
            flag = 1;
					  outData.put("startdate_err","*");

            }
        else 				outData.put("startdate_err","");

		    // Blankness is checked before parsing because an end date left fully blank is allowed.
		    boolean isblank = check_for_all_blanks("x_end");
        java.util.Date dend = dc.fieldsToTimestamp("x_end_DAY", "x_end_MONTH", "x_end_YEAR", "x_end_HOUR", "x_end_MINUTE", "x_end_SECOND", "x_end_AMPM",req,outData);
        d_start_date = dstart;
        d_end_date = dend;
        // The end date fails only when something was typed and it still did not parse. An
        // all-blank end date leaves dend null with no error, and the ordering check further down
        // is then skipped.
        if (dend == null &&  isblank==false){
            flag =  1;
			      outData.put("enddate_error","*");}
		    else 	outData.put("enddate_error","");

        // An empty expression or a bad date redisplays the form with the req_fill message, the
        // submitted text fields, the raw date parts and rebuilt dropdowns.
        if (compositemetric.length() == 0 || flag==1){
            outData.put("null_err", "*");
            outData.put("Errmsg",getResource().getString("req_fill"));
            outData.put("ApplicationName",appname_selectname);
            outData.put("ApplicationId",applicationid);
            outData.put("MetricName",metricname);
            outData.put("MetricSql",compositemetric);
            outData.put("Description",description);
            // Each date group is copied back before its dateToHtml call so the converter works
            // from the submitted parts.
            outData = this.put_back_in_date("x_end",outData);
            dc.dateToHtml(".x_end_date","x_end",outData);
            outData = this.put_back_in_date("x_start",outData);
            dc.dateToHtml(".x_start_date","x_start",outData);
            if(archflag.equals("Y")){
                outData.put("ychecked", "checked");
                outData.put("nchecked", "");}
            else{
                outData.put("nchecked", "checked");
                outData.put("ychecked", "");}
            Vector mode = new Vector();
            while (rslookups2.next()){
            HashMap runmode = new HashMap();
            // On redisplay, output types are matched on lookup_code against the posted
            // MetricOutputType, not on meaning.
            if (rslookups2.getString("lookup_code").equals(metric_output_type)){
            runmode.put("lookcode", "value="+rslookups2.getString("lookup_code")+" "+"selected");
            runmode.put("Outputmode",rslookups2.getString("meaning"));}
            else {
            runmode.put("lookcode", "value="+rslookups2.getString("lookup_code"));
            runmode.put("Outputmode",rslookups2.getString("meaning"));}
            mode.add(runmode);
            }
            HashMap allmode[] = new HashMap[mode.size()];
            mode.copyInto(allmode);
            outData.put("outputcode",allmode);
            Vector allpossiblemodes = new Vector();
            while (rslookup.next()){
            HashMap runmode = new HashMap();
            if (rslookup.getString("lookup_code").equals(metric_run_mode)){
            runmode.put("Meaning",rslookup.getString("meaning") );
            runmode.put("LookUpCode", "value="+rslookup.getString("lookup_code")+" "+"selected");}
            else {
            runmode.put("Meaning",rslookup.getString("meaning") );
            runmode.put("LookUpCode", "value="+rslookup.getString("lookup_code"));
            }
            allpossiblemodes.add(runmode);}
            HashMap modes[] = new HashMap[allpossiblemodes.size()];
            allpossiblemodes.copyInto(modes);
            // The run mode list is stored here under lookupcode, while producePageData stores the
            // same list under metoutmode.
            outData.put("lookupcode", modes);
						Vector metcat= new Vector();
						while (rsmetcat.next()){
            HashMap cats = new HashMap();
            // The category option whose code equals the posted cat_code is marked selected, so the
            // user's choice survives the redisplay.
            if (rsmetcat.getString("lookup_code").equals(metcatcode)){
            cats.put("Cattype",rsmetcat.getString("meaning") );
            cats.put("catlook", "value="+rsmetcat.getString("lookup_code")+" "+"selected");}
            else {
            cats.put("Cattype",rsmetcat.getString("meaning") );
            cats.put("catlook", "value="+rsmetcat.getString("lookup_code"));
            }
            metcat.add(cats);
 						}
					  HashMap allcats[] = new HashMap[metcat.size()];
            metcat.copyInto(allcats);
            outData.put("category", allcats);
            return outData;

       }
        outData = null;
				if (flag ==1)
				{ outData = getSessionData();
				  outData.put("Errmsg",getResource().getString("valid_date"));
          outData.put("ApplicationName",appname_selectname);
          outData.put("ApplicationId",applicationid);
          outData.put("MetricName",metricname);
          outData.put("MetricSql",compositemetric);
          outData.put("Description",description);
          outData = this.put_back_in_date("x_end",outData);
          dc.dateToHtml(".x_end_date","x_end",outData);
          outData = this.put_back_in_date("x_start",outData);
          dc.dateToHtml(".x_start_date","x_start",outData);
          if(archflag.equals("Y")){
          outData.put("ychecked", "checked");
          outData.put("nchecked", "");}
          else{
          outData.put("nchecked", "checked");
          outData.put("ychecked", "");}
          Vector mode = new Vector();
          while (rslookups2.next()){
          HashMap runmode = new HashMap();
          if (rslookups2.getString("lookup_code").equals(metric_output_type)){
          runmode.put("lookcode", "value="+rslookups2.getString("lookup_code")+" "+"selected");
          runmode.put("Outputmode",rslookups2.getString("meaning"));}
          else {
          runmode.put("lookcode", "value="+rslookups2.getString("lookup_code"));
          runmode.put("Outputmode",rslookups2.getString("meaning"));}
          mode.add(runmode);
          }
          HashMap allmode[] = new HashMap[mode.size()];
          mode.copyInto(allmode);
          outData.put("outputcode",allmode);
          Vector allpossiblemodes = new Vector();
          while (rslookup.next()){
          HashMap runmode = new HashMap();
          if (rslookup.getString("lookup_code").equals(metric_run_mode)){
          runmode.put("Meaning",rslookup.getString("meaning") );
          runmode.put("LookUpCode", "value="+rslookup.getString("lookup_code")+" "+"selected");}
          else {
          runmode.put("Meaning",rslookup.getString("meaning") );
          runmode.put("LookUpCode", "value="+rslookup.getString("lookup_code"));}
          allpossiblemodes.add(runmode);
          }
          HashMap modes[] = new HashMap[allpossiblemodes.size()];
          allpossiblemodes.copyInto(modes);
          outData.put("lookupcode", modes);
					Vector metcat= new Vector();
					while (rsmetcat.next()){
          HashMap cats = new HashMap();
          if (rsmetcat.getString("lookup_code").equals(metcatcode)){
          cats.put("Cattype",rsmetcat.getString("meaning") );
          cats.put("catlook", "value="+rsmetcat.getString("lookup_code")+" "+"selected");}
          else {
          cats.put("Cattype",rsmetcat.getString("meaning") );
          cats.put("catlook", "value="+rsmetcat.getString("lookup_code"));}
          metcat.add(cats);
 					}
					HashMap allcats[] = new HashMap[metcat.size()];
          metcat.copyInto(allcats);
          outData.put("category", allcats);
          return outData;
				}

        outData = null;
				if (flag ==1)
				{outData = getSessionData();
				 outData.put("Errmsg",getResource().getString("valid_date"));
         outData.put("ApplicationName",appname_selectname);
         outData.put("ApplicationId",applicationid);
         outData.put("MetricName",metricname);
         outData.put("MetricSql",compositemetric);
         outData.put("Description",description);
         outData = this.put_back_in_date("x_end",outData);
         dc.dateToHtml(".x_end_date","x_end",outData);
         outData = this.put_back_in_date("x_start",outData);
         dc.dateToHtml(".x_start_date","x_start",outData);
         if(archflag.equals("Y")){
         outData.put("ychecked", "checked");
         outData.put("nchecked", "");}
         else{
         outData.put("nchecked", "checked");
         outData.put("ychecked", "");}
         Vector mode = new Vector();
         while (rslookups2.next()){
         HashMap runmode = new HashMap();
         if (rslookups2.getString("lookup_code").equals(metric_output_type)){
         runmode.put("lookcode", "value="+rslookups2.getString("lookup_code")+" "+"selected");
         runmode.put("Outputmode",rslookups2.getString("meaning"));}
         else {
         runmode.put("lookcode", "value="+rslookups2.getString("lookup_code"));
         runmode.put("Outputmode",rslookups2.getString("meaning"));}
         mode.add(runmode);
         }
         HashMap allmode[] = new HashMap[mode.size()];
         mode.copyInto(allmode);
         outData.put("outputcode",allmode);
         Vector allpossiblemodes = new Vector();
         while (rslookup.next()){
         HashMap runmode = new HashMap();
         if (rslookup.getString("lookup_code").equals(metric_run_mode)){
         runmode.put("Meaning",rslookup.getString("meaning") );
         runmode.put("LookUpCode", "value="+rslookup.getString("lookup_code")+" "+"selected");}
         else {
         runmode.put("Meaning",rslookup.getString("meaning") );
         runmode.put("LookUpCode", "value="+rslookup.getString("lookup_code"));}
         allpossiblemodes.add(runmode);
         }
         HashMap modes[] = new HashMap[allpossiblemodes.size()];
         allpossiblemodes.copyInto(modes);
         outData.put("lookupcode", modes);
				 Vector metcat= new Vector();
				 while (rsmetcat.next()){
         HashMap cats = new HashMap();
         if (rsmetcat.getString("lookup_code").equals(metcatcode)){
         cats.put("Cattype",rsmetcat.getString("meaning") );
         cats.put("catlook", "value="+rsmetcat.getString("lookup_code")+" "+"selected");}
         else {
         cats.put("Cattype",rsmetcat.getString("meaning") );
         cats.put("catlook", "value="+rsmetcat.getString("lookup_code"));}
         metcat.add(cats);
 				 }
				 HashMap allcats[] = new HashMap[metcat.size()];
         metcat.copyInto(allcats);
         outData.put("category", allcats);
         return outData;

			}

        outData = null;
        // Ordering is checked only when an end date was given; the start date is known to be
        // non-null here because a null start already returned above.
        if (d_end_date != null){
           // When AroundDate.validateDate rejects the start and end pair, the form comes back with
           // the great_date message and the same repopulated fields.
           if ( AroundDate.validateDate(d_start_date, d_end_date) == false){
           outData = getSessionData();
           outData.put("Errmsg",getResource().getString("great_date"));
           outData.put("ApplicationName",appname_selectname);
           outData.put("ApplicationId",applicationid);
           outData.put("MetricName",metricname);
           outData.put("MetricSql",compositemetric);
           outData.put("Description",description);
           outData = this.put_back_in_date("x_end",outData);
           dc.dateToHtml(".x_end_date","x_end",outData);
           outData = this.put_back_in_date("x_start",outData);
           dc.dateToHtml(".x_start_date","x_start",outData);

           if(archflag.equals("Y")){
           outData.put("ychecked", "checked");
           outData.put("nchecked", "");}
           else{
           outData.put("nchecked", "checked");
           outData.put("ychecked", "");}
           Vector mode = new Vector();
           while (rslookups2.next()){
           HashMap runmode = new HashMap();
           if (rslookups2.getString("lookup_code").equals(metric_output_type)){
           runmode.put("lookcode", "value="+rslookups2.getString("lookup_code")+" "+"selected");
           runmode.put("Outputmode",rslookups2.getString("meaning"));}
           else {
           runmode.put("lookcode", "value="+rslookups2.getString("lookup_code"));
           runmode.put("Outputmode",rslookups2.getString("meaning"));}
           mode.add(runmode);
           }
           HashMap allmode[] = new HashMap[mode.size()];
           mode.copyInto(allmode);
           outData.put("outputcode",allmode);
           Vector allpossiblemodes = new Vector();
           while (rslookup.next()){
           HashMap runmode = new HashMap();
           if (rslookup.getString("lookup_code").equals(metric_run_mode)){
           runmode.put("Meaning",rslookup.getString("meaning") );
           runmode.put("LookUpCode", "value="+rslookup.getString("lookup_code")+" "+"selected");}
           else {
           runmode.put("Meaning",rslookup.getString("meaning") );
           runmode.put("LookUpCode", "value="+rslookup.getString("lookup_code"));}
           allpossiblemodes.add(runmode);}
           HashMap modes[] = new HashMap[allpossiblemodes.size()];
           allpossiblemodes.copyInto(modes);
           outData.put("lookupcode", modes);
				   Vector metcat= new Vector();
				   while (rsmetcat.next()){
					 HashMap cats = new HashMap();
					 if (rsmetcat.getString("lookup_code").equals(metcatcode)){
					 cats.put("Cattype",rsmetcat.getString("meaning") );
					 cats.put("catlook", "value="+rsmetcat.getString("lookup_code")+" "+"selected");}
					 else {
					 cats.put("Cattype",rsmetcat.getString("meaning") );
					 cats.put("catlook", "value="+rsmetcat.getString("lookup_code"));}
					 metcat.add(cats);
 				   }
				   HashMap allcats[] = new HashMap[metcat.size()];
           metcat.copyInto(allcats);
           outData.put("category", allcats);
           return outData;
           }
            // Cleared so that a save with no message leaves the method's result null.
            outData = null;
            }
      try{
            // Createcompositemetric is built with "Y" and serves the same request, response and
            // servlet. It reads the submitted form itself and does the actual save.
            getStringParameterValue("sqlready");
            Createcompositemetric cm = new Createcompositemetric("Y");
            cm.serve(req,resp,servlet);
            // A non-null message from the save, such as a rejected expression, redisplays the form
            // with that text as Errmsg.
            String errmessage = cm.getMessages();
            if (errmessage != null ) {
                outData = getSessionData();
                outData.put("Errmsg",errmessage);
                outData.put("ApplicationName",appname_selectname);
                outData.put("ApplicationId",applicationid);
                outData.put("MetricName",metricname);
                outData.put("MetricSql",compositemetric);
                outData.put("Description",description);
                outData = this.put_back_in_date("x_end",outData);
                dc.dateToHtml(".x_end_date","x_end",outData);
                outData = this.put_back_in_date("x_start",outData);
                dc.dateToHtml(".x_start_date","x_start",outData);
                if(archflag.equals("Y")){
                outData.put("ychecked", "checked");
                outData.put("nchecked", "");}
                else{
                outData.put("nchecked", "checked");
                outData.put("ychecked", "");}
                Vector mode = new Vector();
                while (rslookups2.next()){
                HashMap runmode = new HashMap();
                if (rslookups2.getString("lookup_code").equals(metric_output_type)){
                runmode.put("lookcode", "value="+rslookups2.getString("lookup_code")+" "+"selected");
                runmode.put("Outputmode",rslookups2.getString("meaning"));}
                else {
                runmode.put("lookcode", "value="+rslookups2.getString("lookup_code"));
                runmode.put("Outputmode",rslookups2.getString("meaning"));}
                mode.add(runmode);
                }
                HashMap allmode[] = new HashMap[mode.size()];
                mode.copyInto(allmode);
                outData.put("outputcode",allmode);
                Vector allpossiblemodes = new Vector();
                while (rslookup.next()){
                HashMap runmode = new HashMap();
                if (rslookup.getString("lookup_code").equals(metric_run_mode)){
                runmode.put("Meaning",rslookup.getString("meaning") );
                runmode.put("LookUpCode", "value="+rslookup.getString("lookup_code")+" "+"selected");}
                else {
                runmode.put("Meaning",rslookup.getString("meaning") );
                runmode.put("LookUpCode", "value="+rslookup.getString("lookup_code") );}
                allpossiblemodes.add(runmode);
                }
                HashMap modes[] = new HashMap[allpossiblemodes.size()];
                allpossiblemodes.copyInto(modes);
                outData.put("lookupcode", modes);
				        Vector metcat= new Vector();
				        while (rsmetcat.next()){
			        	HashMap cats = new HashMap();
		        		if (rsmetcat.getString("lookup_code").equals(metcatcode)){
		      	  	cats.put("Cattype",rsmetcat.getString("meaning") );
		        		cats.put("catlook", "value="+rsmetcat.getString("lookup_code")+" "+"selected");}
		        		else {
		        		cats.put("Cattype",rsmetcat.getString("meaning") );
		        		cats.put("catlook", "value="+rsmetcat.getString("lookup_code"));}
		        		metcat.add(cats);
 					}
					HashMap allcats[] = new HashMap[metcat.size()];
          metcat.copyInto(allcats);
          outData.put("category", allcats);
          return outData;}
      }catch(Exception e){ outData = getSessionData(); outData.put("error",e);}
      }catch(Exception e){ outData = getSessionData(); outData.put("error",e);}
			finally{
			// Runs after every return above, so the lookup result sets, all four statements and
			// the connection are released whichever branch answered.
			SQLHelper.closeResultSet(rslookups2);
			SQLHelper.closeResultSet(rslookup);
			SQLHelper.closeResultSet(rsmetcat);
			SQLHelper.closeStatement(st3);
			SQLHelper.closeStatement(st4);
			SQLHelper.closeStatement(st5);
			SQLHelper.closeStatement(stmetcat);
			returnConnection(dbConn);}
      // Null here means the save produced no message.
      return outData;
	 }

	/**
	 * Names the template that renders the map returned by the two data methods.
	 */
	String getTemplateName(){
    return "metricmgr_edit_composite_metric.htmp";
	}

  /**
   * Builds the Managemetrics return URL from the search1, page and search12 parameters, each
   * URL-encoded. For example, search1 "a b&c" becomes "a+b%26c", so the listing comes back with
   * the same search.
   */
  String getSubmitPage(){
    String page = getStringParameterValue("search1");
    String page1= getStringParameterValue("page");
    String page12= getStringParameterValue("search12");
	  String pagestring = "Managemetrics?search1="; pagestring += encodeParam(page);
	  pagestring += "&";
	  pagestring += "page="; pagestring += encodeParam(page1);
	  pagestring += "&"; pagestring += "search12=";
	  pagestring += encodeParam(page12);
	  return pagestring;}


  /**
   * Returns the same URL as getSubmitPage, so cancelling lands on the same filtered listing as a
   * completed save.
   */
  String getCancelPage(){
    return "Managemetrics?search1="+ encodeParam(getStringParameterValue("search1")) + "&" + "page="+ encodeParam(getStringParameterValue("page"))+ "&" +"search12="+encodeParam(getStringParameterValue("search12")) ;
	}

  /**
   * String.valueOf turns a missing parameter into the literal text "null" before encoding. UTF-8
   * must be supported on every Java platform, so the fallback branch is not expected to run.
   */
  private static String encodeParam(String value) {
		  try { return URLEncoder.encode(String.valueOf(value), "UTF-8"); }
		  catch (UnsupportedEncodingException e) { return String.valueOf(value); }
		}

  /**
   * Returns -1 for any input Integer.parseInt rejects, including null, "", "abc" and out-of-range
   * text such as "99999999999". Callers cannot tell a real -1 from a failed parse.
   */
  public int parseInt (String toBeParsed) {
		  int returnInt = -1;
			try {returnInt = Integer.parseInt(toBeParsed);}
			catch ( NumberFormatException e ) {}
			return returnInt;
		}

   private HashMap result = null;

}
