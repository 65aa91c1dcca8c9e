/*
 * Handles a partner registration form post: serve reads a sender and a recipient from a two-line
 * address file, stores the submission as a row in a shared CSV file through saveit, then mails an
 * HTML summary built by getContent. Both renderings walk the parallel parameterNames and
 * parameterLabels arrays and then add three yes/no flags taken from checkbox fields. Failures are
 * recorded in the message field, which getresult hands back to the caller.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.mail.MailUtilities;
import com.fendatix.systemi.mail.SendMultipartMessage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Createregister extends AbstractPageServant
{
	private Connection connection;

	public void serve(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet) throws IOException, ServletException{
		Vector from_address = readit("/systemi/current/Systemi/Resource/Text/registeraddress.txt");
		if(from_address.size() < 2){
			message = "Address file is missing or incomplete";
			return;
		}
		String From_address = (String)from_address.elementAt(0);
		String To_address = (String)from_address.elementAt(1);
		String subject = "REGISTRATION FORM for Partners";
		// The CSV record is written before the mail is attempted, so a submission is stored even
		// when sending fails.
		saveit(request);
		SendMultipartMessage msg = new SendMultipartMessage(MailUtilities.getSession(), null, From_address, "Createregister", -1);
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
	 * Reads every line of the file into a Vector. File-not-found and read errors are swallowed, so
	 * callers get whatever lines were read before the failure, possibly none.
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
		}
		catch(IOException ioe){
		}
		finally{
			if(reader != null){
				try{
					reader.close();
				}
				catch(IOException ioe){
				}
			}
		}
		return lines;
	}
	/**
	 * Builds one "label value <br>" line per form field. It uses only the first value of a
	 * repeated parameter and escapes it for HTML, and an absent field is written as the text null.
	 * A checkbox counts as Yes whenever its parameter is present, whatever its value.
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
		if(UnicodeHelper.getStringParameterValues(req,"x_sendme") == null){
			content += ("Send Newsletter? " + ", No" + " <br>");
		}
		else{
			content += ("Send Newsletter? " + "Yes" + " <br>");
		}
		if(UnicodeHelper.getStringParameterValues(req,"x_demo") == null){
			content += ("Free demo? " + ", No" + " <br>");
		}
		else{
			content += ("Free demo? " + "Yes" + " <br>");
		}
		if(UnicodeHelper.getStringParameterValues(req,"x_info") == null){
			content += ("Product Info? " + ", No" + " <br>");
		}
		else{
			content += ("Product Info? " + "Yes" + " <br>");
		}
		return content;
	}
	/*
		* The information from the webpage will be saved in a csv file
	*/

	public void saveit(HttpServletRequest req){
		// The class-wide lock serialises the read and rewrite of info.csv across all instances in
		// this JVM. Without it, two concurrent submissions could each read the old file and
		// overwrite each other's row.
		synchronized (Createregister.class) {
		Vector previous = null;
		File saveFile = null;
		previous = readit("/systemi/current/Systemi/Resource/Text/info.csv");
		Logger.debug(CLASS_ID,"error 1",null);
		saveFile = new File("/systemi/current/Systemi/Resource/Text/info.csv");
		Logger.debug(CLASS_ID,"error 2",null);
		String content = getFileContent(req);
		Logger.debug(CLASS_ID,"error 3 "+content,null);
		String heading = "Name" + "," + "Company Name" + "," + "Street Address" + "," + "City" + "," + "Zip code" + "," + "Email address" + "," + "Phone Number" + "," + "State"  
		+ "," + "Country" + "," + "Comments" + "," + "Applications used" + "," + "Hear about us" + "," + "Industry" + "," + "Newsletter" + "," + "free Demo" + "," + "Product Info";
		
		int i=0;

		FileWriter fileWriter = null;
		BufferedWriter bufferedWriter = null;
		 try{
			// FileWriter truncates the file, but the old rows were already read into previous. The
			// new record goes right after the heading, so the file lists submissions newest first.
			fileWriter = new FileWriter(saveFile);
			bufferedWriter = new BufferedWriter(fileWriter);
			Logger.debug(CLASS_ID,"error 4",null);
			bufferedWriter.write(heading.toCharArray());
			bufferedWriter.newLine();
			bufferedWriter.write(content.toCharArray());
			bufferedWriter.newLine();
			Logger.debug(CLASS_ID,"error 5"+previous.size(),null);
			// line 0 of the old file is the heading, which was written above
			for(i=1;i<previous.size();i++){
				Logger.debug(CLASS_ID,"error 6",null);
				String temp =(String) previous.elementAt(i);
				
				// readLine can return null at end of stream, and such an entry is skipped rather
				// than written.
				if(temp!=null){
					Logger.debug(CLASS_ID,"error 7"+temp,null);
					bufferedWriter.write(temp.toCharArray());
					bufferedWriter.newLine();
				}
			}
			bufferedWriter.close();
		}
		catch (IOException ex){
			Logger.debug(CLASS_ID,"error 8",ex);
		}
		finally{
			try{
				if(bufferedWriter != null)
					bufferedWriter.close();
				else if(fileWriter != null)
					fileWriter.close();
			}
			catch (IOException ex){
				Logger.debug(CLASS_ID,"error 8",ex);
			}
		}
		Logger.debug(CLASS_ID,"error 9",null);
		}
	}
	/**
	 * Produces one CSV row in the heading's column order: 13 field values followed by the three
	 * Yes/No flags, 16 columns in all. Commas, carriage returns and line feeds inside a value
	 * become spaces, so the row stays on one line with a fixed column count; for example, "Main
	 * St, Apt 4" becomes "Main St  Apt 4".
	 */
	public String getFileContent(HttpServletRequest req){
		String content = "";
		String value[]=null;
		for(int cnt=0;cnt<parameterNames.length;cnt++){
			value = UnicodeHelper.getStringParameterValues(req,parameterNames[cnt]);
			if(value!=null)
			content += (value[0].replace(',',' ').replace('\r',' ').replace('\n',' ') + " ,");
			else
			content += ("null" + " ,");
		}
		if(UnicodeHelper.getStringParameterValues(req,"x_sendme") == null){
			content += ("No" + " ,");
		}
		else{
			content += ("Yes" + " ,");
		}
		if(UnicodeHelper.getStringParameterValues(req,"x_demo") == null){
			content += ("No" + " ,");
		}
		else{
			content += ("Yes" + " ,");
		}
		if(UnicodeHelper.getStringParameterValues(req,"x_info") == null){
			content += ("No");
		}
		else{
			content += ("Yes");
		}
		return content;
	}


	/**
	 * Request parameter names in the order used for both the mail and the CSV row. Index i pairs
	 * with parameterLabels[i], so both arrays must keep the same length and order, and the heading
	 * in saveit must follow the same order.
	 */
	private String parameterNames[] = {
		"x_first_name",
		"x_company_name",
		"x_street_address1",
		"x_city",
		"x_zip_code",
		"x_email",
		"x_phone_number",
		"x_state",
		"x_country",
		"x_comments",
		"x_used",
		"x_hear",
		"x_involve",
	};
	private String parameterLabels[] = {
		"Name?",
		"Company Name?",
		"Street Address?",
		"City?",
		"Zip code?",
		"Email address?",
		"Phone Number?",
		"State?",
		"Country?",
		"Comments?",
		"Applications used?",
		"How did you hear abt us?",
		"Which industry is your company involved with?"		
	};
	/**
	 * Replaces the five HTML-special characters with entities, e.g. Tom & "Jo" becomes Tom &amp;
	 * &quot;Jo&quot;. A null argument returns null.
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
	private static final String CLASS_ID = "Createregister";
}
