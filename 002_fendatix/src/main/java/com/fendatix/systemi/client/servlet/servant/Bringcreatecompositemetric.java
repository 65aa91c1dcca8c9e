/*
 * Builds and checks the form for creating a composite metric, and lists MANAGE_METRICS as its
 * allowed responsibility. producePageData fills a map from session values and four queries: the
 * enterprise's active applications, output types 1 and 2, run modes and categories. It then seeds
 * the start date from a database procedure and blanks the end date. validateFormData reruns the
 * same queries, reads the submitted fields and checks the name and both dates; on any failure it
 * returns a map that redisplays the form with the submitted values and a message. When every check
 * passes it hands the request to Createcompositemetric and returns null unless that object reports
 * a message, and submit and cancel both lead back to Managemetrics with the two search values.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundDate;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * Each call opens a connection and reruns the lookups, so the dropdown lists reflect the current
 * tables rather than anything kept in this object.
 */
public class Bringcreatecompositemetric extends BaseFormProcessor {	  
    
     /**
      * Turns on the wrapper flag of BaseFormProcessor when the processor is built, before any
      * request is handled.
      */
     public Bringcreatecompositemetric(){
          setUseWrapper(true);
     }
      
     /**
      * getAllowences hands this array to the base class; MANAGE_METRICS is its only entry.
      */
     static final Object[] ALLOWED_RESPS = {ResponsibilitiesHelper.MANAGE_METRICS};
     static final String CLASS_ID="Bringcreatecompositemetrics";

     protected Object[] getAllowences() {
     	return ALLOWED_RESPS;
     }

	/**
	 * Map built by producePageData; it is reassigned from getSessionData() at the start of each
	 * call and returned at the end.
	 */
	private HashMap result = null;
     
     /**
      * Builds the data for the first display of the form. Values that fail inside the try are
      * recorded under "error" instead of being thrown, and the map is still returned with the help
      * page, so the template is rendered even when the database is unavailable.
      */
     HashMap producePageData() {
       result = getSessionData();
			result.put("MTR_MNG","_on");			
			// These three session values are read before the try, so a missing enterprisename,
			// userid or enterpriseid (or a userid that is not an Integer) throws out of the method
			// instead of being stored under "error".
			String enterprisename = getSession().getValue("enterprisename").toString();
			result.put("enterprisename",enterprisename);		
			int key = ((Integer) getSession().getValue("userid")).intValue();
			int check_for_function = ((Integer) getSession().getValue("enterpriseid")).intValue();
			
			// key+"" turns the int id into its decimal text, so a user id of 42 is stored as "42"
			// under all three keys.
			result.put("user_id",key+"");
			result.put("createdby",key+"");
			result.put("lastupdatedby",key+"");
			
			// Preselects the Y choice on first display; validateFormData instead sets ychecked or
			// nchecked from the submitted ArchiveFlag.
			result.put("ychecked","checked");
                  result.put("search1",getStringParameterValue("search1"));
			result.put("search12",getStringParameterValue("search12"));
  			
			Connection con = null;			
			ResultSet rs = null;
      		ResultSet rs_1 = null;
      		ResultSet rs_2 = null;
      		ResultSet rs_3 = null;
      		Statement st = null;
      		Statement item = null;
			Statement item_1 = null;
			Statement item_2 = null;
			CallableStatement con_1 = null;
      		try {
				 // A separate Statement is created per query because all four result sets stay
				 // open together; running a second query on one Statement would close the
				 // ResultSet it returned before.
				 con = getDefaultConnection("Bringcreatecompositemetric", false);  
        		 st = con.createStatement();
        		 item = con.createStatement();
				 item_1 = con.createStatement();
				 item_2 = con.createStatement();
        	     // The enterprise id is an int taken from the session, so the only text joined
        	     // into this query is a number.
        	     String strSelect = "select application_name,application_id from si_ent_applications_active_v where enterprise_id=" + check_for_function;
				 rs = st.executeQuery(strSelect);
				rs_1 = item.executeQuery("select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_OUTPUT_TYPE' and lookup_code in ('1','2')");
  				rs_2 = item_1.executeQuery("select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_RUN_MODE'");
  				rs_3 = item_2.executeQuery("select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_CATEGORY'");
        	     Vector feed = new Vector();
        	     // On first display every option string ends with " selected", so application id 5
        	     // gives "value=5 selected"; validateFormData marks only the option matching the
        	     // submitted value.
        	     while (rs.next()) {
        	     	HashMap row = new HashMap();
		        	int NoReturned = rs.getInt("application_id");
        	     	
							String retval = "";
        	     	retval += NoReturned;
        	    	row.put("ApplicationName", "value=" + retval + " selected");
        	    	row.put("name", rs.getString("application_name"));        	    	
        	    	feed.add(row);        	    
        	     }        	    
        	     // copyInto turns the Vector into the HashMap array the template receives; a query
        	     // with no rows yields a zero-length array rather than null.
        	     HashMap fill[] = new HashMap[feed.size()];
        	     feed.copyInto(fill);
        	     result.put("appfill", fill);
				Vector feed_1=new Vector();
        		while (rs_1.next()) {
  			HashMap row_1 = new HashMap(); 
			
			row_1.put("Outputmode",rs_1.getString("meaning"));
			row_1.put("lookcode","value=" + rs_1.getString("lookup_code") + " selected");       
				feed_1.add(row_1);    
			}
        	HashMap feeder[] = new HashMap[feed_1.size()];
			feed_1.copyInto(feeder);
  			result.put("outputcode",feeder);	
				Vector feed_2 =new Vector();
				while (rs_2.next()){
				HashMap row_2 = new HashMap(); 
				row_2.put("Meaning",rs_2.getString("meaning"));
				row_2.put("LookUpCode","value=" + rs_2.getString("lookup_code") + " selected");	
				feed_2.add(row_2);
			}
				HashMap des[]  = new HashMap[feed_2.size()];
				feed_2.copyInto(des);
				result.put("lookupcode",des);

			 Vector feed_3 =new Vector();
				while (rs_3.next()){
				HashMap row_3 = new HashMap(); 
				row_3.put("Cattype",rs_3.getString("meaning"));
				row_3.put("catlook","value=" + rs_3.getString("lookup_code") + " selected");	
				feed_3.add(row_3);
			}
				HashMap des_1[]  = new HashMap[feed_3.size()];
				feed_3.copyInto(des_1);
				result.put("category",des_1);

  			// the current database date/time seeds the start date fields
  			con_1 = con.prepareCall("call Si_common_sv.get_current_date_time(?,?,?,?,?,?,?,?,?)");
			
			// Each of the nine parameters is given a placeholder value and then registered as an
			// output, so all are passed in and out; only parameter 1 (the timestamp) is used to
			// fill the form.
			con_1.setTimestamp(1,new Timestamp( 0));
			con_1.registerOutParameter(1, java.sql.Types.TIMESTAMP);	
			con_1.setInt(2, 0);
			con_1.registerOutParameter(2, java.sql.Types.INTEGER);	
			con_1.setInt(3, 0);
			con_1.registerOutParameter(3, java.sql.Types.INTEGER);	
			con_1.setInt(4, 0);
			con_1.registerOutParameter(4, java.sql.Types.INTEGER);	
			con_1.setInt(5, 0);
			con_1.registerOutParameter(5, java.sql.Types.INTEGER);	
			con_1.setInt(6, 0);
			con_1.registerOutParameter(6, java.sql.Types.INTEGER);	
			con_1.setString(7, "");
			con_1.registerOutParameter(7, java.sql.Types.VARCHAR);	
			con_1.setInt(8, 0);
			con_1.registerOutParameter(8, java.sql.Types.INTEGER);	
			con_1.setString(9, "");
			con_1.registerOutParameter(9, java.sql.Types.VARCHAR);
			con_1.execute();
			        
							con_1.getInt(8);
			DateConverter converter = DateConvFactory.getInstance();
			// The timestamp returned by the procedure becomes the start date fields, so a new
			// metric starts at the database's current time rather than the web server's.
			converter.dateToHtml(con_1.getTimestamp(1),".x_start_date","x_start",result);
			// The end date is optional, so its fields start empty with AM as the default half of
			// the day before the converter's three-argument dateToHtml is run on them.
			result = put_empty_in_date("x_end",result);
      converter.dateToHtml(".x_end_date","x_end",result);
    } catch (Exception e) {
        // The exception object itself is stored, and the lists built before the failure remain in
        // the map.
        result.put("error", e);
    } finally {        
        // Runs whether or not the queries succeeded; statements and result sets are closed first
        // and the connection is returned last.
        SQLHelper.closeStatement(st);
        SQLHelper.closeStatement(item);
        SQLHelper.closeStatement(item_1);
        SQLHelper.closeStatement(item_2);
        SQLHelper.closeStatement(con_1);
        
        SQLHelper.closeResultSet(rs);
        SQLHelper.closeResultSet(rs_1);
        SQLHelper.closeResultSet(rs_2);
        SQLHelper.closeResultSet(rs_3);
	
       returnConnection(con);
    }
   // Added after the finally block, so the help page is set on both the success and the error
   // path.
   result.put("helppage","Creating_Composite_Metrics.htm");
   return result;        
}
     
                /**
                 * Writes into the given map and returns the same map; every field becomes ""
                 * except AM/PM, which becomes "AM".
                 */
                HashMap put_empty_in_date(String prefix,HashMap hh) {
  	hh.put(prefix + "_DAY","");	
	hh.put(prefix + "_MONTH","");	
	hh.put(prefix + "_YEAR","");	
	hh.put(prefix + "_HOUR","");	
	hh.put(prefix + "_MINUTE","");
  hh.put(prefix + "_SECOND","");	
	hh.put(prefix + "_AMPM","AM");	
	return hh;
}
		
/**
 * Returns true only when day, month, year, hour and minute all have an empty first value and
 * seconds is either absent or empty. The first five fields must be present in the request; only
 * the seconds field may be missing. AM/PM is not consulted, so an end date whose only set field is
 * the AM/PM choice still counts as blank.
 */
boolean check_for_all_blanks(String prefix) {	
	
	if ( !(getStringParameterValues(prefix + "_DAY")[0].equals("")) ) return false;
	if ( !(getStringParameterValues(prefix + "_MONTH")[0].equals("")) ) return false;
	if ( !(getStringParameterValues(prefix + "_YEAR")[0].equals("")) ) return false;
	if ( !(getStringParameterValues(prefix + "_HOUR")[0].equals("")) ) return false;
	if ( !(getStringParameterValues(prefix + "_MINUTE")[0].equals("")) ) return false;
	// The seconds field is looked up twice: once to see if it exists, then to read its first
	// value.
	if (getStringParameterValues(prefix + "_SECOND") != null)
	{
		if ( !(getStringParameterValues(prefix + "_SECOND")[0].equals("")) ) return false;
	}
	return true;
}	

/**
 * Copies the seven submitted values back into the map so a redisplayed form shows exactly what the
 * user typed, including invalid entries.
 */
HashMap put_back_in_date(String prefix,HashMap hh) {
	hh.put(prefix + "_DAY", getStringParameterValue(prefix +"_DAY"));	
	hh.put(prefix + "_MONTH",getStringParameterValue(prefix +"_MONTH"));	
	hh.put(prefix + "_YEAR",getStringParameterValue(prefix +"_YEAR"));	
	hh.put(prefix + "_HOUR",getStringParameterValue(prefix +"_HOUR"));	
	hh.put(prefix + "_MINUTE",getStringParameterValue(prefix +"_MINUTE"));
	hh.put(prefix + "_SECOND",getStringParameterValue(prefix +"_SECOND"));	
	hh.put(prefix + "_AMPM",getStringParameterValue(prefix +"_AMPM"));	
	return hh;
}

	/**
	 * Checks the submitted form and returns either a map that redisplays it with an error or null
	 * when creation succeeded without a message. Checks run in this order: empty name or a date
	 * error (req_fill), start date missing (valid_date), the date error flag (valid_date), an
	 * unparsable end date (valid_date), then the date order (great_date). Each failure branch
	 * reads the four result sets to the end and returns at once, so the forward-only cursors are
	 * consumed at most once per request.
	 */
	HashMap validateFormData() {
      	
		ResultSet rs,rs_1,rs_2,rs_3;
		boolean endDateBlank = false;
		rs = rs_1 = rs_2 = rs_3 = null;
		boolean errflag = false;      	
		Statement st = null;
		Statement item = null;
		Statement item_1 = null;
		Statement item_2 = null;
		// Read before either try block, so a missing or non-Integer enterpriseid throws out of the
		// method before any connection is opened.
		int check_for_function = ((Integer) getSession().getValue("enterpriseid")).intValue();
		Connection con =  null;
            	String str =  "";
		Exception lookupError = null;
		HashMap errhash = getSessionData();

		// Failures while opening the connection or running the four queries are kept in lookupError.
		// Any result set left null then throws inside the error-page branches below, and that
		// exception is caught by the outer handler, which reports "Exception Last" with that cause.
		try {
				resp.getWriter();
				con =  getDefaultConnection("Bringcreatecompositemetric", false);

				st = con.createStatement();
				item = con.createStatement();
				item_1 = con.createStatement();
				item_2 = con.createStatement();
				String strSelect = "select application_name,application_id from si_ent_applications_active_v where enterprise_id=" + check_for_function;
				 rs = st.executeQuery(strSelect);
				rs_1 = item.executeQuery("select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_OUTPUT_TYPE' and lookup_code in ('1','2')");
  				rs_2 = item_1.executeQuery("select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_RUN_MODE'");
  				rs_3 = item_2.executeQuery("select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_CATEGORY'");
          } catch (Exception e) {
              lookupError = e;
              }
		try {
			str = getStringParameterValue("ApplicationName");
			Date sdate = null;
			Date edate = null;

			// Each field is reduced to its first submitted value, or "" when the parameter is
			// absent, so the later length() and equals() calls never see null.
			String[] metricnames = getStringParameterValues("MetricName");
			String tmp_metricname = (metricnames != null) ? metricnames[0] : "";
			String[] descriptions = getStringParameterValues("Description");
			String tmp_description = (descriptions != null) ? descriptions[0] : "";
			String[] outmodes = getStringParameterValues("MetricOutputType");
			String tmp_outmode = (outmodes != null) ? outmodes[0] : "";
			String[] catcodes = getStringParameterValues("cat_code");
			String catcode = (catcodes != null) ? catcodes[0] : "";
			String[] runmodes = getStringParameterValues("MetricRunMode");
			String metric_run_mode = (runmodes != null) ? runmodes[0] : "";
			String[] sqls = getStringParameterValues("composite_metric");
			String sql = (sqls != null) ? sqls[0] : "";
			String[] archiveflags = getStringParameterValues("ArchiveFlag");
			String archiveflag = (archiveflags != null) ? archiveflags[0] : "";

			DateConverter converter = DateConvFactory.getInstance();
			// A null result means the start fields could not form a date; the start date is
			// required, so null always sets the error flag.
			Date startDate = converter.fieldsToTimestamp("x_start_DAY","x_start_MONTH","x_start_YEAR","x_start_HOUR","x_start_MINUTE","x_start_SECOND","x_start_AMPM",req,errhash);

			if (startDate==null) 
			{
				errflag = true;
				errhash.put("x_start_date_err","*");  	    	
			}
			else 
			{
				errhash.put("x_start_date_err","");
			}

			// Blankness is tested before parsing so an empty end date can be told apart from an
			// invalid one: all fields "" gives endDateBlank true, endDate null and no error, while
			// day "31", month "2" with a null result gives an error.
			endDateBlank = check_for_all_blanks("x_end");	
			Date endDate = converter.fieldsToTimestamp("x_end_DAY","x_end_MONTH","x_end_YEAR","x_end_HOUR","x_end_MINUTE","x_end_SECOND","x_end_AMPM",req,errhash);

			if (endDate==null  && !(endDateBlank) )
			{
				errflag = true;
				errhash.put("x_end_date_err","*");  
			}
			else 
			{
				errhash.put("x_end_date_err","");				    
			}
			// A missing metric name and any date error share this branch: it sets the null_err
			// marker, shows the req_fill message and rebuilds every list with the submitted choice
			// selected.
			if ((tmp_metricname.length() == 0) || errflag == true ) {
				errhash.put("null_err","*"); 	    	
				errhash.put("Errmsg",getResource().getString("req_fill"));
				errhash.put("MetricName",tmp_metricname);
				errhash.put("MetricSql",sql);
				errhash.put("Description",tmp_description);

				// For each date the raw submitted fields go into the map before dateToHtml is
				// called on it, the same order producePageData uses for the end date.
				errhash = put_back_in_date("x_end",errhash); 
				converter.dateToHtml(".x_end_date","x_end",errhash);
				errhash = put_back_in_date("x_start",errhash); 
				converter.dateToHtml(".x_start_date","x_start",errhash);

				// Any value other than "Y", including "" when ArchiveFlag is absent, checks the N
				// choice.
				if (archiveflag.equals("Y")) {
					errhash.put("ychecked","checked");
					errhash.put("nchecked","");
				}else{
					errhash.put("nchecked","checked");
					errhash.put("ychecked","");
				}

				// Only the row whose id equals the submitted ApplicationName is marked: with "7"
				// submitted, id 7 gives "value=7 selected" and id 9 gives "value=9".
				Vector feed = new Vector();
				while (rs.next()) {
					HashMap row = new HashMap();
					int NoReturned = rs.getInt("application_id");
					String retval = NoReturned + "";
					if(retval.equals(str)){
						row.put("ApplicationName","value=" + retval + " " + "selected");
						row.put("name",rs.getString("application_name"));
					}else{
						row.put("ApplicationName","value=" + retval );
						row.put("name",rs.getString("application_name"));	
					}	
					feed.add(row);    
				}
				HashMap  fill_1[] = new HashMap[feed.size()];
				feed.copyInto(fill_1);
				errhash.put("appfill",fill_1);

				Vector feed_1=new Vector();
				while (rs_1.next()) {
					HashMap row_1 = new HashMap(); 
					// The submitted MetricOutputType is compared with each lookup_code; as with
					// the application list, only an exact text match gets the selected marker.
					if(rs_1.getString("lookup_code").equals(tmp_outmode)){
						row_1.put("lookcode","value=" + rs_1.getString("lookup_code") + " " + "selected");
						row_1.put("Outputmode",rs_1.getString("meaning"));
					}else{
						row_1.put("lookcode","value=" +rs_1.getString("lookup_code") );
						row_1.put("Outputmode",rs_1.getString("meaning"));
					}	
					feed_1.add(row_1);    
				}
				HashMap feeder[] = new HashMap[feed_1.size()];
				feed_1.copyInto(feeder);
				errhash.put("outputcode",feeder);	

				Vector feed_2 =new Vector();
				while (rs_2.next()){
					HashMap row_2 = new HashMap(); 
					// The submitted MetricRunMode selects the matching run mode option.
					if(rs_2.getString("lookup_code").equals(metric_run_mode)){
						row_2.put("Meaning",rs_2.getString("meaning"));
						row_2.put("LookUpCode","value=" + rs_2.getString("lookup_code") + " " + "selected");
					}else{
						row_2.put("Meaning",rs_2.getString("meaning"));
						row_2.put("LookUpCode","value=" + rs_2.getString("lookup_code"));	
					}
					feed_2.add(row_2);
				}
				HashMap des[]  = new HashMap[feed_2.size()];
				feed_2.copyInto(des);
				errhash.put("lookupcode",des);

				Vector feed_3 =new Vector();
				while (rs_3.next()){
					HashMap row_3 = new HashMap(); 
					// The submitted cat_code selects the matching category option.
					if(rs_3.getString("lookup_code").equals(catcode)){
						row_3.put("Cattype",rs_3.getString("meaning"));
						row_3.put("catlook","value=" + rs_3.getString("lookup_code") + " " + "selected");
					}else{
						row_3.put("Cattype",rs_3.getString("meaning"));
						row_3.put("catlook","value="+ rs_3.getString("lookup_code"));
					}
					feed_3.add(row_3);
				}
				HashMap des_1[] = new HashMap[feed_3.size()];
				feed_3.copyInto(des_1);
				errhash.put("category",des_1);

				return errhash;
			}

			// From here errhash stays null unless a check fails, and a null value at the create
			// step means every check passed.
			errhash = null;
			// This branch uses a fresh session map and marks startdate_err instead of null_err,
			// with the valid_date message.
			if (startDate == null) {
				errhash = getSessionData();
				errhash.put("startdate_err","*");
				errhash.put("Errmsg",getResource().getString("valid_date"));
				errhash.put("MetricName",tmp_metricname);
				errhash.put("MetricSql",sql);
				errhash.put("Description",tmp_description);

				errhash = put_back_in_date("x_end",errhash); 
				converter.dateToHtml(".x_end_date","x_end",errhash);
				errhash = put_back_in_date("x_start",errhash); 
				converter.dateToHtml(".x_start_date","x_start",errhash);

				if (archiveflag.equals("Y")) {
					errhash.put("ychecked","checked");
					errhash.put("nchecked","");
				}else{
					errhash.put("nchecked","checked");
					errhash.put("ychecked","");
				}

				Vector feed = new Vector();
				while (rs.next()) {
					HashMap row = new HashMap();
					int NoReturned = rs.getInt("application_id");
					String retval = NoReturned + "";
					if(retval.equals(str)){
						row.put("ApplicationName","value=" + retval + " " + "selected");
						row.put("name",rs.getString("application_name"));
					}else{
						row.put("ApplicationName","value=" + retval );
						row.put("name",rs.getString("application_name"));	
					}	
					feed.add(row);    
				}
				HashMap  fill_4[] = new HashMap[feed.size()];
				feed.copyInto(fill_4);
				errhash.put("appfill",fill_4);

				Vector feed_1=new Vector();
				while (rs_1.next()) {
					HashMap row_1 = new HashMap(); 
					if(rs_1.getString("lookup_code").equals(tmp_outmode)){
						row_1.put("lookcode","value=" + rs_1.getString("lookup_code") + " " + "selected");
						row_1.put("Outputmode",rs_1.getString("meaning"));
					}else{
						row_1.put("lookcode","value=" +rs_1.getString("lookup_code") );
						row_1.put("Outputmode",rs_1.getString("meaning"));
					}	
					feed_1.add(row_1);    
				}
				HashMap feeder[] = new HashMap[feed_1.size()];
				feed_1.copyInto(feeder);
				errhash.put("outputcode",feeder);	

				Vector feed_2 =new Vector();
				while (rs_2.next()){
					HashMap row_2 = new HashMap(); 
					if(rs_2.getString("lookup_code").equals(metric_run_mode)){
						row_2.put("Meaning",rs_2.getString("meaning"));
						row_2.put("LookUpCode","value=" + rs_2.getString("lookup_code") + " " + "selected");
					}else{
						row_2.put("Meaning",rs_2.getString("meaning"));
						row_2.put("LookUpCode","value=" + rs_2.getString("lookup_code"));	
					}
					feed_2.add(row_2);
				}
				HashMap des[]  = new HashMap[feed_2.size()];
				feed_2.copyInto(des);
				errhash.put("lookupcode",des);

				Vector feed_3 =new Vector();
				while (rs_3.next()){
					HashMap row_3 = new HashMap(); 
					if(rs_3.getString("lookup_code").equals(catcode)){
						row_3.put("Cattype",rs_3.getString("meaning"));
						row_3.put("catlook","value=" + rs_3.getString("lookup_code") + " " + "selected");
					}else{
						row_3.put("Cattype",rs_3.getString("meaning"));
						row_3.put("catlook","value="+ rs_3.getString("lookup_code"));
					}
					feed_3.add(row_3);
				}
				HashMap des_1[] = new HashMap[feed_3.size()];
				feed_3.copyInto(des_1);
				errhash.put("category",des_1);

				return errhash;
			}

			// Same redisplay as the start date branch, but with no field marker set, only the
			// valid_date message.
			if (errflag == true) {
				errhash = getSessionData();
				errhash.put("Errmsg",getResource().getString("valid_date"));
				errhash.put("MetricName",tmp_metricname);
				errhash.put("MetricSql",sql);
				errhash.put("Description",tmp_description);

				errhash = put_back_in_date("x_end",errhash); 
				converter.dateToHtml(".x_end_date","x_end",errhash);
				errhash = put_back_in_date("x_start",errhash); 
				converter.dateToHtml(".x_start_date","x_start",errhash);

				if (archiveflag.equals("Y")) {
					errhash.put("ychecked","checked");
					errhash.put("nchecked","");
				}else{
					errhash.put("nchecked","checked");
					errhash.put("ychecked","");
				}

				Vector feed = new Vector();
				while (rs.next()) {
					HashMap row = new HashMap();
					int NoReturned = rs.getInt("application_id");
					String retval = NoReturned + "";
					if(retval.equals(str)){
						row.put("ApplicationName","value=" + retval + " " + "selected");
						row.put("name",rs.getString("application_name"));
					}else{
						row.put("ApplicationName","value=" + retval );
						row.put("name",rs.getString("application_name"));	
					}	
					feed.add(row);    
				}
				HashMap  fill_6[] = new HashMap[feed.size()];
				feed.copyInto(fill_6);
				errhash.put("appfill",fill_6);

				Vector feed_1=new Vector();
				while (rs_1.next()) {
					HashMap row_1 = new HashMap(); 
					if(rs_1.getString("lookup_code").equals(tmp_outmode)){
						row_1.put("lookcode","value=" + rs_1.getString("lookup_code") + " " + "selected");
						row_1.put("Outputmode",rs_1.getString("meaning"));
					}else{
						row_1.put("lookcode","value=" +rs_1.getString("lookup_code") );
						row_1.put("Outputmode",rs_1.getString("meaning"));
					}	
					feed_1.add(row_1);    
				}
				HashMap feeder[] = new HashMap[feed_1.size()];
				feed_1.copyInto(feeder);
				errhash.put("outputcode",feeder);	

				Vector feed_2 =new Vector();
				while (rs_2.next()){
					HashMap row_2 = new HashMap(); 
					if(rs_2.getString("lookup_code").equals(metric_run_mode)){
						row_2.put("Meaning",rs_2.getString("meaning"));
						row_2.put("LookUpCode","value=" + rs_2.getString("lookup_code") + " " + "selected");
					}else{
						row_2.put("Meaning",rs_2.getString("meaning"));
						row_2.put("LookUpCode","value=" + rs_2.getString("lookup_code"));	
					}
					feed_2.add(row_2);
				}
				HashMap des[]  = new HashMap[feed_2.size()];
				feed_2.copyInto(des);
				errhash.put("lookupcode",des);

				Vector feed_3 =new Vector();
				while (rs_3.next()){
					HashMap row_3 = new HashMap(); 
					if(rs_3.getString("lookup_code").equals(catcode)){
						row_3.put("Cattype",rs_3.getString("meaning"));
						row_3.put("catlook","value=" + rs_3.getString("lookup_code") + " " + "selected");
					}else{
						row_3.put("Cattype",rs_3.getString("meaning"));
						row_3.put("catlook","value="+ rs_3.getString("lookup_code"));
					}
					feed_3.add(row_3);
				}
				HashMap des_1[] = new HashMap[feed_3.size()];
				feed_3.copyInto(des_1);
				errhash.put("category",des_1);

				return errhash;
			}

			// An end date that was entered but could not be parsed sends the form back with the
			// valid_date message.
			if (endDateBlank == false && endDate==null) {
				errhash = null;
				errhash = getSessionData();
				errhash.put("Errmsg",getResource().getString("valid_date"));
				errhash.put("MetricName",tmp_metricname);
				errhash.put("MetricSql",sql);
				errhash.put("Description",tmp_description);

				errhash = put_back_in_date("x_end",errhash); 
				converter.dateToHtml(".x_end_date","x_end",errhash);
				errhash = put_back_in_date("x_start",errhash); 
				converter.dateToHtml(".x_start_date","x_start",errhash);

				if (archiveflag.equals("Y")) {
					errhash.put("ychecked","checked");
					errhash.put("nchecked","");
				}else{
					errhash.put("nchecked","checked");
					errhash.put("ychecked","");
				}

				Vector feed = new Vector();
				while (rs.next()) {
					HashMap row = new HashMap();
					int NoReturned = rs.getInt("application_id");
					String retval = NoReturned + "";
					if(retval.equals(str)){
						row.put("ApplicationName","value=" + retval + " " + "selected");
						row.put("name",rs.getString("application_name"));
					}else{
						row.put("ApplicationName","value=" + retval );
						row.put("name",rs.getString("application_name"));	
					}	
					feed.add(row);    
				}
				HashMap  fill_3[] = new HashMap[feed.size()];
				feed.copyInto(fill_3);
				errhash.put("appfill",fill_3);

				Vector feed_1=new Vector();
				while (rs_1.next()) {
					HashMap row_1 = new HashMap(); 
					if(rs_1.getString("lookup_code").equals(tmp_outmode)){
						row_1.put("lookcode","value=" + rs_1.getString("lookup_code") + " " + "selected");
						row_1.put("Outputmode",rs_1.getString("meaning"));
					}else{
						row_1.put("lookcode","value=" +rs_1.getString("lookup_code") );
						row_1.put("Outputmode",rs_1.getString("meaning"));
					}	
					feed_1.add(row_1);    
				}
				HashMap feeder[] = new HashMap[feed_1.size()];
				feed_1.copyInto(feeder);
				errhash.put("outputcode",feeder);	

				Vector feed_2 =new Vector();
				while (rs_2.next()){
					HashMap row_2 = new HashMap(); 
					if(rs_2.getString("lookup_code").equals(metric_run_mode)){
						row_2.put("Meaning",rs_2.getString("meaning"));
						row_2.put("LookUpCode","value=" + rs_2.getString("lookup_code") + " " + "selected");
					}else{
						row_2.put("Meaning",rs_2.getString("meaning"));
						row_2.put("LookUpCode","value=" + rs_2.getString("lookup_code"));	
					}
					feed_2.add(row_2);
				}
				HashMap des[]  = new HashMap[feed_2.size()];
				feed_2.copyInto(des);
				errhash.put("lookupcode",des);

				Vector feed_3 =new Vector();
				while (rs_3.next()){
					HashMap row_3 = new HashMap(); 
					if(rs_3.getString("lookup_code").equals(catcode)){
						row_3.put("Cattype",rs_3.getString("meaning"));
						row_3.put("catlook","value=" + rs_3.getString("lookup_code") + " " + "selected");
					}else{
						row_3.put("Cattype",rs_3.getString("meaning"));
						row_3.put("catlook","value="+ rs_3.getString("lookup_code"));
					}
					feed_3.add(row_3);
				}
				HashMap des_1[] = new HashMap[feed_3.size()];
				feed_3.copyInto(des_1);
				errhash.put("category",des_1);

				return errhash;
			}
			// The order of the two dates is checked only when an end date was given; with a blank
			// end date the metric is created with a start date only.
			sdate = startDate;
			edate = endDate;
			if (edate!=null) {
				boolean test = AroundDate.validateDate(sdate,edate);
				// When AroundDate.validateDate returns false for the pair, the form comes back
				// with the great_date message and the submitted values.
				if (test == false) {
					errhash = getSessionData();
					errhash.put("Errmsg",getResource().getString("great_date"));
					errhash.put("MetricName",tmp_metricname);
					errhash.put("MetricSql",sql);
					errhash.put("Description",tmp_description);

					errhash = put_back_in_date("x_end",errhash); 
					converter.dateToHtml(".x_end_date","x_end",errhash);
					errhash = put_back_in_date("x_start",errhash); 
					converter.dateToHtml(".x_start_date","x_start",errhash);

					if(archiveflag.equals("Y")) {
						errhash.put("ychecked","checked");
						errhash.put("nchecked","");
					}else{
						errhash.put("nchecked","checked");
						errhash.put("ychecked","");
					}
					Vector feed = new Vector();
					while (rs.next()) {
						HashMap row = new HashMap();
						int NoReturned = rs.getInt("application_id");
						String retval = NoReturned + "";
						if(retval.equals(str)){
							row.put("ApplicationName","value=" + retval + " " + "selected");
							row.put("name",rs.getString("application_name"));
						}else{
							row.put("ApplicationName","value=" + retval );
							row.put("name",rs.getString("application_name"));	
						}	
						feed.add(row);    
					}
					HashMap  fill_2[] = new HashMap[feed.size()];
					feed.copyInto(fill_2);
					errhash.put("appfill",fill_2);

					Vector feed_1=new Vector();
					while (rs_1.next()) {
						HashMap row_1 = new HashMap(); 
						if(rs_1.getString("lookup_code").equals(tmp_outmode)){
							row_1.put("lookcode","value=" + rs_1.getString("lookup_code") + " " + "selected");
							row_1.put("Outputmode",rs_1.getString("meaning"));
						}else{
							row_1.put("lookcode","value=" +rs_1.getString("lookup_code") );
							row_1.put("Outputmode",rs_1.getString("meaning"));
						}	
						feed_1.add(row_1);    
					}
					HashMap feeder[] = new HashMap[feed_1.size()];
					feed_1.copyInto(feeder);
					errhash.put("outputcode",feeder);	

					Vector feed_2 =new Vector();
					while (rs_2.next()){
						HashMap row_2 = new HashMap(); 
						if(rs_2.getString("lookup_code").equals(metric_run_mode)){
							row_2.put("Meaning",rs_2.getString("meaning"));
							row_2.put("LookUpCode","value=" + rs_2.getString("lookup_code") + " " + "selected");
						}else{
							row_2.put("Meaning",rs_2.getString("meaning"));
							row_2.put("LookUpCode","value=" + rs_2.getString("lookup_code"));	
						}
						feed_2.add(row_2);
					}
					HashMap des_1[]  = new HashMap[feed_2.size()];	
					feed_2.copyInto(des_1);
					errhash.put("lookupcode",des_1);

					Vector feed_3 =new Vector();
					while (rs_3.next()){
						HashMap row_3 = new HashMap(); 
						if(rs_3.getString("lookup_code").equals(catcode)){
							row_3.put("Cattype",rs_3.getString("meaning"));
							row_3.put("catlook","value=" + rs_3.getString("lookup_code") + " " + "selected");
						}else{
							row_3.put("Cattype",rs_3.getString("meaning"));
							row_3.put("catlook","value="+ rs_3.getString("lookup_code"));
						}
						feed_3.add(row_3);
					}
					HashMap des_2[] = new HashMap[feed_3.size()];
					feed_3.copyInto(des_2);
					errhash.put("category",des_2);

					return errhash;
				}
				else errhash = null;
			}

			// Creation runs only after all checks passed; Createcompositemetric is built with "Y"
			// and served with this request, response and servlet.
			if (errhash == null ) {	
				try {
					getStringParameterValue("sqlready");
					Createcompositemetric test = new Createcompositemetric("Y");

					test.serve(req, resp,servlet);
					String test_for_message = test.getMessages();
					// A null message means creation reported nothing, and the method returns null
					// so no error map is produced.
					if (test_for_message == null) {
						return errhash;
					}

					// Any message from the creator is shown as Errmsg and the form is rebuilt with
					// the user's input so it can be corrected and resent.
					errhash = getSessionData();
					errhash.put("Errmsg",test_for_message);

					errhash.put("MetricName",tmp_metricname);
					errhash.put("MetricSql",sql);
					errhash.put("Description",tmp_description);

					errhash = put_back_in_date("x_end",errhash);
					converter.dateToHtml(".x_end_date","x_end",errhash);
					errhash = put_back_in_date("x_start",errhash);
					converter.dateToHtml(".x_start_date","x_start",errhash);

					if (archiveflag.equals("Y")) {
						errhash.put("ychecked","checked");
						errhash.put("nchecked","");
					}else{
						errhash.put("nchecked","checked");
						errhash.put("ychecked","");
					}		

					Vector feed = new Vector();
					while (rs.next()) {
						HashMap row = new HashMap();
						int NoReturned = rs.getInt("application_id");
						String retval = NoReturned + "";
						if(retval.equals(str)){
							row.put("ApplicationName","value=" + retval + " " + "selected");
							row.put("name",rs.getString("application_name"));
						}else{
							row.put("ApplicationName","value=" + retval );
							row.put("name",rs.getString("application_name"));	
						}	
						feed.add(row);    
					}
					HashMap  fill_5[] = new HashMap[feed.size()];
					feed.copyInto(fill_5);
					errhash.put("appfill",fill_5);

					Vector feed_1=new Vector();
					while (rs_1.next()) {
						HashMap row_1 = new HashMap(); 
						if(rs_1.getString("lookup_code").equals(tmp_outmode)){
							row_1.put("lookcode","value=" + rs_1.getString("lookup_code") + " " + "selected");
							row_1.put("Outputmode",rs_1.getString("meaning"));
						}else{
							row_1.put("lookcode","value=" +rs_1.getString("lookup_code") );
							row_1.put("Outputmode",rs_1.getString("meaning"));
						}	
						feed_1.add(row_1);    
					}
					HashMap feeder[] = new HashMap[feed_1.size()];
					feed_1.copyInto(feeder);
					errhash.put("outputcode",feeder);	

					Vector feed_2 =new Vector();
					while (rs_2.next()){
						HashMap row_2 = new HashMap(); 
						if(rs_2.getString("lookup_code").equals(metric_run_mode)){
							row_2.put("Meaning",rs_2.getString("meaning"));
							row_2.put("LookUpCode","value=" + rs_2.getString("lookup_code") + " " + "selected");
						}else{
							row_2.put("Meaning",rs_2.getString("meaning"));
							row_2.put("LookUpCode","value=" + rs_2.getString("lookup_code"));	
						}
						feed_2.add(row_2);
					}
					HashMap des[]  = new HashMap[feed_2.size()];
					feed_2.copyInto(des);
					errhash.put("lookupcode",des);

					Vector feed_3 =new Vector();
					while (rs_3.next()){
						HashMap row_3 = new HashMap(); 
						if(rs_3.getString("lookup_code").equals(catcode)){
							row_3.put("Cattype",rs_3.getString("meaning"));
							row_3.put("catlook","value=" + rs_3.getString("lookup_code") + " " + "selected");
						}else{
							row_3.put("Cattype",rs_3.getString("meaning"));
							row_3.put("catlook","value="+ rs_3.getString("lookup_code"));
						}
						feed_3.add(row_3);
					}
					HashMap des_2[] = new HashMap[feed_3.size()];
					feed_3.copyInto(des_2);
					errhash.put("category",des_2);

					return errhash;
				}catch (Exception e) {
					// If the failure came after the error map was created, that map is reused;
					// otherwise a new session map is fetched so the message has somewhere to go.
					if (errhash == null) errhash = getSessionData();
					errhash.put("Errmsg","Not able to create metric dana");
				}
			}
			// Reached after the inner catch; the map holds the failure message but none of the
			// option lists.
			return errhash;
		}catch (Exception e) {
			// Sets a generic message; the lookup failure, when there was one, is attached under
			// "error" for the page.
			errhash.put("Errmsg","Exception Last");
			if (lookupError != null) errhash.put("error", lookupError);
			return errhash;
		}finally {  
			// Runs on every return path, including the early returns from the error branches; the
			// connection is handed back only after its statements and result sets are closed.
			SQLHelper.closeStatement(st);
			SQLHelper.closeStatement(item);
			SQLHelper.closeStatement(item_1);
			SQLHelper.closeStatement(item_2);
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeResultSet(rs_1);
			SQLHelper.closeResultSet(rs_2);
			SQLHelper.closeResultSet(rs_3);
			returnConnection(con);
		} 
	}

	/**
	 * Template used for both the first display and any redisplay; the keys written above (appfill,
	 * outputcode, lookupcode, category, the date fields) are what it is filled with.
	 */
	String getTemplateName() {
		return "bring_metricmgr_create_composite_metric.htmp";
	}

	/**
	 * Submit and cancel lead to the same list page, carrying search1 and search12 so the user
	 * returns to the search they came from.
	 */
	String getSubmitPage() {
		return "Managemetrics?search1=" + encodeQueryValue(getStringParameterValue("search1")) + "&search12=" + encodeQueryValue(getStringParameterValue("search12"));
	}

	String getCancelPage() {
		return "Managemetrics?search1=" + encodeQueryValue(getStringParameterValue("search1")) + "&search12=" + encodeQueryValue(getStringParameterValue("search12"));

	}

	/**
	 * Encodes one query value as UTF-8 form data, so "a b&c" becomes "a+b%26c". String.valueOf
	 * turns a null parameter into the text "null", which is then encoded as such. UTF-8 is a
	 * charset every Java platform must support, so the checked exception is only rethrown
	 * unchecked.
	 */
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	/**
	 * Returns the decimal value of s or -1 when it cannot be parsed: "12" gives 12, while "abc",
	 * "" and null all give -1, which cannot be told apart from a real "-1".
	 */
	public int parseInt(String s) {
		int value;
		try {
			value = Integer.parseInt(s); 
		}catch (NumberFormatException e) { 
			value =-1;
		}
		return value;
	}

}
