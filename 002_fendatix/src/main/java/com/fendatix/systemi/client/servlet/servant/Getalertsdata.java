/*
 * Loads one alert for the edit-alert page, looking it up by numeric id or, when no "Alertid"
 * parameter is sent, by name, always within the session's enterprise. The row's name, description,
 * condition and execution mode are copied into the page data. The start date-time is split into
 * separate fields and the end date-time is converted to HTML through the date converter. Access
 * requires the manage-alerts responsibility returned by getAllowences. Form validation is
 * delegated to Alertsvalidate. Submit and cancel both lead back either to the system console or to
 * the alert list, depending on the "sysflag" parameter.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;

/**
 * This Servlet Display details of the alert selected on the edit alert template.
   */


public class Getalertsdata extends BaseFormProcessor{
     
    /**
     * Used both as the tag when taking a connection and as the source name in error logs.
     */
    protected String CLASS_ID = "Getalertsdata" ;

    public Getalertsdata() {
        super();
        setUseWrapper(true) ;
    }    
    
    static final Object[] ALLOWED_RESPS = {ResponsibilitiesHelper.MANAGE_ALERTS};
    protected Object[] getAllowences() {
       return ALLOWED_RESPS;
    }   
  
    protected String getNoParametersPage() {
        return "Connectionerror";
    }

    HashMap producePageData( ) {

        HashMap pageData = getSessionData() ;
	// The session page data is cleared first, so no key left from an earlier use of the session
	// map survives into this form.
	pageData.clear();
	pageData.put("ALR_MNG","_on");
        pageData.put("helppage","Edit_Alerts.htm");	
        pageData.put("enterprisename", getSession().getValue("enterprisename").toString());
        int em = ((Integer) getSession().getValue("enterpriseid")).intValue();
        pageData.put("Entid",em+ "");
        int userid = ((Integer) getSession().getValue("userid")).intValue();
        pageData.put("page", getStringParameterValue("page") );
        pageData.put("createdby", userid+"") ;
        pageData.put("lastupdatedby", userid+"") ;
        String inq = req.getQueryString() ;
        pageData.put("search1", getStringParameterValue("search1"));
        // Stores the rebuilt console query string so it can come back as the "sysconsolestr"
        // parameter used by the submit and cancel pages.
        pageData.put(".sysconsolestr", getSysConsoleParamStr());
        pageData.put("sysflag", getStringParameterValue("sysflag","",0));	
        pageData.put("ErrMsg", "") ;
        String udt = null;
        ResultSet rs = null;
        String almid = getStringParameterValue("Alertid");
        int almidd = 0;
	// A non-numeric id such as "12a" leaves almidd at 0, and the id query then looks for
	// alert_id=0.
	try {
	    almidd = Integer.parseInt(almid);
	} catch (Exception ex) {
	}
        Connection con = null;
        Statement csmt = null;
        String tab=null;
        String tab1=null;
	try {
        con = getDefaultConnection(CLASS_ID, false);
        csmt = con.createStatement();
	    // The branch depends only on whether "Alertid" is present, not on whether it parsed; only
	    // when it is absent is the alert looked up by the "Alertname" parameter.
	    if (almid != null)
		rs = csmt.executeQuery("select alert_id,alert_name,decode(alert_description,'.',' ',alert_description) alert_description,START_DATE_TIME,start_date,start_hours,start_minutes,start_ampm,END_DATE_TIME,end_date,end_hours,end_minutes,end_ampm,alerting_condition,EXECUTION_MODE from si_alert_edit_v where alert_id="+almidd+" and enterprise_id="+em);
	    
	     else
		rs = csmt.executeQuery("select alert_id,alert_name,decode(alert_description,'.',' ',alert_description) alert_description,start_date,START_DATE_TIME,start_hours,start_minutes,start_ampm,END_DATE_TIME,end_date,end_hours,end_minutes,end_ampm,alerting_condition,EXECUTION_MODE from si_alert_edit_v where alert_name='"+SQLHelper.stringQuote(getStringParameterValue("Alertname","",0)) + "' and enterprise_id="+em);
        
	    // no matching alert: no page data
	    if(!rs.next()) {
	        // Returning null here still runs the finally block, so the result set, statement and
	        // connection are released.
	        return null;
	    }
	    pageData.put("AlertId", rs.getInt("alert_id")+"");
            pageData.put("AlertName",rs.getString("alert_name"));
            pageData.put("Alertdesc",rs.getString("alert_description"));
            pageData.put("Altcon",rs.getString("alerting_condition"));
            // Execution mode 1 leaves the box unchecked with an empty "checkflag"; any other mode
            // sets it to "checked".
            int mod =rs.getInt("EXECUTION_MODE");
            if(mod == 1)
                pageData.put("checkflag","");
	    else
		pageData.put("checkflag","checked");
          
           Timestamp   fromdate = rs.getTimestamp("START_DATE_TIME");
           String     frompfix = "START";
           String     varpfix = "START_";
           DateConverter dateConverter = DateConvFactory.getInstance() ;
           // With the "START_" prefix the converter writes keys such as START_DAY, START_MONTH,
           // START_YEAR, START_HOUR and START_AMPM into pageData.
           dateConverter.dateToFields( fromdate, varpfix + "DAY", varpfix + "MONTH", 
                                        varpfix + "YEAR", varpfix + "HOUR", 
                                        varpfix + "MINUTE", varpfix + "SECOND", 
                                        varpfix + "AMPM", pageData ) ;
	   dateConverter.dateToString(fromdate, "." + varpfix + "DATE", frompfix, pageData);

           Timestamp   todate = rs.getTimestamp("END_DATE_TIME");
             // The end time is written only through dateToHtml under ".END_DATE" with prefix
             // "END", without separate field keys.
             DateConvFactory.getInstance().dateToHtml(todate, ".END_DATE", "END", pageData);
         
        return pageData;                    
       } catch (SQLException e) {
        // After either error the method falls through to return the page data with whatever was
        // filled before the failure, plus the "ERROR" resource message in ErrMsg.
        pageData.put("ErrMsg", getResourceMsg("ERROR"));
        Logger.error(CLASS_ID,  "SQLException in producePageData ", e);
    } catch (Exception e) {
            pageData.put("ErrMsg", getResourceMsg("ERROR"));
            Logger.error( CLASS_ID, "Exception in producePageData ", e);            
    } finally {
		SQLHelper.closeResultSet(rs);		
		SQLHelper.closeStatement(csmt);
		returnConnection( con );             
	}
        return pageData ;
    }


    HashMap validateFormData() {
        BaseFormProcessor.SessionHelper pageData = getSessionData();
		return(new Alertsvalidate().doAlertsvalidate(req, resp, this, pageData, false));
	}

	

    String getTemplateName() {                
        return "alertmgr_edit_alerts_template.htmp"; 
    }

    /**
     * When sysflag is "true" the target is "Getsysconsole?" plus the saved console string and a
     * fresh random number, so each redirect URL differs; otherwise it is
     * "Managealerts?search1=<url-encoded>&page=<page>".
     */
    String getSubmitPage() {
		String sflag = getStringParameterValue("sysflag","",0);
		if(sflag.equals("true")) {
			return "Getsysconsole?"+ getStringParameterValue("sysconsolestr","",0)+"&"+"random"+"="+Math.random();
		} else {
			String qs1 = "search1="+HttpUtils.urlEncode(getStringParameterValue("search1"));
			String pg= "page="+getStringParameterValue("page");
			String nullval= qs1+"&"+pg; 
            return "Managealerts?"+nullval ;	
		}
    }
    
    /**
     * This builds the same targets as getSubmitPage, so cancelling and submitting return to the
     * same place.
     */
    String getCancelPage() {
		String sflag = getStringParameterValue("sysflag","",0);
		if(sflag.equals("true")) {
			return "Getsysconsole?"+ getStringParameterValue("sysconsolestr","",0)+"&"+"random"+"="+Math.random();
		} else {
			String qs1 = "search1="+HttpUtils.urlEncode(getStringParameterValue("search1"));
			String pg= "page="+getStringParameterValue("page");
			String nullval= qs1+"&"+pg;
			return "Managealerts?"+nullval ;
		}
    }
    
  /**
   * Any text that is not a whole number gives -1, e.g. "abc" and null both give -1, which is
   * indistinguishable from a real "-1".
   */
  public int parseInt(String val) 
    { 
	
        int intval = -1;
	try {
	    
	    intval=Integer.parseInt(val);
	} catch(NumberFormatException e) {
	    intval=-1;
	}
	return intval;
	
       
    }


    /**
     * Builds the console query string from "flag", each search_name parameter that is present
     * (with % changed to *), and "page", which defaults to "1"; e.g. flag=x plus search_namea
     * "ab%" gives "flag=x&search_namea=ab*&page=1".
     */
    String getSysConsoleParamStr() {
        String sysConsolstr = "flag=" +  getStringParameterValue("flag");
        String[] s = getStringParameterValues("search_namea");
        if(s != null) {
            sysConsolstr += ("&search_namea=" + (s[0].replace('%','*')));
        }
        s = getStringParameterValues("search_namee");
        if(s != null) {
            sysConsolstr += ("&search_namee=" + (s[0].replace('%','*')));
        }
        s = getStringParameterValues("search_namen");
        if(s != null) {
                sysConsolstr += ("&search_namen=" + (s[0].replace('%','*')));
        }
        s = getStringParameterValues("search_namet");
        if(s != null) {
            sysConsolstr += ("&search_namet=" + (s[0].replace('%','*')));
        }
        sysConsolstr += ("&page=" + getStringParameterValue("page", "1", 0));
        return sysConsolstr;
    } 
}
