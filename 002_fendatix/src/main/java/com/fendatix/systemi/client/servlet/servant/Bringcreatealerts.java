/*
 * Builds the session data for the alert-creation form, then hands validation to Alertsvalidate and
 * routes both submit and cancel back to Managealerts. producePageData clears the shared session
 * map and refills it in a fixed order. First come the enterprise and user identity from the HTTP
 * session. Then come blank alert fields. Last come start-date fields prefilled from the database
 * clock and end-date fields built from no date. getAllowences limits the page to the MANAGE_ALERTS
 * responsibility.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;

/**
 * Alerts
 */
public class Bringcreatealerts extends BaseFormProcessor {

    private static final String CLASS_ID = "Bringcreatealerts";

    public Bringcreatealerts(){	
       setUseWrapper(true);
    }

    /**
     * Single responsibility handed out through getAllowences for this page.
     */
    static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_ALERTS };

    protected Object[] getAllowences(){
        return ALLOWED_RESPS; 
    }

    HashMap producePageData(){
        String h3 = "";
        Connection con = null;
        HashMap h = getSessionData();
        h.clear();
        
        h.put("ALR_MNG","_on");
        h.put("helppage","Creating_Alerts.htm");
        String enterprisename =  getSession().getValue("enterprisename").toString();
        h.put("enterprisename",enterprisename);

        // The session values are cast before the try block, so a missing or non-Integer value is
        // thrown straight out of producePageData instead of being caught below.
        int ent1 = ((Integer)getSession().getValue("enterpriseid")).intValue();
        h.put("Entid", "" + ent1);

        // ent1 is reused for the user id, which fills both createdby and lastupdatedby, so a new
        // alert starts with the same creator and last updater.
        ent1 = ((Integer)getSession().getValue("userid")).intValue();
        h.put("createdby", "" + ent1);

        h.put("lastupdatedby", "" + ent1);
        h.put("search1",getStringParameterValue("search1"));
        h.put("AlertName","");
        h.put("AlertDescription","");
        h.put("AlertingCondition","");
        h.put("Errmsg","");
            
        try{
            con = getDefaultConnection(CLASS_ID,false);
            // The start date comes from the database's current time, not the web server clock.
            Date sysdate = SQLHelper.getSysdate(con);
           
               
            DateConverter dc1 = DateConvFactory.getInstance();
            dc1.dateToFields(sysdate, "START_DAY", "START_MONTH", 
                                      "START_YEAR", "START_HOUR", 
                                      "START_MINUTE", "START_SECOND", 
                                      "START_AMPM", h);
            
            dc1.dateToString( sysdate,".START_DATE", "START", h);
       
            // Any START_AMPM value containing "AM" becomes "AM", and every other value, including
            // an empty one, becomes "PM".
            if(h.get("START_AMPM").toString().lastIndexOf("AM")>=0)
              h.put("START_AMPM","AM");
            else
              h.put("START_AMPM","PM");

            DateConverter dc2 = DateConvFactory.getInstance();
            h3 =  "";
            h3 =  "";
            h3 =  "";
            h3 =  "";
            h3 =  "";
            h3 =  "";
            h3 =  "";
            // The end fields are generated from a null date, not sysdate, so only the start side
            // is prefilled.
            dc2.dateToFields(null, "END_DAY", "END_MONTH", "END_YEAR", 
                             "END_HOUR", "END_MINUTE", "END_SECOND", 
                             "END_AMPM", h);
            dc2.dateToHtml(".END_DATE", "END", h);

            }catch(SQLException e ){
                h.put("ErrMsg",getResourceMsg("ERROR"));
                Logger.error(CLASS_ID, "SQLException in producePageData ", e);
                return h;
            }catch(Exception e){
                h.put("ErrMsg",getResourceMsg("ERROR"));
                Logger.error(CLASS_ID, "Exception in producePageData ", e);
                return h;
            }finally{
                returnConnection(con);
            }
            return h;
    }

    HashMap validateFormData(){
        BaseFormProcessor.SessionHelper h = getSessionData();
        return new Alertsvalidate().doAlertsvalidate( req,resp,this, h, false );
    }

    String getTemplateName(){
        return "alertmgr_create_alerts_template.htmp";             
    }

    String  getSubmitPage(){
        // search1 is URL-encoded so that spaces or ampersands in the original search survive in
        // the query string.
        return "Managealerts?search1="+com.fendatix.util.HttpUtils.urlEncode(getStringParameterValue("search1"));

    }
    String  getCancelPage(){
        return "Managealerts?search1="+com.fendatix.util.HttpUtils.urlEncode(getStringParameterValue("search1"));

    }

}
