package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

public class Sendresume extends BaseFormProcessor {

	
	public Sendresume(){
		super();
		setUseWrapper(false);
	}
	
	/**
	 * Every reload shows the "All fields are required" alert on top of the stored session data.
	 */
	HashMap producePageData () {
		// Assume that we are coming from a reload
		HashMap bean = getSessionData();

		bean.put (".err_alert", "<font color=\"#FF0000\"> All fields are required.</font>");

		return bean;
	}


	HashMap validateFormData () {
		// Get the session data that was used to create this form
		HashMap store = getSessionData();
		String swap = null;
		
		// Evaluate the return value
		boolean status = false;
		boolean ex = false;


		// Re-create the session data in the event of a retransmission
		HashMap sessionData;
		sessionData = store;

		// First check if we have all the attributes present
			for(int counter = 0; counter < si_relationships.length; counter++){
				// Only an empty first value counts as missing. status true means at least one
				// field is missing, and each field gets an "_err" marker of "*" or "".
				if (getStringParameterValues(si_relationships[counter])[0].equals(""))
				{
					status=true;
					sessionData.put(si_relationships[counter]+ "_err", "*");
				}else{
					sessionData.put(si_relationships[counter]+ "_err", "");
				}
			}

			if (!status)
			{
				
			String save_result=null;
			boolean if_result=false;
				
				// Submit the resume
				Createresume sendrsmcl = new Createresume();
				try{
					// Createresume serves the same request. A null result means the resume was
					// saved.
					sendrsmcl.serve(req,resp,servlet);
					save_result=sendrsmcl.getresult();
					// An exception leaves if_result false, so the error branch runs with
					// the submit_error label.
					if(save_result==null) 
						if_result=true;
				}catch(Exception e){
					e.printStackTrace();
					save_result=getResourceMsg("submit_error");
				}
				
				// Returning null tells the caller there are no errors.
				if (if_result)
					// Return the data to the page for entry
				return null;
				// Return the data to the page for entry but add the error message
				for(int counter = 0; counter < si_relationships.length; counter++){
					// The entered values are copied back so the form is refilled.
					String valuesdata[] = getStringParameterValues(si_relationships[counter]);
					sessionData.put(si_relationships[counter], valuesdata[0]);
				}
				sessionData.put(".err_alert", "<font color=\"#FF0000\"> Error: "+save_result+"</font>");
				
				return sessionData;
				}
			
			// Reached only when a field was missing.
			for(int counter = 0; counter < si_relationships.length; counter++){
				String valuesdata[] = getStringParameterValues(si_relationships[counter]);
				sessionData.put(si_relationships[counter], valuesdata[0]);
			}
			sessionData.put(".err_alert", "<font color=\"#FF0000\"> Please fill out all the fields.</font>");
			return sessionData;

			
			
		}

	    // Return the template name
	    String getTemplateName () {
	        return "careers_onlineresume.htm";
	    }

	    // Return the submit page
	    String getSubmitPage () {
	        return "Thankyouresume";
	    }

	    // Return the cancel page
	    String getCancelPage () {
	        return "Thankyouresume";
	    }

	    // To denote that the form is meant for login pages
	    protected boolean isLoginForm () {
	        return true;
	    }

	     private String si_relationships[] = {"x_name", "x_email", "x_phone", "x_street_address1", "x_city", "x_state","x_zip_code","x_position","x_resume"};

 
		



	}
