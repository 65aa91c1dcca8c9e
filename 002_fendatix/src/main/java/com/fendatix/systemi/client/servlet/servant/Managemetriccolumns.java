/*
 * Builds and saves the column settings form for one metric of the session's enterprise.
 * producePageData reads the enterprise and user ids from the session into fields and checks that
 * the metric exists, setting succeeded for getTemplateName. It then fills the session data map
 * with the metric name, two lookup option lists and one row map per metric column.
 * validateFormData depends on that earlier run: it takes max_num, the option lists and the row
 * maps back from the same map, reads the posted fields by 1-based row number, and writes them
 * through MetricsWriteEditColumns in one commit or rollback.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.helper.MetricsWriteEditColumns;
import com.fendatix.systemi.constant.Name;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Managemetriccolumns extends BaseFormProcessor 
{
	public Managemetriccolumns()
	{
		this.setUseWrapper(true);
	}


	protected String getNoParametersPage()
	{
		return "Connectionerror";
	}


	/**
	 * Runs every query on one connection and stores each result in the session map; any exception
	 * stops the remaining steps but the partly filled map is still returned.
	 */
	HashMap producePageData()
	{
		Connection l_conn = null;
		HashMap l_server_side = getSessionData();
		// These session values must be present, because unboxing a missing Integer throws a
		// NullPointerException before the try is reached.
		eid = ((Integer)getSession().getValue("enterpriseid")).intValue();
		ename = (String)getSession().getValue("enterprisename");
		uid =((Integer)getSession().getValue("userid")).intValue();

		String entType = getStringParameterValue("x_metric_type");
		String sql_string;
		// The metric type picks the column type lookup: "2" gives codes 1 to 3, "10" gives every
		// code, and any other value, null included, gives codes 1 to 4.
		if("2".equals(entType))
		{	
			sql_string = TYPE_QUERY[0];
		}
		else if("10".equals(entType))
		{
			sql_string = TYPE_QUERY[2];
		}
		else
		{		
			sql_string = TYPE_QUERY[1];
		}
				
		PreparedStatement l_stat = null;
		ResultSet l_result = null;
		
		// Clearing drops keys left from an earlier request, so rows of another metric cannot carry
		// over.
		l_server_side.clear();
		l_server_side.put("err_alert",null);
		int rowCnt = 0;
		
		try {			
			l_conn = getDefaultConnection(CLASS_ID, false);	
			
			// A missing metric does not stop the method; the steps below still run and
			// getTemplateName later picks the not-found template.
			succeeded = getMetricExist(l_conn,getStringParameterValue("x_metric_id"));

						
			l_stat = l_conn.prepareStatement(submitQuery());
			l_stat.setString(1, getStringParameterValue("x_metric_id"));
			l_result = l_stat.executeQuery(); 
			// Only the first row is read; .submit is set only when the ready flag is exactly "N".
			if(l_result.next()){
				if("N".equals(l_result.getString("metric_ready_flag"))){
					l_server_side.put(".submit", Name.SUBMIT_IMAGE);
				}
				l_server_side.put("x_metric_name",l_result.getString("metric_name"));
			}
			// Each statement is closed here before the variables are reused, because the finally
			// block only sees the last one.
			SQLHelper.closeResultSet(l_result);
			SQLHelper.closeStatement(l_stat);

						
			// Each option is a map with "text" and "value", the shape loadDropDownList reads.
			ArrayList metric_col_types = new ArrayList();
				
			l_stat = l_conn.prepareStatement(sql_string);
			l_result = l_stat.executeQuery(); 
			while(l_result.next()){
				HashMap temp = new HashMap();				
				temp.put("text",l_result.getString("meaning"));
				temp.put("value",l_result.getString("lookup_code"));
				metric_col_types.add(temp);			
			}
			SQLHelper.closeResultSet(l_result);
			SQLHelper.closeStatement(l_stat);								
				
			// The option lists stay in the session so validateFormData can rebuild the dropdowns
			// without querying again.
			l_server_side.put("METRIC_COL_TYPES",metric_col_types);
			
						
			ArrayList axis_num_types = new ArrayList();			
				
			l_stat = l_conn.prepareStatement(AXIS_QUERY[0]);
			l_result = l_stat.executeQuery(); 
			while(l_result.next()){
								
				HashMap temp = new HashMap();				
				temp.put("text",l_result.getString("meaning"));
				temp.put("value",l_result.getString("lookup_code"));
				axis_num_types.add(temp);			
			}	
			SQLHelper.closeResultSet(l_result);
			SQLHelper.closeStatement(l_stat);						

				
			l_server_side.put("AXIS_NUM_TYPES",axis_num_types);
									
			
			
			l_stat = l_conn.prepareStatement(prepareQuery());
			l_stat.setString(1, getStringParameterValue("x_metric_id"));
			l_result = l_stat.executeQuery(); 
			ArrayList cols = new ArrayList();
			String col_type;
			String axisnum;
			// Rows come in column_sequence order, and rowCnt gives x_index values 1, 2, 3, the
			// same numbering validateFormData appends to the posted field names.
			while(l_result.next()){
				rowCnt++;
				HashMap temp = new HashMap();
				temp.put("x_sequence",l_result.getString("COLUMN_SEQUENCE"));
				temp.put("x_column_name",l_result.getString("COLUMN_NAME"));							
				temp.put("x_increment", l_result.getString("INCREMENTAL_KEY"));							

				col_type = l_result.getString("COLUMN_TYPE");
				axisnum = l_result.getString("AXIS_NUM");

				temp.put("list_x_column_type",loadDropDownList(col_type, metric_col_types));
				temp.put("list_x_axis_number",loadDropDownList(axisnum, axis_num_types));
								
				temp.put("x_user_column_name",l_result.getString("user_column_name"));

				String checkstate = l_result.getString("MASK_COLUMN_FLAG");
				temp.put("mask_column_flag_value", checkstate);
				// Only an exact "Y" adds the checked marker; null or any other value leaves the
				// key absent.
				if ("Y".equals(checkstate)) {
					temp.put("x_mask_column_flag_checked","checked");
				}
				temp.put("x_metric_id",l_result.getString("METRIC_ID"));
				temp.put("x_index",""+rowCnt);

				triggerRowColor(temp);
				cols.add(temp);
			} 
						
			// validateFormData sizes its arrays from this count, so it must match the number of
			// row maps in cols.
			l_server_side.put("max_num",""+ cols.size());
			l_server_side.put("x_metric_id",getStringParameterValue("x_metric_id"));
			l_server_side.put("x_incr_flag",getStringParameterValue("x_incr_flag", "N", 0));
			l_server_side.put(this.LIST_NAME,cols);	
			
		} catch (SQLException sql) {			
			l_server_side.put("err_alert","1+" + sql);
			Logger.debug(CLASS_ID,"error",sql);

		} catch (Exception err) {			
			l_server_side.put("err_alert","1+" + err);
			Logger.debug(CLASS_ID,"error",err);

		} finally {
			SQLHelper.closeResultSet(l_result);
			SQLHelper.closeStatement(l_stat);
			returnConnection(l_conn);
		}
		// Runs after the try, so its keys are set on success and on error, and they replace any
		// same-named keys set above, x_metric_name included.
		initial_display(l_server_side);
		return l_server_side;
	}

	
						
	/**
	 * Reads the posted fields for each of max_num rows and flags rows with an empty label. It
	 * returns the page data when a label is missing, writeAllRecords fails or a SQLException
	 * occurs (its message left in "err_alert"), and null otherwise.
	 */
	HashMap validateFormData() {
		
						
		Connection l_conn = null;
			
		HashMap l_server_side = getSessionData();
		boolean have_all = true;
		String metric_id = getStringParameterValue("x_metric_id");
						
		// These three values exist only if producePageData ran earlier in the same session.
		ArrayList cols = (ArrayList)l_server_side.get(this.LIST_NAME);
									
		ArrayList metric_col_types = (ArrayList)l_server_side.get("METRIC_COL_TYPES");
									
		ArrayList axis_num_types = (ArrayList)l_server_side.get("AXIS_NUM_TYPES");
		
							
		// Parsing throws if max_num is missing or not numeric.
		int num_fields = Integer.parseInt((String)l_server_side.get("max_num"));
		Logger.debug(CLASS_ID,"column count :" + num_fields,null);
		
							
		int column_sequence[] = new int[num_fields];					
		String column_name[] = new String[num_fields];					
		int column_type[] = new int[num_fields];
		String axis_num[] = new String[num_fields];
		String mask_column_flag[] = new String[num_fields];
		String columnincr[] = new String[num_fields];
								
		// Row i reads fields with suffix i+1, so row 0 reads x_sequence1, x_user_column_name1 and
		// so on.
		for (int i = 0; i < num_fields; i++) {
									
			column_sequence[i] = getIntParameterValue("x_sequence"+(i + 1), 0, 0) ;
			column_name[i] = getStringParameterValue("x_user_column_name"+(i + 1));
			column_type[i] = getIntParameterValue("x_column_type"+(i +1), 1, 0);	
			axis_num[i] = getStringParameterValue("x_axis_number"+(i + 1));								
			columnincr[i] = getStringParameterValue("x_increment"+(i + 1));
			// Any posted value, even an empty one, counts as "Y"; an absent field counts as "N".
			if (getStringParameterValue("x_mask_column_flag"+(i + 1))!= null) {
				mask_column_flag[i]="Y" ;
			} else {
				mask_column_flag[i]="N";
			}						
		}
								
		boolean allVerified = true;
								
		// Writes the posted values back into the session rows so a redisplayed form keeps what the
		// user entered; cols needs at least num_fields entries.
		for (int i = 0; i < num_fields; i++) {
							
			HashMap temp = (HashMap) cols.get(i);
			Logger.debug(CLASS_ID,"columnLabels["+i+"]="+column_name[i], null);

								
			// Every row is checked before returning, so each empty label gets its own "*" marker.
			if ( (column_name[i]==null) || (column_name[i].length()==0) ) {
								
				temp.put("x_user_column_name_err","*");
				allVerified = false;
			}
			else {
				temp.put("x_user_column_name_err","");
			}
									
									
			temp.put("x_user_column_name", column_name[i]);
			// The int is turned back into text to match lookup codes, for example 3 becomes "3".
			temp.put("list_x_column_type",loadDropDownList(String.valueOf(column_type[i]), metric_col_types));
			temp.put("list_x_axis_number",loadDropDownList(axis_num[i], axis_num_types));				
								
			if ("Y".equals(mask_column_flag[i])) {
				temp.put("x_mask_column_flag_checked","checked");									
			} else {
				// Removing the key keeps a box that was unchecked since the last display from
				// showing as checked.
				temp.remove("x_mask_column_flag_checked");
			}
								
		}
								
		// Nothing is written while any label is empty.
		if (allVerified==false) {
			l_server_side.put("err_alert", getResource().getString("general"));
			return l_server_side;
		}	
									
									
        if(have_all){
			try {
									
				l_conn = getDefaultConnection(CLASS_ID, false);
				
													
	
				MetricsWriteEditColumns metcol_obj = new MetricsWriteEditColumns();

								
				// uid is the field set by producePageData.
				metcol_obj.mapAllRecords(uid,
							column_sequence,					
							column_name,					
							column_type,
							axis_num,
							mask_column_flag,
							metric_id,
							columnincr);
								
				// All rows are saved together: success commits, failure rolls back and shows the
				// helper's message.
				if (metcol_obj.writeAllRecords(l_conn) == true)	{
										
					l_conn.commit();

				} else {
											
					l_conn.rollback();
					l_server_side.put("err_alert", metcol_obj.getErrorMessage());
					return l_server_side;
				}


			} catch (SQLException ex) {
				Logger.error(CLASS_ID, "SQL Exception while saving metric columns.", ex);
				l_server_side.put("err_alert", ex.getMessage() );
				// A failed rollback is only logged, so err_alert keeps the original error message.
				try {
					if (l_conn != null) {
						l_conn.rollback();
					}
				} catch (SQLException rbex) {
					Logger.error(CLASS_ID, "SQL Exception while rolling back metric columns.", rbex);
				}
				return l_server_side;
			} finally {
				// Runs on every exit from the try, the early returns included.
				returnConnection(l_conn);				
			}
		} 
		return null;
	}


	String getTemplateName()
	{
		// succeeded comes from the existence check in producePageData; x_incr_flag defaults to
		// "N", so only an explicit "Y" picks the incremental template.
		if(succeeded)
		{
			if("Y".equals(getStringParameterValue("x_incr_flag", "N", 0)) )
			{
				return "metricmgr_metric_incr_columns_template.htm";
			}
			else
			{
				return "metricmgr_metric_columns_template.htm";
			}
		} 
		else
		{
			return "metricmgr_metric_not_found_template.htm";
		}

	}


	/**
	 * Returns true when a row exists and its first column appends at least one character; a null
	 * column appends "null" and counts as found, while an empty string counts as not found. A
	 * SQLException escapes unchecked and lands in producePageData's SQLException handler.
	 */
	public static boolean getMetricExist(Connection l_conn,String metricId) {
		final StringBuffer store = new StringBuffer();
		PreparedStatement l_stat = null;
		ResultSet result = null;
		try {
			l_stat = l_conn.prepareStatement("SELECT * FROM si_met_edit_v WHERE METRIC_ID = ?");
			l_stat.setString(1, metricId);
			result = l_stat.executeQuery();
			if (result.next()) {
				store.append(result.getString(1));
			}
		} catch (SQLException ex) {
			throw sneakyThrow(ex);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(l_stat);
		}
	if (store.length() == 0){
		return false;
	} else {
		return true;
	   }
	}


	/**
	 * getSubmitPage
	 *
	 * @return String
	 */
	String getSubmitPage()
	{
		// Returns to the metric list on the same page, adding each search name only when it is
		// neither null nor empty.
		String redirect= "Managemetricstest?x_metric_list_page="+getStringParameterValue("x_metric_list_page");
		
		if(!"".equals(getStringParameterValue("x_search_name1")) 
		   && getStringParameterValue("x_search_name1")!=null){
			redirect = redirect + "&x_search_name1="+getStringParameterValue("x_search_name1");
		}
		if(!"".equals(getStringParameterValue("x_search_name2")) 
		   && getStringParameterValue("x_search_name2")!=null){
			redirect = redirect + "&x_search_name2="+getStringParameterValue("x_search_name2");
		}

		return redirect;					
	}	


	/**
	 * getCancelPage
	 *
	 * @return String
	 */
	String getCancelPage()
	{
		// Builds the same return link as getSubmitPage.
		String redirect= "Managemetricstest?x_metric_list_page="+getStringParameterValue("x_metric_list_page");
		if(!"".equals(getStringParameterValue("x_search_name1")) 
		   && getStringParameterValue("x_search_name1")!=null){
			redirect = redirect + "&x_search_name1="+getStringParameterValue("x_search_name1");
		}
		if(!"".equals(getStringParameterValue("x_search_name2")) 
		   && getStringParameterValue("x_search_name2")!=null){
			redirect = redirect + "&x_search_name2="+getStringParameterValue("x_search_name2");
		}
		return redirect;					
	}


	/**
	 * Adds the menu marker and help page, and carries the list page and search names so the form
	 * can link back to the list.
	 */
	void initial_display(HashMap l_server_side) {
		l_server_side.put("MTR_MNG","_on");
		l_server_side.put("at","@");
		l_server_side.put("helppage","Tailoring_Metric_Columns.htm");
		l_server_side.put("x_metric_name",getStringParameterValue("x_metric_name"));
		l_server_side.put(":x_enterprise_name",getSession().getValue("enterprisename"));

		l_server_side.put(":x_metric_list_page",getStringParameterValue("x_metric_list_page"));
		l_server_side.put(":x_search_name1",getStringParameterValue("x_search_name1"));
		l_server_side.put(":x_search_name2",getStringParameterValue("x_search_name2"));

	}


	// the metric id is bound as parameter 1
	public String prepareQuery()
	{
		// eid is the int field set by producePageData; ordering by column_sequence fixes the row
		// numbering used by both form methods.
		String query= "select INCREMENTAL_KEY, metric_id, column_sequence , column_name, column_type, " +
					  "user_column_name, axis_num, mask_column_flag from si_metric_columns_v  ";
		query = query + "where metric_id = ? and enterprise_id="+
			eid + " order by column_sequence";
		return query;
	}


	// the metric id is bound as parameter 1
    public String submitQuery()
	{
		String query= "select INCREMENTAL_FLAG, metric_name, metric_id, METRIC_READY_FLAG  from si_met_edit_v ";
		query = query + "where metric_id = ? and enterprise_id="+
			eid;
		return query;
	}


    /**
     * Index 0 limits codes to 1 to 3, index 1 to 1 to 4, and index 2 applies no limit; nvl
     * replaces a null meaning with a single space.
     */
    private static final String[] TYPE_QUERY = {
    	"select nvl(meaning,' ') meaning,lookup_code from si_lookups where lookup_type ='METRIC_COLUMN_TYPE' and lookup_code in ('1','2','3') order by lookup_code ",
    	"select nvl(meaning,' ') meaning,lookup_code from si_lookups where lookup_type ='METRIC_COLUMN_TYPE' and lookup_code in ('1','2','3', '4') order by lookup_code ",
    	"select nvl(meaning,' ') meaning,lookup_code from si_lookups where lookup_type ='METRIC_COLUMN_TYPE' order by lookup_code "    			    			
	};
	
	/**
	 * Index 0 is the axis lookup query, in descending code order.
	 */
	private static final String[] AXIS_QUERY = {
		"select distinct nvl(meaning,' ') meaning,lookup_code from si_lookups where lookup_type ='AXIS_NUM' order by lookup_code desc",
		"meaning",
		"lookup_code"
	};

	private String LIST_NAME = "x_columns_list";
	private static final String CLASS_ID = "Managemetriccolumns";
	private int eid=0;
	private String ename=null;
	private int uid=0;
	
	/**
	 * Stays true until producePageData's existence check sets it.
	 */
	private boolean succeeded = true;
	
	static final Object[] ALLOWED_RESPS = new Object[] { ResponsibilitiesHelper.MANAGE_METRICS };
	
	protected Object[] getAllowences() {
		return ALLOWED_RESPS;
	}


    /**
     * Builds a new list of copied option maps, so the shared lists in the session are never
     * changed. With checked_value "2" and values "1", "2", "3", only the second copy gets
     * "selected"; a null checked_value selects nothing, and a null list gives an empty list.
     */
    public static List loadDropDownList(String checked_value, ArrayList l_ele) {
        
        ArrayList result = new ArrayList();
        if (l_ele != null) {
                for (int i = 0; i < l_ele.size(); i++) {

                        HashMap tmphash = (HashMap) l_ele.get(i);
                        HashMap temp = new HashMap(tmphash);
                        if ((checked_value != null) && checked_value.equals(tmphash.get("value"))) 
							{
                                temp.put("selected", "selected");
                        }
                        result.add(temp);
                }
                return result;
        }
        else
            return result;
    }


	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Because of erasure the cast is never checked, so the checked exception is thrown
		// unchanged; the return type lets callers write throw sneakyThrow(ex).
		throw (T) thrown;
	}

}
