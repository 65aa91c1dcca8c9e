package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.reports.Reportsparameter;
import com.fendatix.systemi.client.reports.Reportsparameterstore;
import com.fendatix.systemi.client.util.DateUtils;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * This class is responsible for displaying a generic action parameter popup.
 * When a user wants to run an action, the list of parameters in
 * si_actions_param_popup_v is queried.
 * If there are input parameters, a parameter popup window is
 * displayed.  After entering the parameter values and clicking submit, 
 * {@link com.fendatix.systemi.client.servlet.servant.Myactionsrun}
 * is called to run the action and the resulting alert message is displayed
 * via a message popup window.
 * If there are no input parameters, then  
 * {@link com.fendatix.systemi.client.servlet.servant.Myactionsrun}
 * is called immediately to execute the action and the resulting alert message
 * is displayed via a message popup window.
 * 
 * @see Myactionsview
 * @see Myactionsrun
 * @see Myactions
 */
public class Myactionsgetparampopup extends BaseFormProcessor
{

	//---------- static fields -----------//
	private static final String CLASS_ID = "Myactionsgetparampopup";
	static final String FORM_MESSAGE = "FORM_MESSAGE";
	static final String FORM_PARAM_POPUP = "FORM_PARAM_POPUP";

	//---------- public methods -----------//

	/**
	 * Default Constructor. Popup handling.
	 */
	public Myactionsgetparampopup() {
		this.setPopup(true);
	}

	//---------- package methods -----------//
	
	/**
	 * This function is responsible for retrieving the parameter values and directing to one of 
	 * two templates: the message popup template or the parameter popup template.
	 * a.  If there are no input parameters the action is invoked immediately and the
	 * message popup template is displayed.
	 * 
	 * b.  If there are input parameters the parameter popup template is prepared with
	 * the parameter defaults.
	 *
	 * If the request parameters are not valid, an error message is displayed.
	 *      
	 * @return form data in a HashMap form
	 */
	HashMap producePageData()
	{
		//define local fields
		Connection con = null;
		HashMap pageData = getSessionData();

		try
		{
			//get parameters
			String corrective_action_id = getStringParameterValue("CORRECTIVE_ACTION_ID");
			String action_type_id = getStringParameterValue("ACTION_TYPE_ID");
			String parameter_flag = getStringParameterValue("PARAMETER_FLAG");
			pageData.put("MESSAGE",getStringParameterValue("MESSAGE"));
			
			//check parameter values
			if (!Reportsutils.isStringValueGTZero(corrective_action_id) ||
				!Reportsutils.isStringValueGTZero(action_type_id) ||
				parameter_flag == null ||
				! (parameter_flag.equalsIgnoreCase("Y") ||
				   parameter_flag.equalsIgnoreCase("N")) )
			{
				pageData.put("MESSAGE",getResourceMsg("ERROR"));
				pageData.put("FORM",FORM_MESSAGE);
				Logger.error(CLASS_ID,"RUN ACTION input error... the input set is not all valid",null);
				Logger.error(CLASS_ID,"RUN ACTION input error...CORRECTIVE_ACTION_ID (>0)..."+corrective_action_id,null);
				Logger.error(CLASS_ID,"RUN ACTION input error...ACTION_TYPE_ID (>0)..."+action_type_id,null);
				Logger.error(CLASS_ID,"RUN ACTION input error...PARAMETER_FLAG (Y/N)..."+parameter_flag,null);
			}
			else
			{
				//a.  If there are no parameters Invoke the action immediately
				if (parameter_flag.equalsIgnoreCase("N"))
				{
					pageData.put("params",null);
					runTheAction(pageData);
					pageData.put("FORM",FORM_MESSAGE);           
				}
			
				//b.  If there are input parameters launch parameter Popup
				else
				{
					//open connection
					con = this.getDefaultConnection(CLASS_ID,false);

					//get throw params...
					Myactionsgetparampopup.paramsQuery(pageData, corrective_action_id, con);

					//get the parameter list
					Reportsparameterstore arr = (Reportsparameterstore)pageData.get("params");
					
					boolean hasInputParams = arr.hasInputParams();
					if (!hasInputParams)
					{
						runTheAction(pageData);
						pageData.put("FORM",FORM_MESSAGE);
					}
					else
					{
						//----------- Parameters Exist for the Action ---------//
						pageData.put("ERR_MSG","");  
						pageData.put("CORRECTIVE_ACTION_ID",corrective_action_id);
						pageData.put("ACTION_TYPE_ID",action_type_id);
						pageData.put("NAME_OF_SUBMIT_TARGET",CLASS_ID);
						pageData.put("push_flag","0");
						pageData.put("number","0");
						pageData.put("FORM",FORM_PARAM_POPUP);
         
						//get parameters to fill up combos
						Reportsgetparampopup.lookUpParamDefaultsAll(arr,this,null,con);

						//put parameters in a hashmap and check the combos and the default dates
						HashMap[] loop = Reportsgetparampopup.loadHashMap(arr,this);
						pageData.put("loop",loop);  
					}
				}
			}
		}
		catch (SQLException se)
		{
			pageData.put("ERR_MSG",getResourceMsg("ERROR"));
			Logger.error(CLASS_ID,"-producePageData- SQLException... ",se);
		}
		catch (Exception e)
		{
			pageData.put("ERR_MSG",getResourceMsg("ERROR"));
			Logger.error(CLASS_ID,"-producePageData- Exception... ",e);
		}
		finally
		{
			//close resources
			this.returnConnection(con);
		}
  
		if (pageData.get("MESSAGE") == null)
		  pageData.put("MESSAGE",getResourceMsg("OK"));  
		
		//return populated <b>pageData</b> object
		return pageData;
	}

	
	/**
	 * Executes the specified action
	 * @param data
	 */
	public void runTheAction(HashMap data) {
	  
	      HashMap info = new HashMap();
	      info.put("params",data.get("params"));
	      info.put("USER_ID",getSession().getValue("userid").toString());
	      info.put("CORRECTIVE_ACTION_ID",getStringParameterValue("CORRECTIVE_ACTION_ID"));
	      info.put("ACTION_TYPE_ID",getStringParameterValue("ACTION_TYPE_ID"));
	      Myactionsrun.doRunAction(info,this);
	      data.put("MESSAGE",(String)info.get("ALERT_MSG"));
	  }
	
	/**
	 * Queries the parameters of the given corrective action and stores them
	 * under "params" in the page data.
	 * 
	 * @param pageData pagedata associated with the request
	 */
	public static void paramsQuery(HashMap pageData, String corrective_action_id, Connection con)
      throws Exception
	{
		//the id is inserted into the query, so it must be numeric
		long actionId = Long.parseLong(corrective_action_id.trim());

		//build query
		String query = "select parameter_name, parameter_mode, parameter_mode_desc, parameter_type, parameter_type_desc, "+
                     "sequence_number, default_value, source_metric_id, source_metric_seq, source_display_seq, drop_down, "+
                     "result_column_name, parameter_desc from si_actions_param_popup_v where corrective_action_id=" + actionId + " order by sequence_number";
		Logger.debug(CLASS_ID,"query... "+query,null);

		//submit queries and generate results array
		final Reportsparameterstore arr = new Reportsparameterstore();
		SQLHelper.executeQuery(con, query, new ResultHandler()
		{
			@Override
			public void handle(ResultSet results)
			throws SQLException
			{
				while (results.next())
				{
					//create new parameter
					Reportsparameter parm = Reportsparameter.createActionParameter (results);
					//add parameter to the store
					arr.add(parm);
				}
			}
		});
    
		pageData.put("params", arr );
	}

   
   HashMap validateFormData()
   {
      //define local fields
      Connection con = null;
      HashMap pageData = getSessionData();
      pageData.put("ERR_MSG","");

    	//get corrective action id
		String corrective_action_id = getStringParameterValue("CORRECTIVE_ACTION_ID");
		Logger.debug(CLASS_ID,"corrective_action_id... "+corrective_action_id, null);
		Enumeration en = req.getParameterNames();
    	while (en.hasMoreElements()) {
    	    String paramName = en.nextElement().toString();
    	    Logger.debug(CLASS_ID,"Param names/value... "+paramName+"   "+getStringParameterValue(paramName), null); 
    	}
    	
      try
      {
      	//open connection
      	con = getDefaultConnection(CLASS_ID,false);

    	//get throw params...
		Myactionsgetparampopup.paramsQuery (pageData, corrective_action_id, con);

		//get the parameter list
		Reportsparameterstore arr = (Reportsparameterstore)pageData.get("params");

      	//read params from user input
      	String[] parameters = getStringParameterValues("PARAMETER_NAME");
      	getStringParameterValues("PARAMETER_TYPE");
      	String[] defaultStoredValue = this.getStringParameterValues("DEFAULT_VALUE");
      	String[] defaultStoredValueNoDates = this.getStringParameterValues("DEFAULT_VALUE");

    		//copy the data over from the page
    		if (arr.size() > 0)
    		{
        		for (int i=0; i<parameters.length; i++)
        		{
        			//identify parameter
        			Reportsparameter parm = arr.getParameterByName(parameters[i], -1);
        		
        			//set parameter value
        			String value = "";
        			if (i < defaultStoredValue.length)
        			{
        				if ((defaultStoredValue[i] == null) || (defaultStoredValue[i].trim().length() == 0) ){
        					defaultStoredValue[i] = "";
        				} else {
        					value = defaultStoredValue[i];
        				}
        				parm.setParameterValue(value); 
        				 
        			//fetch the correct value for a drop down, based drop down choice
        			    if ( (parm.getDisplaySourceSeq() > 0) && (parm.getDataSourceSeq() > 0) && (defaultStoredValue[i].length() > 0) )
        					defaultStoredValue[i] = Reportsgetparampopup.getStoredValue(con,parm,this);
        			}
        		}
    		}
    
      	  //CHECK FOR ERRORS
      	  boolean hasErrors = false;
      	  boolean hasError;
      	  for (int j=0; j< parameters.length; j++)
      	  {
      		  //identify parameter
      		  Reportsparameter parm = arr.getParameterByName(parameters[j], -1);
      		  hasError = false;
      		  String value = "";
      		  //get the parameter value
      		  try{
      			  value = defaultStoredValue[j];		  
      		  } catch (Exception e){
      		  }

             if (parm.isInParameter())
             {
			      //check for errors
			      switch (parm.getParameterType())
			      {
			          //check parameter value (dates)
			          case 2:
        				//if sysdate the reformat it
        				if (value.equalsIgnoreCase("sysdate"))
        				{
        					value = DateUtils.formatDate(SQLHelper.getSysdate(con),"MMM-dd-yyyy");
        					Logger.debug(CLASS_ID,".....sysdate reformatted..."+value,null);
        				}
			            //check date value entered
			        	if (value.length() > 0 && DateUtils.checkdate(value))
			        	{
      						hasError = true;
			        	} else {
			        		//convert to the database date format
			        		value = DateUtils.convertDateFormat(value, "MMM-dd-yyyy", "yyyy-MM-dd HH:mm:ss Z", this); 
			        	}
			            break;
     
			          //check parameter value (numbers)
			          case 3:
			            try
			            {
			                value = value.trim();
			              	if (value.length() > 0)
			            		Double.parseDouble(value);
			            }
			            catch (Exception e)
			            {
			              hasError = true;
			            }
			            break;
			      }
             }

              //check for errors
              if (hasError)
              {
                parm.setErrValue("*");
                hasErrors = true;
              }
              else
                parm.setErrValue("");

              //copy the data over to the array
              parm.setParameterValue(value);
			  defaultStoredValue[j] = value;
		      if (defaultStoredValue [j].length() == 0)
	    		  defaultStoredValue [j] = "";
      	  }

      	  //parameters have errors
      	  if (hasErrors)
      	  {
			  //replace the errval array
			  if (arr.size() > 0)
        		{
        			for (int i=0; i<parameters.length; i++)
        			{
        			  //identify parameter
        			  Reportsparameter parm = arr.getParameterByName(parameters[i], -1);
        			  
        			  //replace with the (not sysdated) version
        			  parm.setParameterValue(defaultStoredValueNoDates[i]); 
        			}
        		}
      		  
      	    //look up drop-downs with values for the dates
      	    Reportsgetparampopup.lookUpParamDefaultsAll(arr,this,null,con);

      		//create a HashMap of the parameter array
      		HashMap[] loop = Reportsgetparampopup.loadHashMap(arr,this);
      		String errMsg = getResourceMsg("ERROR_PARAMETERS");
			Logger.debug(CLASS_ID,"getResourceMsg........."+errMsg,null);
      		pageData.put("ERR_MSG",errMsg);  
      		pageData.put("FORM",FORM_PARAM_POPUP);  
      		pageData.put("loop",loop);  
      		return pageData;
      	  }
      	  else
      	  {
      		  //convert date values to the database format
      		Reportsparameters.convertDatesToDB(arr);
      		  
	          //if all individual parameters are valid...submit Action
    		  HashMap info = new HashMap();
    		  info.put("params",arr);
		      runTheAction(info);
		      pageData.put("FORM",FORM_MESSAGE);
		      pageData.put("MESSAGE", info.get("MESSAGE"));
      	  }
      }
      catch (Exception e)
      {
        pageData.put("ERR_MSG",getResourceMsg("ERROR"));
        Logger.error(CLASS_ID,"-validateFormData- Exception... ",e);
      }
      finally
      {
        //close connection
        this.returnConnection(con);

        //close jsp popup
        if (pageData.get("ERR_MSG").toString().length() == 0)
            pageData.put("POPUP_STATE","close");
        pageData.put("push_flag","0");

          if (pageData.get("MESSAGE") == null)
		  	pageData.put("MESSAGE",getResourceMsg("OK"));  
          
      }

      //return populated <b>pageData</b> object
      return pageData;
   }
   
	String getTemplateName() {
		HashMap pageData = getSessionData();
		if ((pageData.get("FORM") != null)
				&& ((String) pageData.get("FORM")).equals(FORM_MESSAGE)) {
			return "myreports_message_template.htmp";
		} else if ((pageData.get("FORM") != null)
				&& ((String) pageData.get("FORM")).equals(FORM_PARAM_POPUP)) {
			return "myreports_parameter_popup_template.htmp";
		} else {
			pageData.put("MESSAGE",getResourceMsg("ERROR"));
			Logger
					.error(
							CLASS_ID,
							"FORM field must be either FORM_MESSAGE or FORM_PARAM_POPUP... it is null",
							null);
			return "myreports_message_template.htmp";
		}
	}
  
   //-- get next page --//
   String getSubmitPage() {return "";}
   String getCancelPage() {return "Myactions";}
   String getExpiredPage() {return "Expiredpopup";}
}
