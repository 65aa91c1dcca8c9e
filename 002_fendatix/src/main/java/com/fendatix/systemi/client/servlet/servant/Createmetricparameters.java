/*
 * Processes the metric parameters popup form: it names the template and sends both submit and
 * cancel to the same page. submitData reads four parallel request arrays, builds one
 * Metricparameters per entry, appends each to the shared store and puts that store into commands
 * under "METRICPARAMS".
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.server.common.Metricparameters;
import com.fendatix.systemi.server.common.Metricparameterstore;
import com.fendatix.systemi.util.AroundDate;

import java.sql.Types;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Form processor for the metric parameters popup.
 */
public class Createmetricparameters extends BaseFormProcessor {	   	
	/**
	 * The store lives as long as this instance, so each call to submitData adds to the entries
	 * already in it.
	 */
	public Metricparameterstore store = new Metricparameterstore();
	HashMap producePageData()
	{
		return (null);
	}
	HashMap validateFormData() {
		return (null);
	}
	String getTemplateName() {
		return ("metricmgr_edit_parameters_popup.htm");
	}
	String getSubmitPage(){
		return ("Bringcreatemetrics");
	}
	String getCancelPage(){
		return("Bringcreatemetrics");
	}
	private HashMap submitData( HashMap commands) { 
		// Parameter names are taken in the order the request enumerates them; if fewer than four
		// names follow the first check, nextElement throws NoSuchElementException.
		Enumeration names = req.getParameterNames();
		String[] paramn, type,val,direction;
  		//the first four request parameters hold name, type, value and direction of each metric parameter
  		if (names.hasMoreElements()){
  			paramn = getStringParameterValues((String)names.nextElement());//paramname
  			type = getStringParameterValues((String)names.nextElement());//type
  			val = getStringParameterValues((String)names.nextElement());//value
  			direction = getStringParameterValues((String)names.nextElement());
  			// The loop runs over the name array, so type, val and direction must each have at
  			// least as many entries.
  			for (int i=0;i < paramn.length;i++){
  				Metricparameters parameters = new Metricparameters();
  				parameters.setParameterName(paramn[i]);
  				parameters.setParameterType(AroundDate.getInteger(type[i]));
  				parameters.setDirection(AroundDate.getInteger(direction[i]));
  				// Both branches store the value wrapped in single quotes, so "abc" becomes
  				// "'abc'".
  				if (AroundDate.getInteger(type[i]) == Types.DATE){
  					parameters.setParameterValue(new StringBuffer().append("'").append(val[i]).append("'").toString());//if date type, wrap with '
  				}else{
  					parameters.setParameterValue(new StringBuffer().append("'").append(val[i]).append("'").toString());
  				}
	  			store.addElement(parameters);
  			}
  			commands.put("METRICPARAMS", store);
  			return commands;
		}
  		// When the request has no parameters, commands is returned without a METRICPARAMS entry.
  		return commands;
	}
}
