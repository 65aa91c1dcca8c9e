/*
 * Drives a demo-registration form shown as a popup. producePageData builds the first view: it
 * marks every required field as missing, sets the default message, and fills four drop-down lists
 * from text files read by readit. It also stores the raw Vectors in the session map.
 * validateFormData reads those Vectors back, so it expects producePageData to have filled that map
 * first. If every required field is present, it hands the request to Createdemoregister and
 * returns null on success; otherwise it rebuilds the form with the user's entries, choices and an
 * error message.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public class Getdemoregister
  extends BaseFormProcessor
{
	public Getdemoregister()
	{
		super();
		// Sets popup mode in the base class as soon as the processor is built.
		setPopup(true);
	}

	/**
	 * Builds the data for a fresh form from the session map, not from request parameters, so no
	 * option is preselected and no field is refilled.
	 */
	HashMap producePageData()
	 {
		 HashMap hash_page_data = getSessionData();
		//initialize the error flags 
		 for(int i =0; i< si_relationships.length; i++) {
			 // Each required field starts with a "*" marker, so the first view flags all of them;
			 // validateFormData later sets each marker to "*" or "" one by one.
			 hash_page_data.put(si_relationships[i] + "_err","*");
		 }
		 hash_page_data.put("x_state_err", "*");
		 hash_page_data.put("x_country_err", "*");
		
		// The "send me" checkbox is ticked by default; on redisplay it follows the submitted
		// parameter instead.
		hash_page_data.put("x_sendme_check", "checked");
		hash_page_data.put(".err_alert","Please fill out the registration info. below. Fields marked in  <font color=\"#FF0000\"> red </font> are required. </font>");	 	

		// 0. Read a text file which contains values that will be used to populate drop-down list.
		//    The state elements are read from the file states.txt
		Vector statevector = null;
		// A missing or unreadable file makes readit return an empty or partial Vector, so the list
		// shows fewer options or none instead of the page failing.
		statevector = readit("/systemi/current/Systemi/Resource/Text/states.txt");

		//     Convert the Vector into a HashMap array so that the output appear on the generated page
		//	   a select list populated with values (state elements) from states.txt

		Vector list1 = new Vector();
		// Each option row holds the same text under the field's own key and under "val", so the
		// shown label and the submitted value are identical.
		for (int i=0; i < statevector.size() ; i++)
		{
			HashMap temp = new HashMap();
			temp.put("x_state",statevector.elementAt(i));
			temp.put("val",statevector.elementAt(i));
			list1.add(temp);
		}
		
		// The rows are copied into a HashMap array because each list_x_ key holds an array of row
		// maps, not a Vector.
		HashMap[] select1 = new HashMap[list1.size()];
		list1.copyInto(select1);
		hash_page_data.put("list_x_state",select1);
		
		Vector countryvector = null;
		countryvector = readit("/systemi/current/Systemi/Resource/Text/country.txt");
				
		Vector list2 = new Vector();
		for (int i=0; i < countryvector.size() ; i++)
		{
			HashMap temp = new HashMap();
			temp.put("x_country",countryvector.elementAt(i));
			temp.put("val",countryvector.elementAt(i));
			list2.add(temp);
		}
			
		HashMap[] select2 = new HashMap[list2.size()];
		list2.copyInto(select2);
		hash_page_data.put("list_x_country",select2);

		Vector hearvector = null;
		hearvector = readit("/systemi/current/Systemi/Resource/Text/hear.txt");
				
		Vector list3 = new Vector();
		for (int i=0; i < hearvector.size() ; i++)
		{
			HashMap temp = new HashMap();
			temp.put("x_hear",hearvector.elementAt(i));
			temp.put("val",hearvector.elementAt(i));
			list3.add(temp);
		}
			
		HashMap[] select3 = new HashMap[list3.size()];
		list3.copyInto(select3);
		hash_page_data.put("list_x_hear",select3);			

		Vector involvevector = null;
		involvevector = readit("/systemi/current/Systemi/Resource/Text/involve.txt");

		Vector list4 = new Vector();
		for (int i=0; i < involvevector.size() ; i++)
		{
			HashMap temp = new HashMap();
			temp.put("x_involve",involvevector.elementAt(i));
			temp.put("val",involvevector.elementAt(i));
			list4.add(temp);
		}

		HashMap[] select4 = new HashMap[list4.size()];
		list4.copyInto(select4);
		hash_page_data.put("list_x_involve",select4);

		// The raw Vectors are kept so validateFormData can rebuild the four lists without reading
		// the files again.
		hash_page_data.put("statevector",statevector);
		hash_page_data.put("countryvector",countryvector);
		hash_page_data.put("hearvector",hearvector);
		hash_page_data.put("involvevector",involvevector);
				
	 	return hash_page_data;
		}



		// Reads every other line of the file, starting with the first
		public Vector readit(String filename)
		{
			// Example: a file whose lines are A, B, C, D, E yields A, C, E; a line is skipped only
			// if the reader is still ready after the kept line.
			Vector elements = new Vector();
			BufferedReader  input = null;

			// FileNotFoundException and IOException are both swallowed, so the caller gets
			// whatever lines were collected before the failure, or an empty Vector for a missing
			// file.
			try {
				input  = new BufferedReader( new FileReader( filename ) );
				while ( input.ready() )
				{
					elements.add(input.readLine());
					if (input.ready()) input.readLine();
					}
				input.close();
				}

			catch(FileNotFoundException  e) {}
			catch(IOException e) {}
			return elements;
			}


	 /**
	  * Returns null when registration succeeds, or a page-data map when the form must be shown
	  * again, either because required fields are empty or because registration reported an error.
	  */
	 HashMap validateFormData()
	 {
	  	 HashMap hash_page_data = getSessionData();
		 boolean flag = false;
//*************************************************************************//
//
//  		The Vectors holding the list of state, country, hear and involve elements,
//  		stored by producePageData. They are converted into arrays which are then
//  		used to populate drop-down lists in the display page
//
//
			Vector statevector = (Vector) hash_page_data.get("statevector");
			// If producePageData has not stored these Vectors, they are null and the .size() calls
			// in the list rebuilding below throw NullPointerException.
			Vector countryvector = (Vector) hash_page_data.get("countryvector");
			Vector hearvector = (Vector) hash_page_data.get("hearvector");
			Vector involvevector = (Vector) hash_page_data.get("involvevector");

		 
		 // Make sure that user has filled all mandatory fields
		 
		 for(int i = 0; i < si_relationships.length; i++) {
			 // Only the first submitted value is checked, and only an exact empty string counts as
			 // missing; a value of spaces passes.
			 String parmval = getStringParameterValues(si_relationships[i])[0];
			 if(parmval.equals("") ) {
			 	 flag =  true;
				 hash_page_data.put(si_relationships[i] + "_err", "*");
			 } else {
				 hash_page_data.put(si_relationships[i] + "_err", "");
			 }
			}
			
		// "Select One" counts as no choice, so a drop-down left on it is treated like an empty
		// required field.
		if (getStringParameterValues("x_state")[0].equals("Select One"))
		{
			flag = true;
			hash_page_data.put("x_state_err", "*");			
		} else {
			hash_page_data.put("x_state_err", "");
		}		

		if (getStringParameterValues("x_country")[0].equals("Select One"))
		{
			flag = true;
			hash_page_data.put("x_country_err", "*");			
		} else {
			hash_page_data.put("x_country_err", "");
		}		

		 // Reached only when every required field and both drop-downs passed.
		 if (!flag) {
			 String errs = null;
			 // Register the user. A null result means success and the rest is skipped;
			 // otherwise the form is shown again with the error message
			 boolean skip = false;	
			Createdemoregister obj = new Createdemoregister();
				try {
					// The registration runs on the same request, response and servlet; getresult
					// gives null for success or an error text, which ends up in the message line.
					obj.serve(req,resp,servlet);
					errs = obj.getresult();
					if (errs == null)
					{
						skip = true;
					}

				}
				catch(Exception e) {
					e.printStackTrace();
					// A thrown exception is turned into an error text, so the user sees the form
					// again instead of an error page.
					errs = "Registration could not be completed (" + e + ")";
				}
			 if (skip) {
				 // Returning null rather than a map tells the caller that registration succeeded.
				 return null;
			 }
			 // Optional fields are copied back only when the parameter is present, so an absent
			 // one keeps its value from the session map.
			 String[] comments = getStringParameterValues("x_comments");
			 if(comments != null) {
				 hash_page_data.put("x_comments", comments[0]);
			 }
			 
             String[] x_used = getStringParameterValues("x_used");
             if(x_used != null) {
                 hash_page_data.put("x_used", x_used[0]);
             }
			// A checkbox parameter is taken as ticked when it is present at all, whatever its
			// value; absent means unticked.
			String[] x_sendme = getStringParameterValues("x_sendme");
			if( x_sendme != null )
			{	
				hash_page_data.put("x_sendme_check", "checked");
			} else {
				hash_page_data.put("x_sendme_check", "");
			}

			x_sendme = getStringParameterValues("x_demo");
			if( x_sendme != null )
			{	
				hash_page_data.put("x_demo_check", "checked");
			} else {
				hash_page_data.put("x_demo_check", "");
			}

			x_sendme = getStringParameterValues("x_info");
			if( x_sendme != null )
			{	
				hash_page_data.put("x_info_check", "checked");
			} else {
				hash_page_data.put("x_info_check", "");
			}
			
/********** Following block of code deals with the selection of an appropriate state element. **************************/			
			
			Vector list11 = new Vector();
			String[] parmval1 = getStringParameterValues("x_state");
			for (int j=0; j < statevector.size() ;j++)
			{
				HashMap temp = new HashMap();
				temp.put("x_state",statevector.elementAt(j));
				temp.put("val",statevector.elementAt(j));
				// Match is exact string equality with the submitted value; if nothing matches, no
				// row is marked selected.
				if(parmval1[0].equals((String)statevector.elementAt(j)))
				{
						temp.put("x_state_select","selected");
				}
				list11.add(temp);
			}

			HashMap[] select11 = new HashMap[list11.size()];
			list11.copyInto(select11);
			hash_page_data.put("list_x_state",select11);
			
/********** Following block of code deals with the selection of an appropriate country element. **************************/			

			Vector list12 = new Vector();
			String[] parmval2 = getStringParameterValues("x_country");
			for (int j=0; j < countryvector.size() ;j++)
			{
				HashMap temp = new HashMap();
				temp.put("x_country",countryvector.elementAt(j));
				temp.put("val",countryvector.elementAt(j));
				if(parmval2[0].equals((String)countryvector.elementAt(j)))
				{
						temp.put("x_country_select","selected");
				}
				list12.add(temp);
			}

			HashMap[] select12 = new HashMap[list12.size()];
			list12.copyInto(select12);
			hash_page_data.put("list_x_country",select12);

/********** Following block of code deals with the selection of an appropriate hear element. **************************/			

			Vector list13 = new Vector();
			String[] parmval3 = getStringParameterValues("x_hear");
			for (int j=0; j < hearvector.size() ;j++)
			{
				HashMap temp = new HashMap();
				temp.put("x_hear",hearvector.elementAt(j));
				temp.put("val",hearvector.elementAt(j));
				if(parmval3[0].equals((String)hearvector.elementAt(j)))
				{
						temp.put("x_hear_select","selected");
				}
				list13.add(temp);
			}

			HashMap[] select13 = new HashMap[list13.size()];
			list13.copyInto(select13);
			hash_page_data.put("list_x_hear",select13);

/********** Following block of code deals with the selection of an appropriate involve element. **************************/			

			Vector list14 = new Vector();
			String[] parmval4 = getStringParameterValues("x_involve");
			for (int j=0; j < involvevector.size() ;j++)
			{
				HashMap temp = new HashMap();
				temp.put("x_involve",involvevector.elementAt(j));
				temp.put("val",involvevector.elementAt(j));
				if(parmval4[0].equals((String)involvevector.elementAt(j)))
				{
						temp.put("x_involve_select","selected");
				}
				list14.add(temp);
			}

			HashMap[] select14 = new HashMap[list14.size()];
			list14.copyInto(select14);
			hash_page_data.put("list_x_involve",select14);
			
			 // Add the mandatory field values back so that they can auto-populate the form
			 for(int i=0; i< si_relationships.length; i++) {
				 String[] parmval = getStringParameterValues(si_relationships[i]);
				 // Puts each required field's first submitted value back so the inputs show what
				 // the user typed.
				 hash_page_data.put(si_relationships[i], parmval[0]);
			 }

			 
			 // The text from registration or the exception is wrapped in red markup; for example
			 // an exception text E shows as "Error: E".
			 hash_page_data.put(".err_alert","<font color=\"#FF0000\"> Error: " + errs	+ "</font>");
			 return hash_page_data;
		 }
		
		 // Validation-failure path: it rebuilds the same checkboxes, lists and fields as the
		 // registration-error path above, but with a generic message.
		 String[] comments = getStringParameterValues("x_comments");
		 if(comments != null) {
			 hash_page_data.put("x_comments", comments[0]);
		 }
 
         String[] x_used = getStringParameterValues("x_used");
         if(x_used != null) {
             hash_page_data.put("x_used", x_used[0]);
         }

		String[] x_sendme = getStringParameterValues("x_sendme");
		if( x_sendme != null )
		{	
			hash_page_data.put("x_sendme_check", "checked");		
		} else {
			hash_page_data.put("x_sendme_check", "");		
		}

		x_sendme = getStringParameterValues("x_demo");
		if( x_sendme != null )
		{	
			hash_page_data.put("x_demo_check", "checked");
		} else {
			hash_page_data.put("x_demo_check", "");
		}

		x_sendme = getStringParameterValues("x_info");
		if( x_sendme != null )
		{	
			hash_page_data.put("x_info_check", "checked");
		} else {
			hash_page_data.put("x_info_check", "");
		}
/********** Following block of code deals with the selection of an appropriate state element. **************************/			
		
		Vector list5 = new Vector();
		// Rebuilt with the submitted value marked, so a state choice that passed validation stays
		// chosen while other fields are fixed.
		String[] parmval5 = getStringParameterValues("x_state");
		for (int j=0; j < statevector.size() ;j++)
		{
			HashMap temp = new HashMap();
			temp.put("x_state",statevector.elementAt(j));
			temp.put("val",statevector.elementAt(j));
			if(parmval5[0].equals((String)statevector.elementAt(j)))
			{
					temp.put("x_state_select","selected");
			}
			list5.add(temp);
		}

		HashMap[] select5 = new HashMap[list5.size()];
		list5.copyInto(select5);
		hash_page_data.put("list_x_state",select5);
													
/********** Following block of code deals with the selection of an appropriate country element. **************************/			

		Vector list15 = new Vector();
		String[] parmval7 = getStringParameterValues("x_country");
		for (int j=0; j < countryvector.size() ;j++)
		{
			HashMap temp = new HashMap();
			temp.put("x_country",countryvector.elementAt(j));
			temp.put("val",countryvector.elementAt(j));
			if(parmval7[0].equals((String)countryvector.elementAt(j)))
			{
					temp.put("x_country_select","selected");
			}
			list15.add(temp);
		}

		HashMap[] select15 = new HashMap[list15.size()];
		list15.copyInto(select15);
		hash_page_data.put("list_x_country",select15);

/********** Following block of code deals with the selection of an appropriate hear element. **************************/			

		Vector list16 = new Vector();
		String[] parmval6 = getStringParameterValues("x_hear");
		for (int j=0; j < hearvector.size() ;j++)
		{
			HashMap temp = new HashMap();
			temp.put("x_hear",hearvector.elementAt(j));
			temp.put("val",hearvector.elementAt(j));
			if(parmval6[0].equals((String)hearvector.elementAt(j)))
			{
					temp.put("x_hear_select","selected");
			}
			list16.add(temp);
		}

		HashMap[] select16 = new HashMap[list16.size()];
		list16.copyInto(select16);
		hash_page_data.put("list_x_hear",select16);

/********** Following block of code deals with the selection of an appropriate involve element. **************************/			

		Vector list17 = new Vector();
		String[] parmval8 = getStringParameterValues("x_involve");
		for (int j=0; j < involvevector.size() ;j++)
		{
			HashMap temp = new HashMap();
			temp.put("x_involve",involvevector.elementAt(j));
			temp.put("val",involvevector.elementAt(j));
			if(parmval8[0].equals((String)involvevector.elementAt(j)))
			{
					temp.put("x_involve_select","selected");
			}
			list17.add(temp);
		}

		HashMap[] select17 = new HashMap[list17.size()];
		list17.copyInto(select17);
		hash_page_data.put("list_x_involve",select17);
													
		 
		 // Refills every required field, including the empty ones, whose "*" markers were set
		 // above.
		 for(int i=0; i< si_relationships.length; i++) {
			 String[] parmval = getStringParameterValues(si_relationships[i]);
			 hash_page_data.put(si_relationships[i], parmval[0]);
		 }
		
		 // Unlike the registration-error message, this one names no cause; the "*" markers show
		 // which fields failed.
		 hash_page_data.put(".err_alert","<font color=\"#FF0000\"> Please verify the marked fields.</font>");
		 return hash_page_data;
	 }
	
	String getTemplateName()
	 {
		 // Template the page data is merged into.
		 return "ipaq_requestdemo.htm";
	 }	 

	 String getSubmitPage()
	 {
		 // Submit and cancel both lead to the same page name.
		 return "Thankyoudemo";
	 }
	
	 String getCancelPage()
	 {
		 return "Thankyoudemo";
	 }	 
	
	 protected boolean isLoginForm()
	 {
		 // Reports this form to the base class as a login form.
		 return true;
	 }

/**
 * Names of the required fields; each name is used as a parameter, as the key that refills its
 * input and, with "_err" appended, as its marker key, so adding a name here makes that field
 * required.
 */
private String[] si_relationships = {"x_first_name","x_company_name","x_street_address1","x_email","x_phone_number","x_zip_code","x_city"};

}
