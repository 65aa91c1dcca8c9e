/*
 * Renders and processes a form for creating a column, open to holders of one responsibility.
 * producePageData resets the session map and copies the navigation parameters into it. It loads
 * data-type lookup rows into parallel code and meaning vectors and a list of options, and records
 * the session user. validateFormData reads those vectors back from session data, so
 * producePageData must have run first in the same session. It checks the column name and data
 * type, hands a valid request to Createcolumns, and reports the result as a resource message.
 * getSubmitPage and getCancelPage build the same Managecolumns URL from request parameters.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Vector;

public class Getcreatecolumns extends BaseFormProcessor {

  public Getcreatecolumns() {
    setUseWrapper(true);
  }

	/**
	 * These are instance fields, so producePageData's finally block and its later returnConnection
	 * call work on the same objects; they are state shared by every call on this instance.
	 */
	private Connection connection;
	ResultSet rs = null;
	ResultSet rs2 = null;
	ResultSet rs1 = null;
	PreparedStatement pstmt = null;
	CallableStatement csmt = null;
	PreparedStatement csmt1 = null;

  /**
   * getAllowences returns this array, whose single entry is the company-management responsibility.
   */
  static final Object[] ALLOWED_RESPS = new Object[] {
    ResponsibilitiesHelper.MANAGE_COMPANIES
  };
  
  protected Object[] getAllowences()
  {
    return ALLOWED_RESPS;
  }
  
  HashMap producePageData() {
    HashMap sessionData = getSessionData();
    // Clearing first drops values and error markers left by an earlier submission before the fresh
    // defaults are stored.
    sessionData.clear();
     String   x_data_type   =null;
   String   x_data_type_select=null;
    String parent_search_name = "";
    // Each default applies only when the parameter is null; an empty string is stored unchanged.
    String parent_page = "1";
    String table_page = "1";
    if (getStringParameterValue("parent_search_name") != null)
    {
    parent_search_name =
        getStringParameterValue("parent_search_name");
    }
    if (getStringParameterValue("parent_page") != null)
    {
    parent_page =
        getStringParameterValue("parent_page");
    }
    if (getStringParameterValue("table_page") != null)
    {
    table_page =
        getStringParameterValue("table_page");
    }
    sessionData.put("parent_search_name", parent_search_name);
    sessionData.put("parent_page", parent_page);
    sessionData.put("table_page",table_page);
    sessionData.put("SYS_MNG","_on");
    sessionData.put("at","@");
    String x_created_by       =null;
    String x_updated_by       =null;
    x_data_type = null;
  x_data_type_select=null;
    sessionData.put("search_name",getStringParameterValue("search_name"));
    sessionData.put("page",getStringParameterValue("page"));
      
    Vector dbvector = new Vector();
    Vector dbcodevector= new Vector();
    Vector versionvector = new Vector();
    Vector typevector = new Vector();

    try {
      try {
        connection = getDefaultConnection("Getcreatecolumns", false);

      Vector vectorListx_data_type = new Vector(); 
      // Only four lookup codes are read, and the query has no ORDER BY, so the options appear in
      // whatever order the database returns them.
      pstmt=connection.prepareStatement("select lookup_code, meaning from si_lookups where lookup_type=? and lookup_code in('2','3','1','4')");
      pstmt.setString(1,"METRIC_COLUMN_TYPE");
      rs=pstmt.executeQuery();
      int runner = 0;
      // The vectors stay index-aligned: entry i of dbvector is the meaning for the code at entry i
      // of dbcodevector, and validateFormData depends on this pairing.
      for (;rs.next();) {
        dbvector.add(rs.getString("meaning"));
        dbcodevector.add(rs.getString("lookup_code"));
      }//for

    // For example, a row with meaning M and code 2 becomes {x_data_type=M, val=2}.
    for (int i = 0; i < dbvector.size(); i++) {
      HashMap mapx_data_type = new HashMap();
      mapx_data_type.put("x_data_type", (String)dbvector.elementAt(i));
      mapx_data_type.put("val", (String)dbcodevector.elementAt(i));
      vectorListx_data_type.add(mapx_data_type);
    }
     HashMap[] vcArx_data_type = new HashMap[vectorListx_data_type.size()];
     vectorListx_data_type.copyInto(vcArx_data_type);
     sessionData.put("list_x_data_type", vcArx_data_type);

     } catch (SQLException e) {
     sessionData.put("err_alert",e);

    } // try
      }//try
      catch (Exception e)
      {
       sessionData.put("err_alert",e);
      }//catch
      finally
      {
        SQLHelper.closeStatement(pstmt);
        SQLHelper.closeResultSet(rs);
      }//finally
    
    // The form records the same session userid as both creator and updater.
    x_created_by = getSession().getValue("userid").toString();
    sessionData.put("x_updated_by",x_created_by);
    sessionData.put("x_created_by",x_created_by);
  sessionData.put("x_table_id",getStringParameterValue("x_table_id"));
  sessionData.put("x_vendor_application_id",getStringParameterValue("x_vendor_application_id"));
 // The connection is handed back only after the statement and result set are closed in the finally
 // block.
 returnConnection(connection);
     // validateFormData rebuilds the option list from these vectors without a second query;
     // versionvector and typevector are stored empty.
     sessionData.put("dbcodevector",dbcodevector);
     sessionData.put("dbvector",dbvector);
     sessionData.put("versionvector",versionvector);
     sessionData.put("typevector",typevector);

          	sessionData.put("helppage", "Create_New_Column.htm");
   return sessionData;
  }
  HashMap validateFormData() {

    HashMap sessionData = getSessionData();
      Vector dbvector = (Vector)sessionData.get("dbvector");
    Vector dbcodevector= (Vector)sessionData.get("dbcodevector");
    Vector versionvector = (Vector)sessionData.get("versionvector");
    Vector typevector = (Vector)sessionData.get("typevector");  
 String   x_data_type_select=null;
  String               x_data_type_select_err=null;
    int errorCount = 0;
    String temp= null;
  
    // parameterValues[0] is read without a check, so each required parameter must be present in
    // the request; an empty value counts as an error and is marked with "*".
    for (int i = 0 ; i < si_relationships.length ;i++) 
    {
      String [] parameterValues = getStringParameterValues(si_relationships[i]);
      if (parameterValues[0].equals("")) 
      {
        errorCount++;
        sessionData.put(si_relationships[i]+"_err","*");
      } 
      else 
      {
        sessionData.put(si_relationships[i]+"_err","");
      }
    }
   
        String [] parameterValues = getStringParameterValues("x_data_type");
      // The code "0" means no type was chosen; for example, x_data_type=0 raises errorCount to 1
      // and sets x_data_type_err to "*".
      if (parameterValues[0].equals("0")) {

        errorCount++;

        sessionData.put("x_data_type_err","*");
   

      } else {
        sessionData.put("x_data_type_err","");

       
  
      }
    
    if (errorCount == 0) 
    {
      temp=null;
      boolean backendErrorHappened = false;
      // Createcolumns gets the same request, response and servlet. A null getresult returns null
      // from this method, while an exception's text becomes the message.
      Createcolumns m = new Createcolumns();
      try
      {
        m.serve(req, resp, servlet);
        temp=m.getresult();
        if (temp == null) 
        {
          backendErrorHappened = true;
        }
      } 
      catch(Exception ex) {
        temp = ex.toString();
      }

      if(backendErrorHappened )
      {
        // The caller gets null here instead of session data and decides what happens next.
        return null;
      }//if
        sessionData.put("search_name",getStringParameterValues("search_name")[0]);
        sessionData.put("x_description",getStringParameterValues("x_description")[0]);

         Vector vectorListx_data_type = new Vector();
         parameterValues=getStringParameterValues("x_data_type");
      for (int i = 0; i < dbvector.size(); i++) {
      HashMap v = new HashMap();
      v.put("x_data_type", (String)dbvector.elementAt(i));
      v.put("val", (String)dbcodevector.elementAt(i));
      // Only the option whose code equals the submitted value is marked; for example, submitting
      // "3" marks the entry whose val is "3".
      if (parameterValues[0].equals((String)dbcodevector.elementAt(i)))
      {
      v.put("x_data_type_select", "selected");
    }

      vectorListx_data_type.add(v);

    }
  

    HashMap[] vcArx_data_type = new HashMap[vectorListx_data_type.size()];
    vectorListx_data_type.copyInto(vcArx_data_type);
    sessionData.put("list_x_data_type", vcArx_data_type);
      
      for (int i=0; i<si_relationships.length; i++) 
      {
        String [] parameterValue = getStringParameterValues(si_relationships[i]);

        sessionData.put(si_relationships[i], parameterValue[0]);
      }
      
      // temp fills the first argument of the pattern stored under resource key "specific". The
      // formatted text goes into err_alert whether the backend returned a result or raised an
      // exception.
      Object[] messageArgs = {temp};
      MessageFormat formatter = new MessageFormat(getResource().getString("specific"));
      String output = formatter.format(messageArgs);
      
      sessionData.put("err_alert",output);
      return sessionData;
    }//errorCount==0
    else 
    {
      sessionData.put("search_name",getStringParameterValues("search_name")[0]);
      sessionData.put("x_description",getStringParameterValues("x_description")[0]);

      Vector vectorListx_data_type = new Vector();
    parameterValues=getStringParameterValues("x_data_type");
      for (int i = 0; i < dbvector.size(); i++) {
      HashMap v = new HashMap();
      v.put("x_data_type", (String)dbvector.elementAt(i));
      v.put("val", (String)dbcodevector.elementAt(i));
      if (parameterValues[0].equals((String)dbcodevector.elementAt(i)))
      {
      v.put("x_data_type_select", "selected");
    }
      vectorListx_data_type.add(v);

    }
  

    HashMap[] vcArx_data_type = new HashMap[vectorListx_data_type.size()];
    vectorListx_data_type.copyInto(vcArx_data_type);
    sessionData.put("list_x_data_type", vcArx_data_type);
   for (int i=0; i<si_relationships.length; i++) 
      {
        String [] parameterValue = getStringParameterValues(si_relationships[i]);

        sessionData.put(si_relationships[i], parameterValue[0]);
      }
      // After a validation failure the form is rebuilt with the submitted values and the generic
      // "general" message.
      sessionData.put("err_alert",getResource().getString("general"));
      return sessionData;
    }
  }
String getTemplateName() {
    return "sysadmin_create_column_template.htm";
  }

  /**
   * Only search_name is URL-encoded; all other values are appended as received. page falls back to
   * "1" when it is missing or empty, but parent_page only when it is missing. For example, with
   * search_name=abc and no page parameter the URL starts Managecolumns?search_name=abc&page=1.
   */
  String getSubmitPage() {
    String value = "";
  
    String parent_search_name = "";
    String parent_page = "1";
    String page = "1";

    if (getStringParameterValue("search_name") != null)
    {
    value =
        getStringParameterValue("search_name");
    }

    if (getStringParameterValue("parent_search_name") != null)
    {
    parent_search_name =
        getStringParameterValue("parent_search_name");
    }
    if (getStringParameterValue("parent_page") != null)
    {
    parent_page =
        getStringParameterValue("parent_page");
    }
    if (getStringParameterValue("page") != null && getStringParameterValue("page").length() > 0)
    {
      page = getStringParameterValue("page");
    }
    String submitPage= "Managecolumns?"  +
    		  "search_name="           +
              HttpUtils.urlEncode(value)     +
              "&page="+ page +
              "&x_vendor_application_id="+getStringParameterValue("x_vendor_application_id")+
              "&x_table_id="+getStringParameterValue("x_table_id") ;
               submitPage = submitPage + "&parent_search_name="+parent_search_name+

                "&parent_page="+parent_page;

      return  submitPage;
   
  }
  /**
   * Builds the same URL as getSubmitPage from the same parameters, so submitting and cancelling
   * return to the same list view.
   */
  String getCancelPage() {
    String value = "";
    String parent_search_name = "";
    String parent_page = "1";
    String page = "1";

    if (getStringParameterValue("search_name") != null)
    {
    value =
        getStringParameterValue("search_name");
    }

    if (getStringParameterValue("parent_search_name") != null)
    {
    parent_search_name =
        getStringParameterValue("parent_search_name");
    }
    if (getStringParameterValue("parent_page") != null)
    {
    parent_page =
        getStringParameterValue("parent_page");
    }
    if (getStringParameterValue("page") != null && getStringParameterValue("page").length() > 0)
    {
      page = getStringParameterValue("page");
    }
    return  "Managecolumns?" + "search_name=" + HttpUtils.urlEncode(value)     +
    		"&page="+ page +
    		"&x_vendor_application_id="+getStringParameterValue("x_vendor_application_id")+
    		"&x_table_id="+getStringParameterValue("x_table_id") +
        "&parent_search_name="+parent_search_name+
        "&parent_page="+parent_page;

  }

    /**
     * These are the fields that must not be empty. validateFormData checks each one and echoes its
     * submitted value back into the session data.
     */
    private String [] si_relationships = new String []{

  "x_column_name"

  };
}//class
