/*
 * Builds the page data for viewing the values of one LOV, and keeps state in the session map
 * between requests. On an init request, producePageData reads the LOV header and decides from the
 * user's role whether the LOV may be edited. For organization-level LOVs (type "2") it also loads
 * the organization drop-down; all other types are shown for organization entity 1. Later
 * organization or search requests reach producePageData through validateFormData, which first
 * checks with isInitialisedFor that the session still holds the same LOV. setOrglovvalues runs the
 * paged, optionally filtered value query on the caller's connection, and setselectedOrg marks the
 * chosen organization in the drop-down.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.client.servlet.helper.AppsetupHelper;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class Managelovdetails extends
		 com.fendatix.systemi.client.servlet.servant.BaseFormProcessor 
{


	/**
	 * Created once per instance as ScrollHelper(10,5). setOrglovvalues sets its page before each
	 * listing; it chooses which rows are kept and adds paging data to the page map.
	 */
	private ScrollHelper scroller;
	/**
	 * Tag passed both to the logger and to getDefaultConnection.
	 */
	protected static String CLASS_ID="Managelovdetails";
	/**
	 * Key in the session map holding "Y" or "N". It is set on init from the user's role.
	 */
	private static String EDIT_ACCESS = "caneditthislov";
    /**
     * Compared with LOV_TYPE in the enterprise_admin rule and with LOV_EDITABLE in the orgn_admin
     * rule.
     */
    private static   final String EDITABLE                  = "1";
    /**
     * Value of LOV_EDITABLE that, for a type "1" LOV, denies editing to an enterprise_admin.
     */
    private static   final String INGORABLE                 = "0";

	public Managelovdetails()
	{
		super();  
		this.setUseWrapper(true);
		this.scroller = new ScrollHelper(10,5);
	}

	  /**
	   * Fills the session map used by the template and returns it. On any failure, including a
	   * missing or non-numeric lov_id, the map gets erroralert instead of values.
	   */
	  HashMap producePageData()
	  {
		  HashMap hm = this.getSessionData();
		  Connection conn	        = null;
          ResultSet rs			    = null;
          ResultSet rs1			    = null;
		  PreparedStatement pstmt1	= null;
		  PreparedStatement pstmt2	= null;
          String query1  = null;
          String query2  = null;
          
          String s_lov_editable  = null;
          String s_lov_type      = null;

      	// Enterprise and user ids come from the HTTP session, not from request parameters, so
      	// every query here is limited to the logged-in user's enterprise.
      	int enterpriseid =((Integer)getSession().getValue("enterpriseid")).intValue();
      	int userid = ((Integer)getSession().getValue("userid")).intValue();
		//get parameters 
		String lov_id_temp = getStringParameterValue("lov_id");
		// A null or empty lov_id ends the request with only erroralert set; nothing is loaded and
		// no connection is taken.
		if (lov_id_temp   == null){
			hm.put("erroralert",getResource().getString("error_alert"));
	 	}else if (lov_id_temp.equals("")){
			hm.put("erroralert",getResource().getString("error_alert"));
		} else{
			try{
				// A non-numeric lov_id throws NumberFormatException, which the generic catch turns
				// into erroralert.
				int lov_id =  Integer.parseInt(lov_id_temp);
					
					// The connection is handed back in the finally block, which also runs for the
					// early returns inside the init branch.
					conn = super.getDefaultConnection(CLASS_ID, false);

					if (getStringParameterValue("init") !=null && getStringParameterValue("init").equals("Y")){
									// Clearing drops every value left from a previously viewed
									// LOV, including edit access and the org list, before the new
									// header is stored.
									hm.clear();
									hm.put("error_alert", "");
									hm.put("APP_ADM", "_on");
									hm.put(":search_lov", getStringParameterValue("search_name"));
									hm.put("page_lov", getStringParameterValue("page_lov"));

									// Stored as the raw request text, which already parsed as an
									// int above; isInitialisedFor parses it again on later
									// requests.
									hm.put("lov_id", getStringParameterValue("lov_id"));

                                    query2 = new StringBuffer()
													.append("select  LOV_ID,LOV_NAME, LOV_TYPE, LOV_EDITABLE from MS_QS_LOV_NAMES_V where lov_id="  )
                                                    .append (lov_id)
                                                    .append(" and enterprise_id=" )
                                                    .append (enterpriseid)
                                                    .toString();

                                    pstmt1 = SQLHelper.prepareStatement(conn, query2);
									if (pstmt1 != null)
									{
							
										rs1 = SQLHelper.executeQuery(conn, pstmt1);
                                        // If no row matches this id in this enterprise, no
                                        // lov_name is stored, and isInitialisedFor then refuses
                                        // every later request for it.
                                        if (rs1.next() == true)
                                        {
                                            hm.put("lov_name", rs1.getString("LOV_NAME"));
                                            hm.put(":lov_name", rs1.getString("LOV_NAME"));
                                            s_lov_type = rs1.getString("LOV_TYPE");
                                            hm.put("lov_type", rs1.getString("LOV_TYPE"));
                                            s_lov_editable =  rs1.getString("LOV_EDITABLE");
                                            hm.put("lov_editable", rs1.getString("LOV_EDITABLE"));
                                          
                                        }
                                    }

                                    // setUserrole returns the user's role name. Only the three
                                    // roles below set EDIT_ACCESS, so for any other role the key
                                    // stays absent after the clear above.
                                    String s_role = AppsetupHelper.setUserrole(conn, userid, enterpriseid);
                                    hm.put("user_role", s_role);

                                    if (s_role.equals("app_developer"))
                                    {
                                        hm.put(EDIT_ACCESS, "Y");
                                    }
                                    else if (s_role.equals("enterprise_admin"))
                                    {
                                        // Example: an enterprise_admin viewing a LOV with LOV_TYPE
                                        // "1" and LOV_EDITABLE "0" gets "N"; every other type and
                                        // flag combination gives "Y".
                                        if (s_lov_type.equals(EDITABLE) && s_lov_editable.equals(INGORABLE))
                                        {
                                            hm.put(EDIT_ACCESS, "N");
                                        }
                                        else
                                        {
                                            hm.put(EDIT_ACCESS, "Y");
                                        }

                                    }
                                    else if (s_role.equals("orgn_admin"))
                                    {
                                        // An orgn_admin may edit only organization-level LOVs
                                        // (type "2") flagged editable "1". For example, type "2"
                                        // with flag "0" gives "N".
                                        if (s_lov_type.equals("2") && s_lov_editable.equals(EDITABLE))
                                        {
                                            hm.put(EDIT_ACCESS, "Y");
                                        }
                                        else
                                        {
                                            hm.put(EDIT_ACCESS, "N");
                                        }
                                    }
                             

									// Type "2" LOVs hold separate values per organization, so the
									// user picks one from a drop-down. Every other type is treated
									// as enterprise level.
									if (s_lov_type.equals("2")) {  //organization level lov

											// create the drop down box ...
				       						query1 = new StringBuffer()
															.append ( "select ORG_ENTITY_ID, ORG_ENTITY_NAME from si_org_entities where  enterprise_id=" )
	                                                        .append (enterpriseid)
															.append(" order by org_entity_name" )
		                                                    .toString();

										    pstmt2 = SQLHelper.prepareStatement(conn, query1);
											if (pstmt2 != null)
											{
												// Org ids are stored as strings, which
												// isInitialisedFor and setselectedOrg compare
												// against String.valueOf the numeric id.
												rs = SQLHelper.executeQuery(conn, pstmt2);
												ArrayList arrayList = new ArrayList();
												while (rs.next() == true)
												{
													HashMap m = new HashMap();	
													m.put("org_id", rs.getString("ORG_ENTITY_ID"));
													m.put("org_name", rs.getString("ORG_ENTITY_NAME"));
													arrayList.add(m);
												}
												hm.put("orgs", arrayList);
											}

                                            hm.put("lov_type_display", "Organization level LOV");

											// check if user is using the page to view a specific organization lov, if not, just display page and wait for the selection event

											if (getStringParameterValue("org_id") != null)  
                                            {
   
												// Reached only when the init request already names
												// an organization; without org_id the page shows
												// just the drop-down and waits for a selection. A
												// non-numeric value throws and becomes erroralert.
												int org_id =  Integer.parseInt(getStringParameterValue("org_id"));

                                                setOrglovvalues(conn, hm, lov_id, org_id);

												// set the selected organization
												setselectedOrg(hm, org_id);
											  
									 		}
                                            
                                            // Returning here still runs the finally block, so the
                                            // statements and connection are released.
                                            return hm;

									} // if lov_type 

									else   // enterprise level
									{

										// Enterprise-level values are read under organization
										// entity id 1, the only id isInitialisedFor accepts for
										// such a LOV on later requests.
										int org_id =  1;

                                        hm.put("lov_type_display", "Enterprise level LOV");

										setOrglovvalues(conn, hm, lov_id, org_id);

										return hm;	

										}

									} //end if init

					else // not the initial load: show the values of the given organization
					{

					// Follow-up requests must carry org_id. A missing or non-numeric value throws
					// NumberFormatException and ends in erroralert.
					int org_id =  Integer.parseInt(getStringParameterValue("org_id"));

					// Refuses a lov_id that differs from the one loaded by the init request, and
					// any org_id that does not belong to that LOV.
					if (!isInitialisedFor(hm, lov_id, org_id))
					{
						hm.put("erroralert",getResource().getString("error_alert"));
						return hm;
					}

                    setOrglovvalues(conn, hm, lov_id, org_id);

                    // Marks the chosen organization in the drop-down. Enterprise-level LOVs have
                    // no org list, so there nothing changes.
                    setselectedOrg(hm, org_id);

					}

		} // try	
		catch (SQLException e)
		{
			 // Errors are only logged and flagged; whatever the map already holds is still
			 // returned to the template.
			 Logger.error(CLASS_ID, new StringBuffer().append("SQLException:").append(e.getMessage()).toString(), null);
			 hm.put("erroralert",getResource().getString("error_alert"));
		}
		catch (Exception e)
		{
			 Logger.error(CLASS_ID, new StringBuffer().append("exception:").append(e.getMessage()).toString(), null);
			 hm.put("erroralert",getResource().getString("error_alert"));
		}
		finally
		{
			 SQLHelper.closeResultSet(rs1);
			 SQLHelper.closeStatement(pstmt1);
			 SQLHelper.closeResultSet(rs);
			 SQLHelper.closeStatement(pstmt2);
			 this.returnConnection(conn);
		}

	}

		return hm;
	} // end : FUNCTION: producePageData

	/**
	 * Routes follow-up submissions. An organization selection or a search rebuilds the page
	 * through producePageData, a lov_org of "-1" returns the session map unchanged, and anything
	 * else returns null.
	 */
	HashMap validateFormData()
    {
		//data behavior validation:
		HashMap hm = this.getSessionData();
	
		//process the organization selection
		if (getStringParameterValue("get_orglov")!=null && getStringParameterValue("get_orglov").equals("Y")){
			 hm.put("get_orglov","Y");
			 hm = producePageData();
	     	return hm;
	     }

	
		//process selection of lov selection
		if (getStringParameterValue("lov_org")!=null && getStringParameterValue("lov_org").equals("-1")){
	     	// This test comes before the search test, so a "-1" request is not reloaded even if it
	     	// also carries search1 or search2.
	     	return hm;
	     }
	     
		 if ((getStringParameterValue("search1")!=null) || (getStringParameterValue("search2")!=null) ){
     	    hm = producePageData();
            return hm;
        }
		
	     else
		 return null;
	  
	} // end : FUNCTION:  validateFormData

	String getTemplateName()
    {   
		return "lov_manage_lovdetails_template.htmp";
	} 
	
	String getSubmitPage()
    { 
		return null;
	}

    String getCancelPage()
    {
		  // Builds the link back to the LOV list. search_lov becomes search1 and page_lov becomes
		  // page, with defaults of an empty search and page "1"; both are URL-encoded.
		  String s_page_lov           = "";
          String s_page               = "1";
          if (getStringParameterValue("search_lov") != null){
		  	s_page_lov           = getStringParameterValue("search_lov");
		  }
          if (getStringParameterValue("page_lov") != null){
		  	s_page               = getStringParameterValue("page_lov");
		  }

		  return "Managelovs?search1=" + HttpUtils.urlEncode(s_page_lov) + "&page=" + HttpUtils.urlEncode(s_page);
	} 

    //must override
    protected Object[] getAllowences()
    {
        // Access is limited to the responsibilities listed in Appsetup.ALLOWED_RESPS.
        return Appsetup.ALLOWED_RESPS;
    }

    /**
     * True when the session holds a loaded LOV with this id and the organization belongs to it:
     * one of the listed organizations for type "2", otherwise organization entity 1.
     */
    private boolean isInitialisedFor(HashMap hm, int lov_id, int org_id)
    {
        // lov_name is present only when the init query found the header row. lov_id was stored as
        // request text that had already parsed as an int, so parseInt here sees numeric text.
        if (hm.get("lov_name") == null || hm.get("lov_id") == null
            || Integer.parseInt((String)hm.get("lov_id")) != lov_id)
            return false;
        // For any type other than "2" the values live under organization 1, so that is the only id
        // accepted.
        if (!"2".equals(hm.get("lov_type")))
            return org_id == 1;
        ArrayList orglist = (ArrayList)hm.get("orgs");
        if (orglist == null)
            return false;
        // Example: with orgs holding ids "4" and "7", org_id 7 is accepted and 5 is refused.
        for (int i = 0; i < orglist.size(); i++)
            if (String.valueOf(org_id).equals(((HashMap)orglist.get(i)).get("org_id")))
                return true;
        return false;
    }

    /**
     * Loads one page of LOV values for one organization into hm under lovvalues and adds the
     * scroller's paging data. It uses the caller's connection and leaves returning it to
     * producePageData. Failures are logged and flagged with erroralert, and lovvalues stays unset
     * if the query fails before the loop finishes.
     */
    private void setOrglovvalues(Connection conn, HashMap hm, int lov_id, int org_id)
	 {

			Connection conn1	      = conn;
			PreparedStatement pstmt1 = null;
			ResultSet rs             = null;
			String query             = null;
			DateConverter dc = DateConvFactory.getInstance("DATE_ONLY");
            String s_edit_access     = "N";
 
            s_edit_access               = (String)hm.get(EDIT_ACCESS);
			hm.put("org_id", String.valueOf(org_id));
			
			String search1 =null;
            String search2 = null;
		    ArrayList a1 = null; 
	    	int current_page 		= 1;
            

            if (getStringParameterValue("page") != null){
		  		hm.put("page",getStringParameterValue("page"));
		    }
			
		 	
			search1 = getStringParameterValue("search1");
               
		  	if (search1 == null) 
				search1 = "";
			String hidden_search1 = search1;
		  	hm.put("Search1",hidden_search1);
		  
				
			search2 = getStringParameterValue("search2");
             if (search2 == null) 
			    search2 = "";
			String hidden_search2 = search2;
		  	hm.put("Search2",hidden_search2);

		  	// The search terms are URL-encoded into the text passed to scroller.apply, together
		  	// with a random number from UNIQUE_GEN, so each build gets a different value.
		  	String hidden_value = "&search1=" + HttpUtils.urlEncode(hidden_search1);
		  	hidden_value = hidden_value + "&search2=" + HttpUtils.urlEncode(hidden_search2);
			String customizer = hidden_value + "&random=" + BaseFormProcessor.UNIQUE_GEN.nextInt();

			String search = "";
			// A missing or empty page starts at page 1. Otherwise the scroller reads its page from
			// the request, and search keeps the raw page text for each row.
			if (getStringParameterValue("page") == null)

			{
				current_page = 1;
				scroller.setPage(current_page);
				search = "1";
			}
			else if (getStringParameterValue("page").equals(""))
			{
				current_page = 1;
				scroller.setPage(current_page);
				search = "1";
			}
			else
			{
				scroller.setPage(req);
				search = getStringParameterValue("page");
			}



            
             query = new StringBuffer()
			 				.append("select LOV_NAME,LOV_VALUE_ID,STORED_VALUE, DISPLAYED_VALUE, START_DATE, END_DATE from MS_QS_LOV_ORG_VALUES_V  where LOV_ID=")
							.append(lov_id)
							.append(" and ")
							.append(" org_entity_id=" )
							.append(org_id)
                          	.toString();


			  // Each non-empty search term adds one placeholder clause. The terms are bound
			  // without added wildcards, so they match whole values, ignoring case, unless the
			  // user types % or _.
			  if (search1.length() > 0)
			  {
					query = new StringBuffer()
									.append(query)
									.append(" and upper(STORED_VALUE) like upper(?)")
                                    .toString();
			  }
		
			  if (search2.length() > 0)
			  {
					query = new StringBuffer()
									.append(query)
									.append(" and upper(DISPLAYED_VALUE) like upper(?)")
                                    .toString();
			  }

		      String query2 = query + " order by DISPLAYED_VALUE";

			  a1 = new ArrayList();
           
			try
			{
					pstmt1 = SQLHelper.prepareStatement(conn1, query2);
					if (pstmt1 != null)
					{
						// The index follows the order in which the clauses were appended. With
						// only search2 set it binds parameter 1; with both set, search1 is 1 and
						// search2 is 2.
						int paramIndex = 1;
						if (search1.length() > 0)
						{
							pstmt1.setString(paramIndex++, search1);
						}
						if (search2.length() > 0)
						{
							pstmt1.setString(paramIndex++, search2);
						}
						
						rs = SQLHelper.executeQuery(conn1, pstmt1);
											
						// Every matching row is read, but only the rows that scroller.next()
						// accepts become row maps.
						while (rs.next() == true) 
                        {

							if (scroller.next())
							{
								HashMap m = new HashMap();
								m.put(":search_name1", hidden_search1);
                                m.put(":search_name2", hidden_search2);
                                m.put("page", search);
                                m.put("org_id", String.valueOf(org_id));
							    m.put("lov_id", String.valueOf(lov_id));
                                m.put(":lov_name", rs.getString("LOV_NAME"));


                                m.put("lov_valueid", rs.getString("LOV_VALUE_ID"));
                                m.put("lov_svalue", rs.getString("STORED_VALUE"));
                                m.put("lov_dvalue", rs.getString("DISPLAYED_VALUE"));

                                //date :  start and end
								m.put("start_date", dc.dateToString(rs.getTimestamp("start_date")));
			
								m.put("end_date", dc.dateToString(rs.getTimestamp("end_date")));
							
                                BaseFormProcessor.applyUniqueId(m);
								triggerRowColor(m);

								// mark rows whose stored value is blank
								if (m.get("lov_svalue")!=null){
									
									// A stored value that is empty or a single space gets an
									// is_lovsvalueblank map filled by addLabelNames; null values
									// are skipped.
									if ( (((String)m.get("lov_svalue")).equals("")) ||  (((String)m.get("lov_svalue")).equals(" "))  ){

										HashMap ht1 = new HashMap();
										addLabelNames(ht1);
										m.put("is_lovsvalueblank", ht1);

									}
								} // if lov_svalue not null


								a1.add(m);
							}
						} 
                      
                    }	 //if pstmt1 <> null

                    hm.put("lovvalues", a1);
                    // Runs after lovvalues is stored and adds paging data built from the
                    // customizer text.
                    scroller.apply(hm, customizer);

			}
			catch (SQLException e)
			{ 
				Logger.error(CLASS_ID, new StringBuffer().append("SQLException:").append(e.getMessage()).toString(), null);
                hm.put("erroralert",getResource().getString("error_alert"));
			}
			catch (Exception e)
			{ 
				Logger.error(CLASS_ID, new StringBuffer().append("exception:").append(e.getMessage()).toString(), null);
                hm.put("erroralert",getResource().getString("error_alert"));
			}

            finally
            {
                // Only the statement and result set are closed here, because the connection
                // belongs to the caller.
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(pstmt1);
            }

			return; 

		
	} // END FUNCTION

/**
 * Sets selected to "" on every organization map and to "selected" on the one whose org_id equals
 * orgid; for example, orgid 3 marks the entry with "3". The maps are changed in place and put back
 * in a new list under orgs. Without an orgs list nothing happens.
 */
private void setselectedOrg(HashMap hm, int orgid){
                                                
		
    if (hm.get("orgs")!= null) {

		ArrayList arrayList = new ArrayList();
		ArrayList orglist= new ArrayList();

		orglist = (ArrayList)hm.get("orgs");

		for (int i =0; i < orglist.size(); i++)
		{
		
			HashMap m = (HashMap)orglist.get(i);
			m.put("selected","");
						

			if (((String)m.get("org_id")).equals(String.valueOf(orgid)) )
			{
				m.put("selected","selected");
								
			}


			arrayList.add(m);

		}

		 hm.put("orgs", arrayList);
    }

  
	return;
}


   
}
