package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is used by the Reportshistory servlet and
 * invokes the date Conversion Factory to do server side
 * date validations
 *
 */
public class Reportshistoryinput {

	private static final String CLASS_ID = "Reportshistoryinput";

	public static void buildDateCell(HashMap in) {

		DateConverter dateConv = DateConvFactory.getInstance();
		in.put("HIST_YEAR", "");
		in.put("HIST_MONTH", "");
		in.put("HIST_DAY", "");
		in.put("HIST_HOUR", "");
		in.put("HIST_MINUTE", "");
		in.put("HIST_AMPM", "PM");
		
		// template's name contains the target location
		// there is one date value for the target
		dateConv.dateToHtml("." + "HIST_DATE", "HIST", in);
	}
	
	/**
	 * returns a long value coresponding to te date and time values
	 * provided by the user. if the given date is invalid the function
	 * returns 0 and puts the error into DATE_ERROR.
	 */        
	public static long getLongDate(HttpServletRequest req, HashMap inputMap) {
    
		Date d = null;
		long longDate = 0;
		HashMap mip = new HashMap();
  
		d = DateConvFactory.getInstance().fieldsToTimestamp
				("HIST_DAY", "HIST_MONTH", 
				"HIST_YEAR", "HIST_HOUR",
				"HIST_MINUTE", "HIST_SECOND", 
				"HIST_AMPM", req, mip);

    
		if (d != null) {
			
			longDate = d.getTime();
			Logger.debug(CLASS_ID,"User entered history date... "+d.toString(),null);

		}
		
		else {
			Object errorMsg = mip.get("ErrorMsg") != null ? mip.get("ErrorMsg") : mip.get("ERRORMSG");
			Logger.debug(CLASS_ID, "Error with the date :"+ errorMsg, null);
			inputMap.put("DATE_ERROR", errorMsg);
		}        
		return longDate;
	}    
}
