/*
 * Serves the create-action form to users who hold the alert-management responsibility.
 * producePageData clears the session map and asks a stored procedure for the database's current
 * date and time, which becomes the default start date. It leaves the end date blank and loads
 * action types from si_lookups into a dropdown list. It also keeps the lookup labels and codes in
 * the session map. validateFormData checks the posted form and hands a valid submission to
 * Createactions. When it must redisplay, it rebuilds the dropdown from those stored vectors, so it
 * relies on producePageData having run first in the same session.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Vector;

public class Getcreateactions extends BaseFormProcessor {

	/**
	 * Kept in a field so the connection opened inside the try can be handed back by
	 * returnConnection after the try ends.
	 */
	private  Connection connection;
	ResultSet rs = null;
	ResultSet rs2 = null;
	ResultSet rs1 = null;
	PreparedStatement pstmt = null;
	CallableStatement csmt = null;
	/**
	 * getAllowences returns this array, and its only entry is MANAGE_ALERTS.
	 */
	final static Object[] ALLOWED_RESPS = { 
		ResponsibilitiesHelper.MANAGE_ALERTS
	   };

    public Getcreateactions() {
		setUseWrapper(true);
	}
	
	protected Object[] getAllowences() {
		return ALLOWED_RESPS;
	}

	HashMap producePageData() {
		HashMap data = getSessionData();
        // The session map carries over between requests, so clearing it drops error markers and
        // values left by an earlier post.
        data.clear();

        Vector mlist = null;
        Vector dblist = null;
        Object actionType = null;

        Object conk = null;
		try {

			connection = getDefaultConnection("Getcreateactions",false);

			// Fetch the current date and time from the database.

			csmt = connection.prepareCall("call Si_common_sv.get_current_date_time(?,?,?,?,?,?,?,?,?)");
	
			// Register the out parameters
			csmt.setTimestamp(1, new Timestamp(0L));
			// Each of the nine parameters gets a placeholder input and is also registered as an
			// output, which makes it an INOUT parameter; only position 1 reaches the page.
			csmt.registerOutParameter(1, Types.TIMESTAMP);
			csmt.setInt(2, 0);
			csmt.registerOutParameter(2, Types.INTEGER);
			csmt.setInt(3, 0);
			csmt.registerOutParameter(3, Types.INTEGER);
			csmt.setInt(4, 0);
			csmt.registerOutParameter(4, Types.INTEGER);
			csmt.setInt(5, 0);
			csmt.registerOutParameter(5, Types.INTEGER);
			csmt.setInt(6, 0);
			csmt.registerOutParameter(6, Types.INTEGER);
			csmt.setString(7, "");
			csmt.registerOutParameter(7, Types.VARCHAR);
			csmt.setInt(8, 0);
			csmt.registerOutParameter(8, Types.INTEGER);
			csmt.setString(9, "");
			csmt.registerOutParameter(9, Types.VARCHAR);

			csmt.execute();

			int temp2 = csmt.getInt(8);

			DateConverter dateconv = DateConvFactory.getInstance();

			// The start date defaults to the database clock, not the web server's.
			dateconv.dateToHtml(csmt.getTimestamp(1), ".x_start_date", "x_start", data);
			// The end-date parts are set blank (with AM) in data before data is passed to the
			// converter for the end date.
			data=put_empty_in_date("x_end", data);
			dateconv.dateToHtml(".x_end_date", "x_end",  data);

            data.put("search_name", getStringParameterValue("search_name"));
            data.put("page", getStringParameterValue("page"));
            mlist = new Vector();
            dblist = new Vector();

            Vector v2 = new Vector();
            Vector v3 = new Vector();

            pstmt = connection
                    .prepareStatement("select lookup_code, meaning from si_lookups where lookup_type=? "
                            + " and lookup_code <> '5'");
            pstmt.setString(1, "ACTION_TYPE");
            rs = pstmt.executeQuery();

            Vector Celem = new Vector();

            int i = 0;

            // Labels and codes are appended in the same order, so index i of both vectors
            // describes the same lookup row; with no ORDER BY, that order is whatever the database
            // returns.
            while (rs.next())
            {
                 mlist.add(rs.getString("meaning"));
                 dblist.add(rs.getString("lookup_code"));
            }

            for (i = 0; i < mlist.size(); i++)
            {
                HashMap elem = new HashMap();

                elem.put("x_action_type", mlist.elementAt(i));
                elem.put("val", dblist.elementAt(i));
                Celem.add(elem);
            }


            // Each element holds the label under x_action_type and the code under val, e.g.
            // {x_action_type=<meaning>, val="2"}.
            HashMap menuListx_action_type[] = new HashMap[Celem.size()];
            Celem.copyInto(menuListx_action_type);
            data.put("list_x_action_type", menuListx_action_type);

			
		} catch (SQLException sqle) {
            // The exception object itself is stored, not its message, and the page is still built
            // with whatever was filled before the failure.
            data.put("err_alert", sqle);
		} catch (Exception e) {
			data.put("err_alert",  e);
		} finally {
			// The connection is not closed here; it is returned at the end of the method.
			SQLHelper.closeStatement(pstmt);
			SQLHelper.closeStatement(csmt);
			SQLHelper.closeResultSet(rs) ;
		}

        data.put("ALR_MNG", "_on");

        // These session reads sit outside the try, so if either attribute is missing, toString
        // throws a NullPointerException that is not turned into err_alert.
        String userid = getSession().getValue("userid").toString();
        data.put("x_updated_by", userid);
        data.put("x_created_by", userid);
        data.put("x_enterprise_name", getSession().getValue("enterprisename").toString());

		returnConnection(connection);

		// dbcodevector holds the lookup codes and dbvector holds the labels; both stay null if the
		// failure came before they were created.
		data.put("dbcodevector", dblist);
		data.put("dbvector", mlist);
        data.put("helppage", "Creating_an_Action.htm");

		return data;
	}


	/**
	 * Mutates the map it is given and returns that same map, so the caller's reassignment changes
	 * nothing.
	 */
	HashMap put_empty_in_date(String field, HashMap data) {

	    data.put(field+"_DAY","");
	    data.put(field+"_MONTH","");
	    data.put(field+"_YEAR","");
	    data.put(field+"_HOUR","");
	    data.put(field+"_MINUTE","");
	    data.put(field+"_SECOND","");
	    data.put(field+"_AMPM","AM");

	    return data;
	}

	/**
	 * Returns false as soon as one date part has a non-empty first value; for example, DAY "" and
	 * MONTH "3" stops at the month check. Only when all six parts are empty does it return true.
	 */
	boolean check_for_all_blanks(String field) {

	    //check day
        String [] tobechecked = getStringParameterValues(field+"_DAY");
        if ( !tobechecked[0].equals(""))
    		return false;

        //check month
        tobechecked = getStringParameterValues(field+"_MONTH");
        if ( !tobechecked[0].equals(""))
    		return false;


	    //check year
        tobechecked = getStringParameterValues(field+"_YEAR");
        if ( !tobechecked[0].equals(""))
    		return false;


	    //check hour
        tobechecked = getStringParameterValues(field+"_HOUR");
        if ( !tobechecked[0].equals(""))
    		return false;


	    //check minute
        tobechecked = getStringParameterValues(field+"_MINUTE");
        if ( !tobechecked[0].equals(""))
    		return false;


	    //check second
        tobechecked = getStringParameterValues(field+"_SECOND");
	    // Seconds is the only part allowed to be absent from the request; the five checks above
	    // index element 0 without a null check.
	    if ( (tobechecked!=null) && !(tobechecked[0].equals("")) )
			return false;

		return true;
	}


	/**
	 * Copies the seven posted date parts back into data under the same keys, so a redisplayed form
	 * shows what the user typed.
	 */
	HashMap put_back_in_date(String field, HashMap data) {

	    data.put(field+"_DAY", getStringParameterValue(field+"_DAY") );
	    data.put(field+"_MONTH", getStringParameterValue(field+"_MONTH") );
	    data.put(field+"_YEAR", getStringParameterValue(field+"_YEAR") );
	    data.put(field+"_HOUR", getStringParameterValue(field+"_HOUR") );
	    data.put(field+"_MINUTE", getStringParameterValue(field+"_MINUTE") );
	    data.put(field+"_SECOND" , getStringParameterValue(field+"_SECOND")  );
	    data.put(field+"_AMPM" , getStringParameterValue(field+"_AMPM") );

	    return data;
	}

	/**
	 * Reads the vectors producePageData left in the session map. Required fields and both dates
	 * are checked first, and each error key is set to "*" or "". Only a post with no errors is
	 * passed to Createactions.
	 */
	HashMap validateFormData() {

        HashMap data = getSessionData();
        // Despite its name, dblist here holds the labels (stored as dbvector), and dbvaluelist
        // holds the codes.
        Vector dblist = (Vector) data.get("dbvector");
        Vector dbvaluelist = (Vector) data.get("dbcodevector");
        Vector versionlist=(Vector) data.get("versionvector");
        Vector  typelist=(Vector) data.get("typevector");
        boolean has_error = false;

        String[] tobechecked;

		String s2 = null;
		int i1 = 0;
		int j1 = 0;
		int k1 = 0;
		int l1 = 0;

        for ( int i = 0; i < si_relationships_req.length; i++ ) {
            tobechecked = getStringParameterValues(si_relationships_req[i]);
            // Writing "" for a filled field clears a "*" left by an earlier failed post.
            if ( tobechecked[0].equals("")) {
				has_error = true;
				data.put(si_relationships_req[i]+"_err", "*");
            } else {
				data.put(si_relationships_req[i]+"_err", "");
            }
        } 

        DateConverter dateconv = DateConvFactory.getInstance();
		java.util.Date tmppp = null;
		tmppp = dateconv.fieldsToTimestamp("x_start_DAY", "x_start_MONTH", "x_start_YEAR", "x_start_HOUR", "x_start_MINUTE", "x_start_SECOND", "x_start_AMPM", req, data);
		// The start date is mandatory; any combination of parts the converter cannot turn into a
		// timestamp marks it with "*".
		if (tmppp == null) 	{ has_error = true; data.put("x_start_date_err", "*"); }
		else				data.put("x_start_date_err", "");
		boolean all_blank = this.check_for_all_blanks("x_end");
    	tmppp = dateconv.fieldsToTimestamp("x_end_DAY", "x_end_MONTH", "x_end_YEAR", "x_end_HOUR", "x_end_MINUTE", "x_end_SECOND", "x_end_AMPM", req, data);
		// The end date may be left wholly empty: if all parts are blank, all_blank is true and a
		// null timestamp is accepted. If only some parts are filled and they do not convert, it is
		// marked.
		if ( (tmppp == null) && !(all_blank) )  	{ has_error = true; data.put("x_end_date_err", "*"); }
		else				data.put("x_end_date_err", "");

        if ( !has_error ) {
			
            String  err_msg = null;
            boolean got_error = false;

			Createactions cp = new Createactions();
			// An exception from serve is placed in err_msg and got_error stays false, so the form
			// is shown again with the 'specific' message formatted with that exception.
			try {
				cp.serve(req, resp, servlet);
				err_msg = cp.getresult();
				// A null result counts as success, and the method then returns null instead of
				// page data; any other string is treated as an error text.
				if ( err_msg == null  ) got_error = true;
			} catch (Exception e) { err_msg = e.toString(); }
			if ( got_error == true ) return null;

            data = put_back_in_date("x_end", data);
            dateconv.dateToHtml(".x_end_date", "x_end", data);
            data = put_back_in_date("x_start", data);
            dateconv.dateToHtml(".x_start_date", "x_start", data);
            // On this path the posted description is echoed under the key x_comments.
            data.put("x_comments", getStringParameterValues("x_description")[0]);


            data.put("search_name",
                    getStringParameterValues("search_name")[0]);

            Vector Celem = new Vector();

            String[] x_action_type = getStringParameterValues("x_action_type");

            for (int i = 0; i < dblist.size(); i++)
            {
                HashMap elem = new HashMap();

                elem.put("x_action_type", dblist.elementAt(i));
                elem.put("val", dbvaluelist.elementAt(i));

                // The option whose code equals the posted value is marked; with codes ["1","2"]
                // and a posted "2", only the second element gets x_action_type_select =
                // "selected".
                if (x_action_type[0].equals((String)dbvaluelist.elementAt(i)))
                {
                    elem.put("x_action_type_select", "selected");
                }

                Celem.add(elem);
            }

            HashMap menuListx_action_type[] = new HashMap[Celem.size()];
            Celem.copyInto(menuListx_action_type);

            data.put("list_x_action_type", menuListx_action_type);

			for ( int i = 0; i < si_relationships.length; i++ )  {
	    
	    		// With the current si_relationships entries this test never matches, so both
	    		// listed fields are echoed back.
	    		if ( si_relationships[i].equals("x_end_date") || si_relationships[i].equals("x_start_date") )
					continue;
							

	    		tobechecked = getStringParameterValues(si_relationships[i]);
				data.put(si_relationships[i], tobechecked[0]);
			}

            // err_msg fills the first argument of the resource's "specific" pattern.
            data.put("err_alert", MessageFormat.format(getResource()
                    .getString("specific"), err_msg));

						return data;
				}

        // Reached only when a required field or a date failed, in which case Createactions is
        // never called.
        data = put_back_in_date("x_end", data);
        dateconv.dateToHtml(".x_end_date", "x_end", data);
        data = put_back_in_date("x_start", data);
        dateconv.dateToHtml(".x_start_date", "x_start", data);
        data.put("x_description", getStringParameterValues("x_description")[0]);


        data.put("search_name",
                getStringParameterValues("search_name")[0]);


        //Populate the values for x_action_type into the Hashmap
        Vector Celem = new Vector();

        String[] x_action_type = getStringParameterValues("x_action_type");

        for (int i = 0; i < dblist.size(); i++)
        {
            HashMap elem = new HashMap();

                     elem.put("x_action_type", dblist.elementAt(i));
            elem.put("val", dbvaluelist.elementAt(i));

            if (x_action_type[0].equals((String)dbvaluelist.elementAt(i)))
            {
                elem.put("x_action_type_select", "selected");
            }

            Celem.add(elem);
        }

        HashMap menuListx_action_type[] = new HashMap[Celem.size()];
        Celem.copyInto(menuListx_action_type);

        data.put("list_x_action_type", menuListx_action_type);

        for ( int i = 0; i < si_relationships.length; i++ )  {

			if ( si_relationships[i].equals("x_end_date") || si_relationships[i].equals("x_start_date") )
				continue;

			tobechecked = getStringParameterValues(si_relationships[i]);
			data.put(si_relationships[i], tobechecked[0]);
		}


        // Validation failures get the fixed "general" resource text instead of a formatted one.
        data.put("err_alert", getResource().getString("general"));
		return data;
	}

	String getTemplateName() {
		return "alertmgr_create_action_template.htm";
	}

	String getSubmitPage() {
	
		// page is appended unencoded; if it is missing, string concatenation yields "page=null".
		return "Manageactions?page=" + getStringParameterValue("page");
	
	}

	String getCancelPage() {

		return "Manageactions?page=" + getStringParameterValue("page");

	}	

    /**
     * Posted fields that are echoed back on redisplay.
     */
    private String[] si_relationships = 
		{ "x_action_name", "x_description" };
	/**
	 * Fields whose first posted value must be non-empty.
	 */
	private String[] si_relationships_req = { "x_action_name" }; 

}
