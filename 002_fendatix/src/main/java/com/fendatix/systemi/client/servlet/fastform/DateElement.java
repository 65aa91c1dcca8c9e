package com.fendatix.systemi.client.servlet.fastform;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.util.SystemThread;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <CODE>DateElement</CODE> represents a date field.
 * It extends the generic {@link FormElement} class.
 *
 */

public class DateElement extends FormElement {

    private static final String CLASS_ID = "DateElement";

    //DATE FORMAT WHICH HAS TO BE USED WHILE CAPTURING OR DISPLAYING
    public static final SimpleDateFormat CAPTURE_INTERNAL_DATE_FORMAT =
    	new SimpleDateFormat ("MM/dd/yyyy HH:mm:ss", Locale.US);

	protected DateElement(ResultSet rs) throws SQLException {
		super(rs);
		kind = TIMESTAMP; // date element kind
		if(displayFormat == null || displayFormat.trim().length() == 0){
			// A blank display format falls back to the default timestamp converter.
			displayFormat = "PUSH_FORM_TIMESTAMP"; //the default display format
		}
	}

	/**
	 * Takes the html template from the date converter of the display format.
	 */
	public void processElement(Connection conn, DataModel parent)
	{
		super.processElement(conn, parent);
		DateConverter dateConvert = DateConvFactory.getInstance(displayFormat);
		Logger.debug(CLASS_ID, "date template :" + getHtmlTemplate(), null);
		// The converter's template replaces the inherited one, which the first debug line still
		// shows, and is then HTML-encoded.
		htmlTemplate = dateConvert.getHtmlTemplate();
		htmlTemplate = HttpUtils.htmlEncode(htmlTemplate);
		Logger.debug(CLASS_ID, "date template :" + htmlTemplate, null);
	}

	/**
	 * Sets the display value of the field and stores its value in the
	 * internal date format.
	 */
	public void processField(FormField field)
	{
		if (field.value == null || "".equals(field.value))
		{//field is empty
			// An empty field keeps its value and gets an empty display value.
			field.displayValue = setDisplayDate(null);
			return;
		}
		// The display value is taken first. value then becomes the stored string, in 24-hour
		// MM/dd/yyyy HH:mm:ss form with the US locale.
		field.displayValue = setDisplayDate((Date)field.getValue());
		field.value = getDateString((Date)field.getValue());
	}

    public String setDisplayDate(Date dateobj) {
		 if(dateobj == null)
		 	return "";

		 return DateConvFactory.getInstance(displayFormat).dateToString(dateobj);
	}


	/**
	 * get the stored string format of a date object.
	 */
	public static String getDateString(Date dateobj)
	{
		if(dateobj == null) return "";
		DateFormat formatter;
		// The shared formatter is cloned, so each call gets its own instance and the time zone set
		// here never alters the shared one.
		formatter = (DateFormat)CAPTURE_INTERNAL_DATE_FORMAT.clone();
		formatter.setTimeZone(SystemThread.getInstance().getTimeZone());
		return formatter.format(dateobj);
	}

	/**
	 * get date object from the stored string format.
	 */
	public static Date getDateObj(String str)
	{
		// Null or empty input gives null, and unparsable input also gives null rather than
		// throwing.
		if(str == null || str.equals("")) return null;
		Date dateObj =  null;
		try
		{
			// java.text.SimpleDateFormat is unsynchronized so parse() needs to be in sync
			synchronized (CAPTURE_INTERNAL_DATE_FORMAT)
			{
				DateFormat parser = (DateFormat)CAPTURE_INTERNAL_DATE_FORMAT.clone();
				parser.setTimeZone(SystemThread.getInstance().getTimeZone());
				dateObj = parser.parse(str);
			}
		    return dateObj;
		}
		catch(Exception e)
		{
			return null;
		}
	}
}
