/*
 * Handles a demo registration form post: it reads two lines from an address file, writes the
 * submitted fields as a new CSV line into info.csv, and mails an HTML summary of the same fields.
 * serve drives the work in this order: readit for the address file, then saveit, which calls
 * readit again and getFileContent, then getContent for the mail body. si_relationships and
 * si_relationships2 are parallel arrays shared by both builders: the request parameter names and
 * their mail labels. Any failure is recorded in message, which getresult returns.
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

/**
 * Handles the demo registration form: stores the entry in a CSV file
 * and mails the form contents.
 */
public class Createdemoregister extends AbstractPageServant {

	public Createdemoregister () {
		super ();
	}

	/**
	 * The CSV rewrite happens before the mail is built, so an entry is saved even when sending
	 * fails afterwards.
	 */
	public void serve (final HttpServletRequest req,
									final HttpServletResponse res,
									final HttpServlet servlet) 
							throws IOException, ServletException {

							    
					    // Read the sender and receiver email addresses into a vector
                        Vector permissions = readit("/systemi/current/Systemi/Resource/Text/demoaddress.txt");
                        // readit returns an empty Vector for a missing or unreadable file, so this
                        // check also covers that case and returns before anything is saved or
                        // mailed.
                        if (permissions.size () < 2) {
                            message = "Address file is missing or incomplete";
                            return;
                        }
                        String permission = (String) permissions.elementAt(0);
                        String email_to = (String) permissions.elementAt(1);
                        //change it to a csv format and save it on a file
                        saveit(req);
                        
                        SendMultipartMessage connect = new SendMultipartMessage (MailUtilities.getSession (),
                        																			null,
                        																			permission,
                        																			CLASS_ID,
                        																			-1L);
                    
                        connect.setSubject("REGISTRATION FORM for DEMO");
                    
                        connect.setFrom("registration@vendor.example");
                        connect.setTo(email_to);
                        connect.setBcc("");
                        connect.setCC("");
                        connect.setType("text/html");
 
                        // getBytes() encodes with the platform default charset, so non-ASCII form
                        // text depends on the server's settings.
                        connect.setContent(getContent(req).getBytes());
                        connect.generateMessage();

                        // On success message is left as it was, so a new instance that handled a
                        // good submission reports null through getresult.
                        if (!connect.sendMessage ()) {											  
                           message = "Mailer failed";
                        }
	}	

	/**
	 * Null means serve recorded no failure; otherwise it is one of the two texts set there.
	 */
	public String getresult () {
	    return message;
	}    
		
public Vector readit (String filename) {
	 
   String line;
   // Returns the file's lines in order, without line terminators. A missing file or read error is
   // swallowed and yields only the lines read so far, often none, so callers must check the size
   // rather than expect an exception.
   Vector contents = new Vector();
   
	try {
	
		BufferedReader infile = new BufferedReader (
															new FileReader (filename));

		while (infile.ready ()) {
			line = infile.readLine ();
			contents.add (line);
		}

		infile.close ();
	}
	catch (FileNotFoundException e) {
	}
	catch (IOException e) {
	}
  
  return contents;
}
  
 
	// Builds the HTML mail body from the form fields
	public String getContent (final HttpServletRequest req) {
		
        String body = "";
        
        // Label and parameter are taken by the same index, so si_relationships2 must be at least
        // as long as si_relationships (both hold 13). Only the first value of a repeated parameter
        // is shown, and an absent parameter prints the word null.
        for (int i = 0; i < si_relationships.length; i++) {
            String [] value = UnicodeHelper.getStringParameterValues (req, si_relationships[i]);
            if ( value != null)
                body = body + si_relationships2[i] + " " + escapeHtml (value[0]) +" <br>";
            else
                body = body + si_relationships2[i] +" " + "null" +" <br>";       
        }
        
        // The three check boxes count as Yes whenever the parameter is present, whatever its
        // value.
        if (UnicodeHelper.getStringParameterValues(req,"x_sendme") == null) {
                body = body + "Send Newsletter? " + ", " + "No" + " <br>";                            
           }
        else
                body = body +"Send Newsletter? " + "Yes" + " <br>";

        if (UnicodeHelper.getStringParameterValues(req,"x_demo") == null) {
                body =  body+"Free demo? " + ", " + "No" + " <br>";                            
           }
           
        else
                body = body+"Free demo? " + "Yes" + " <br>";
                
        if (UnicodeHelper.getStringParameterValues(req,"x_info") == null) {
                body = body+ "Product Info? " + ", " + "No" + " <br>";                            
           }
        else
                body = body+ "Product Info? " + "Yes" + " <br>";
                        
		
		return body;
	}

	// Encodes a form value for use as text in the HTML mail body
	private static String escapeHtml (String s) {
		// Replaces the five HTML-special characters with entities and copies everything else, e.g.
		// Tom & "Co" becomes Tom &amp; &quot;Co&quot;; null passes straight through.
		if (s == null) {
			return null;
		}
		StringBuffer out = new StringBuffer (s.length ());
		for (int i = 0; i < s.length (); i++) {
			char c = s.charAt (i);
			switch (c) {
				case '&': out.append ("&amp;"); break;
				case '<': out.append ("&lt;"); break;
				case '>': out.append ("&gt;"); break;
				case '"': out.append ("&quot;"); break;
				case '\'': out.append ("&#39;"); break;
				default: out.append (c);
			}
		}
		return out.toString ();
	}

// Rewrites the CSV file: header, the new entry, then the earlier entries
public void saveit (final HttpServletRequest req) {
	// one lock for all servants that rewrite info.csv (Createregister, Createcorpregister)
	synchronized (Createregister.class) {
 
   // The old lines must be read before the FileWriter below is opened, because opening it
   // truncates the file. If this read fails, contents is empty and the rewrite keeps only the
   // header and the new entry.
   Vector contents = readit ("/systemi/current/Systemi/Resource/Text/info.csv");



	try {
		// The numbered debug messages only trace progress through the rewrite.
		Logger.debug (CLASS_ID, "error 1", null);
		File file = new File ("/systemi/current/Systemi/Resource/Text/info.csv");
		Logger.debug (CLASS_ID, "error 2", null);
		String text = getFileContent (req);
		Logger.debug (CLASS_ID, "error 3 " + text, null);
		// Sixteen column names, matching the 13 text fields and then the three Yes/No columns that
		// getFileContent emits in the same order.
		String names = "Name,Company Name,Street Address,City,Zip code,Email address,Phone Number,State,"+ 
											"Country,Comments,Applications used,Hear about us,Industry,Newsletter,free Demo,Product Info";
		
		BufferedWriter fr =  new BufferedWriter (new FileWriter (file));

        Logger.debug (CLASS_ID, "error 4", null);
        fr.write (names.toCharArray ());
        fr.newLine ();
        // The new entry goes directly under the header, so the newest submission comes first:
        // header, A, B becomes header, NEW, A, B.
        fr.write (text.toCharArray ());
        fr.newLine ();
    
        Logger.debug (CLASS_ID, "error 5" + contents.size (), null);
		// line 0 is the old header
		for (int i = 1; i < contents.size (); i++) {
                Logger.debug (CLASS_ID, "error 6", null);            
				String p = (String) contents.elementAt (i);
                // Null elements are skipped instead of being written as a line.
                if (p != null) {
                        Logger.debug (CLASS_ID, "error 7" + p, null);            
                        fr.write (p.toCharArray ());
                        fr.newLine ();
                }
		}
    
		fr.close ();
        
	}
	catch (IOException e) {
          // Failures are only logged; serve is not told and still sends the mail.
          Logger.debug (CLASS_ID, "error 8", e);    
	}

	Logger.debug (CLASS_ID, "error 9", null);    
	}
}

       
     
    // Builds one CSV line from the form fields; commas in values become spaces
   public String getFileContent (final HttpServletRequest req) {
 		
        String body = "";
        
        // Builds 16 columns in header order, each text value followed by " ," and the last Yes/No
        // without a comma. Commas, CR and LF inside a value become spaces so that an entry stays
        // on one line, e.g. Doe, Jane becomes Doe  Jane , in the output.
        for (int i = 0; i < si_relationships.length; i++) {
            String [] value = UnicodeHelper.getStringParameterValues (req, si_relationships[i]);
            if (value != null)
                body = body + value[0].replace (',', ' ').replace ('\r', ' ').replace ('\n', ' ') + " ," ;
            else
                body = body + "null" + " ,";
        }
        
        if ( UnicodeHelper.getStringParameterValues(req,"x_sendme") == null) {
                body = body + "No ," ;                            
        } else {
                body = body +"Yes ,";
        }

        if (UnicodeHelper.getStringParameterValues(req,"x_demo") == null) {
                body =  body+"No ,";                            
         }
         
         else
                body = body+"Yes ,";
                
        if (UnicodeHelper.getStringParameterValues(req,"x_info") == null) {
                body = body + "No" ;                            
        }
         else
                body = body + "Yes" ;
                        

        
        return body;
   }    
/******** INSTANCE MEMBERS ********/

	private Connection connection;
	/**
	 * Request parameter names in CSV and mail order; the entry at the same index in
	 * si_relationships2 is its mail label.
	 */
	private String [] si_relationships = {"x_first_name", "x_company_name", "x_street_address1", "x_city", "x_zip_code", 
								   "x_email", "x_phone_number", "x_state", "x_country", "x_comments", "x_used", // 0-10
                                   "x_hear", "x_involve"};  //11 - 12
	private String [] si_relationships2 = {"Name?", "Company Name?", "Street Address?", "City?", "Zip code?", 
								   "Email address?", "Phone Number?", "State?", "Country?", "Comments?", 
								   "Applications used?", "How did you hear abt us?","Which industry is your company involved with?"};

	/**
	 * Set by serve only when a step fails, and read back through getresult.
	 */
	private String message = null;
	private int code = 0;
    private static final java.lang.String CLASS_ID = "Createregister";

	
}
