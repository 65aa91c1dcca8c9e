/*
 * Builds the data for a date-picker popup, reusing the session's data map after clearing it. On
 * the first request there is no "dater" parameter, so an empty date field is filled in. Otherwise
 * "dater" is parsed in the session's time zone. A valid date is echoed back HTML-encoded with flag
 * set to true. An unparsable one re-reads the field from the request and adds an "invalid date"
 * alert.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Getdatepopup extends BaseFormProcessor {

	public static final String N_MSG = "msg";
	public static final String N_PRO = "#!process";

	/**
	 * The pattern needs a two-digit month and day, a four-digit year, a 12-hour clock and an AM/PM
	 * marker. The formatter is per instance because SimpleDateFormat keeps mutable state.
	 */
	public final SimpleDateFormat CSV_DATE_FORMAT =
			new SimpleDateFormat( "MM/dd/yyyy hh:mm a", Locale.US);

	public Getdatepopup() {
		super();
		super.setPopup(true);
	}

	HashMap producePageData () {
		// The time zone is set again on each call, so parsing always uses the current session's
		// zone.
		this.CSV_DATE_FORMAT.setTimeZone(this.getTimeZone());
		HashMap hm = this.getSessionData();
		hm.clear();

		ObjectInter dateFld = new Datefld("x_date","_NRQ_");

		if(this.getStringParameterValue("dater") == null) {

			//Fresh navigation have no parms

			dateFld.doFill(hm, null, false);
			hm.put("flag","false");

		}else {

			// The previously entered date is put back into the screen and passed back

			Date date = null;

			try {
				// DateFormat.parse reads from the start of the text and ignores anything after a
				// match. Text that fails throws, and that leaves date null.
				date = this.CSV_DATE_FORMAT.parse(this.getStringParameterValue("dater"));
			}catch(Exception e) {
				//do nothing
			}

			if(date == null)
			{
				//The specified date is unparsable: refill the popup fields from the request and flag the error
				dateFld.read(this.req);
				((Datefld)dateFld).putbackmem(hm);
				hm.put("flag","false");
				hm.put(".err_alert","invalid date");

			}else {
				hm.put("flag", "true");
				hm.put("dater", htmlEncode(this.getStringParameterValue("dater")));
			}
		}
		hm.put("x_name",htmlEncode(this.getStringParameterValue("x_name")));
		return hm;

	}

	/**
	 * Replaces the five HTML-special characters with entities, so "a<b" becomes "a&lt;b". A null
	 * input comes back as null.
	 */
	private static String htmlEncode(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	HashMap validateFormData() {
		return null;
	}

	String getTemplateName() {
		return "date_popup_template.htm";
	}

	String getSubmitPage() {
		return null;
	}

	String getCancelPage() {
		return null;
	}

}
