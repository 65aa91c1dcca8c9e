/*
 * Turns a field's stored date value into the pieces a push form template needs. The constructor
 * copies the capture point, result and form properties from the shared PushCommonProps, then runs
 * setProperties and processProperties. determineSubType chooses hidden, nonedit-date-field or
 * date-field, and fillSpecific branches on that choice, so it must be called after
 * determineSubType. fillSpecific parses the selected stored value, reads it in the capture point's
 * time zone, and puts the year, month, day, 12-hour hour, minute, second and AM/PM strings into
 * column_information under the field name plus a suffix. The two visible subtypes also put
 * .date_value.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.interfaces.DebugInter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.interfaces.NLSHolder;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class PushDateField extends PushFieldObj implements DebugInter,PushFieldInter {

    private static final String CLASS_ID = "PushDateField";

    PushDateField(PushCommonProps a_common_props) {
	capturepoint = a_common_props.capturepoint;
	result = a_common_props.result;
	this.form_props = a_common_props.form_props;
	this.common_props = a_common_props;
	setProperties();
	processProperties();
    }

    public void determineSubType() {
	// No subtype of a date field gets a button.
	this.need_button = false;
	if (hidden) {
	    sub_type = "hidden";
	} else if (!editable) {
		sub_type = "nonedit-date-field";
	}else{
	    sub_type = "date-field";
	}
    }
    public void fillSpecific() {
	// Add the year, month, day, hour, minute, second and AM/PM parts
	// and, for visible fields, .date_value
	if (result_values != null) {
	    result_values.printOut("PushDateField fillSpecific");

	}
	Date date = null;
	String display_value = result_values.getSelectedStoredValue();
	String year = "";
	String month = "";
	String day = "";
	String hour = "";
	String minute = "";
	// The second is never read from the date; it stays "0" for every subtype.
	String second = "0";
	String meridian = "AM";
	try {
	    if (display_value != null) {
		// On a parse failure the error is logged and date stays null, so every part except second
		// and meridian is left empty.
		date = PushObj.PUSH_INTERNAL_DATE_FORMAT.parse(display_value);
	    } 
	} catch (ParseException pe) {
		Logger.error(CLASS_ID, "Error in parsing - " + display_value, pe);
	}

	if (date != null) {
	  Calendar calendar = Calendar.getInstance();
	  calendar.setTime(date);
	  // Setting the zone after setTime keeps the same instant, and the fields below are read in
	  // the capture point's time zone.
	  calendar.setTimeZone(((NLSHolder)this.capturepoint).getTimeZone());
	  year = "" + calendar.get(Calendar.YEAR);
	  month = "" + (calendar.get(Calendar.MONTH) + 1);
	  if (month.length() == 1) {
	    month = "0" + month;
	  }
	  day = "" + calendar.get(Calendar.DAY_OF_MONTH);
	  if (day.length() == 1) {
	    day = "0" + day;
	  }
	  // Converts 24-hour time to a zero-padded 12-hour clock: 0 becomes 12 AM, 12 stays 12 PM, 13
	  // becomes 01 PM and 23 becomes 11 PM.
	  int hour_number = calendar.get(Calendar.HOUR_OF_DAY);
	  if (hour_number >= 12) {
	    meridian = "PM";
	  }
	  else {
	    meridian = "AM";
	  }
	  if (hour_number > 12) {
	    hour_number = hour_number - 12;
	  }
	  if (hour_number == 0) {
	    hour_number = 12;
	  }
	  if (hour_number > 9) {
	    hour = "" + hour_number;
	  } else {
	    hour = "0" + hour_number;
	  }
	  minute = "" + calendar.get(Calendar.MINUTE);
	  if (minute.length() == 1) {
	    minute = "0" + minute;
	  }
	}

	String column_name = common_props.getFieldName();
    if ("hidden".equals(sub_type)) {
		column_information.put(column_name + "_YEAR", year);
		column_information.put(column_name + "_MONTH", month);
		column_information.put(column_name + "_DAY", day);
		column_information.put(column_name + "_HOUR", hour);
		column_information.put(column_name + "_MINUTE", minute);
		column_information.put(column_name + "_SECOND", second);
		column_information.put(column_name + "_AMPM", meridian);
		// Hidden fields get only the parts, with no .date_value.
		return;
    }else if ("nonedit-date-field".equals(sub_type)){
	    try {
	    // A copy is formatted so that setting its time zone does not change the shared static
	    // format.
	    java.text.DateFormat display_format = (java.text.DateFormat) PushObj.PUSH_DISPLAY_DATE_FORMAT.clone();
	    display_format.setTimeZone(((NLSHolder)capturepoint).getTimeZone());
	    // The value is parsed again here. If that parse fails, the ParseException skips every put
	    // in this branch, so the field gets no keys at all.
	    String date_value = display_value == null ? "" : display_format.format(
				PushObj.PUSH_INTERNAL_DATE_FORMAT.parse(display_value));
	    column_information.put(".date_value", date_value);
	 column_information.put(column_name + "_YEAR", year);
	 column_information.put(column_name + "_MONTH", month);
	 column_information.put(column_name + "_DAY", day);
	 column_information.put(column_name + "_HOUR", hour);
	 column_information.put(column_name + "_MINUTE", minute);
	 column_information.put(column_name + "_SECOND", second);
	 column_information.put(column_name + "_AMPM", meridian);
		} catch (java.text.ParseException e) {
				Logger.error(CLASS_ID, "Error in parsing - " + display_value, e);
		}
    }else{
      	column_information.put(column_name + "_YEAR", year);
		column_information.put(column_name + "_MONTH", month);
		column_information.put(column_name + "_DAY", day);
		column_information.put(column_name + "_HOUR", hour);
		column_information.put(column_name + "_MINUTE", minute);
		column_information.put(column_name + "_SECOND", second);
		column_information.put(column_name + "_AMPM", meridian);

	
	// Editable fields get .date_value from the PUSH_FORM_DATE converter, which is passed the
	// current auxiliary column sequence as COL_SEQ.
	DateConverter dateconverter = DateConvFactory.getInstance("PUSH_FORM_DATE");
	HashMap obj_info = new HashMap();
	obj_info.put("COL_SEQ", "" + common_props.getCurrentAuxColSeq());
       column_information.put(".date_value",dateconverter.dateToHtml(date, column_name, obj_info));
	}
    }
    
   
}
