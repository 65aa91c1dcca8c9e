package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.component.NonSqlMetric;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

/**
 * This class is reponsible for displaying the action details from the
 * action screen.
 * 
 * The details form submits to 
 * {@link com.fendatix.systemi.client.servlet.servant.Myactionsgetparampopup}
 * which runs the action.
 * @see Myactionsgetparampopup
 * @see Myactionsrun
 * @see Myactions
 */
public class Myactionsview extends BaseFormProcessor      
{
  //---------- static fields -----------//
  private static final String CLASS_ID = "Myactionsview";

  //---------- public methods -----------//

  /**
   * Default Constructor. Popup handling.
   */
  public Myactionsview() {
    this.setPopup(true);
  }

  //---------- package methods -----------//

  /**
   * This gets all of the data for the page
   * CORRECTIVE_ACTION_ID must be defined.
   * This method loads the corrective action header and the parameters
   * associated with the CORRECTIVE_ACTION_ID.
   *
   * @see #validateFormData
   * @return form data in a HashMap form
   */
  HashMap producePageData()
  {
    // define local fields
    Connection con = null;
    HashMap pageData = new HashMap();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String s = null;
    pageData.put("helppage", "XXXXXXXXX.htm");
    String errorMsg = "";

    try
    {
      // open connection
      con = getDefaultConnection(CLASS_ID,false);

      // get corrective_action_id parameter
      int corrective_action_id = getIntParameterValue("CORRECTIVE_ACTION_ID",-1,0);

      // get action header query
  		s = "select action_name, application_name, program_name, program_type, xml, comments "+
          "from si_actions_header_v "+
          "where corrective_action_id="+corrective_action_id;
      Logger.debug(CLASS_ID, "query... "+s, null);
      pstmt = con.prepareStatement(s);
      rs = pstmt.executeQuery();

      // did we find any?
      if (rs.next())
      {
    	// add header info to pageData
        pageData.put("ACTION_NAME", rs.getString("action_name"));
        pageData.put("APPLICATION_NAME", rs.getString("application_name"));
        pageData.put("PROGRAM_NAME", rs.getString("program_name"));
        pageData.put("PROGRAM_TYPE", rs.getString("program_type"));
        pageData.put("COMMENTS", rs.getString("comments"));
        // non-sql actions show the class name from their xml definition
        if (getIntParameterValue("ACTION_TYPE_ID",0,0) == 9) {
        	NonSqlMetric metric = NonSqlMetric.createFromXml(rs.getString("xml"));
        	pageData.put("PROGRAM_NAME", metric.getField("x_classname_xml"));
        }
      }
      else
      {
        //display error message
        String msg = getResourceMsg("EMPTY_HEADER");
        pageData.put("ERR_MSG",msg);
        Logger.debug(CLASS_ID,msg,null);
        return pageData;
      }
      
      //close resultset and statement
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(pstmt);
      
      //get throw params...
      s = "select parameter_name, parameter_mode, parameter_mode_desc, parameter_type, parameter_type_desc, sequence_number, default_value from si_actions_param_popup_v where corrective_action_id="+corrective_action_id+" order by sequence_number";
      Logger.debug(CLASS_ID, "query... "+s, null);
      pstmt = con.prepareStatement(s);
      rs = pstmt.executeQuery();

      //load items into a vector
      Vector arr = new Vector();
      while (rs.next())
      {      
        //insert values
        String paramName = rs.getString("parameter_name");
        String paramType = rs.getString("parameter_type");
        String paramTypeDesc = rs.getString("parameter_type_desc");
        String paramMode = rs.getString("parameter_mode");
        String paramModeDesc = rs.getString("parameter_mode_desc");
        String sequenceNumber = rs.getString("sequence_number");
        String defaultValue = rs.getString("default_value");
                        
        //create array of values
        String[] items = {paramName,paramType,paramTypeDesc,paramMode,paramModeDesc,sequenceNumber,defaultValue,""};
        
        //add to vector
        arr.addElement(items);
      }
      
      
      //put parameters in a hashmap
      pageData = loadHashMap(arr,pageData);
        
      //define other form fields
      pageData.put("CORRECTIVE_ACTION_ID",""+corrective_action_id);
      pageData.put("NAME_OF_SUBMIT_TARGET","Myactionsgetparampopup");
      // the run needs the action's type and parameter flag too, as the list passed them
      pageData.put("ACTION_TYPE_ID", getStringParameterValue("ACTION_TYPE_ID"));
      pageData.put("PARAMETER_FLAG", getStringParameterValue("PARAMETER_FLAG"));

    }
     //catch any sql exception
    catch (SQLException se)
    {
      errorMsg = getResourceMsg("ERROR");
      pageData.put("ERR_MSG",errorMsg);
      Logger.error(CLASS_ID,"-producePageData- SQLException... ",se);
    }
    catch (NullPointerException ne)
    {
      errorMsg = getResourceMsg("ERROR");
      pageData.put("ERR_MSG",errorMsg);
      Logger.error(CLASS_ID,"-producePageData- NullPointerException... ",ne);
    }
     //catch any non sql exception
    catch (Exception e)
    {
      errorMsg = getResourceMsg("ERROR");
      pageData.put("ERR_MSG",errorMsg);
      Logger.error(CLASS_ID,"-producePageData- Exception... ",e);
    }
     //close all resources
    finally
    {
      //close resources
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(pstmt);
      this.returnConnection(con);
    }

    // return populated <b>pageData</b> object
    return pageData;
  }

	public HashMap loadHashMap(Vector arr, HashMap data) {

		int count = 0;
		Vector v = new Vector();

		//go through vector and copy into hashmap
		for (int i=0; i<arr.size(); i++)
		{
		  //copy to a hashmap
		  String[] row = (String[]) arr.elementAt(i);
		  HashMap hp = new HashMap();
		  hp.put("PARAMETER_NAME",row[0]);
		  hp.put("PARAMETER_TYPE",row[1]);
		  hp.put("PARAMETER_TYPE_DESC",row[2]);
		  hp.put("PARAMETER_MODE",row[3]);
		  hp.put("PARAMETER_MODE_DESC",row[4]);
		  hp.put("PARAMETER_SEQ_NUMBER",row[5]);
		  hp.put("PARAMETER_VALUE",row[6]);
		  hp.put("ERR_VALUE",row[7]);
      
		  //trigger color
		  triggerRowColor(hp);
      
		  //add the parameter to the array
		  v.add(hp);
		  count += 1;
		}

		//conver array into array of hashmap items
		HashMap[] loop = new HashMap[v.size()];
		v.copyInto(loop);
		data.put("loop",loop);
		data.put("number",new Integer(count));
		//return the changed hashMap
		return data;
	}

  HashMap validateFormData()
  {
    return getSessionData();
  }

  //-- return names for next pages
  String getTemplateName() {return "ondemand_myactions_action_details_template.htmp";}
  String getSubmitPage() {return "Myactions";}
  String getCancelPage() {return "Myactions";}
  String getExpiredPage() {return "Expiredpopup";}
}
