package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * This is a static class which provides a helper function listing the Push Infolets available to the session user.
 */
public final class PushInfoletListHelper
{
    public static final String V_PUSH_INFOLET  = "push_infolet";
    public static final String V_INFOLET_ID       = "infolet_id";
    public static final String V_NAME       = "name";
    public static final String V_TEMPLATE   = "template";
    
    private static final String CLASS_ID="PushInfoletListHelper";

	/**
	 * applyData helper method. Applies data to the template.
	 * @param session A reference to a <code>HttpSession</code>.
	 * @param main_map A reference to the <code>Map</code> containing the form data.
	 * @param processor A reference to a <code>BaseFormProcessor</code> that created this object.
	 */
	public static void applyData(final HttpSession session,
	                             final Map main_map, 
	                             final BaseFormProcessor processor)
	{  
	    final ArrayList infolets = new ArrayList();
	    Connection connection = null;
	    
		try
		{
		  connection = processor.getDefaultConnection(CLASS_ID,false);
		  
		  String details_query="SELECT A.METRIC_ID, A.METRIC_NAME, A.METRIC_VALIDATED_FLAG, A.METRIC_READY_FLAG," +
		  		" A.ENTERPRISE_ID, A.START_DATE, A.END_DATE" +
		  		" FROM SI_MET_EDIT_V A WHERE A.METRIC_TYPE = 10 AND" +
		  		" EXISTS (SELECT 1 FROM SI_USER_METRIC_GROUPS B, SI_METRIC_GROUP_DETAILS C WHERE C.METRIC_ID" +
		  		" = A.METRIC_ID AND B.METRIC_GROUP_ID = C.METRIC_GROUP_ID AND B.USER_ID =" + session.getValue("userid") + ")";			   									   		
		  
		  SQLHelper.executeQuery(connection,details_query,new ResultHandler(){
		  	  public void handle(ResultSet rs) throws SQLException{
		        while (rs.next())
		        {
		          HashMap hash = new HashMap();
		          hash.put(V_INFOLET_ID, rs.getString(1));
		          hash.put(V_NAME,  rs.getString(2));		          
		          infolets.add(hash);
		        }
		      }
		  });
	      main_map.put(V_PUSH_INFOLET, infolets);
		}
		catch (Throwable th)
		{
		  	Logger.error(CLASS_ID, "Exception in showing push infolets.", th);
		}
		finally
		{
		  // This also runs when getting the connection failed, in which case null is passed back.
		  processor.returnConnection(connection);
		}
	} // end of applyData(HttpSession, Map, BaseFormProcessor)
} // end of class PushInfoletListHelper
