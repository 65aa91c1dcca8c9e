/*
 * Resolves a value shown in a list-of-values column to the value stored for it, and builds a popup
 * page that reports the outcome. producePageData clears the per-request state and copies the
 * request parameters into the session hash. validateFormData then reads that same hash, opens a
 * connection and calls getResults. getResults reads the metric's run mode and several session
 * entries, builds query restrictions from them, and calls getInfoletResult to query the metric's
 * view. The fields valid and errormessage persist on the instance between these calls: the lookup
 * methods update them, and validateFormData reads them afterwards to choose between success and
 * error page values.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Servlet extension used to look up the stored value for a displayed LOV value.
 * This is used as part of LOV filters, for particular columns selected.
 * The result placed in <code>COLUMN_INPUTS</code> is either of:
 <ul>
 	<li>
 		Stored value (for single row result)
 	</li>
 	<li>
 		#!Multi if more than one row was found.
 	</li>
 	<li>
 		!#ERROR#! if no results returned.
 	</li>
 </ul>

*/
public class Lovdefaulter extends BaseFormProcessor {

	/**
	 * Set to true in producePageData and set to false by getResults or getInfoletResult when no
	 * row matches; validateFormData reads it to choose the page outcome.
	 */
	private boolean valid = true;
	int length = 0;
    private boolean empty=false;
    /**
     * Collects HTML-encoded no-record messages with +=, and is shown through .err_alert when
     * validation fails.
     */
    String errormessage="";
	static final String CLASS_ID = "Lovdefaulter";
	///////////////////////////////////////////////////////////////////////////////////////////
	// Derived class must provide mandatory overrides.
	// These minimal tasks customize this class to the particular UI requirements.
	// Must override template, submit page and cancel page.
	///////////////////////////////////////////////////////////////////////////////////////////

	public Lovdefaulter()
	{
		super();
		// Marks this processor as a popup, which matches the Expiredpopup timeout page and the
		// window.close() button built on failure.
		setPopup(true);
	}
	/**
	* Process the form to be shown on initial request.
	<br><br>
	Define the parameter names and values in a HashMap and mapped to real HTML
	field names, then return the HashMap.
	*/
	HashMap producePageData() {

		HashMap hash =getSessionData();
		// Clearing the hash and resetting the fields stops values from an earlier request from
		// carrying into this one, since both persist beyond a single call.
		hash.clear();
		empty = false;
		valid = true;
	    errormessage = "";
	   	hash.put("x_error_message", "Defaulting Field.  Please wait...");
	   	// flag N marks the initial page; after submission it becomes Y on success or E on error.
	   	hash.put("flag","N");
	   	hash.put(".buttons","");
		hash.put(".err_alert","");
		hash.put(".x_page_title", HttpUtils.htmlEncode(getStringParameterValue("x_page_title")));
	   	// The lookup parameters must be copied into the session hash here, because
	   	// validateFormData works from that hash and not from the request.
	   	hash = put_in_hash(hash);
	   	// Only Internet Explorer gets the no-cache meta tags; other browsers get an empty value.
	   	if(isIE())
			 	hash.put(".cache", "<meta http-equiv=\"Expires\" content=\"0\"> \n <meta http-equiv=\"pragma\" content=\"no-cache\">");
			else
			 	hash.put(".cache", "");
	   	return hash;
	}
	/**
	Process the form to be shown after the form has been submitted.
	<br><br>
	This usually involves using request parameters to perform some action
	or to generate error messages.

	*/

	HashMap validateFormData() {

		HashMap hash = getSessionData();
		Connection cn = null;
		try {
		 	cn = getDefaultConnection("Defaultrun",false);

			// getResults fills COLUMN_INPUTS and may clear valid, so valid must be checked only
			// after this call returns.
			hash = getResults(hash,cn);

		if(valid)
	   	{
	   	hash.put("x_error_message", getResource().getString("success"));
	   	hash.put("valid","Y");
	   	hash.put(".buttons","");
	   	hash.put("flag","Y");
	   	hash.put(".err_alert","");
			}
			else
			{

		   	// The failure message appends the user-facing column name that put_in_hash stored
		   	// earlier.
		   	hash.put("x_error_message", getResource().getString("bad_data")+
		   	    hash.get("x_user_column_name"));
		   	hash.put(".err_alert",errormessage);
	   	hash.put(".buttons","<td colspan=\"7\">  <div align=\"right\">&nbsp;&nbsp; <a href=\"#\""+
						" onClick=\"window.close()\"><img src=\""+imgRoot+"/buttons/button_ok.gif\" border=\"0\" width=\"56\" height=\"21\""+
						"></a></div> </td>");
	   		hash.put("valid","N");
	   		hash.put("flag","E");
			}
		}
		catch(Exception e) {
			// The exception object itself goes into the message, and valid U separates unexpected
			// failures from the N given for an empty lookup.
			hash.put("x_error_message", e);
			hash.put(".err_alert","");
			hash.put("valid","U");
			hash.put("flag","E");
			Logger.error(CLASS_ID,"Error.", e);
		}
		finally {
			// Runs on success and on failure alike, so the connection is returned even when
			// getResults throws.
			returnConnection(cn);
		}
		return hash;
	}


	/**
	* Return the template name used by this servlet.
	*/
	String getTemplateName() {

		return "lov_default_template.htm";
	}

	/** Return the page to submit to.	Could be itself */
	String getSubmitPage() {

		return "Submitnclose";
	}
	/** Return the page to go to on a cancel.	Could be itself */
	String getCancelPage() {

		return "Submitnclose";
	}
	/** Return the default timeout page */
	String getExpiredPage()
	{
		return "Expiredpopup";
	}

	/**
	 * Works out which instance and process to search and which columns to use, then turns the
	 * number of matching rows into a single COLUMN_INPUTS entry: the stored value, #!Multi or
	 * !#ERROR#!.
	 */
	HashMap getResults(HashMap hash,Connection cn)
	{
	  try
	  {
      // parseL yields -1 when the parameter is missing or not numeric.
      long child_metric_id = parseL((String)hash.get("x_source_id"));
      // One-element array so the anonymous handler can write the result back. It stays 0 if no
      // SI_METRICS row exists, and then none of the run-mode flags below is true.
      final int metric_run_type[]=new int[1];

          SQLHelper.executeQuery(cn, "SELECT metric_run_mode "+
			            " FROM SI_METRICS WHERE METRIC_ID = "+child_metric_id,
			    new ResultHandler(){

			    public void handle(ResultSet rs)
			    		throws SQLException
			    		    {
			    	if(rs.next())
			    	metric_run_type[0] = rs.getInt(1);


			    		    }
			    });
			    boolean isRunMode1=metric_run_type[0]==1;
			    boolean isRunMode3=metric_run_type[0]==3;
			    boolean isRunMode2=metric_run_type[0]==2;

       String reference_id =  (String)hash.get("x_reference_id");
       String child_metric = (String)hash.get("x_disp_value");
       String col_seq = (String)hash.get("x_aux_col_seq");
       String column_sequence = (String)hash.get("x_real_col_seq");

       boolean validate_flag = "1".equals(hash.get("x_validate_flag"));

       String ins_identifier = "INSTANCE";
       // Session keys join a prefix, the reference id, _OBJ and the column sequence; for example,
       // reference 12 and column 3 give INSTANCE12_OBJ3.
       long instance_id = parseL((String)getSession().getValue(ins_identifier+reference_id+"_OBJ"+column_sequence));
       long process_id = parseL((String)getSession().getValue("PROCESS"+reference_id+"_OBJ"+column_sequence));
       int lrow = parseInt((String)hash.get("x_referenced_row"));
       ArrayList rows = new ArrayList();
       // The list is placed in the hash before it is filled, so rows added later are visible
       // through the hash.
       hash.put("COLUMN_INPUTS", rows);

            // get the stored and display column sequences
            int seq = parseInt((String)getSession().getValue("STORED_COLUMN_SEQUENCE"+reference_id+"_OBJ"+column_sequence));
            int seq2=parseInt((String)getSession().getValue("DISPLAY_COLUMN_SEQUENCE"+reference_id+"_OBJ"+column_sequence));
            Logger.debug(CLASS_ID,"Stored col seq for:"+"STORED_COLUMN_SEQUENCE"+child_metric_id+"_OBJ"+column_sequence+"   ="+seq,null);
            int query_type = parseInt((String)getSession().getValue("TYPE_FLAG"+reference_id+"_OBJ"+column_sequence));
            String filters = (String)getSession().getValue("FILTERS"+reference_id+"_OBJ"+column_sequence);
            //getting multirow data
            if ("Y".equalsIgnoreCase((String)getSession().getValue("MULTIROW_FLAG"+reference_id+"_OBJ"+column_sequence)))
            {
              {
                  // In multi-row mode an instance stored for the referenced row overrides the
                  // object-level one; values of 0 or less, including -1 from a failed parse, are
                  // ignored.
                  long i_ins = parseL((String)getSession().getValue(ins_identifier+reference_id+"_OBJ"+column_sequence+"_ROW"+lrow));
                    if (i_ins>0) instance_id=i_ins;
              }
              {
                   // The _ROW-1 entry is checked last, so when it is set it takes precedence over
                   // the per-row instance.
                   long x_i_ins = parseL((String)getSession().getValue(ins_identifier+reference_id+"_OBJ"+column_sequence+"_ROW"+"-1"));
                   if (x_i_ins>0) instance_id=x_i_ins;
              }
                  // Filters follow the same order: the row-level value replaces the object-level
                  // value, and the _ROW-1 value replaces both.
                  String row_filters = (String)getSession().getValue("FILTERS"+reference_id+"_OBJ"+column_sequence+"_ROW"+lrow);
                  if(row_filters!=null) filters=row_filters;
                  String row_filters2= (String)getSession().getValue("FILTERS"+reference_id+"_OBJ"+column_sequence+"_ROW"+"-1");
                  if(row_filters2!=null) filters=row_filters2;
            }
            // Filters are appended directly to the SQL text, so null becomes an empty string.
            if (filters == null)
                filters = "";
            // get the column names corresponding to the stored and display sequences
            final StringBuffer cname=new StringBuffer();
            final StringBuffer cname2=new StringBuffer();
            SQLHelper.executeQuery(cn, "SELECT RESULT_COLUMN_NAME"+
			            " FROM SI_METRIC_COLUMNS WHERE METRIC_ID = "+child_metric_id+" AND COLUMN_SEQUENCE="+seq,
			    new ResultHandler(){

			    public void handle(ResultSet rs_inner)
			    		throws SQLException
			    		    {
			    	if(rs_inner.next())
			    	cname.append(rs_inner.getString(1));


			    		    }
			    });
			    // A second lookup resolves the display column that the typed value is matched
			    // against.
			    SQLHelper.executeQuery(cn, "SELECT RESULT_COLUMN_NAME"+
			            " FROM SI_METRIC_COLUMNS WHERE METRIC_ID = "+child_metric_id+" AND COLUMN_SEQUENCE="+seq2,
			    new ResultHandler(){

			    public void handle(ResultSet rs_inner)
			    		throws SQLException
			    		    {
			    	if(rs_inner.next())
			    	cname2.append(rs_inner.getString(1));


			    		    }
			    });
            // Starts empty, so any combination not matched below, such as run mode 2 with a query
            // type other than 1 or 3, is handled as no record.
            List l=new ArrayList();
            // choose instance and process restrictions by the metric run mode and query type
            if(isRunMode1)
            {
              // Run mode 1 restricts the search to both the session instance and the session
              // process.
              l = getInfoletResult(cn,child_metric_id,filters,instance_id,process_id,cname.toString(),cname2.toString(),child_metric);
            }
            else if(query_type==1&&isRunMode2)
            {

		      // Passing -1 as the instance makes getInfoletResult search the latest instance
		      // within the process.
		      l = getInfoletResult(cn,child_metric_id,filters,-1,process_id,cname.toString(),cname2.toString(),child_metric);
		    }
		    else if(query_type==3&&isRunMode2)
            {

		      // Neither instance nor process is fixed here, so the search uses the latest instance
		      // over the whole view.
		      l = getInfoletResult(cn,child_metric_id,filters,-1,-1,cname.toString(),cname2.toString(),child_metric);
		    }


		    else if (isRunMode3)
            {

		      l = getInfoletResult(cn,child_metric_id,filters,-1,process_id,cname.toString(),cname2.toString(),child_metric);
		    }


            if(l.size()==0 )
            {
                valid=false;

         // Appended rather than assigned, so the message keeps any text already in errormessage.
         errormessage+=getResource().getString("no_record")+HttpUtils.htmlEncode(child_metric);
                HashMap row = new HashMap();
                rows.add(row);
                row.put("col_seq",col_seq);
                // The error marker is kept only when validation was requested with x_validate_flag
                // 1; otherwise the typed value itself is passed back as the stored value.
                row.put("col_val","!#ERROR#!");
                row.put("col_val_disp",child_metric);
                if(!validate_flag)
		        row.put("col_val",child_metric);
            }
            else
            {
            	Map result_map = (Map)l.get(0);
            // Exactly one match means its stored value can be used directly.
            if(l.size() == 1)
            {
              HashMap row = new HashMap();
              rows.add(row);
              String curr_result =(String)result_map.get("stored");
              row.put("col_seq",col_seq);
                  row.put("col_val",curr_result);
                  row.put("col_val_disp",child_metric);

            }
            else
            {
              HashMap row = new HashMap();
              rows.add(row);
              row.put("col_seq",col_seq);
              // More than one match cannot be resolved to a single value, so the #!Multi marker is
              // returned instead.
              row.put("col_val","#!Multi");
              row.put("col_val_disp",child_metric);
            }
          }
        return hash;
	  }
	  catch (Throwable t)
	  {
		// Rethrows checked exceptions unchanged, so the catch in validateFormData receives the
		// original exception.
		throw sneakyThrow(t);
	  }
	}
	/**
	 * Draws the next id from SI_PROCESS_INSTANCE_ID_S when result_id is true, and from
	 * SI_METRIC_RESULTS_S otherwise.
	 */
	private long createId(Connection cn, boolean result_id)
	{
		return (SQLHelper.getInstanceId (cn,
												(result_id)?"SI_PROCESS_INSTANCE_ID_S.NEXTVAL":"SI_METRIC_RESULTS_S.NEXTVAL"));
	}
	/**
	 * Copies the lookup parameters from the request into the hash so that a later submission can
	 * read them from the session.
	 */
	HashMap put_in_hash(HashMap hash)
	{
		//Id of metric that the columns are for
		long metric_id=0;
		String source_id_vec[] = getStringParameterValues("x_source_id");
		if(source_id_vec != null){
			metric_id = parseL(source_id_vec[0]);
			hash.put("x_source_id",""+metric_id);
			Logger.debug(CLASS_ID,"getting source_id:"+source_id_vec[0],null);
			Logger.debug(CLASS_ID,"getting source_id long:"+metric_id,null);
		}
	
		// The raw parameter string replaces the parsed value stored above, so getResults parses it
		// again with parseL.
		hash.put("x_source_id", getStringParameterValue("x_source_id"));
	
		hash.put("x_validate_flag",getStringParameterValue("x_validate_flag"));
		hash.put("x_disp_value",getStringParameterValue("x_disp_value"));
		hash.put("x_real_col_seq",getStringParameterValue("x_real_col_seq"));
		hash.put("x_aux_col_seq",getStringParameterValue("x_aux_col_seq"));
		
		hash.put("x_reference_id",getStringParameterValue("x_reference_id"));
		hash.put("x_referenced_row",getStringParameterValue("x_referenced_row"));
		hash.put("x_user_column_name",getStringParameterValue("x_user_column_name"));
	return hash;
	}
	/**
	 * Returns one map per matching row, each holding the stored column value under "stored", and
	 * clears valid when nothing matches.
	 */
	public List getInfoletResult(final Connection cn,final long child_metric_id,final String filters,final long instance_idd,final long processid,String
	cname,String cname2,String j_child_metric)
{
        try
        {
          final List l = new ArrayList();

		  long instance_id = instance_idd;
		  // no specific instance: the latest instance is selected below
		  if(instance_id == -1)
              instance_id = 0;
		  // For example, metric 42, process 7 and instance -1 give: SELECT c FROM SI_42_V WHERE
		  // upper(d)=upper(?) AND PROCESS_INSTANCE_ID=7 AND INSTANCE_ID = (SELECT MAX(INSTANCE_ID)
		  // FROM SI_42_V  WHERE PROCESS_INSTANCE_ID=7).
		  String sql = "SELECT "+cname+" FROM SI_"+child_metric_id+"_V" +
				       " WHERE upper("+cname2+")=upper(?) AND"+
				      ((processid>0)?(" PROCESS_INSTANCE_ID="+processid+" AND"):"")+
				      " INSTANCE_ID = ";

            sql += (instance_id > 0) ? String.valueOf(instance_id) :
                "(SELECT MAX(INSTANCE_ID) FROM SI_"+child_metric_id+"_V "+((processid>0)?(" WHERE PROCESS_INSTANCE_ID="+processid):"")+")";
          // Filters come right after the INSTANCE_ID condition, so the statement parses only if
          // the filters are empty or begin with a connector such as AND.
          sql+=filters;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
			ps = cn.prepareStatement(sql);
			// Only the display value is bound as a parameter, and both sides are upper-cased, so
			// the match ignores case.
			ps.setString(1, j_child_metric);
			rs = ps.executeQuery();
			while (rs.next()) {

				HashMap row = new HashMap();

				row.put("stored", rs.getString(1));

                l.add(row);
			}
        }
        finally {
			// Closing in finally releases the cursor even when the query fails.
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(ps);
        }
        if(l.size() == 0)
        {
          valid=false;
          Logger.debug(CLASS_ID,"No result for "+sql,null);

        }
        else
        {
          Logger.debug(CLASS_ID,"Result size "+l.size()+" for "+sql,null);
        }
        return l;
    }
    catch (Throwable t)
    {
          throw sneakyThrow(t);
    }
    }
   /**
    * Returns -1 for null or non-numeric input, so missing session values become -1 and not an
    * exception.
    */
   public int parseInt(String s) {
        int val = -1;
        try {
		  val = Integer.parseInt(s);
		}
		catch(NumberFormatException e) {
		  val = -1;
		}
		return val;
    }

	public long parseL(String s) {
		long val = -1;
		try {
			val = Long.parseLong(s);
		} catch (NumberFormatException e) {
			val = -1;
		}
		return val;
	}

	/** Rethrows the given throwable unchanged without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
