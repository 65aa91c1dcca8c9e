package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public class Downloadinstallers extends BaseFormProcessor
{
    private String CLASS_ID = "Downloadinstallers";
    private Connection connection;

    public Downloadinstallers()
    {
	super();

	setPopup(true);
    }

    String getSubmitPage()
    {
	return "";
    }

    String getTemplateName()
    {
	return "downloads_popup_template.htm";
    }

    // this method is used to add the vector which holds the details of
    // diffrent lines to hashmap
    HashMap producePageData()
    {
	HashMap tdt = null;
	HashMap pdt = getSessionData();

	if(pdt == null)
	    Logger.debug(CLASS_ID,"getSessionData returned null", null);

	//Change the message here for incorrect inputs
	HashMap errorAlert = null;
	pdt.put("err_alert",errorAlert);

	int userId = ((Integer)getSession().getValue("userid")).intValue();
	Vector vSubSystems = getAllowedSubSystems();

	if(vSubSystems != null) {
	    if(hasProcessFlow(vSubSystems)){
		tdt = new HashMap();
		HashMap PFdetails;
		Vector tmp4VectorOfProcessDefPF = new Vector();
		if(hasPFResponsibility(userId, this.connection)){
		    PFdetails = new HashMap();
		    PFdetails.put("Link", "/si_installers/pf/pf.exe");
		    PFdetails.put("Description", getResource().getString("downloadPFD"));
		    triggerRowColor(PFdetails);
		    tmp4VectorOfProcessDefPF.add(PFdetails);
		}

		PFdetails = new HashMap();
		PFdetails.put("Link", "/si_installers/messenger/messenger.exe");
		PFdetails.put("Description", getResource().getString("downloadMSNGR"));

		triggerRowColor(PFdetails);
		tmp4VectorOfProcessDefPF.add(PFdetails);

		HashMap[] tmpArrayOfProcessDefPF
		    = new HashMap[tmp4VectorOfProcessDefPF.size()];

		//Changing the vector into an array of Hashmaps
		tmp4VectorOfProcessDefPF.copyInto(tmpArrayOfProcessDefPF);

		tdt.put("loop",tmpArrayOfProcessDefPF);
		pdt.put("hasPF",tdt);
	    } else {
		//Display warning that content is not available
		tdt=new HashMap();
		tdt.put("noprivilage", getResource().getString("noprivilage"));
		pdt.put("noDownloads", tdt);
	    }
	}

	return pdt;
    }


    /**
     * Validate method. This will be called to validate the data.
     * @return HashMap object
     */
    HashMap validateFormData()
    {
	return null;
    }


    String getCancelPage()
    {
	return "";
    }

    /**
     * get allowed subsystems details string
     * <br>
     * @returns vector of allowed subsystems details
     */
    public static Vector getAllowedSubSystems()
    {
	Vector allowedSubsystems = new Vector();
	String subSystemsString = Controller.getProperties().getProperty("ALLOWED_SUBSYSTEMS", "");
	if(subSystemsString.length() > 0){
	    StringTokenizer stDetails = new StringTokenizer(subSystemsString,",");
	    String ss = null;
	    while(stDetails.hasMoreTokens()) {
		ss = stDetails.nextToken();
		try{
		    allowedSubsystems.add(Integer.toString(Integer.parseInt(ss)));
		}catch(NumberFormatException nfe){}
	    }
	    return allowedSubsystems;
	}else{
	    return allowedSubsystems;
	}
    }

    /**
     * gt whether flow details are to be loaded or not.
     * <br>
     * @returns boolean true if flow details are to be loaded else false.
     */
    public static boolean hasProcessFlow(Vector allowedSubsystems)
    {
	int subSystemId = -1;
	if(allowedSubsystems.size()==0)
	    {
		return true;
	    }
	else{
	    for(int i=0;i<allowedSubsystems.size();i++){
		try{
		    subSystemId = Integer.valueOf(allowedSubsystems.elementAt(i).toString()).intValue();
		}catch(NumberFormatException nfe){}
		if(subSystemId == 910){
		    return true;
		}
	    }
	    return false;
	}
    }


    /**
     * Is the current logged on user BPM responsibility
     */
    public boolean hasPFResponsibility(int userId, Connection c){
	Statement st = null;
	ResultSet rs = null;
	boolean hasPFResp = false;
	try{
	    String sel = "select user_id from si_user_resps where responsibility_id = 80 "+
		" and user_id = "+userId+" and start_date <= sysdate " +
		"and (end_date >= sysdate or end_date is NULL)";

	    Logger.debug(CLASS_ID, "Query is :" + sel, null);

	    c = getDefaultConnection(CLASS_ID, false);
	    st =c.createStatement();
	    rs = st.executeQuery(sel);

	    if (rs.next()) {
		hasPFResp = true;
	    } else {
		hasPFResp =  false;
	    }
	}catch(Exception ex){
	    Logger.error(CLASS_ID, "hasPFResponsibility(): " + ex.getMessage(), null);
	}finally{
	    try{
		SQLHelper.closeResultSet(rs);
		SQLHelper.closeStatement(st);
		returnConnection(c);
	    }catch(Exception e){
		Logger.error(CLASS_ID, "hasPFResponsibility(): close rs/stmt error: " + e.getMessage(), null);
	    }
	}
	return hasPFResp;
    }
}
