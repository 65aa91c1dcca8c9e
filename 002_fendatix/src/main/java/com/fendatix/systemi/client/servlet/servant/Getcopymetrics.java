/*
 * Builds and processes a form that queues metric copy and metric replace ("modify") jobs as rows,
 * then runs them against the database. producePageData starts a fresh visit: it clears the session
 * data, picks system-wide or own-enterprise mode, and loads the popup lists. validateFormData
 * handles each submit. A transaction token stored in the session makes it act only once per form.
 * It then edits, checks, deletes or adds rows in the session-held "infolets" map and, on
 * "Process", hands each checked row to ReplaceMetrics or CopyMetrics. put_in_poplist saves each
 * popup's labels and codes in the session so put_back_poplist can redraw them without a query. The
 * fields flag, flagS and eid are set only in producePageData and are read by later calls.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.helper.CopyMetrics;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class Getcopymetrics extends BaseFormProcessor {
	private static final String CLASS_ID = "Getcopymetrics";

    public Getcopymetrics() {
        super.setUseWrapper(true);
    }

    /**
     * Responsibilities this form accepts, returned as-is by getAllowences.
     */
    static final Object ALLOWED_RESPS[];

    static {
        ALLOWED_RESPS = (new Object[] {
            ResponsibilitiesHelper.MANAGE_COMPANIES, ResponsibilitiesHelper.MANAGE_METRICS
        });
    }

    protected Object[] getAllowences() {
        return ALLOWED_RESPS;
    }

    /**
     * Clears the session data first, so rows queued on an earlier visit are dropped. Mode example:
     * flag "SYS_MNG" from a user holding MANAGE_COMPANIES gives flag true, and the enterprise name
     * then comes from the request. Any other combination uses the session's "enterprisename".
     */
    HashMap producePageData() {
        HashMap hs = null;
        HashMap sessionData =getSessionData();
        sessionData.clear();
        flagS = getStringParameterValue("flag","MTR_MNG",0);
        // another enterprise's copy (SYS_MNG) only for who manages the companies
        if(flagS.equals("MTR_MNG") || ResponsibilitiesHelper.buildAllowance(getSession(), this).get(ResponsibilitiesHelper.MANAGE_COMPANIES) == null) {
			flag = false;
		}else{
        	flag = true;
        }
        if(flag)
			eid = getStringParameterValue("x_enterprise_name");
		else
			eid = (String) getSession().getValue("enterprisename");
		// eid must already be set here, because the popup queries filter applications by this
		// enterprise name; hs is the same map as sessionData.
		hs = setDefaultPopupValues(sessionData);
		hs = put_in_others(hs);
		hs.put("x_prefix","Copy_Of_");
        // The session token and the hidden form field both start at "0", so the first submit
        // passes the equality check in validateFormData.
        getSession().putValue("TRANSACTION_ID", "0");
        hs.put("x_transaction_id", "0");

        // Ensures the page always has an "infolets" map with a row list, empty on a fresh visit,
        // which validateFormData later reads and appends to.
        if (hs.get("infolets") == null) {
        	Logger.info(CLASS_ID, " infolets  list" , null);
            HashMap hs2 = new HashMap();
            hs2.put("infoletrows", new ArrayList());
            hs.put("infolets", hs2);
        } else {
            hs.put("infolets", hs.get("infolets"));
        }
		if(flag)
		{
			hs.put("path","Manage System > Manage Enterprise Applications");
			hs.put("ent_name"," - "+eid);
		}
		else
		{
			hs.put("path","Manage Infolets");
			hs.put("ent_name","");
		}

        return hs;
    }

    /**
     * Fills fixed page fields and the enterprise identity. It reads the flag and eid fields, so it
     * must run after producePageData has set them.
     */
    HashMap put_in_others(HashMap hs) {
        String str = getSession().getValue("userid").toString();
        hs.put("x_source_metric_group_id", "All");
        hs.put("x_source_metric_group_id_dup", "0");
        hs.put("x_dest_metric_group_id_dup", "0");
        hs.put("x_user_id", str);
		hs.put("x_enterprise_list_page",getStringParameterValue("x_enterprise_list_page"));
        hs.put("title", "Welcome to FendaTix Copy Infolets");
        // The flag value itself becomes a key mapped to "_on", e.g. MTR_MNG -> "_on".
        hs.put(flagS,"_on");
        if(flag)
		{
			hs.put("sys","System");
			hs.put("x_enterprise_name",eid);
			hs.put("x_enterprise_id",getStringParameterValue("x_enterprise_id"));
        }
		else
		{
			hs.put("sys","Infolets");
			hs.put("x_enterprise_name",eid);
			hs.put("x_enterprise_id",getSession().getValue("enterpriseid"));
		}
        hs.put("helppage", "Copy_Metrics.htm");

        return hs;
    }

    /**
     * Runs sql_txt and stores an array of maps under "list_"+name, each holding the label under
     * name and the code under "val". With match null a placeholder entry (firstcolumn1,
     * firstcolumn2) comes first and nothing is marked selected. Otherwise there is no placeholder,
     * and the row whose code equals match gets name+"_select" = "selected". Example: match "12",
     * rows (Sales,12),(HR,15) -> two entries, the first selected.
     */
    HashMap put_in_poplist(HashMap hs, Connection conn, String name, String sql_txt, String column1,
                           String column2, String match, String firstcolumn1, String firstcolumn2) {
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        Vector columnvector1 = new Vector();
        Vector columnvector2 = new Vector();
        Vector result = new Vector();
        try {
            pstmt = conn.prepareStatement(sql_txt);
            rs = pstmt.executeQuery();
            if (match == null) {
                columnvector1.add(firstcolumn1);
                columnvector2.add(firstcolumn2);
            }
            while (rs.next()) {
                columnvector1.add(rs.getString(column1));
                columnvector2.add(rs.getString(column2));
            }
            for (int j = 0; j < columnvector1.size(); j++) {
                HashMap m = new HashMap();
                m.put(name, columnvector1.elementAt(j));
                m.put("val", columnvector2.elementAt(j));
                if (match != null && match.equals(columnvector2.elementAt(j))) {
                    m.put(name + "_select", "selected");
                }
                result.add(m);
            }
            HashMap l[] = new HashMap[result.size()];
            result.copyInto(l);
            hs.put("list_" + name, l);

        } catch (SQLException sq) {
            // A query failure puts the exception object itself under err_alert and leaves
            // "list_"+name unset.
            hs.put("err_alert", sq);
        } catch (Exception e) {
            hs.put("err_alert", e);
        } finally {
            // The finally block saves the label and code vectors even after a failure, possibly
            // partial. put_back_poplist rebuilds the popup from these vectors.
            SQLHelper.closeStatement(pstmt);
            SQLHelper.closeResultSet(rs);
            HttpSession hsess = getSession();
            hsess.putValue(name + "_vector", columnvector1);
            hsess.putValue(name + "_codevector", columnvector2);
        }
        return hs;
    }

    /**
     * Acts only when the posted x_transaction_id equals the session token, then bumps both.
     * Example: session "3", form "3" -> handled, token becomes "4"; a resubmit of "3" returns the
     * session data untouched. The mode values drive the ending: 2 shows a clean page, 1 is cancel
     * and returns null, 9 is a copy-side error, -1 and 0 redisplay the request values with error
     * marks.
     */
    HashMap validateFormData() {
		HashMap hs = getSessionData();
		
		// parseInt yields 0 for a missing or non-numeric token, so a missing session token matches
		// a form token of "0".
		int x_transaction_id = parseInt((String) getSession().getValue("TRANSACTION_ID"));
		if(x_transaction_id == parseInt(getStringParameterValue("x_transaction_id")))
			{
        	getSession().putValue("TRANSACTION_ID", x_transaction_id+1+"");
			hs.put("x_transaction_id", (x_transaction_id+1)+"");

        // Set to 1 once the selected radio row is found. Only when it stays 0 is a new row built
        // from the form and added.
        int count = 0;
        // cleared when the new row could not be added to the list
        int additem = 1;
		int mode = 0;
		boolean inputValid = true;
		boolean invalidcharflag = false;
		int i,j;
		String msg = null;
		String err = getResourceMsg("general");
		// ERROR is static, so this overwrites the general message for every instance on each call.
		ERROR = err;
		HashMap infolets;
		ArrayList infoletrows;
		hs.put("x_dest_app_id_err","");

		infolets = (HashMap)hs.get("infolets");
		infoletrows = (ArrayList)infolets.get("infoletrows");
		String sourcemetric = getStringParameterValue("x_source_metric_name");
		String prefix = getStringParameterValue("x_prefix");
		String destmetric = getStringParameterValue("x_dest_metric_name");
		hs.put("x_prefix",prefix.trim());

		// Only true in copy mode; modify never flags the prefix.
		invalidcharflag = checkInvalidChars(prefix,req);

        if(getStringParameterValue("radiobutton1")!=null && getStringParameterValue("radiobutton1").equals("modify"))
        	hs.put("mStatus","checked");
        else
			hs.put("mStatus","");

		if(infolets!=null)
		{
			// The "radiobutton" value names the editId of the existing row the user picked to
			// edit.
			String srcindex = getStringParameterValue("radiobutton");
            boolean sourceempty;
			for(i=0; i<infoletrows.size();i++)
			{
				boolean triggeradd = false;
				HashMap l = (HashMap)infoletrows.get(i);

				if(srcindex != null && srcindex.equals(l.get("editId").toString()))
				{
	    			// isEmpty is true when the two fields are both filled or both blank. A
	    			// half-filled pair, e.g. source "Revenue" with an empty prefix in copy mode,
	    			// counts as an error.
	    			sourceempty = isEmpty(sourcemetric,prefix,destmetric,req);
					if(!sourceempty)
					{
						l.put("radioStatus","checked");
						if(msg == null)
							msg = ERROR;
						inputValid=false;
					}

					if(sourcemetric != null && sourcemetric.toString().trim().length() > 0)
					{
						if(getStringParameterValue("radiobutton1") !=null && getStringParameterValue("radiobutton1").equals("copy"))
						{
							if(prefix == null || prefix.trim().length()<= 0 || invalidcharflag)
							{
								if(msg == null)
									msg = ERROR;
								inputValid=false;
								l.put("radioStatus","checked");
							}
							else if(copyValidate(sourcemetric,l))
							{
								msg = getResourceMsg("appError");
								hs.put("x_dest_app_id_err","*");
								mode = 9;
								inputValid=false;
								l.put("radioStatus","checked");
							}
							else
							{
								l.put("action","copy");
								// Snapshots the request values into the row; copyValidate just
								// above has set "nonsql", which this call reads.
								addCopyInfoletDetails(l);
								l.put("destname",prefix.trim()+sourcemetric.trim());
								l.put("prefix",prefix.trim());
								triggeradd = true;
								// setDefaultPopupValues also blanks the metric name fields in hs,
								// so the form is empty again after a successful edit.
								l = setAppEnvironments(l);
								hs = setDefaultPopupValues(hs);
								
							}
						}
						else if(getStringParameterValue("radiobutton1") !=null && getStringParameterValue("radiobutton1").equals("modify"))
						{
							if(destmetric==null || destmetric.trim().length()<=0)
							{
								if(msg == null)
									msg = ERROR;
								inputValid=false;
								l.put("radioStatus","checked");
							}
							else
							{
								// Any exception from validate is swallowed, which leaves the row
								// and inputValid unchanged.
								try{
									HashMap hd = validate(sourcemetric,destmetric);
									String err1 = (String)hd.get("err");

									if(err1 !=null && err1.equals("NO_ERROR"))
									{
										l.put("action","modify");
										l.put("srcId",hd.get("srcId"));
										l.put("destId",hd.get("destId"));
										l.put("destname",destmetric.trim());
										l = setAppEnvironments(l);
										hs = setDefaultPopupValues(hs);
										triggeradd = true;

									}
									else
									{
										inputValid = false;
										msg = err1;
										l.put("radioStatus","checked");
									}

								}catch(Exception ignore){}


							}
						}

						// Only a row that was actually updated loses its checked radio and its
						// error marks.
						if(!(inputValid ==false) && triggeradd)
						{
							hs.put("x_prefix",prefix.trim());
							l.put("srcname",sourcemetric.trim());
							l.put("einfId",(String)l.get("infId"));
							l.put("radioStatus","");
							l.put("eFlag","");
							l.put("src_err","");
						}
					}
					else
					{
						// With both fields blank the user is opening the row for editing. Its
						// stored values and popup selections are loaded back into the form,
						// showing the prefix for copy rows or the destination name for modify
						// rows.
						if(sourceempty)
						{
							hs.put("x_source_metric_name",(String)l.get("srcname"));
							l.put("radioStatus","checked");

							if(l.get("action").toString().trim().equals("copy"))
							{

	            				hs.put("x_prefix",(String)l.get("prefix"));
								hs.put("mStatus","");
								hs = setPopupValues(hs,l);
							}
							else
							{
	            				hs.put("x_dest_metric_name",(String)l.get("destname"));
								hs.put("mStatus","checked");
								hs = setPopupValues(hs,l);
							}
						}
						mode = 2;

					}

					count = 1;

				}
				else{
					l.put("radioStatus","");
				}

				// Blanks the form names on each pass until the selected row is reached.
				// sourcemetric was already read from the request, so the new-row logic below is
				// unaffected.
				if(count==0)
				{
					hs.put("x_source_metric_name","");
					hs.put("x_dest_metric_name","");
				}

        	}

			// Renumbers editId to each row's list position, so radio values keep matching indexes
			// after rows were removed on earlier requests.
			for(i=0; i<infoletrows.size();i++)
			{
				HashMap l = (HashMap)infoletrows.get(i);
				l.put("editId",i+"");
			}

		}

		// rowId counts every row id handed out, not the current list size, and an unparsable value
		// leaves 0. Checkbox names "i"/"d" plus the row's infId are scanned up to this bound.
		int index1 = 0;
		try{
	        try{
				index1 = Integer.parseInt((String)hs.get("rowId"));
	        }catch(NumberFormatException ne){}
	        if(infolets!=null)
        	{

				infoletrows = maintainProcessState(infoletrows,index1,req);
				// Reset so deleteFlag reports only deletions made by this request.
				deleteFlag = false;
				infoletrows = deleteInfolets(infoletrows,index1,req);
	        }

			//reset the row id index if there aren't any rows.
			if(infoletrows.size()==0)
				hs.put("rowId","0");

			// Candidate row for a new entry. Example: rowId "3" gives infId "3", keys i3, d3 and
			// p3, and rowId becomes "4" even if the row is not added.
			HashMap l = new HashMap();
	        l.put("index","i"+index1);
	        l.put("del","d"+index1);
	        l.put("infId",index1+"");
			l.put("processed","p"+index1);
			l.put("editId",infoletrows.size()+"");
			l.put("radioStatus","");
	        index1 += 1;
            hs.put("rowId",index1+"");

	        // New rows start checked, so "Process" will run them unless the user unticks them.
	        l.put("status","checked");
	        l.put("delStatus","");
			l.put("srcname",sourcemetric.trim());
			l = setAppEnvironments(l);

       		for(j=0;j<infoletrows.size();j++){
	      		HashMap m1 = (HashMap)infoletrows.get(j);
	      		triggerRowColor(m1);
			}

	        // A new modify row is validated on its own connection; ReplaceMetrics.validate returns
	        // the connection to use, which replaces conn and is the one handed back.
	        if(getStringParameterValue("radiobutton1")!=null && getStringParameterValue("radiobutton1").equals("modify") && count ==0)
	        {
				l.put("action","modify");
				l.put("destname",destmetric.trim());
				Connection conn = null;
				try{
					if(l.get("srcname").toString().length()>0 && l.get("destname").toString().length()>0)
					{
						conn = getDefaultConnection(CLASS_ID, false);
						ReplaceMetrics replaceMetrics = new ReplaceMetrics();
						conn = replaceMetrics.validate(conn,(String)l.get("srcname"),(String)l.get("destname"));
						String error_message=replaceMetrics.getErrorMessage();
						if(error_message.equals("NO_ERROR"))
						{
							if(infoletrows!=null)
							{
								l.put("srcId",replaceMetrics.getMetricSourceId()+"");
								l.put("destId",replaceMetrics.getDestId()+"");
								infoletrows.add(l);
								triggerRowColor(l);
								infolets.put("infoletrows",infoletrows);
								hs.put("infolets",infolets);
								additem = 1;
							}
						}
						else
						{
							msg=error_message;
							additem = 0;
						}
					}
					else{
						additem = 0;
						if(count!=0)
							additem = 1;
					}

				}finally{
					if (conn !=null)
						returnConnection(conn);
				}
        	}
            else if(getStringParameterValue("radiobutton1")!=null && getStringParameterValue("radiobutton1").equals("copy") && count ==0)
            {
            		// destname holds only the prefix for now; it becomes prefix plus source
            		// further down.
            		l.put("destname",prefix.trim());
					l.put("action","copy");
					// Requires both application popups not "invalid" and a non-blank prefix; the
					// blank check also sets x_prefix_err on the next line.
					boolean resp_check = check_poplist("x_source_app_id","invalid") && check_poplist("x_dest_app_id","invalid") && check_for_blank("x_prefix");

					hs = puterror_for_blank("x_prefix",hs);

					if(l.get("srcname").toString().length()>0 && l.get("destname").toString().trim().length()>0 && !invalidcharflag)
					{					
						// Must run before addCopyInfoletDetails, because it may set "nonsql" on
						// the row, which zeroes the destination application in the snapshot.
						boolean appError = copyValidate(sourcemetric,l);
						l.put("prefix",prefix.trim());

						// Example: prefix "Copy_Of_" and source "Revenue" give destname
						// "Copy_Of_Revenue".
						l.put("destname",(String)l.get("destname")+(String)l.get("srcname"));

						if(resp_check && !appError)
						{
							if (infoletrows!= null) {
								addCopyInfoletDetails(l);
								infoletrows.add(l);
								triggerRowColor(l);
								infolets.put("infoletrows",infoletrows);
								hs.put("infolets",infolets);
								additem = 1;
							}
							else{
								msg = ERROR;
								additem = 0;
							}
						}
						else
						{
							if(appError)
							{
								msg = getResourceMsg("appError");
								hs.put("x_dest_app_id_err","*");
								mode = 9;
							}
							else
								msg = ERROR;
								
							additem = 0;
						}
					}
					else{
						additem = 0;
						if(count!=0)
							additem = 1;
					}

            }
        }catch(Exception e){
        	// Any failure while building or adding the new row means no row was added, with the
        	// general message if none is set.
        	Logger.info(CLASS_ID, "Error in adding infolet "+e.getMessage() , null);
        	additem = 0;
        	if(msg == null)
        		msg = ERROR;
        }

		int total_item = 0, i_count = 0, s_count = 0;
		// puterror_for_blank returns the map it was given, so pageData and hs are the same map
		// from here on.
		HashMap pageData = puterror_for_blank("x_prefix",hs);
		String radioOption = getStringParameterValue("radiobutton1");
		String action = getStringParameterValue("actionFlag");


		try{
			// For "Update List": invalid input gives -1 and an added row gives 2. With nothing
			// added and no message, a deletion alone counts as success; otherwise "Please verfiy
			// data" with mode 9 for copy or -1. A null action or option lands in the empty catch
			// and keeps the current mode.
			if(action.trim().equals("Update List")&& inputValid == false)
				mode = -1;
			else if(action.trim().equals("Update List"))
			{
				if(additem != 0)
					mode = 2;
				else{
		        	if(msg==null)
		            {
						if(deleteFlag)
						{
		                	msg = "";
		                	mode = 2;
	                	}
	                	else
	                	{
			            	msg = "Please verfiy data";
							if(radioOption.equals("copy")){
								mode=9;
	            			}
	            			else{
				            	mode = -1;
	            			}
	            		}
					}
				}
			}
		}catch(Exception ee){}

		String exceptionmessage = null;

		// Runs checked rows in order on one connection and stops at the first failure, marking
		// that row with src_err. Rows that succeed are unchecked and get pStatus "checked", so a
		// later Process skips them.
		if(action != null && action.trim().equals("Process"))
		{
			boolean success = true;
			Connection conn2 = null;
			mode = 2;
			try {
					conn2 = getDefaultConnection(CLASS_ID, false);
					if(infoletrows.size()>0)
					{
						String actionflag = null;
						for(i_count=0; i_count<infoletrows.size() && success;i_count++)
				       	{
							HashMap m1 = (HashMap)infoletrows.get(i_count);
							actionflag = m1.get("action").toString();

			            	if(actionflag.trim().equals("modify") && m1.get("status").toString().trim().equals("checked"))
	        	        	{
								try{
									ReplaceMetrics replaceMetrics = new ReplaceMetrics();
									// replaceMetric returns the connection to keep using, which
									// replaces conn2 and is the one returned in finally.
									conn2 = replaceMetrics.replaceMetric(Integer.parseInt(m1.get("srcId").toString()),Integer.parseInt(m1.get("destId").toString()),conn2);
									success = replaceMetrics.getStatus();

									String error_message=replaceMetrics.getErrorMessage();
									if(error_message.equals("NO_ERROR"))
									{
										m1.put("status","");
										m1.put("radioStatus","");
										m1.put("pStatus","checked");

										if(total_item==0)
                				    		mode=2;
									}
									else if(!success)
									{
										m1.put("src_err","*");
										i_count=infoletrows.size();
										mode = -1;
										msg = error_message;
									}
        	    			    }
	        				    catch(NumberFormatException ne){}
        		    	        catch(Exception e)
    	        				{
									Logger.info(CLASS_ID,"Error in processing modify infolets "+e.getMessage() , null);
        	    	        	}
							}
							else if(actionflag.trim().equals("copy") && m1.get("status").toString().trim().equals("checked"))
			            	{
		    	        	   	try
		    	        	  	{
								CopyMetrics copyMetrics = new CopyMetrics();
			        	        // The copy gets the parameter snapshot stored on the row when it
			        	        // was queued, not the current request values. A null error message
			        	        // means success.
			        	        copyMetrics.copy(conn2,(HashMap)m1.get("paramValues"));
								exceptionmessage = copyMetrics.getErrorMessage();

								if(exceptionmessage == null){
									m1.put("status","");
									m1.put("radioStatus","");
									m1.put("pStatus","checked");
									if(s_count==0)
										mode = 2;
								}
								else{
									m1.put("src_err","*");
									i_count=infoletrows.size();
									mode = -1;
									success = false;
									// Errors naming an unspecified application also mark the
									// destination application popup.
									if(appErr(exceptionmessage))
										pageData.put("x_dest_app_id_err","*");
								}
    	    	        	}
        	    	        catch(Exception e){
								Logger.info(CLASS_ID,"Error in processing copy infolets "+e.getMessage() , null);
								m1.put("src_err","*");
								mode = -1;
								success = false;
							}
							
						}
					}
					}
					else{
						// An empty list is only a success when this request deleted the last rows.
						if(deleteFlag)
							mode = 2;
						else{
							mode = -1;
							i_count = 1;
						}
					}
        		}
		        catch(Exception e)
        		{
					Logger.info(CLASS_ID, "Error in processing "+e.getMessage() , null);
	            }
		        finally{
					returnConnection(conn2);
        		}
				infolets.put("infoletrows", infoletrows);
				pageData.put("infolets",infolets);
		}
		else if(action !=null && action.trim().equals("Cancel"))
		{
			mode = 1;
		}


		// Success clears every field error; the names are blanked only when no existing row was
		// being edited.
		if(mode == 2)
		{
			if(count==0)
			{
				pageData.put("x_source_metric_name","");
				pageData.put("x_dest_metric_name","");
			}
			pageData.put("err_alert","");
			pageData.put("x_source_metric_name_err","");
			pageData.put("x_dest_metric_name_err","");
			pageData.put("x_prefix_err","");

			return pageData;
		}
		else if(mode == 1)
     	{
			// Cancel resets the token to "0" and returns null instead of page data.
			getSession().putValue("TRANSACTION_ID", "0");
			pageData.put("x_transaction_id", "0");
			return null;
		}
		else{
			// On failure, the text fields and popup selections are restored from the request so
			// the user's input reappears.
			hs = put_em_back(pageData);

			if(action != null && action.trim().equals("Process")){

				hs.put("x_source_metric_name_err","");
				hs.put("x_dest_metric_name_err","");
				hs.put("x_prefix_err","");

				// Combines the messages. Example: msg null and exceptionmessage "X" give "X"; both
				// set with inputValid true give the "Reason1 … Reason2 …" text. The result fills
				// the "specific" resource pattern.
				if(msg==null && exceptionmessage==null) msg = ERROR;
				else if(msg==null && exceptionmessage!=null) msg = exceptionmessage;
				else if((msg!=null && exceptionmessage==null) || inputValid ==false) msg = msg;
				else msg = "Reason1 -    \""+msg+" \" "+"\n Reason2 -  \""+exceptionmessage+" \" ";
				hs.put("err_alert",MessageFormat.format(getResource().getString("specific"), msg));
            }
			else
			{
				if(msg==null) msg = "";

				hs.put("x_source_metric_name",getStringParameterValue("x_source_metric_name"));
            	hs.put("x_source_metric_name_err","*");

            	if(inputValid == false && getStringParameterValue("radiobutton1").equals("copy"))
	            		mode = 9;

				if(mode == 9)
				{
		            hs.put("x_prefix",prefix.trim());
					hs.put("x_dest_metric_name","");
					// The prefix is starred only when the application popup was not already
					// marked, so one field carries the blame.
					if(hs.get("x_dest_app_id_err")!=null && !(hs.get("x_dest_app_id_err").toString().equals("*")))
						hs.put("x_prefix_err","*");
					hs.put("x_dest_metric_name_err","");

					// An invalid prefix character replaces any other message and clears the source
					// name mark.
					if(invalidcharflag)
					{
						msg = "Invalid Character in Prefix Name";
						hs.put("x_source_metric_name_err","");
					}

					hs.put("err_alert",MessageFormat.format(getResource().getString("specific"), msg));
				}
            	else{
		           	hs.put("x_dest_metric_name",getStringParameterValue("x_dest_metric_name"));
					hs.put("x_prefix",prefix.trim());
            		hs.put("x_prefix_err","");
					hs.put("x_dest_metric_name_err","*");
					hs.put("err_alert",MessageFormat.format(getResource().getString("specific"), msg));
				}

			}

			return hs;
		}

	}
		else {
			return hs;
		}
    }

	/**
	 * Returns false when the first submitted value for name equals chk; expects at least one
	 * submitted value.
	 */
	boolean check_poplist(String name, String chk){
		String list[] = getStringParameterValues(name);
    	if(list[0].equals(chk)){
	    	return false;
    	}
    	else{
	    	return true;
		}
	}

	/**
	 * Returns false when the first submitted value is empty; expects the parameter to be present.
	 */
	boolean check_for_blank(String name){
		String list[] = getStringParameterValues(name);

		if( list[0].equals("") ){
	    	return false;
		}
    	else{
	    	return true;
		}

	}

	HashMap puterror_poplist(String name, String chk, HashMap hs){
		String list[] = getStringParameterValues(name);

		if( list[0].equals(chk) ){
			hs.put(name+"_err","*");
		}
    	else{
			hs.put(name+"_err","");
		}

		return hs;
	}

	/**
	 * Sets name+"_err" to "*" for a blank first value, or "" otherwise, and returns the same map.
	 */
	HashMap puterror_for_blank(String name, HashMap hs){
		String list[] = getStringParameterValues(name);

		if( list[0].equals("") ){
			hs.put(name+"_err","*");
		}
    	else{
			hs.put(name+"_err","");
		}

		return hs;
	}


	/**
	 * Copies submitted text fields and popup choices back into hs after a failed submit.
	 */
	HashMap put_em_back(HashMap hs)
    {
     	hs = put_back_text("x_source_metric_group_id", hs);
     	hs = put_back_text("x_dest_metric_group_id", hs);
     	hs = put_back_text("x_source_metric_group_id_dup", hs);
		hs = put_back_text("x_dest_metric_group_id_dup", hs);
		hs = put_back_text("x_user_id",hs);

		hs = put_back_text("x_prefix",hs);
		hs = put_back_text("x_source_metric_name",hs);
		hs = put_back_text("x_enterprise_name",hs);

		hs = put_back_poplist("x_source_app_id",hs);
		hs = put_back_poplist("x_dest_app_id",hs);
		hs = put_back_poplist("x_source_metric_cat_id",hs);
		hs = put_back_poplist("x_metric_run_mode",hs);

        return hs;
		}

    /**
     * Keeps hs unchanged when the parameter was not submitted, otherwise takes its first value.
     */
    HashMap put_back_text(String name, HashMap hs)
    {
        String list[] = getStringParameterValues(name);
        if(list != null)
        	hs.put(name, list[0]);
        return hs;
    }

    /**
     * Redraws a popup from the vectors put_in_poplist saved, including any placeholder entry, with
     * no query. Missing vectors give an empty list. With a submitted value, each entry gets
     * "_select" as "selected" or "", otherwise no "_select" key at all.
     */
    HashMap put_back_poplist(String name, HashMap hs){
		HttpSession hsess = getSession();
		Vector columnVector1 = new Vector();
		Vector columnVector2 = new Vector();

		if(hsess.getValue(name + "_vector")!=null)
			columnVector1 = (Vector) hsess.getValue(name + "_vector");
		if(hsess.getValue(name + "_codevector")!=null)
			columnVector2 = (Vector) hsess.getValue(name + "_codevector");

		String mach = null;

		mach = getStringParameterValue(name);

		Vector result = new Vector();

		for(int j = 0; j < columnVector1.size(); j++) {
			HashMap m = new HashMap();
			m.put(name, columnVector1.elementAt(j));
			m.put("val", columnVector2.elementAt(j));

			if(mach!= null){

				if(mach.equals((String) columnVector2.elementAt(j)))
				{
					m.put(name + "_select", "selected");
				}
				else
				{
					m.put(name + "_select", "");
				}
			}
			result.add(m);
		}
		HashMap l[] = new HashMap[result.size()];
		result.copyInto(l);
		hs.put("list_" + name, l);

		return hs;
	}

		String getTemplateName(){
			return "sysadmin_copy_metric_template.htm";
		}

		/**
		 * In system mode returns to the enterprise's application page with the enterprise query
		 * values. Spaces in eid become '+', e.g. "North Region" -> "North+Region".
		 */
		String getSubmitPage(){
			if(flag) {
				return "Manageapplications?"+"x_enterprise_name="+eid.replace(' ','+')+"&x_enterprise_id="+getStringParameterValue("x_enterprise_id")+"&x_enterprise_list_page="+getStringParameterValue("x_enterprise_list_page");
			}
			else
				return "Managemetricstest";
		}
		String getCancelPage(){
			if(flag)
				return "Manageapplications?"+"x_enterprise_name="+eid.replace(' ','+')+"&x_enterprise_id="+getStringParameterValue("x_enterprise_id")+"&x_enterprise_list_page="+getStringParameterValue("x_enterprise_list_page");
			else
				return "Managemetricstest";
		}

		/**
		 * Returns a map whose "err" is "NO_ERROR" on success, with "srcId" and "destId" added. A
		 * SQLException's message becomes "err", and other exceptions reach the caller.
		 */
		private HashMap validate(String srcname,String destname){
			Connection conn = null;
			ReplaceMetrics replaceMetrics = null;
			HashMap hs = new HashMap();
			try {
				conn = getDefaultConnection(CLASS_ID, false);
				replaceMetrics = new ReplaceMetrics();
				conn = replaceMetrics.validate(conn,srcname,destname);
					String error_message=replaceMetrics.getErrorMessage();
					hs.put("err",error_message);
					if(error_message.equals("NO_ERROR"))
					{
						hs.put("srcId",replaceMetrics.getMetricSourceId()+"");
						hs.put("destId",replaceMetrics.getDestId()+"");
					}
			}catch(SQLException e){
				Logger.info(CLASS_ID, "Error in validating infolets "+e.getMessage() , null);
				hs.put("err",e.getMessage());
			}finally{
				if(conn !=null)
					returnConnection(conn);
			}

			return hs;
		}

		/**
		 * Marks a row checked when its "i"+infId checkbox was submitted and clears it otherwise.
		 * Example: index1 3 and boxes i0, i2 -> rows 0 and 2 checked, row 1 cleared. Any exception
		 * is swallowed, possibly leaving some rows unchanged.
		 */
		private ArrayList maintainProcessState(ArrayList infoletrows,int index1,HttpServletRequest request){

			try{
			Vector checkVector = new Vector();
				for(int i=0; i<index1;i++)
				{
					if(getStringParameterValue("i"+i)!=null)
					{
						checkVector.add(i+"");
					}
				}

				for(int j=0;j<infoletrows.size();j++)
				{
					HashMap hh = (HashMap)infoletrows.get(j);
					boolean notChecked = true;
					for(int k=0; k<checkVector.size();k++)
					{
						if(((String)checkVector.elementAt(k)).toString().equals(hh.get("infId").toString()))
						{
							hh.put("status","checked");
							notChecked = false;
						}
					}
					if(notChecked)
						hh.put("status","");
				}
			}catch(Exception e){}
			
			return infoletrows;
		}

		/**
		 * Removes, for each submitted "d"+id checkbox, the first row whose infId matches and sets
		 * deleteFlag. Rows scanned without a match get delStatus "".
		 */
		private ArrayList deleteInfolets(ArrayList infoletrows, int index1, HttpServletRequest request)
		{
			int i;
			Vector delete = new Vector();
			for(i=0; i<index1;i++){
				if(getStringParameterValue("d"+i)!=null){
				    delete.add(i+"");
				}
			}
			for(i=0; i<delete.size();i++)
			{
				String str = (String)delete.elementAt(i);
				for(int j=0; j<infoletrows.size(); j++)
				{
					HashMap h2 = null;
					try{
						h2 = (HashMap)infoletrows.get(j);
					}catch(Exception e2){

					}
					String infid = (String)h2.get("infId");
					try{

						if(str.equals(infid))
						{
							infoletrows.remove(j);
							// Moves j past delete.size()+100, which ends the scan of a list no
							// longer than that.
							j = delete.size()+100;
							deleteFlag = true;
						}
						else
						{
							h2.put("delStatus","");
						}
					}catch(Exception e)
					{

					}
				}
			}
	        return infoletrows;
		}

    	/**
    	 * Loads the six popups from the database, each with its placeholder and nothing
    	 * preselected, filtered by eid, then blanks the name and group fields. A failure is stored
    	 * under err_alert.
    	 */
    	private HashMap setDefaultPopupValues(HashMap hs)
	    {
	    	Connection conn = null;
	    	try{
				conn = getDefaultConnection(CLASS_ID, false);

				//Application Popup List
				hs = put_in_poplist(hs, conn, "x_source_app_id", "select application_name,application_id from si_ent_applications_active_v where enterprise_name='"+EscapeHelper.addChar(eid,'\'','\'')+"'", "application_name", "application_id", null, "None", "None");
				hs = put_in_poplist(hs, conn, "x_dest_app_id",  "select application_name,application_id from si_ent_applications_active_v where enterprise_name='"+EscapeHelper.addChar(eid,'\'','\'')+"'", "application_name", "application_id", null, "None", "None");

				//Metric Category Popupl List
				hs = put_in_poplist(hs, conn, "x_source_metric_cat_id", "select lookup_code, meaning from si_lookups where lookup_type= 'METRIC_CATEGORY'", "meaning", "lookup_code", null, "All", "0");
				hs = put_in_poplist(hs, conn, "x_dest_metric_cat_id", "select lookup_code, meaning from si_lookups where lookup_type= 'METRIC_CATEGORY'", "meaning", "lookup_code", null, "All", "0");

				//Metric Execution Mode popup
				hs = put_in_poplist(hs, conn, "x_dest_metric_run_mode", "select lookup_code, meaning from si_lookups where lookup_type= 'METRIC_RUN_MODE' and lookup_code <> '3'", "meaning", "lookup_code", null, "All", "0");
				hs = put_in_poplist(hs, conn, "x_metric_run_mode", "select lookup_code, meaning from si_lookups where lookup_type= 'METRIC_RUN_MODE' and lookup_code <> '3'", "meaning", "lookup_code", null, "All", "0");

				hs.put("x_source_metric_group_id","");
				hs.put("x_source_metric_name","");
				hs.put("x_dest_metric_name","");
				hs.put("x_dest_metric_group_id","");

			}catch(Exception ex)
	    	{
				hs.put("err_alert",ex);
			}finally{
				returnConnection(conn);
			}

			return hs;
		}

		/**
		 * Redraws the popups with a row's stored choices, which are the keys setAppEnvironments
		 * wrote. Application "None" and run mode or category "0" fall back to the placeholder;
		 * other values are preselected without one.
		 */
		private HashMap setPopupValues(HashMap result,HashMap hs)
		{
			Connection conn = null;
			String sourceappid=null,destappid=null,runmode=null;
			String destrunmode=null;
			String sourcecatid	=	null,destcatid	=	null;

			try{
				conn = getDefaultConnection(CLASS_ID, false);

				try{
					sourceappid = (String)hs.get("x_source_app_id_select");
					destappid 	= (String)hs.get("x_dest_app_id_select");
					runmode = (String)hs.get("x_metric_run_mode_select");
					destrunmode	= (String)hs.get("x_dest_metric_run_mode_select");
					sourcecatid	=	(String)hs.get("x_source_metric_cat_id_select");
					destcatid	=	(String)hs.get("x_dest_metric_cat_id_select");


					Logger.info(CLASS_ID, "destCatId"+destcatid, null);
				}catch(Exception ignore){}
				Logger.info(CLASS_ID, "source app id "+sourceappid, null);

				//Application Popup List
				if(sourceappid !=null && !(sourceappid.trim().equals("None")))
					result = put_in_poplist(result,conn,"x_source_app_id","select application_name,application_id from si_ent_applications_active_v where enterprise_name='"+EscapeHelper.addChar(eid,'\'','\'')+"'","application_name","application_id",(String)hs.get("x_source_app_id_select"), "None", "None");
				else
					result = put_in_poplist(result,conn,"x_source_app_id","select application_name,application_id from si_ent_applications_active_v where enterprise_name='"+EscapeHelper.addChar(eid,'\'','\'')+"'","application_name","application_id",null, "None", "None");

				if(destappid != null && !(destappid.trim().equals("None")))
					result = put_in_poplist(result,conn,"x_dest_app_id","select application_name,application_id from si_ent_applications_active_v where enterprise_name='"+EscapeHelper.addChar(eid,'\'','\'')+"'","application_name","application_id",(String)hs.get("x_dest_app_id_select"), "None", "None");
				else
					result = put_in_poplist(result,conn,"x_dest_app_id","select application_name,application_id from si_ent_applications_active_v where enterprise_name='"+EscapeHelper.addChar(eid,'\'','\'')+"'","application_name","application_id",null, "None", "None");

				//Metric Execution Mode popup
				if(runmode != null && runmode.trim().equals("0"))
					result = put_in_poplist(result,conn,"x_metric_run_mode","select lookup_code, meaning from si_lookups where lookup_type= 'METRIC_RUN_MODE' and lookup_code <> '3'", "meaning", "lookup_code", null, "All", "0");
				else
					result = put_in_poplist(result,conn,"x_metric_run_mode","select lookup_code, meaning from si_lookups where lookup_type= 'METRIC_RUN_MODE' and lookup_code <> '3'", "meaning", "lookup_code", (String)hs.get("x_metric_run_mode_select"), "All", "0");

				if(destrunmode != null && destrunmode.trim().equals("0"))
					result = put_in_poplist(result,conn,"x_dest_metric_run_mode","select lookup_code, meaning from si_lookups where lookup_type= 'METRIC_RUN_MODE' and lookup_code <> '3'", "meaning", "lookup_code", null, "All", "0");
				else
					result = put_in_poplist(result,conn,"x_dest_metric_run_mode","select lookup_code, meaning from si_lookups where lookup_type= 'METRIC_RUN_MODE' and lookup_code <> '3'", "meaning", "lookup_code", (String)hs.get("x_dest_metric_run_mode_select"), "All", "0");

				//Metric Category Popup List
				if(sourcecatid != null && sourcecatid.trim().equals("0"))
					result = put_in_poplist(result,conn,"x_source_metric_cat_id","select lookup_code, meaning from si_lookups where lookup_type= 'METRIC_CATEGORY'", "meaning", "lookup_code", null, "All", "0");
				else
					result = put_in_poplist(result,conn,"x_source_metric_cat_id","select lookup_code, meaning from si_lookups where lookup_type= 'METRIC_CATEGORY'", "meaning", "lookup_code", (String)hs.get("x_source_metric_cat_id_select"), "All", "0");

				if(destcatid != null && destcatid.trim().equals("0"))
					result = put_in_poplist(result,conn,"x_dest_metric_cat_id","select lookup_code, meaning from si_lookups where lookup_type= 'METRIC_CATEGORY'", "meaning", "lookup_code", null, "All", "0");
				else
					result = put_in_poplist(result,conn,"x_dest_metric_cat_id","select lookup_code, meaning from si_lookups where lookup_type= 'METRIC_CATEGORY'", "meaning", "lookup_code", (String)hs.get("x_dest_metric_cat_id_select"), "All", "0");

				result.put("x_source_metric_group_id",hs.get("x_source_metric_group_id"));
				result.put("x_dest_metric_group_id",hs.get("x_dest_metric_group_id"));

			}catch(SQLException ex)
			{
				result.put("err_alert",ex);
			}finally{
				returnConnection(conn);
			}
			return result;
		}

		/**
		 * Records the current popup choices on the row under the keys setPopupValues later reads.
		 * The request's x_metric_run_mode1 and x_metric_run_mode2 feed the source and destination
		 * run modes.
		 */
		private HashMap setAppEnvironments(HashMap l)
		{
				l.put("x_source_app_id_select",getStringParameterValue("x_source_app_id"));
				l.put("x_dest_app_id_select",getStringParameterValue("x_dest_app_id"));

				l.put("x_source_metric_cat_id_select",getStringParameterValue("x_source_metric_cat_id"));
		    	l.put("x_source_metric_group_id",getStringParameterValue("x_source_metric_group_id"));
		    	l.put("x_dest_metric_group_id",getStringParameterValue("x_dest_metric_group_id"));
		    	l.put("x_metric_run_mode_select",getStringParameterValue("x_metric_run_mode1"));
		    	l.put("x_dest_metric_run_mode_select",getStringParameterValue("x_metric_run_mode2"));
		    	l.put("x_dest_metric_cat_id_select",getStringParameterValue("x_dest_metric_cat_id"));

			return l;
		}

		/**
		 * Despite its name, returns true when both fields of the chosen option are filled or both
		 * blank. It returns false when only one is filled or neither option was chosen.
		 */
		private boolean isEmpty(String sourcemetric,String prefix,String destmetric,HttpServletRequest request)
		{
	    	boolean returnflag = false;

	    	if(getStringParameterValue("radiobutton1")!=null && getStringParameterValue("radiobutton1").equals("copy"))
				{
	    			if(sourcemetric.trim().length()==0 && prefix.trim().length()==0)
        				returnflag= true;
					else if(sourcemetric.trim().length()>0 && prefix.trim().length()>0)
        				returnflag= true;
					else if(sourcemetric.trim().length()==0 && prefix.trim().length()>0)
        				returnflag = false;
        			else if(sourcemetric.trim().length()>0 && prefix.trim().length()==0)
        				returnflag = false;
        		}
        		else if(getStringParameterValue("radiobutton1")!=null && getStringParameterValue("radiobutton1").equals("modify"))
        		{
	        		if(sourcemetric.trim().length()==0 && destmetric.trim().length()==0)
    	    			returnflag= true;
					else if(sourcemetric.trim().length()>0 && destmetric.trim().length()>0)
    	    			returnflag= true;
					else if(sourcemetric.trim().length()==0 && destmetric.trim().length()>0)
    	    			returnflag = false;
        			else if(sourcemetric.trim().length()>0 && destmetric.trim().length()==0)
        				returnflag = false;
				}

				return returnflag;
		}

		/**
		 * True only for messages containing both "Application" and "specified".
		 */
		private boolean appErr(String exceptionmessage)
		{
			if(exceptionmessage!=null && exceptionmessage.indexOf("Application")!=-1 && exceptionmessage.indexOf("specified")!=-1)
				return true;
			else
				return false;
	    }

		/**
		 * Finds the highest metric_id whose name matches case-insensitively, then reads that
		 * metric's type. A SQLException counts as a validation failure and returns true. With no
		 * name match, getInt reads the NULL max as 0; if metric_id 0 has no row, metricType stays
		 * -1 and the row is marked nonsql.
		 */
		private boolean copyValidate(String sourcemetric, HashMap l)
		{
			String sql = null;
			int metricid = 0;
			int metricType = -1;
			ResultSet rs = null;
			Statement stmt = null;
			Connection conn = null;
			boolean returnValue = false;

			try{
				 conn = getDefaultConnection(CLASS_ID, false);
				 sql = "select max(metric_id) from si_met_edit_v  where upper(metric_name)='"+EscapeHelper.addChar(sourcemetric.toUpperCase(),'\'','\'')+"'";
				 stmt = conn.createStatement();
				 rs = stmt.executeQuery(sql);

				 while(rs.next())
				 {
				 	metricid = rs.getInt(1);
				 }
				 sql =  "select metric_type from si_metrics where metric_id="+metricid;
				 rs = stmt.executeQuery(sql);
				 while(rs.next())
				 {
				 	metricType = rs.getInt(1);
				 }
			}catch(SQLException se){
				Logger.info(CLASS_ID, "Error in reading metric type "+se.getMessage() , null);
				return true;
			}finally{
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
				if (conn !=null)
					returnConnection(conn);
			}

			// metric types 1 and 3 need a destination application
			if(metricType == 1 || metricType == 3)
			{
				if(getStringParameterValue("x_dest_app_id").toString().trim().equals("None"))
					returnValue = true;
			}
			else
				l.put("nonsql","true");

			return returnValue;
		}

		/**
		 * Returns 0 instead of throwing for null or non-numeric text.
		 */
		public int parseInt(String text) {
			int integer = 0;

			try{
				integer = Integer.parseInt(text);
			}catch(NumberFormatException ne){}

			return integer;
		}

		/**
		 * The local flag shadows the field of the same name, which this method leaves untouched.
		 * True only in copy mode when the prefix holds any of $ % ^ & * + = | \.
		 */
		public boolean checkInvalidChars(String prefix,HttpServletRequest req)
		{
			boolean flag = false;
			if(getStringParameterValue("radiobutton1")!=null && getStringParameterValue("radiobutton1").equals("copy") && (prefix.indexOf("$")!=-1 || prefix.indexOf("%")!=-1
			|| prefix.indexOf("^") !=-1 || prefix.indexOf("&")!=-1 || prefix.indexOf("*")!=-1 || prefix.indexOf("+")!=-1 || prefix.indexOf("=")!=-1 || prefix.indexOf("|")!=-1
	        || prefix.indexOf("\\")!=-1))
			{
				flag = true;
			}
			return flag;
		}

	    /**
	     * Stores on the row a new map of every paramNames value, which Process later passes to
	     * CopyMetrics.copy. Index 7 is x_dest_app_id, forced to "0" for nonsql rows, so reordering
	     * paramNames changes which value is zeroed.
	     */
	    private void addCopyInfoletDetails(HashMap l)
	    {
	        HashMap hs = new HashMap();
	        l.put("paramValues",hs);
			String typeVar1 = null;

			typeVar1 = (String)l.get("nonsql");
			
			if(typeVar1 ==null)
				typeVar1 = "false";
				

	        for(int i=0; i<paramNames.length; i++)
	        {
	            hs.put(paramNames[i],getCopyParameterValue(paramNames[i]));
	            if(i==7 && typeVar1.equals("true"))
            		hs.put(paramNames[i],String.valueOf(0));
	        }
	    }

	    /**
	     * The user id always comes from the session. Outside system mode the enterprise id comes
	     * from the session and the name from eid; everything else comes from the request.
	     */
	    private String getCopyParameterValue(String name)
	    {
	        if(name.equals("x_user_id"))
	            return getSession().getValue("userid").toString();
	        if(!flag && name.equals("x_enterprise_id"))
	        {
	            Object entId = getSession().getValue("enterpriseid");
	            return entId == null ? null : entId.toString();
	        }
	        if(!flag && name.equals("x_enterprise_name"))
	            return eid;
	        return getStringParameterValue(name);
	    }

		/**
		 * True in system mode; set in producePageData and read by the page links, put_in_others
		 * and getCopyParameterValue.
		 */
		boolean flag = false;
		String flagS = null;
		String eid = null;
		private boolean deleteFlag = false;
		/**
		 * Shared by all instances and replaced on each validateFormData call.
		 */
		private static String ERROR = "null";
	    private String paramNames[] = { "x_enterprise_id", "x_enterprise_name", "x_source_app_id", "x_source_metric_group_id",
	                                    "x_source_metric_cat_id", "x_source_metric_name", "x_metric_run_mode", "x_dest_app_id",
	                                    "x_dest_metric_group_id", "x_prefix", "x_user_id","x_error_code","x_error_message"
	                                };

}
