/*
 * Builds the page that shows an import execution plan for one object type, then picks the display
 * template from that same type. producePageData resets the session map and copies request
 * parameters into it. It borrows a database connection and asks IupXMLDriver for a result XML file
 * and the list of plan blocks, returning the connection once it has been obtained. The result XML
 * path is written back into the session, so a request that carries it reuses the file instead of
 * generating a new one. getTemplateName reads object_type from the request again, so both methods
 * depend on that one parameter.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.migrate.iup.IupXMLDriver;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

//~--- classes ----------------------------------------------------------------
public final class Iupengine
    extends BaseFormProcessor
{

//~--- static fields --------------------------------------------------------

static             final String HV_ERROR             = "error";
static final String HV_SEARCH_NAME   = "SEARCH_NAME";

static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_COMPANIES };

static final String    ERR_MSG_NOTCONNECTED  = "not_connected";
    private static final String CLASS_ID              = "Iupengine";
    static final String DEPENDENCY_STR = "dependency_str";
    static final String DEPENDENCIES = "dependencies";

    private ScrollHelper scroller;

    private static final int IN    = 0;
    private static final int OUT   = 1;
    private static final int INOUT = 2;

//~--- constructors ---------------------------------------------------------

    public Iupengine()
    {
        this.setUseWrapper( true );
        scroller = new ScrollHelper( 10, 5 );
    }

//~--- methods --------------------------------------------------------------

HashMap producePageData()
    {
        scroller.setPage( this.req );

        HashMap sessionData = this.getSessionData( );

        // Clearing first means nothing from an earlier request survives; every value the template
        // needs is put back further down.
        sessionData.clear( );
        sessionData.put( "helppage", "" );
		sessionData.put( "SYS_MNG", "_on" );

        // Always empty; it only fills the argument of the not_connected message pattern below.
        String  region_code = "";
        String  xmlPath     = this.getStringParameterValue( "xmlpath", "", IN );
        String detailsReq     = this.getStringParameterValue( "detailsreq","ByDefault", IN );
          String page     = this.getStringParameterValue( "page","1", IN );
          String lstObjectType     = this.getStringParameterValue( "lstObject_Type","All", IN );
    // to get modulename and moduleid
          String moduleId=this.getStringParameterValue("moduleid","", IN);
          String moduleName=this.getStringParameterValue("modulename","",IN);
          String resultXml=this.getStringParameterValue("resultxml","",IN);
          String transactionId=this.getStringParameterValue( "transaction_id", "0", IN );
		  String prvType     = this.getStringParameterValue( "prv_type", "", IN );
		String prvName     = this.getStringParameterValue( "prv_name", "", IN );
		String prvOwner     = this.getStringParameterValue( "prv_owner", "", IN );
		// The value read here is discarded; the session gets the fixed string on the prv_utl line
		// below, whatever the request sent.
		this.getStringParameterValue( "prv_utl", "Iupimportobject", IN );

		sessionData.put("prv_type",prvType);
		sessionData.put("prv_name",prvName);
		sessionData.put("prv_owner",prvOwner);
		sessionData.put("prv_utl","Iupimportobject");
			
          String  objectType    = this.getStringParameterValue( "object_type", "", IN );
         String importdir="";
         importdir=this.getStringParameterValue("importdir","",IN);
        Connection conn  = null;

        try
        {
            conn = getDefaultConnection( Iupengine.CLASS_ID, false );

            if ( conn == null )
            {
                // A null connection ends the request early: the map holds the formatted
                // not_connected message and the values already put, and the plan lookup is never
                // attempted.
                sessionData.put( Iupengine.HV_ERROR, MessageFormat.format( getResource( ).getString( Iupengine.ERR_MSG_NOTCONNECTED ), region_code ) );

                return sessionData;
            }
        }
        catch ( Exception e )
        {
            Logger.debug( Iupengine.CLASS_ID, String.valueOf( e ), null );
            sessionData.put( Iupengine.HV_ERROR, MessageFormat.format( getResource( ).getString( Iupengine.ERR_MSG_NOTCONNECTED ), region_code ) );
            return sessionData;
        }

        // This parse sits outside any try, so a session without a numeric enterpriseid throws
        // NumberFormatException out of this method after the connection has already been returned.
        int enterpiseId = Integer.parseInt( String.valueOf( this.getSession( ).getValue( "enterpriseid" ) ) );
        ArrayList alist=null;
          try {
              // With no resultxml parameter the result file is generated from xmlpath first;
              // otherwise the given file is reused and only the plan is rebuilt from it.
              if (resultXml.equals("")) {
                  IupXMLDriver indriver=new IupXMLDriver();
                  String resultfile=indriver.createResultXMLDriver(conn,
                          xmlPath, objectType, enterpiseId);
                  alist=indriver.showExecutionPlanDriver(conn,resultfile, detailsReq, objectType, enterpiseId);
                  // Assigned only after showExecutionPlanDriver returns, so if that call throws,
                  // resultxml stays empty and the next request generates the file again.
                  resultXml=resultfile;
              }
              else {
                  IupXMLDriver indriverr = new IupXMLDriver();
                  // Changing detailsreq or object_type on a later request re-reads the same result
                  // file rather than regenerating it from xmlpath.
                  alist = indriverr.showExecutionPlanDriver(conn, resultXml, detailsReq,
                      objectType, enterpiseId);
              }
         }
          catch (Exception e){
              Logger.debug( Iupengine.CLASS_ID, String.valueOf( e ), null );
              // A driver failure is recorded under error but the method carries on, so allblocks
              // is stored as null while the other request values are still echoed.
              sessionData.put( Iupengine.HV_ERROR, String.valueOf( e.getMessage( ) ) );
          }
          finally {
              // Runs whether or not the driver threw, so the connection is handed back before the
              // session map is filled.
              returnConnection(conn);
          }
        Logger.debug("Iupengine","Module name:"+moduleName+"Moule id:"+moduleId,null);
        sessionData.put("xmlpath",xmlPath);
        sessionData.put("allblocks",alist);
         sessionData.put("moduleid",moduleId);
         sessionData.put("resultxml",resultXml);
         sessionData.put("modulename",moduleName);
         sessionData.put("transaction_id",transactionId);
          sessionData.put("object_type",objectType);
              sessionData.put("page",page);
              sessionData.put("lstObject_Type",lstObjectType);
         sessionData.put("importdir",importdir);
        return sessionData;
    }

    HashMap validateFormData()
    {
        return null;
    }

    String getSubmitPage()
    {
        return "";
    }

    String getTemplateName()
    {
        String templateName=null;
        String Current_ObjectType = this.getStringParameterValue( "object_type", "", IN );
        // Each supported object_type maps to one template, and several types share a template, for
        // example VIEW, PACKAGE and Location all give Iup_show_Threshold.htmp. An empty or unknown
        // type matches no branch and null is returned.
        if (Current_ObjectType.equals("Infolet")) 
            templateName= "Iupshowinfolet.htmp";
        else if (Current_ObjectType.equals("Application")) 
            templateName= "Iup_show_application.htmp";
        else if (Current_ObjectType.equals("User")) 
            templateName= "Iup_show_user.htmp";  
        else if (Current_ObjectType.equals("UserGroup")) 
            templateName= "Iup_show_user_group.htmp";  
        else if (Current_ObjectType.equals("Report")) 
            templateName= "Iup_show_report.htmp";
        else if (Current_ObjectType.equals("PushInfolet")) 
            templateName= "Iup_show_push_infolet.htmp";
        else if (Current_ObjectType.equals("MetricGroup")) 
            templateName= "Iup_show_metric_group.htmp"; 
        else if (Current_ObjectType.equals("Threshold")) 
            templateName= "Iup_show_Threshold.htmp"; 
        else if (Current_ObjectType.equals("RunInfoletAction")) 
            templateName= "Iup_show_action.htmp"; 
         else if (Current_ObjectType.equals("EmailAction")) 
            templateName= "Iup_show_action.htmp";
        else if (Current_ObjectType.equals("Action")) 
            templateName= "Iup_show_action.htmp";     
        else if (Current_ObjectType.equals("Alert") || Current_ObjectType.equals("EscalationAlert")) 
            templateName= "Iup_show_alert.htmp";
        else if (Current_ObjectType.equals("ProcessFlow")) 
            templateName= "Iup_show_processflow.htmp";
        else if (Current_ObjectType.equals("OrgLevel")) 
            templateName= "Iup_show_level.htmp";
        else if (Current_ObjectType.equals("OrgEntity")) 
            templateName= "Iup_show_level.htmp";
        else if (Current_ObjectType.equals("Activity"))
            templateName= "Iup_show_level.htmp";
        else if (Current_ObjectType.equals("Role")) 
            templateName= "Iup_show_role.htmp"; 
        else if (Current_ObjectType.equals("OrgRole")) 
            templateName= "Iup_show_orgrole.htmp"; 
        else if (Current_ObjectType.equals("Infocenter")) 
            templateName= "Iup_show_infocenter.htmp"; 
        else if (Current_ObjectType.equals("Dashboard")) 
            templateName= "Iup_show_Dashboard.htmp";
        else if (Current_ObjectType.equals("TABLE")) 
            templateName= "Iup_show_table.htmp";
        else if (Current_ObjectType.equals("VIEW")||Current_ObjectType.equals("PROCEDURE")
            ||Current_ObjectType.equals("FUNCTION")||Current_ObjectType.equals("SEQUENCE")||Current_ObjectType.equals("PACKAGE")) 
            templateName= "Iup_show_Threshold.htmp";
        else if (Current_ObjectType.equals("Location")) 
            templateName= "Iup_show_Threshold.htmp";
        else if (Current_ObjectType.equals("ListOfValues")) 
			templateName= "Iup_show_lov.htmp";
		else if (Current_ObjectType.equals("ParameterType")) 
			templateName= "Iup_show_parameter_type.htmp";
		else if (Current_ObjectType.equals("DataTable")) 
			templateName= "Iup_show_DataTable.htmp";
        return templateName;
    }

    String getCancelPage()
    {
        return "";
    }
  protected Object[] getAllowences()
  {
    // The responsibilities checked come from Iup, not from this class's own ALLOWED_RESPS.
    return Iup.ALLOWED_RESPS;
  }
}
