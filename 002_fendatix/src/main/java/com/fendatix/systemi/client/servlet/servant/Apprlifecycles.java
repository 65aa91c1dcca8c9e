/*
 * Shows the approval lifecycles of the session's enterprise for one metric as a paged list, and
 * deletes the rows the user ticks. producePageData runs the query, keeps only the rows the shared
 * ScrollHelper admits for the requested page, and stores the row maps plus first, last and total
 * row numbers in the page data. validateFormData collects the ticked ids and deletes each one
 * through a stored procedure on a single connection. It commits or rolls back the whole batch,
 * then rebuilds the list. put_in_hash, gettemp and getflag turn "deleteN" request parameters into
 * "refN" entries and back into "checked" flags.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Vector;

public final class Apprlifecycles extends BaseFormProcessor
{
	/* error message keys */
	static final String HV_ERROR = "error";
	/**
	 * Resource key for the message shown when validateFormData gets no connection.
	 */
	static final String ERR_MSG_NOTCONNECTED = "not_connected";

	//search form
	static final String HV_SEARCH_NAME = "SEARCH_NAME";

	private static final String CLASS_ID = "Apprlifecycles";
	
	/**
	 * Instance-wide pager: setPage reads the requested page from the request, next() decides for
	 * each row whether it is shown, and apply copies the paging state into the page data.
	 */
	private ScrollHelper scroller;
	
	/**
	 * Longer descriptions are cut to this many characters plus "..." for the list, and the full
	 * text goes into the rollover.
	 */
	static final int MAX_DESC_CHARS = 50;

	public Apprlifecycles()
	{
		super();
		this.setUseWrapper(true);
		scroller = new ScrollHelper(10,5);
	}
	
	/**
	 * Builds the list page; it is also called by validateFormData after deletes, and then sees
	 * valPageCallproPage set to "true".
	 */
	HashMap producePageData()
	{
		// Must run before the query, because scroller.next() inside the result handler depends on
		// the page set here.
		scroller.setPage(req);
		
		HashMap  pagedata = getSessionData();
  		// Messages are reset so text left in the session data by an earlier request does not show
  		// again.
  		pagedata.put("ERROR", "");
		pagedata.put("SUCC_MSG", "");

		pagedata.put(HV_ERROR, null);
        pagedata.put("APP_ADM", "_on");

		Connection connection = null;
		try
		{
			// If no connection can be had, the method returns at once with only the exception
			// message and no list.
			connection = getDefaultConnection(CLASS_ID, false);
			
		} catch (Exception e)
		{
			Logger.error(CLASS_ID,"exception obtaining connection.." + e,null);
			pagedata.put("ERROR", e.getMessage());
			return pagedata;
		}
		
		pagedata.put("page_infos",getStringParameterValue("page_infos", "1", 0));
		pagedata.put("search_infos_title",getStringParameterValue("search_infos_title", "", 0));
		pagedata.put("search_infos_info_name",getStringParameterValue("search_infos_info_name", "", 0));
		pagedata.put("search_infos_pf_name",getStringParameterValue("search_infos_pf_name", "", 0));
        // A missing metric_id becomes -1, which the query then uses as its METRIC_ID filter.
        int forMetricId = getIntParameterValue("metric_id", -1, 0);
        pagedata.put("metric_id", forMetricId + "");
		
		try
		{
			Vector resVec = new Vector();
			Vector temp_v = new Vector();
			
			DateConverter dateConverter = DateConvFactory.getInstance("DATE_ONLY");
			

			String search_name = getStringParameterValue(HV_SEARCH_NAME, "", 0);
			pagedata.put(HV_SEARCH_NAME, search_name);
			pagedata.put(":" + HV_SEARCH_NAME, search_name);

			// The enterprise comes from the session, and the description filter is added only for
			// a non-empty search; LIKE gets no added wildcards, so the text must match the whole
			// description unless it holds % or _.
			String query = "SELECT APPROVAL_LIFECYCLE_ID, " + //1
					"DESCRIPTION, " + //2
                    "START_DATE, " + //3
                    "END_DATE " + //4
					" FROM SI_APPROVAL_LIFECYCLES_V " +
					" WHERE ENTERPRISE_ID = " + getSession().getValue("enterpriseid").toString() +
					(search_name.length() == 0 ?
                        "" : " AND UPPER(DESCRIPTION) LIKE UPPER('" + SQLHelper.stringQuote(search_name) + "')") +
                    " and METRIC_ID = " + forMetricId +
					" order by DESCRIPTION";

			Logger.debug(CLASS_ID, "appr life cycle list sqlStr: " + query, null);
			
			// When validateFormData has just stored the ticks, put_in_hash is skipped so that they
			// are not read a second time.
			String from_cons = (pagedata.get("valPageCallproPage") != null ? pagedata.get("valPageCallproPage").toString():"false");

			
			if (from_cons.equalsIgnoreCase("false") )
			{
				Logger.debug(CLASS_ID, "\nPushing results into hashmap",null);
				pagedata = put_in_hash(pagedata);
			}
			else
			{
				Logger.debug(CLASS_ID, "\nNO...  From valpagecallpropage",null);
			}
			
			// Reset so that the next plain display reads the ticks from the request again.
			pagedata.put("valPageCallproPage","false");
			// Final copy so the anonymous handler can read the metric id.
			final int finForMetricId = forMetricId;
            SQLHelper.executeQuery(connection, query, new ResultHandler()
			{
				public void handle(ResultSet rs) throws SQLException
				{
					// k counts every row returned, while initnum and finalnum keep the 1-based
					// numbers of the first and last rows shown; with 23 rows and rows 11 to 20
					// admitted, the result is 11, 20 and 23.
					int initnum=0;
					int finalnum=0;
					boolean first = false;
				
					int k=0;

                    while (rs.next())
					{
						k++;
					
						if (scroller.next())
						{
							if (!first)
							{
								initnum = k;
								first=true;
							}
						
						
							HashMap temphash = new HashMap();
							temphash.put("num",new Integer(k).toString());
							// "checked" when the page data holds a non-null ref<k>, so ticks
							// survive moving between pages.
							temphash.put("checkflag",gettemp(k));
							temphash.put("lifecycleid",rs.getString(1));
                            temphash.put("metric_id", finForMetricId + "");

                            String fullDescription = rs.getString(2)!=null ? rs.getString(2): "";
                            String shortDescription = "";
                            if (fullDescription.length() > MAX_DESC_CHARS)
                                shortDescription = fullDescription.substring(0, MAX_DESC_CHARS) + "...";
                            else
                                shortDescription = fullDescription;

							String rolloverString = EscapeHelper.rolloverString(fullDescription);
							temphash.put("short_desc", shortDescription);
                            temphash.put("desc",rolloverString);

                            //calculate page number where it should be
			                int page = (k % 10 == 0) ? (k/10) : ((k/10) + 1);
			                temphash.put("page", page + "");
                            // Quoted for use inside a single-quoted JavaScript string in the
                            // template.
                            temphash.put("SEARCH_NAME",Dashboardutil.jsSingleQuote(search_name));
                            applyUniqueId(temphash);

                            Date startDate = rs.getDate(3);
							Date endDate = rs.getDate(4);
							temphash.put("start_date", dateConverter.dateToString(startDate));
							temphash.put("end_date", dateConverter.dateToString(endDate));
							temphash.put("dependentflag","0");
					
							//update the color property in the given hashmap.
							triggerRowColor(temphash);
                            resVec.addElement(temphash);
							finalnum = k;
						}
						
						
					}
									
					// Three strings in a fixed order (first shown, last shown, total), which are
					// read back by index below.
					temp_v.addElement(new Integer(initnum).toString());
					temp_v.addElement(new Integer(finalnum).toString());
					temp_v.addElement(new Integer(k).toString());
				}
	        });
            int size = resVec.size();
			
			HashMap[] uds = new HashMap[size];
			resVec.copyInto(uds);
			pagedata.put("life_cycle_list",uds);
			// The totals are set only if the handler ran and filled all three values.
			if(temp_v.size() ==3)
			{
				pagedata.put("total",temp_v.get(2));
				pagedata.put("initnum", temp_v.get(0));
				pagedata.put("finalnum", temp_v.get(1));
			}
			scroller.apply(pagedata);

		} catch (Exception e)
		{
			Logger.error(CLASS_ID,"Exception: " + e.getMessage(),null);
			pagedata.put("ERROR", e.toString());
		}
		finally
		{
			// The connection is returned whether the query succeeded or failed.
			returnConnection(connection);
		}
		return pagedata;

	}

	/**
	 * Handles the delete submit; with submit_flag "produce" it only runs producePageData, discards
	 * that result and returns the map fetched first.
	 */
	HashMap validateFormData()
	{
		HashMap newpagedata = getSessionData();
		
		String errorMsg1=null;
	
		String message;
		String errorMsg = "";
		
		//page that calls validate
		String submit_flag=  getStringParameterValue("submit_flag");

		if ("produce".equals(submit_flag))
		{	
			producePageData();
			return newpagedata;
		}
		int errorCount = 0;
		Connection con = null;
		CallableStatement callableStatement = null;
		boolean errorquit = true;
		String strTemp = "";
        int forMetricId = getIntParameterValue("metric_id", -1, 0);
		try
		{
			// Stores ref<i> entries from the request before they are collected below.
			newpagedata = put_in_hash(newpagedata);


			String[] ref = null;
			// With a "total" field, ids are taken from ref1..refTotal and removed from the page
			// data so that deleted rows are not shown as ticked; ticks on rows 3 and 12 give a
			// two-element ref.
			String totSize = getStringParameterValue("total");
			if(totSize != null && !totSize.equals(""))
			{
				// Collect the deleted items
				Vector deleteVector = new Vector();
				int totSizeInt = Integer.parseInt(totSize);
				
				for(int i=1;i<=totSizeInt;i++)
				{
					if(newpagedata.get("ref"+i)!=null)
					{
						deleteVector.add((String)newpagedata.get("ref"+i));
						newpagedata.remove("ref"+i);
					}
				}
				ref = new String[deleteVector.size()];
				for (int i=0;i< deleteVector.size();i++)
				{
					ref[i] = (String) deleteVector.get(i);
				}
			}
			else
			{
				// Without "total", the ids come straight from the "delete" parameter values.
				ref = getStringParameterValues("delete");
			}
			// With no ids, no connection is opened and errorquit stays true.
			if (ref !=null)
			{
                con = getDefaultConnection(CLASS_ID,false);
                // Returns before the list is rebuilt; the finally block still runs, but with a
                // null connection it has nothing to commit.
                if (con == null)
                {
                    //set error message & quit
                    errorMsg1 = getResource().getString(ERR_MSG_NOTCONNECTED);
                    errorMsg = MessageFormat.format(errorMsg1, strTemp);
                    newpagedata.put(HV_ERROR,errorMsg);
                    return newpagedata;
                }
                // One prepared call is reused for every id.
                String stmt = Dashboardedit.prepareSQLQuery(Apprlifecycleedit.si_relationships, Apprlifecycleedit.PROCESS_APPROVAL_LIFECYCLES);
                callableStatement = con.prepareCall(stmt);
                for (int i=0; i < ref.length; i++)
				{
					// Any failed delete makes errorquit false, but the loop still tries the
					// remaining ids; errorCount counts attempts, not failures.
					errorquit &= deleteLifeCycle(con, forMetricId + "",ref[i],callableStatement);

					errorCount++;
				}
			}
		} catch (Exception e)
		{
			message = e.getMessage();
			Logger.error(CLASS_ID,"Exception: " + message,null);
			errorquit = false;
			errorMsg = e.toString();
		}
		finally
		{
			try
			{
				// The batch is committed only if every delete reported success; otherwise
				// everything done on this connection is rolled back.
				if (con != null)
				{
					if (errorquit)
					{
						Logger.debug("Apprlifecycles????? " ,"commited",null);
						con.commit();
					}
					else
					{
						Logger.debug("Apprlifecycles????? " ,"rolled back",null);
						con.rollback();
					}
				}
			} catch (SQLException sqle)
			{
				// Failures to commit or roll back are only logged.
				Logger.debug("Apprlifecyclessql exception: ",sqle.toString(),null);
			}
            SQLHelper.closeStatement(callableStatement);
            returnConnection(con);
		}
		// Makes producePageData skip put_in_hash while it rebuilds the list after the deletes.
		newpagedata.put("valPageCallproPage","true");
		newpagedata = producePageData();
		if (errorMsg.length() > 0)
		{
			newpagedata.put("ERROR", errorMsg);
		}

		// When nothing failed, the ERROR_DELETE text is shown as the success message; if no ids
		// were processed, both messages are cleared instead.
		if (errorquit)
		{
			errorMsg = getResource().getString("ERROR_DELETE");
			Logger.debug(CLASS_ID,"validateFormData..." + errorMsg,null);
			newpagedata.put("SUCC_MSG", errorMsg);
			if(errorCount == 0)
			{
					newpagedata.put("ERROR", strTemp);
					newpagedata.put("SUCC_MSG", strTemp);
			}
		}
		return newpagedata;
							
	}


	/**
	 * Looks up the tick state of row ty in the current session data.
	 */
	String gettemp(int ty)
	{
		String result = "";
		HashMap session_data ;
	
		session_data = getSessionData();
	
		result = getflag(session_data,ty);
		return result;
	}

	
	/**
	 * For each row number from the initnum to the finalnum hidden field, stores the deleteN value
	 * as refN, or null when unticked, so only the rows of the posted page are overwritten; without
	 * initnum the map is returned unchanged.
	 */
	HashMap put_in_hash(HashMap h2)
	{	
		int initnum = 0;
		int finalnum=0;
		String[] tempStrArray = getStringParameterValues("initnum");
		if(tempStrArray == null)
		{
			return h2;
		}
		
		initnum = Integer.parseInt(tempStrArray[0]);
		tempStrArray = getStringParameterValues("finalnum");
		finalnum = Integer.parseInt(tempStrArray[0]);
		for (int i=initnum;i<=finalnum;i++)
		{
			tempStrArray = getStringParameterValues("delete"+i);
			if(tempStrArray!=null)
			{
				h2.put("ref"+i,tempStrArray[0]);
			}
			else
			{
				 h2.put("ref"+i,null);
			}
			
		}
		return(h2);
	}

	
	
	
	// function to set the flags to checked or unchecked 
	
	String getflag(HashMap h,int lcid)
	{
	
		HashMap session_data = h;
	
		if (session_data.get("ref"+new Integer(lcid).toString())!=null)
		{
			return "checked";
		}
		else
		{
			return "";
		}
		
	}
	
	
    /**
     * Runs the procedure in DELETE mode for one id: status 0 in out-parameter 12 means success,
     * and anything else logs the text from out-parameter 13. A non-numeric id or any SQL error is
     * caught and reported as false.
     */
    private boolean deleteLifeCycle(Connection con, String metric_id, String life_cycle_id,
                                    CallableStatement callableStatement)
	{
        boolean success;
		String enterprise_id;

		Logger.debug(CLASS_ID, " deleteLifeCycle: " + life_cycle_id, null);
		
		enterprise_id	= getSession().getValue("enterpriseid").toString();
		getSession().getValue("userid").toString();
		Lifecycleedit.getEnterpriseName(con,enterprise_id);

		try
		{
			callableStatement.setString(1, "DELETE");
			callableStatement.setLong(2, -1);
            callableStatement.setLong(3, new Long(life_cycle_id).longValue());
			callableStatement.setLong(4, new Long(metric_id).longValue());
			callableStatement.setString(5, "");
			callableStatement.setDate(6, null);
			callableStatement.setDate(7, null);
			callableStatement.setInt(8, 1);
			callableStatement.setInt(9, 1);
			callableStatement.setString(10, "");
			callableStatement.setString(11, "");
			callableStatement.registerOutParameter(12, Types.INTEGER);
			callableStatement.registerOutParameter(13, Types.VARCHAR);
			callableStatement.execute();

			if(callableStatement.getInt(12) == 0)
			{
                success = true;
			}
			else
			{
                success = false;
				Logger.debug(CLASS_ID, "error: " + callableStatement.getString(13), null);
			}

		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "Exception: " + e, e);
            success = false;
        }
		Logger.debug(CLASS_ID, " deleteLifeCycle return: " + success, null);
        return success;
	}

	/**
	 * Template that renders the page data built above.
	 */
	String getTemplateName()
	{
		return("appr_life_cycle_manage.htmp");
	}
	
	/**
	 * Forwards to Apprinfolets with the list page number and the three search texts, each
	 * URL-encoded. For example, page_infos "2" and title "q" start the URL as
	 * "Apprinfolets?page=2&SEARCH_TITLE=q&".
	 */
	String getSubmitPage()
	{
		String forward_page = "Apprinfolets?page=";
		
		
		String tempStr;
		String strSearchInfoListNumber = getStringParameterValue("page_infos", "1", 0);
		forward_page += strSearchInfoListNumber;
		forward_page += "&";
		String SEARCH_TITLE = "SEARCH_TITLE";
				
		tempStr = getStringParameterValue("search_infos_title", "", 0);
		
        forward_page += SEARCH_TITLE + "=" + com.fendatix.util.HttpUtils.urlEncode(tempStr) + "&";

		SEARCH_TITLE = "SEARCH_INFOLET_NAME";
		tempStr = getStringParameterValue("search_infos_info_name", "", 0);
		forward_page += SEARCH_TITLE + "=" + com.fendatix.util.HttpUtils.urlEncode(tempStr) + "&";
		SEARCH_TITLE = "SEARCH_PF_NAME";
		tempStr = getStringParameterValue("search_infos_pf_name", "", 0);
		forward_page += SEARCH_TITLE + "=" + com.fendatix.util.HttpUtils.urlEncode(tempStr) + "";
		// random parameter to defeat caching
		forward_page+="&random="+Math.random();
		
		
		return forward_page;
	}
	
	
	
	/**
	 * Cancelling returns to the same place as submitting.
	 */
	String getCancelPage()
	{
		return getSubmitPage();
	}

	/**
	 * The responsibilities allowed here come from Appsetup.
	 */
	protected Object[] getAllowences()
	{
		return Appsetup.ALLOWED_RESPS;
	}

    /**
     * Marks this processor as transactional for the base class.
     */
    protected boolean isTransactional()
	{
		return true;
	}
}
