package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.MiscInter;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.HashMap;

/**
 * Process the incoming request and manages the display of incoming request.
 */
public class Managecompanies extends BaseFormProcessor implements
		MiscInter {

  // The helper class used to handle list management builds and fills from response, 
  // builds code arrays, etc.
  private transient ManageHelper mh;

  // The name that identifies the routines that physically load and store the list of data 
  // that will be shown.  In this case, the list of enterprises.
  private final static String LIST_NAME = "x_enterprise_list";

  public Managecompanies() {

    setUseWrapper(true);
    mh = new ManageHelper(LIST_NAME, MANAGE_FIELDS, MANAGE_MAP, TAGS);
   
  }
 //containing the page data.
  /**
   * @return the hashmap
   */
  HashMap producePageData() {
	 
    HashMap dkList = getSessionData();
    Logger.debug(CLASS_ID, "Query:" + prepareQuery(), null);
    mh.fill(req, dkList, this);
   
    initial_display(dkList);
 
    
    
        Connection co= null;
	    CallableStatement cstmt = null;
	    String enable_locale = null;
        
    try {
			// Get the connection
			co = getDefaultConnection(CLASS_ID, false);
			//Find whether the mulit language object is present or not
			cstmt = co.prepareCall("{?= call IsMultiLang() }");
			cstmt.registerOutParameter(1, Types.VARCHAR);
			// excute the stored procedure
			cstmt.execute();
			enable_locale = cstmt.getString(1);
			if(enable_locale!=null && enable_locale.equalsIgnoreCase("Y"))
			{
				dkList.put("enable_locale", enable_locale);
			}
		} catch (SQLException se) {
			Logger.error(CLASS_ID, "SQL Exception " + se, null);
			String error_msg="";
			dkList.put("err_alert", getCommonLabel("sql_exception"));
			return dkList;
					
		} catch (Exception e) {	
			Logger.error(CLASS_ID, "Exception ", e);			
		} finally {
			if (cstmt != null)
				SQLHelper.closeStatement(cstmt);
			returnConnection(co);
		}
 
		return dkList;
  } 
  
  /**
   *  Do Validation for checking all the mandatory form fields are provided.
   */
  HashMap validateFormData() {
    HashMap dkList = getSessionData();
    

    return null;
  }

  /**
   * @return String - template name
   */
  String getTemplateName() {
    return "sysadmin_manage_company_template.htm";
  }

  /**
   * @return String the submit page
   */
  String getSubmitPage() {
    return null;
  }

  /**
   * @return String - the cancel page
   */
  String getCancelPage() {
    return null;
  }

  // Initializing Page attributes....
  void initial_display(HashMap dkList) {
	//TAB variable for right side
	dkList.put("SYS_MNG", "_on");
	//help

	dkList.put("helppage", "Intro_Managing_Systems.htm");
  	
    }
    
  /**
   * @param s - the string  
   */
  public void sendEvent(String s) {
  }

  /**
   * This method gets the search name if it is there
   * prepares the query using that
   * get the query string using that
   * @return String - the query string
   */
  public String prepareQuery() {
    String cat_no = "";
   
    String name = getStringParameterValue("x_search_name");

    if (name == null || cat_no.equals(name))
      name = "%%";    
    if(name.indexOf("'")!=-1)
	{
	    name = EscapeHelper.addChar(name,'\'','\'');
	}
	
    Object[] args = {name.replace('*', '%').replace('+', ' ')};
   
    try {
      return MessageFormat.format(getDefaultDA().getQueryString("get_enterprises_like_p1"), args);
    } catch (Exception e) { }
    return null;
  }

  /**
   * @param dkList HashMap - the HashMAp
   * @param listName String - the name of the list
   * @param rs ResultSet - the ResultSet
   * @param ret String[] - the string array
   */
  public void manageMap(HashMap dkList, String listName, final ResultSet rs, String[] ret) {
    String lookja=null;
	String lookjab=null; 
    String listval = listName;
	
    try {
      if (listval.equals("x_applications")) {
		lookjab = "new_pencil.gif\" width=18 height=15 border=\"0\" ";

		lookja = "Manageapplications?";
      }
      if (listval.equals("x_edit")) {
                lookjab="new_pencil.gif\" width=18 height=15 border=\"0\" ";
        
		lookja="Editcompany?";
      }
     
      
      }    
    catch (Exception e) {
      dkList.put("err_alert", new StringBuffer().append("3+").append(e).toString());
    }
    ret[0] = lookjab;
    ret[1] = lookja;
	
  }

  private final static String[] TAGS = {"x_search_name"};

  // Set Field Attributes....
  private final static String[][] MANAGE_FIELDS = {{"x_enterprise_name", "enterprise_name"}, {"x_enterprise_id", "enterprise_id"}, {"x_description", "comments"}};

  private final static String[] MANAGE_MAP = {"x_applications","x_edit"};

  /**
   * Class identifier.
   */
  private final static String CLASS_ID = "Managecompanies";

  /**
   * Responsibilities allowed to access this page.
   */
  static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_COMPANIES  };

  protected Object[] getAllowences() {
    return ALLOWED_RESPS;
  
  }

} // end class Managecompanies
