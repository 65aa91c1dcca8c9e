/*
 * Runs the "manage metrics" page: a searchable list of metrics, each row carrying image and link
 * cells, plus a submit that marks checked rows through the SI_METRIC_SV.process_ready procedure. A
 * ManageHelper, configured from the static arrays at the bottom, fills and writes the list, and
 * this class passes itself to it as a MiscInter. Through that interface the class supplies the
 * list query from the two search fields, the per-cell images, and the event sent for a metric. On
 * submit, validateFormData redisplays the page on request, then checks the licence limit, then
 * runs the procedure. It returns the session data to show the page again, or null when done.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.MiscInter;
import com.fendatix.systemi.client.util.CallEventChannel;
import com.fendatix.systemi.constant.Name;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class Managemetricstest extends BaseFormProcessor implements MiscInter 
{
	/**
	 * Built once in the constructor and reused for fill, write, counting and single-value queries.
	 * Nothing in this class recreates it.
	 */
	private transient ManageHelper mh;

	public Managemetricstest() {
		setUseWrapper(true);
		// The list name, field pairs, map columns, search tags and button name all come from the
		// constants declared at the end of the class.
		mh = new ManageHelper(LIST_NAME, MANAGE_FIELDS, MANAGE_MAP, TAGS, FLAG_BASED_BUTTON);
	}
	 
	// Called when page is first shown
	HashMap producePageData()
	{
		SessionHelper          dataHash = getSessionData(); // holds data used for the entire transaction

		// Fill screen with infolets
		mh.fill( req, dataHash, this );
		// Runs after fill, so the popup keys are reset to blank and "N" on every display.
		initial_display( dataHash );
		return dataHash;
	}

	/**
	 * The form processing entry point.
	 * @return HashMap          the session data when the page has to be shown again, otherwise null
	 */
	HashMap validateFormData()
	{
		HashMap dataHash = getSessionData(); // each hashmap holds data used for one transaction

		// Redisplay the page on request
		if ("produce".equals(getStringParameterValue("submit_flag"))) {
			// The map returned by producePageData is ignored; this method returns the one it
			// fetched itself.
			producePageData();
			return dataHash;
		}
		
		// Check against licensed metric count
		if ( exceeded_max_metrics( req, dataHash ))
			return dataHash;
		
		// Run the stored procedure on the submitted rows
		String errorstr = mh.write( req, dataHash, this, PROC_NAME, PROC_FIELDS, PROC_TYPES );
		// A non-null text from write is shown as an alert and the page stays. null means the
		// procedure succeeded.
		if (errorstr != null) {
			dataHash.put("err_alert", errorstr);
			return dataHash;
		}
		return null;
	}

	/**
	 * Check against licensed metric count
	 * @param req
	 * @param dataHash
	 * @return boolean
	 */
	boolean exceeded_max_metrics( HttpServletRequest req, HashMap dataHash )
	{
		// err is never assigned, so Logger.error always receives null here.
		Throwable err = null;
		String result = null;
		try {
			// on a connection of its own: the helper's list connection is open only while the list is made
			Vector count = mh.getVectorResult( dataHash, this, getDefaultDA().getQueryString("count_ready_infolets"), 1 );
			// Takes the first column of the first row. An empty result gives null, which toInt
			// turns into -1.
			result = count.isEmpty() ? null : ((String[]) count.get(0))[0];
		} catch (Exception e) {
			// A failed count query blocks the submission (true) without setting the popup keys.
			Logger.error(CLASS_ID, "Resource not found." + e, err);
			return true;
		}

		int max = -1, sel = -1;

		sel = toInt(result);
		max = mh.count_clicked(req, dataHash);

		// If the count is missing or not a number, the limit is not checked and the submission
		// proceeds.
		if (sel < 0)
			return false;
			
		// MAX_METRICS defaults to "0". A non-numeric value becomes -1, so any submission with a
		// count of 0 or more then exceeds it.
		int imp = toInt(getProperty("MAX_METRICS", "0"));

		// Example: count 8, clicked 3, MAX_METRICS 10 gives 11 > 10. The page returns with popup
		// "Y" and the three numbers for the message.
		if ( sel + max > imp )
		{
			dataHash.put("num_imp", "" + sel);
			dataHash.put("max_met", "" + imp);
			dataHash.put("num_clk", "" + max);
			dataHash.put("popup", "Y");
			return true;
		}
		
		// Within the limit the popup values are cleared so an earlier warning does not reappear.
		dataHash.put("num_imp", "");
		dataHash.put("max_met", "");
		dataHash.put("num_clk", "");
		dataHash.put("popup", "N");
		
		return false;
	}

	int toInt(String s) {
		int ret = -1;
		
		try {
			// A null string also throws NumberFormatException here, so null, "" and "abc" all give
			// -1.
			ret = Integer.parseInt(s);
		} catch(NumberFormatException e) {
			ret = -1;
		}
		
		return ret;
	}

	String getTemplateName() { return "metricmgr_manage_metric_template.htm"; }
	/**
	 * ManageHelper.addtags builds the return address from the request, starting from this page's
	 * name.
	 */
	String getSubmitPage() { return mh.addtags( req, "Managemetricstest?" ); }
	String getCancelPage() { return null; }

	/**
	 * Sets the initial page values
	 */
	void initial_display( HashMap dataHash )
	{
		/* Page: Manage Infolets */
		dataHash.put("MTR_MNG", "_on");
		dataHash.put("helppage", "Intro_to_Managing_Metrics.htm");
		// Cast to String; the session must hold a String or null under "enterprisename".
		dataHash.put(":x_enterprise_name", (String )getSession( ).getValue( "enterprisename" ));
		dataHash.put("num_imp", "");
		dataHash.put("max_met", "");
		dataHash.put("num_clk", "");
		dataHash.put("popup", "N");
	}
    
	/**
	 * Interface MiscInter
	 * Method to send event to the server and create packets for the infoletmanager
	 */
	public void sendEvent(String metricid)
	{
		CallEventChannel channel = new CallEventChannel();
		Logger.info("MANAGE","Calling Channel...",null);
		
		// metricid must be a decimal number: Long.parseLong throws NumberFormatException
		// otherwise, and it reaches the caller. The id is passed both as text and as a long.
		channel.notifyParties(CallEventChannel.CREATED, CallEventChannel.INFOLET, metricid, Long.parseLong(metricid));
		
		Logger.info("MANAGE","Finished Calling Channel...",null);
	}
    
	/**
	 * Interface MiscInter
	 * Gets the SQL statement.
	 * @return the SQL query listing the infolets, or null if the query resource is missing
	 */
	public String prepareQuery() 
	{
		int enterpriseId = ((Integer)getSession().getValue("enterpriseid")).intValue();
		final String BLANK = "";
		String filter = BLANK;
		String n1 = getStringParameterValue("x_search_name1");
		String n2 = getStringParameterValue("x_search_name2");

		// An empty search field matches everything;
		// a field given as '*_*' searches for a literal underscore and adds a filter
		String m1 = "%%";
		String m2 = "%%";
		
		// A missing or empty field becomes "%%", which matches any value.
		if(n1 == null || BLANK.equals(n1))
			n1 = m1;
		if(n2 == null || BLANK.equals(n2))
			n2 = m2;

		if (n2.equals("*_*"))
		{
			// Match a literal underscore instead of the LIKE wildcard
			n2 = "*' || chr(95) || '*";
                        filter = " and  instr(upper(metric_category),'_') != 0";
		}
		else
		if (n2.indexOf("'") != -1) {
			// Only values that contain a quote go through EscapeHelper. The "*_*" form is replaced
			// outright instead.
			n2 = EscapeHelper.addChar( n2, '\'', '\'' );  
		}
		
		if (n1.equals("*_*"))
		{
			n1 = "*' || chr(95) || '*";
			// Appended with +=, so when both fields are "*_*" the category filter comes first,
			// then the name filter.
			filter +=" and  instr(upper(metric_name),'_') != 0"; 
		}
		else
		if (n1.indexOf("'") != -1) {
			n1 = EscapeHelper.addChar( n1, '\'', '\'' );  
		}
		
		try {
		    // In both fields '*' becomes '%' and '+' becomes a space, e.g. "disk*+io" becomes
		    // "disk% io". The filter is appended after the formatted text, so the query template
		    // must end where an "and" condition can follow.
		    return MessageFormat.format(getDefaultDA().getQueryString("get_infolet_list_p3a"), 
		    new Object[] {n1.replace('*','%').replace('+',' '), 
		    n2.replace('*','%').replace('+',' '),
		     new Integer(enterpriseId)} )+filter;
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Resource get_infolet_list_p3a not found." + e, null);
			return null;
		}
	}
        
	/**
	 * Interface MiscInter
	 * Put the GUI image which needs to be shown in the table corresponding to each mapping
	 * @param dataHash HashMap receiving error messages
	 * @param s String with table mapping
	 * @param        rs Result set to be used with value to be acted on through mapping
	 * @param images String[] receives the image at index 0 and the link at index 1 for the given mapping
	 */
	public void manageMap(HashMap dataHash, String s, ResultSet rs, String[] images)
	{
		// Fills one cell of one row: s names the column, taken from MANAGE_MAP. A column name that
		// matches no branch, or a flag value that no branch handles, leaves both image and link
		// null.
		String incrflag;
		int schdflag,filflag=0,typeflag;
		String imagedata = null, linkdata = null, id = null;
        
		try
		{
			try
			{
				// All flags are read before branching. composite_flag is read and the value is not
				// used.
				String actflag = rs.getString("metric_validated_flag");
				String redflag = rs.getString("metric_ready_flag");
				rs.getString("composite_flag"); 
				schdflag = rs.getInt("metric_schedule");
				filflag = rs.getInt("METRIC_FILTERS");

				int colflag = rs.getInt("metric_columns"); 
				typeflag = rs.getInt("metric_type");
				
				id = rs.getString("metric_id"); 

				if(s.equals("x_manage_schedules"))
				{
           // Only run modes 2 and 5, for a metric type other than 10, get a schedule link. Every
           // other case shows the N/A image with no link.
           if (((rs.getInt("METRIC_RUN_MODE") == 2)|| (rs.getInt("METRIC_RUN_MODE") == 5))&& typeflag != 10)
           {

			if(schdflag == 1)
			{
				// Each image value continues past the file name with a closing quote and further
				// HTML attributes.
				imagedata = "new_pencil.gif\" width=18 height=15 border=\"0\" ";
				linkdata = "Managemetricschedule?flag=metric&";
			}
			else
			{
				imagedata = "create_now.gif\"  width=60 height=9 alt=\"Create Now\"";
				linkdata = "Managemetricschedule?flag=metric&";
			}
           }
           else
           {

			imagedata = "new_not_required.gif\" width=18 height=9 alt=\"N/A\"";
			linkdata = null;
           }
     } 

				if(s.equals("x_edit_columns"))
				{
					// Runs one extra query per row. A null result or any value other than "N"
					// takes the x_incr_flag=Y branch.
					String incrfsql = "select INCREMENTAL_FLAG from si_met_edit_v where metric_id="+id;
					incrflag = mh.getResult( dataHash, incrfsql, 1 );
					if (incrflag != null && incrflag.equals("N"))
					{
						if(colflag == 1)
						{
							imagedata = "create_now.gif\"  width=60 height=9 alt=\"Create Now\"";
							linkdata = "Managemetriccolumns?x_incr_flag=N&";
						}
						else if(colflag == 0)
						{
							imagedata = "new_pencil.gif\" width=18 height=15 border=\"0\" ";
							linkdata = "Managemetriccolumns?x_incr_flag=N&";
						}
						else if(colflag == 2)
						{
							imagedata = "new_not_required.gif\" width=18 height=9 alt=\"N/A\"";
							linkdata = null;
						}								
					}
					else
					{
						if(colflag == 1)
						{
							imagedata = "create_now.gif\"  width=60 height=9 alt=\"Create Now\"";
							linkdata = "Managemetriccolumns?x_incr_flag=Y&";
						}
						else if(colflag == 0)
						{
							imagedata = "new_pencil.gif\" width=18 height=15 border=\"0\" ";
							linkdata = "Managemetriccolumns?x_incr_flag=Y&";
						}
						else if(colflag == 2)
						{
							imagedata = "new_not_required.gif\" width=18 height=9 alt=\"N/A\"";
							linkdata = null;
						}								
					}							
				}

				if(s.equals("x_types"))
				{
					imagedata = "new_pencil.gif\" width=18 height=15 border=\"0\" ";
					linkdata = "Editmetrictypes?";
				}

				if(s.equals("x_details"))
				{
					// Types 1 to 10 each open their own details page. Any other type leaves the
					// cell empty.
					switch(typeflag)
					{
						case 1:
							imagedata = "new_pencil.gif\" width=18 height=15 border=\"0\" ";
							linkdata = "Editsqldetails?";
							break;
						case 2:
							imagedata = "new_pencil.gif\" width=18 height=15 border=\"0\" ";
							linkdata = "Editcompositedetails?";
							break;
						case 3:
							imagedata = "new_pencil.gif\" width=18 height=15 border=\"0\" ";
							linkdata = "Editprocdetails?";
							break;
						case 4:
							imagedata = "new_pencil.gif\" width=18 height=15 border=\"0\" ";
							linkdata = "Editscriptdetails?";
							break;
						case 5:
							imagedata = "new_pencil.gif\" width=18 height=15 border=\"0\" ";
							linkdata = "Editjavadetails?";
							break;
						case 6:
							imagedata = "new_pencil.gif\" width=18 height=15 border=\"0\" ";
							linkdata = "Edittextdetails?";
							break;
						case 7:
							imagedata = "new_pencil.gif\" width=18 height=15 border=\"0\" ";
							linkdata = "Edithttpdetails?";
							break;
						case 8:
							imagedata = "new_pencil.gif\" width=18 height=15 border=\"0\" ";
							linkdata = "Editadvanceddetails?";
							break;
						case 9:
							imagedata = "new_pencil.gif\" width=18 height=15 border=\"0\" ";
							linkdata = "Editosexecdetails?";
							break;
						case 10:
							imagedata = "new_pencil.gif\" width=18 height=15 border=\"0\" ";
							linkdata = "Editinfodetails?";
							break;
						default: break;
					}
				}

				if(s.equals("x_active_status"))
				{
					// Returns a row only if some column of this metric lacks a column type or a
					// user column name. A non-null rst therefore blocks the activate state below.
					String CheckColumnTypes = "select 1 from dual where exists (select 1 from si_metric_columns"+
								" where metric_id="+id+" and (column_type is NULL or user_column_name is NULL))";
					String rst = mh.getResult( dataHash, CheckColumnTypes, 1 );
					// Both run-mode branches set the same values.
					if(rs.getInt("METRIC_RUN_MODE")==1)
					{
						if(redflag.equals("Y"))
						{
							imagedata = "status_checkbox_green.gif\" height=18 width=19 alt=\"Deactivate\"";
							linkdata = "Unimplement?";
						}
						else if(actflag.equals("Y") && rst == null)
						{
							imagedata = "";
							// An empty image with the metric id as link marks a row that may be
							// activated, instead of giving a page address.
							linkdata = id;
						}
						else
						{
							imagedata = "status_checkbox_red.gif\" height=18 width=19 ";
							linkdata = null;
						}
					}
					else
					{
						if(redflag.equals("Y"))
						{
							imagedata = "status_checkbox_green.gif\" height=18 width=19 alt=\"Deactivate\"";
							linkdata = "Unimplement?";
						}
						else if(actflag.equals("Y") && rst == null)
						{
							imagedata = "";
							linkdata = id;
						}
						else
						{
							imagedata = "status_checkbox_red.gif\" height=18 width=19 ";
							linkdata = null;
						}
					}
				}

				if(s.equals("x_filter"))
				{
					// if metric is implemented then only change filters
					if(redflag.equals("Y"))
					{
						// A filter flag of 1 means filters exist, so the pencil edits them.
						// Otherwise create-now opens the same page.
						if(filflag == 1)
						{
							imagedata = "new_pencil.gif\" width=18 height=15 border=\"0\" ";
							linkdata = "Managefilters?";
						}
						else
						{
							imagedata = "create_now.gif\"  width=60 height=9 alt=\"Create Now\"";
							linkdata = "Managefilters?";
						}
					}
					// if metric is not implemented then filter button is disabled
					else
					{
						imagedata = "new_not_required.gif\" width=18 height=9 alt=\"N/A\"";
						linkdata = null;
					}
                		}

				if(s.equals("x_relationship"))
				{
					imagedata = "new_pencil.gif\" width=18 height=15 border=\"0\" ";
					linkdata = "Editmetricrelationships?";
				}
			}
			catch(SQLException ex)
			{
				// The exception text is stored with a "3+" prefix, and whatever was set before the
				// failure is still written out below.
				dataHash.put("err_alert","3+"+ex);
			}
		}
		catch(Exception ex)
		{
			dataHash.put("err_alert","3+"+ex);
		}
		// images must have room for at least two entries. These writes run even after an error.
		images[0] = imagedata;
		images[1] = linkdata;
		
	}

	protected boolean isTransactional() { return true; }

	private static final String FLAG_BASED_BUTTON = Name.UPDATE_BUTTON;

	private static final String LIST_NAME = "x_metric_list";
	/**
	 * Each pair joins a page field name with the query column that fills it.
	 */
	private static final String[][] MANAGE_FIELDS = {
		{ "x_metric_type", "metric_type" },
		{ "x_metric_category", "metric_category" },
		{ "x_metric_name", "metric_name" },
		{ "x_metric_id", "metric_id" },
	};
	private static final String[] TAGS = { "x_search_name1", "x_search_name2" };

	private static final String[] MANAGE_MAP = {
		"x_manage_schedules", "x_edit_columns", "x_types", "x_details", "x_active_status", "x_filter", "x_relationship",
	};

	private static final String[] PROC_FIELDS= { "FROM_CHECKBOX", "x_error_code", "x_error_message" };
	/**
	 * The rows line up by index with PROC_FIELDS: FROM_CHECKBOX is an INTEGER, x_error_code an
	 * INTEGER and x_error_message a VARCHAR. The second number in each row is interpreted by
	 * ManageHelper.write.
	 */
	private static final int PROC_TYPES[][]= {
		{ Types.INTEGER, 0 },
		{ Types.INTEGER, 2 },
		{ Types.VARCHAR, 2 },
	};
	private static final String PROC_NAME= "SI_METRIC_SV.process_ready";

	private static final String CLASS_ID= "Managemetricstest";
	/**
	 * getAllowences hands this array out, naming MANAGE_METRICS as the one responsibility listed
	 * for this page.
	 */
	static final Object ALLOWED_RESPS[]= { ResponsibilitiesHelper.MANAGE_METRICS };
	protected Object[] getAllowences( ) { return ALLOWED_RESPS; }
}
