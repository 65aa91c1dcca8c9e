/*
 * Mails a resume submitted through a web form: serve reads a sender and a recipient from a
 * two-line address file with readit, builds an HTML body from the form with getContent, and sends
 * it. Errors from reading the file or sending the mail are left in message for getresult.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.mail.MailUtilities;
import com.fendatix.systemi.mail.SendMultipartMessage;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Createresume extends AbstractPageServant
{
	private Connection connection;

	public void serve(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet) throws IOException, ServletException{
		Vector from_address = readit("/systemi/current/Systemi/Resource/Text/resumeaddress.txt");
		// readit may already have stored a more specific not-found or read error in message, so
		// the generic text is used only when nothing was recorded, e.g. when the file exists but
		// holds one line.
		if(from_address.size() < 2){
			if(message == null)
				message = "Address file is incomplete";
			return;
		}
		String From_address = (String)from_address.elementAt(0);
		String To_address = (String)from_address.elementAt(1);
		String subject = "RESUME FROM WEBSITE";
		SendMultipartMessage msg = new SendMultipartMessage(MailUtilities.getSession(), null, From_address, "Createresume", -1);
		msg.setSubject(subject);
		msg.setFrom("registration@mail.example");
		msg.setTo(To_address);
		String bcc="";
		msg.setBcc(bcc);
		msg.setCC("");
		msg.setType("text/html");
		msg.setContent(getContent(request).getBytes());
		msg.generateMessage();
		if(!msg.sendMessage()){
			message = "Mailer failed";
		}
	}
	public String getresult()
	{
		return message;
	}
	/**
	 * Returns the lines read so far, possibly none. On failure it records the reason in message
	 * instead of throwing.
	 */
	public Vector readit(String Address){
		Vector lines = new Vector();
		BufferedReader reader = null;
		try{
			reader = new BufferedReader(new FileReader(Address));
			while (reader.ready()) {
				lines.add(reader.readLine());
			}
			reader.close();
		}
		catch(FileNotFoundException e){
			message = "Address file not found: " + e.getMessage();
		}
		catch(IOException ioe){
			message = "Address file could not be read: " + ioe.getMessage();
		}
		return lines;
	}
	/**
	 * Writes one "label value <br>" line per field, using the first value only and escaping it for
	 * HTML; a missing field is shown as null.
	 */
	public String getContent(HttpServletRequest req){
		String content ="";
		String value[]=null;
		for(int cnt=0;cnt<parameterNames.length;cnt++){
			value = UnicodeHelper.getStringParameterValues(req,parameterNames[cnt]);
			if(value!=null)
			content += (parameterLabels[cnt] + " "+ escapeHtml(value[0]) + " <br>");
			else
			content += (parameterLabels[cnt] + " "+ "null" + " <br>");
		}
		return content;
	}
	/**
	 * Parallel with parameterLabels: index i of each array describes the same form field, so both
	 * must keep 9 entries in matching order.
	 */
	private String parameterNames[] = {
	"x_name",
	"x_email",
	"x_phone",
	"x_street_address1",
	"x_city",
	"x_state",
	"x_zip_code",
	"x_position",
	"x_resume"
	};
	private String parameterLabels[] = {
	"Name?",
	"Email address?",
	"Phone Number?",
	"Street Address1?",
	"City?",
	"State?",
	"Zip code?",
	"Job Title?",
	"Resume?"
	};
	/**
	 * Turns &, <, >, double quotes and single quotes into entities so submitted text shows as text
	 * in the mail body rather than as markup. A null argument returns null.
	 */
	private static String escapeHtml(String text){
		if(text == null)
			return null;
		StringBuffer sb = new StringBuffer(text.length());
		for(int i=0;i<text.length();i++){
			char c = text.charAt(i);
			switch(c){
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
	private String message = null;
	private int code = 0;
	private static final String CLASS_ID = "Createresume";
}
