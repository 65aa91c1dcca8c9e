/*
 * Drives a registration popup form in two passes. producePageData builds the first view: it flags
 * the required fields, the state and the country with "*", pre-checks the send-me box, sets a
 * prompt, and loads four option lists from text files through readit. It also keeps the raw option
 * vectors in the session data. validateFormData reads those vectors back, checks the submitted
 * fields and, when all pass, hands the request to Createregister. It returns null on success;
 * otherwise it returns the session data refilled with the user's entries, checkbox states,
 * reselected options and an error alert for redisplay.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public class Getregister extends BaseFormProcessor {

	/**
	 * Required free-text fields. Each name also keys a flag stored under the name plus "_err",
	 * where "*" marks the field and "" clears it. When the form is shown again, the submitted
	 * value is echoed back under the bare name.
	 */
	private String[] si_relationships = { "x_first_name", "x_company_name", "x_street_address1", "x_email",
			"x_phone_number", "x_zip_code", "x_city" };

	public Getregister() {
		// Show this page as a popup
		setPopup(true);
	}

	/**
	 * Builds the first view of the form, before anything has been submitted, so every required
	 * marker starts set and no option is preselected.
	 */
	HashMap producePageData() {
		HashMap l_data = getSessionData();

		String name = null;
		for (int i = 0; i < si_relationships.length; i++) {
			name = si_relationships[i];
			l_data.put(name + "_err", "*");
		}

		l_data.put("x_state_err", "*");
		l_data.put("x_country_err", "*");

		l_data.put("x_sendme_check", "checked");
		String errdata = "Please fill out the registration info. below. " + "Fields marked in  "
				+ "<font color=\"#FF0000\"> red </font> are required. </font>";
		l_data.put(".err_alert", errdata);

		// The four lists follow one pattern. readit loads the entries, and each entry becomes a
		// map holding it under its field key and under "val". The maps are then copied into an
		// array stored under list_ plus the field key. A missing file yields an empty vector and
		// so an empty list.
		String fname = "/systemi/current/Systemi/Resource/Text/states.txt";

		Vector v = readit(fname);
		Vector newv = new Vector();

		for (int i = 0; i < v.size(); i++) {
			HashMap h = new HashMap();
			h.put("x_state", v.elementAt(i));
			h.put("val", v.elementAt(i));
			newv.add(h);
		}

		HashMap[] hv1 = new HashMap[newv.size()];
		newv.copyInto(hv1);
		l_data.put("list_x_state", hv1);

		fname = "/systemi/current/Systemi/Resource/Text/country.txt";

		Vector v1 = readit(fname);
		Vector newv1 = new Vector();

		for (int i = 0; i < v1.size(); i++) {
			HashMap h = new HashMap();
			h.put("x_country", v1.elementAt(i));
			h.put("val", v1.elementAt(i));
			newv1.add(h);
		}

		HashMap[] hv2 = new HashMap[newv1.size()];
		newv1.copyInto(hv2);
		l_data.put("list_x_country", hv2);

		fname = "/systemi/current/Systemi/Resource/Text/hear.txt";

		Vector v2 = readit(fname);
		Vector newv2 = new Vector();

		for (int i = 0; i < v2.size(); i++) {
			HashMap h = new HashMap();
			h.put("x_hear", v2.elementAt(i));
			h.put("val", v2.elementAt(i));
			newv2.add(h);
		}

		HashMap[] hv3 = new HashMap[newv2.size()];
		newv2.copyInto(hv3);
		l_data.put("list_x_hear", hv3);

		fname = "/systemi/current/Systemi/Resource/Text/involve.txt";

		Vector v3 = readit(fname);
		Vector newv3 = new Vector();

		for (int i = 0; i < v3.size(); i++) {
			HashMap h = new HashMap();
			h.put("x_involve", v3.elementAt(i));
			h.put("val", v3.elementAt(i));
			newv3.add(h);
		}

		HashMap[] hv4 = new HashMap[newv3.size()];
		newv3.copyInto(hv4);
		l_data.put("list_x_involve", hv4);

		// The raw vectors stay in the session data so validateFormData can rebuild the lists and
		// mark the submitted choice without rereading the files.
		l_data.put("statevector", v);
		l_data.put("countryvector", v1);
		l_data.put("hearvector", v2);
		l_data.put("involvevector", v3);
		
		return l_data;
	}

	// Reads every other line of the given file; the line after each entry is skipped.
	public Vector readit(String fnam) {
		Vector v = new Vector();
		BufferedReader br = null;

		try {
			br = new BufferedReader(new FileReader(fnam));

			// ready() is checked again before the skip so a file with an odd number of lines ends
			// after its last kept line; for five lines A to E the result is A, C, E.
			while (br.ready()) {
				v.add(br.readLine());
				if (br.ready())
					br.readLine();
			}
			br.close();

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		// Both exception kinds are swallowed, so a missing or unreadable file gives an empty
		// vector, or only the lines read before the failure.
		return v;
	}

	/**
	 * Returns null once Createregister reports success. Any other outcome returns the session data
	 * prepared for redisplay.
	 */
	HashMap validateFormData() {
		HashMap data = getSessionData();
		HashMap h_data = null;
		Vector v_data = null;
		String name = null;
		String value = null;
		boolean valid = true;
		boolean commit = false;

		// These vectors are read from the session data that producePageData filled, so that method
		// must have run first in the same session.
		Vector v = (Vector) data.get("statevector");
		Vector v1 = (Vector) data.get("countryvector");
		Vector v2 = (Vector) data.get("hearvector");
		Vector v3 = (Vector) data.get("involvevector");

		for (int i = 0; i < si_relationships.length; i++) {
			name = si_relationships[i];
			// Only an exactly empty string fails, so whitespace counts as filled. Each flag is
			// reset on every pass, so a corrected field loses its marker.
			value = getStringParameterValues(name)[0];
			if (value.equals("")) {
				valid = false;
				data.put(name + "_err", "*");
			} else
				data.put(name + "_err", "");
		}

		String s_state = getStringParameterValues("x_state")[0];
		// The value Select One counts as no choice for the state and the country lists.
		if (s_state.equals("Select One")) {
			valid = false;
			data.put("x_state_err", "*");
		} else
			data.put("x_state_err", "");

		String s_country = getStringParameterValues("x_country")[0];
		if (s_country.equals("Select One")) {
			valid = false;
			data.put("x_country_err", "*");
		} else
			data.put("x_country_err", "");

		// Registration runs only when every check passed. Createregister.getresult returning null
		// is taken as success; a non-null result or an exception becomes status1 and is shown in
		// the alert.
		if (valid) {
			String status1 = null;
			Createregister c = new Createregister();
			try {
				c.serve(req, resp, servlet);
				status1 = c.getresult();
				if (status1 == null)
					commit = true;
			} catch (Exception e) {
				e.printStackTrace();
				status1 = "Registration could not be completed.";
			}

			if (commit) {
				return null;
			} else {
				String temp = null;
				String[] hold = getStringParameterValues("x_comments");
				// The comments and used fields are optional and are copied back only when sent.
				if (hold != null) {
					temp = hold[0];
					data.put("x_comments", temp);
				}

				String temp1 = null;
				String[] hold1 = getStringParameterValues("x_used");
				if (hold1 != null) {
					temp1 = hold1[0];
					data.put("x_used", temp1);
				}

				// A checkbox counts as checked whenever its parameter is present, since browsers
				// do not submit unchecked boxes.
				if ((getStringParameterValues("x_sendme")) != null)
					data.put("x_sendme_check", "checked");
				else
					data.put("x_sendme_check", "");

				if ((getStringParameterValues("x_demo")) != null)
					data.put("x_demo_check", "checked");
				else
					data.put("x_demo_check", "");

				if ((getStringParameterValues("x_info")) != null)
					data.put("x_info_check", "checked");
				else
					data.put("x_info_check", "");

				v_data = new Vector();
				String[] xstate = getStringParameterValues("x_state");

				// Only the option whose text equals the submitted value gets the select key, so
				// the template reselects it; submitting the second state marks just the second
				// map.
				for (int ii = 0; ii < v.size(); ii++) {
					h_data = new HashMap();
					h_data.put("x_state", v.elementAt(ii));
					h_data.put("val", v.elementAt(ii));
					if (xstate[0].equals((String) v.elementAt(ii)))
						h_data.put("x_state_select", "selected");
					v_data.add(h_data);
				}

				HashMap[] hv2 = new HashMap[v_data.size()];
				v_data.copyInto(hv2);
				data.put("list_x_state", hv2);

				v_data = new Vector();
				String[] xcountry = getStringParameterValues("x_country");

				for (int ii = 0; ii < v1.size(); ii++) {
					h_data = new HashMap();
					h_data.put("x_country", v1.elementAt(ii));
					h_data.put("val", v1.elementAt(ii));
					if (xcountry[0].equals((String) v1.elementAt(ii)))
						h_data.put("x_country_select", "selected");
					v_data.add(h_data);
				}

				HashMap[] hv3 = new HashMap[v_data.size()];
				v_data.copyInto(hv3);
				data.put("list_x_country", hv3);

				v_data = new Vector();
				String[] xhear = getStringParameterValues("x_hear");

				for (int ii = 0; ii < v2.size(); ii++) {
					h_data = new HashMap();
					h_data.put("x_hear", v2.elementAt(ii));
					h_data.put("val", v2.elementAt(ii));
					if (xhear[0].equals((String) v2.elementAt(ii)))
						h_data.put("x_hear_select", "selected");
					v_data.add(h_data);
				}

				HashMap[] hv4 = new HashMap[v_data.size()];
				v_data.copyInto(hv4);
				data.put("list_x_hear", hv4);

				v_data = new Vector();
				String[] xinvolve = getStringParameterValues("x_involve");

				for (int ii = 0; ii < v3.size(); ii++) {
					h_data = new HashMap();
					h_data.put("x_involve", v3.elementAt(ii));
					h_data.put("val", v3.elementAt(ii));
					if (xinvolve[0].equals((String) v3.elementAt(ii)))
						h_data.put("x_involve_select", "selected");
					v_data.add(h_data);
				}

				HashMap[] hv5 = new HashMap[v_data.size()];
				v_data.copyInto(hv5);
				data.put("list_x_involve", hv5);

				// Submitted values of the required fields are written back so the user does not
				// retype them.
				for (int j = 0; j < si_relationships.length; j++) {
					String[] name1 = getStringParameterValues(si_relationships[j]);
					data.put(si_relationships[j], name1[0]);
				}

				data.put(".err_alert", "<font color=\"#FF0000\"> Error: " + status1 + "</font>");

				return data;
			}
		} else {
			// Same redisplay steps as the failed-registration branch, differing only in the alert
			// text.
			String temp = null;
			String[] hold = getStringParameterValues("x_comments");
			if (hold != null) {
				temp = hold[0];
				data.put("x_comments", temp);
			}

			String temp1 = null;
			String[] hold1 = getStringParameterValues("x_used");
			if (hold1 != null) {
				temp1 = hold1[0];
				data.put("x_used", temp1);
			}

			if ((getStringParameterValues("x_sendme")) != null)
				data.put("x_sendme_check", "checked");
			else
				data.put("x_sendme_check", "");

			if ((getStringParameterValues("x_demo")) != null)
				data.put("x_demo_check", "checked");
			else
				data.put("x_demo_check", "");

			if ((getStringParameterValues("x_info")) != null)
				data.put("x_info_check", "checked");
			else
				data.put("x_info_check", "");

			v_data = new Vector();
			String[] xstate = getStringParameterValues("x_state");

			for (int ii = 0; ii < v.size(); ii++) {
				h_data = new HashMap();
				h_data.put("x_state", v.elementAt(ii));
				h_data.put("val", v.elementAt(ii));
				if (xstate[0].equals((String) v.elementAt(ii)))
					h_data.put("x_state_select", "selected");
				v_data.add(h_data);
			}

			HashMap[] hv2 = new HashMap[v_data.size()];
			v_data.copyInto(hv2);
			data.put("list_x_state", hv2);

			v_data = new Vector();
			String[] xcountry = getStringParameterValues("x_country");

			for (int ii = 0; ii < v1.size(); ii++) {
				h_data = new HashMap();
				h_data.put("x_country", v1.elementAt(ii));
				h_data.put("val", v1.elementAt(ii));
				if (xcountry[0].equals((String) v1.elementAt(ii)))
					h_data.put("x_country_select", "selected");
				v_data.add(h_data);
			}

			HashMap[] hv3 = new HashMap[v_data.size()];
			v_data.copyInto(hv3);
			data.put("list_x_country", hv3);

			v_data = new Vector();
			String[] xhear = getStringParameterValues("x_hear");

			for (int ii = 0; ii < v2.size(); ii++) {
				h_data = new HashMap();
				h_data.put("x_hear", v2.elementAt(ii));
				h_data.put("val", v2.elementAt(ii));
				if (xhear[0].equals((String) v2.elementAt(ii)))
					h_data.put("x_hear_select", "selected");
				v_data.add(h_data);
			}

			HashMap[] hv4 = new HashMap[v_data.size()];
			v_data.copyInto(hv4);
			data.put("list_x_hear", hv4);

			v_data = new Vector();
			String[] xinvolve = getStringParameterValues("x_involve");

			for (int ii = 0; ii < v3.size(); ii++) {
				h_data = new HashMap();
				h_data.put("x_involve", v3.elementAt(ii));
				h_data.put("val", v3.elementAt(ii));
				if (xinvolve[0].equals((String) v3.elementAt(ii)))
					h_data.put("x_involve_select", "selected");
				v_data.add(h_data);
			}

			HashMap[] hv5 = new HashMap[v_data.size()];
			v_data.copyInto(hv5);
			data.put("list_x_involve", hv5);

			for (int j = 0; j < si_relationships.length; j++) {
				String[] name1 = getStringParameterValues(si_relationships[j]);
				data.put(si_relationships[j], name1[0]);
			}

			data.put(".err_alert", "<font color=\"#FF0000\"> Please verify the marked fields.</font>");

			return data;
		}
	}

	// override from BaseFormProcessor.
	String getTemplateName() {
		return "cusomers_requestinfo.htm";
	}

	// override from BaseFormProcessor.
	String getSubmitPage() {
		return "Thankyou";
	}

	/**
	 * Cancelling leads to the same page as submitting.
	 */
	String getCancelPage() {
		return "Thankyou";
	}

	// override from BaseFormProcessor
	protected boolean isLoginForm() {
		return true;
	}

}
