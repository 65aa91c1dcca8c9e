/*
 * Handles a corporate registration form in three steps: it reads a two-line address file, adds the
 * submitted values as a record to a shared CSV file, and mails an HTML summary. The first address
 * line goes to the mail object's principal argument and the second becomes the recipient. serve
 * stops with a message if the address file yields fewer than two lines. saveit rewrites the whole
 * CSV as a header, the new record, then the old lines after the old header, under a lock on
 * Createregister.class. getContent and getFileContent both walk si_relationships, and getContent
 * pairs each name with the label at the same index in si_relationships2.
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

public class Createcorpregister extends AbstractPageServant {

  private Connection connection;

  /* ******************************************************************************** 
   * Save the registration and mail it to the corporate address
   ****************************************************************************** */ 
  public void serve(HttpServletRequest request, HttpServletResponse response,
                      HttpServlet servlet) throws IOException, ServletException {
  
      
      // readit returns an empty vector when the file cannot be opened, so the size check also
      // covers a missing file.
      Vector v = readit("/systemi/current/Systemi/Resource/Text/corporateaddress.txt"); 
      if(v.size() < 2){
        message = "Address file is missing or incomplete";
        return;
      }
      
      String phoneNumber = (String)v.elementAt(0);
      
      String infoAddress = (String)v.elementAt(1);  
      
      // The record is saved before mailing, so a mail failure still leaves it in the CSV.
      saveit(request);
        
      SendMultipartMessage mail = new SendMultipartMessage(MailUtilities.getSession(),        
                                                           null,               // Attachment list
                                                           phoneNumber,        // Principal's address
                                                           "Createregister",   // CCMS User ID
                                                           -1L);               // Notification object ID
      
      mail.setSubject("REGISTRATION FORM - Corporate request");  //  mail subject 
      
      mail.setFrom("registration@mail.example");       // mail from address
      
      mail.setTo(infoAddress);                        // mail to address
      mail.setBcc("");                                // mail to address list of BCC - blind carbon copy
      
      mail.setCC("");                                 // mail to address list of CC  - carbon copy
      
      mail.setType("text/html");                      // Content type for mail message.
      
      // getBytes encodes the HTML with the platform default charset.
      mail.setContent(getContent(request).getBytes()); // content for mail message
      
      mail.generateMessage();                         // mail message    
      
      // message stays null when sending succeeds.
      if (!mail.sendMessage()) {  
          message="Mailer failed";
      }
  }

  /**
   * Returns null on success, or the address-file or mailer failure text.
   */
  public String getresult () {
      return message;
  }

  /* ***********************************************************************
   * - read line 
   ************************************************************************* */
  public Vector readit(String file) {  
      // Reads lines while ready() reports buffered input. Exceptions are swallowed, so the caller
      // gets whatever lines were read, or an empty vector when opening fails.
      String line = (String)null ;
      Vector v = new Vector();
      BufferedReader reader ;
  	  	    	
	  	try{
  	  	  reader = new BufferedReader(new FileReader(file));
	  	  while (reader.ready()) {
	  		line = reader.readLine();
  			v.add(line); 
	  	  }
  		  reader.close();
	  	}catch(FileNotFoundException filenotfoundexception){
	  	}catch(IOException ioexception){
	  	}
	  	return v;
	} 

  /* ******************************************************************************** 
   * Build the HTML mail body from the request parameters
   ****************************************************************************** */ 
  public String getContent(HttpServletRequest request) 
  {
  	
  	// Each field becomes "Label value <br>" with the value HTML-escaped, and an absent field shows
  	// as "null". For example, x_city=a<b gives "City? a&lt;b <br>".
  	String content = "";
  	String contenttmp = null ;
      
    for(int i = 0 ; i < si_relationships.length ; i++) {
      String paramArray[] = UnicodeHelper.getStringParameterValues(request , si_relationships[i]);
   	  if(paramArray != null) {
  	    contenttmp = escapeHtml(paramArray[0]); 
     content += si_relationships2[i] + " " + contenttmp + " <br>";    
       } else {                
	    contenttmp = "null"; 
	    content += si_relationships2[i] + " " +  contenttmp + " <br>"; 
	   }  
	     } 
	   
	  // Any value for the checkbox counts as Yes, even an empty one; only a missing parameter
	  // gives No.
	  if (UnicodeHelper.getStringParameterValues(request , "x_sendme") == (String[])null) {
          content += "Send Newsletter? " + ", No" + " <br>";
      } else {
          content += "Send Newsletter? " + "Yes" + " <br>";
      }  
	  
	  if (UnicodeHelper.getStringParameterValues(request , "x_demo") == (String[])null) {
          content += "Free demo? " + ", No" + " <br>";
      } else {
          content += "Free demo? " + "Yes" + " <br>";
      }  
	    
	   if (UnicodeHelper.getStringParameterValues(request , "x_info") == (String[])null) {
          content += "Product Info? " + ", No" + " <br>";
      } else {
          content += "Product Info? " + "Yes" + " <br>";
      }  
	   
  	 return content;
  } 

  /* ******************************************************************************** 
   * Encode plain text for inclusion in the HTML mail body
   ****************************************************************************** */ 
  private static String escapeHtml(String text) {
      // Replaces five characters and passes null through unchanged. For example, Tom & "Jerry"
      // becomes Tom &amp; &quot;Jerry&quot;.
      if (text == null) {
          return null;
      }
      StringBuffer sb = new StringBuffer(text.length());
      for (int i = 0; i < text.length(); i++) {
          char c = text.charAt(i);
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

  /* ***********************************************************************
   * -method to save info to file 
   ************************************************************************* */  
  public void saveit(HttpServletRequest request) {
    // one lock for all servants that rewrite info.csv (Createregister, Createdemoregister)
    synchronized (Createregister.class) {
  	// The old lines must be read before the file is reopened, because FileWriter truncates the
  	// file when it opens it.
  	Vector v = readit("/systemi/current/Systemi/Resource/Text/info.csv");
  	
  	    Logger.debug(CLASS_ID, "error 1" ,null) ;
        File f = new File("/systemi/current/Systemi/Resource/Text/info.csv");  
        Logger.debug(CLASS_ID, "error 2" ,null) ;
        
        String newline = getFileContent(request);  // get the comma sepereted record string to write in file
        
        Logger.debug(CLASS_ID, "error 3 " + newline,null) ;
        // Sixteen columns: the thirteen form fields followed by the three Yes/No flags from
        // getFileContent.
        String rfline = "Name,Company Name,Street Address,City,Zip code,Email address,Phone Number,State,Country,Comments,Applications used,Hear about us,Industry,Newsletter,free Demo,Product Info" ; 
        
  try {       
      
          BufferedWriter writer = new BufferedWriter(new FileWriter(f)); 
          Logger.debug(CLASS_ID, "error 4" ,null) ;
          
          writer.write(rfline.toCharArray()) ;
          writer.newLine();
          
          // The new record goes right after the header, so the newest registration is listed
          // first.
          writer.write(newline.toCharArray()) ;
          writer.newLine();
          
          Logger.debug(CLASS_ID, "error 5"+v.size() ,null) ;
            // skip the old header line
            for ( int i=1; i<v.size(); i++) {
          	Logger.debug(CLASS_ID, "error 6" ,null) ;
          	// The loop starts at 1, which drops the old header line because a fresh header was
          	// written above.
          	String value = (String)v.elementAt(i);
          	if (value != null) {
          	    Logger.debug(CLASS_ID, "error 7"+ value ,null) ;
          	    writer.write(value.toCharArray()) ;
          	    writer.newLine();               
          	}  
              }            
          writer.close();      
      }
      catch (IOException ioexception){
          // The exception is logged and swallowed, so serve still goes on to send the mail.
          Logger.debug(CLASS_ID, "error 8" ,ioexception) ;
      }
          Logger.debug(CLASS_ID, "error 9" ,null) ;
    }
  }// end of saveit
  
  /* ******************************************************************************** 
   * Build the comma separated record from the request parameters
   ****************************************************************************** */ 
  public String getFileContent(HttpServletRequest request) 
  {
      
      // Each field is written as "value ," with commas, CR and LF replaced by spaces so that a
      // value cannot split a column or a row. For example, "Acme, Inc" becomes "Acme  Inc ,".
      // Absent fields are written as "null".
      String content = "";
      String contenttmp = null ;
      
    for(int i = 0 ; i < si_relationships.length ; i++) {
        String paramArray[] = UnicodeHelper.getStringParameterValues(request , si_relationships[i]);
	   if(paramArray != null) {
	       contenttmp = paramArray[0].replace(',',' ').replace('\r',' ').replace('\n',' '); 
	       content += contenttmp  + " ," ;
	   } else {                
	       contenttmp =  "null";       
               content += contenttmp  + " ," ;
	   }  
    }
       if (UnicodeHelper.getStringParameterValues(request , "x_sendme") == (String[])null) {
        	content += "No" + " ," ;
        } else {
        	content += "Yes" + " ," ;
        }  
       
       if (UnicodeHelper.getStringParameterValues(request , "x_demo") == (String[])null) {
    	   content += "No" + " ," ;
        } else {
    	   content += "Yes" + " ," ;
        }  
         
       if (UnicodeHelper.getStringParameterValues(request , "x_info") == (String[])null) {
        	// The last column gets no trailing separator, which keeps the record at sixteen
        	// columns.
        	content += "No" ;
        } else {
        	content += "Yes" ;
        }  
         
  return content;
  }

  
 

  /* ******************************************************************************** 
   * Constants
   ****************************************************************************** */
  
  // declare parameter list used by processPage
  private String[] si_relationships = new String[] { "x_first_name", "x_company_name","x_street_address1", "x_city",
        "x_zip_code", "x_email", "x_phone_number", "x_state", "x_country", "x_comments", "x_used", "x_hear", "x_involve" } ;

  /**
   * These labels line up by index with si_relationships; getContent reads both arrays with the
   * same index, so they must have the same length.
   */
  private String[] si_relationships2 = new String[] { "Name?", "Company Name?","Street Address?", "City?",
        "Zip code?", "Email address?", "Phone Number?", "State?", "Country?", "Comments?", "Applications used?", "How did you hear abt us?", "Which industry is your company involved with?" } ;
   

  // HTML message
  private String message = null;

  // error code
  private int code = 0;

  /**
   * The id is "Createregister", so this class's log lines appear under that name.
   */
  private static final String CLASS_ID = "Createregister";
   
}
