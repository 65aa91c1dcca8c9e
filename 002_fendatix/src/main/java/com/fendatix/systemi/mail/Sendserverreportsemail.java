/*
 * Builds report e-mails and sends one to each recipient. For each recipient it runs every
 * configured report (one per association index), adds the results as attachments or inline bodies,
 * and wraps them in a message body in the recipient's chosen format. The shared EmailParams object
 * holds the per-send working state. Call setEmailParams before setReportParams, because the latter
 * reads the attachment type from it. Then sendReportEmails runs assembleEmailPerUser and sendMail
 * for each addressee. Across these methods a boolean result of true means an error.
 */
package com.fendatix.systemi.mail;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Substitutor;
import com.fendatix.systemi.client.servlet.servant.ReportsSetupDB;
import com.fendatix.systemi.client.servlet.servant.ReportsdetailsDB;
import com.fendatix.systemi.client.servlet.servant.Reportskind;
import com.fendatix.systemi.client.servlet.servant.Reportskindhtmlbasic;
import com.fendatix.systemi.client.servlet.servant.Reportskindnonhtmlbasic;
import com.fendatix.systemi.client.servlet.servant.Reportskindpdfbasic;
import com.fendatix.systemi.client.servlet.servant.Reportskindxml;
import com.fendatix.systemi.client.servlet.servant.Reportsparameters;
import com.fendatix.systemi.client.servlet.servant.Reportsprintmakepdf;
import com.fendatix.systemi.client.servlet.servant.ReportsrunException;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.interfaces.NLSHolder;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.Metricparameters;
import com.fendatix.systemi.server.common.Metricparameterstore;
import com.fendatix.systemi.util.AroundData;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class Sendserverreportsemail {
  
  private static final String CLASS_ID = "Sendserverreportsemail";
  /**
   * Counts messages from this instance that copied the sender. sendMail adds the CC only while
   * this is zero, so the sender gets at most one copy per instance.
   */
  protected int ccMailCount = 0;
  protected boolean noReport = false;
  protected EmailParams ep = null;
  protected int reportKind = 0;
  /**
   * Parallel arrays indexed by association, set by setReportParams. They must hold at least
   * associationCount entries, or the per-association loops go out of bounds.
   */
  protected int metric_id[], report_id[];
  protected long instance_id[];
  /**
   * Starts empty and is copied unchanged as INSTANCE_ID_2 into every association's parameter map.
   */
  protected String instance_id_2 = "";
  /**
   * One map per association, created in the constructor and filled in setReportParams.
   * assembleEmailPerUser also reads filter and "params" keys from it, which come back null if
   * nothing put them.
   */
  protected HashMap[] paramHm = null;
  protected String user_id = "";
  protected String enterprise_id = "";
  /**
   * These and the two sort fields start empty and are passed unchanged into every report's
   * parameter map.
   */
  protected String repMode = "";
  protected String runtimeSortColSeq = "";
  protected String runtimeSortDir = "";
  protected Connection connection = null;
  /**
   * Held as a string taken from the MAXROWSIZE_EMAIL property, or the default below. It goes to
   * report builders as MAX_ALLOW_ROWS and into the truncation comment.
   */
  protected String maxAllowRows = "";
  /**
   * Per-association template names, read again from the database for every recipient in
   * sendReportEmails.
   */
  protected String[] templateName = null;
  protected int associationCount = 0;
  /**
   * Indexed by association. Each entry is turned into a compound parameter string and is also
   * passed unchanged as INFOLET_PARAMS.
   */
  protected Metricparameterstore[] metricParameterStore = null;
	//Start Doc Repository Integration
	DocRepository docRepository = null;
	//End
	//Default value for MAXROWSIZE_EMAIL
	static final int MAX_ROW_SIZE_EMAIL_DEFAULT = 3000;
  /**
   * These keys are stored as status messages and used as log text on the matching failures.
   */
  protected String MSG_REPORT_BUILD_ERROR = "MSG_REPORT_BUILD_ERROR";
  protected String MSG_EMAIL_ASSEMBLY_ERROR = "MSG_EMAIL_ASSEMBLY_ERROR";
  protected String MSG_EMAIL_ERROR = "MSG_EMAIL_ERROR";
  protected String MSG_EMAIL_ADDR_ERROR = "MSG_EMAIL_ADDR_ERROR";
  protected String MSG_COMMENT_TRUNCATED_REPORT = "MSG_COMMENT_TRUNCATED_REPORT";
    
  /**
   * With associationCount zero or less, the arrays stay null and every per-association loop is
   * skipped, so no report is built. For example, a count of 2 gives a two-slot templateName array
   * and two empty parameter maps.
   */
  public Sendserverreportsemail(int associationCount) {
    ep = null;
	this.associationCount = associationCount;
	if (associationCount > 0)
	{
    	templateName = new String[associationCount];		
		paramHm = new HashMap[associationCount];
		for(int i=0; i<associationCount; i++)
		{
			paramHm[i] = new HashMap();
		}
	}
	//Start Doc Repository Integration
	docRepository = (DocRepository)Controller.getComponent(Controller.getProperties().getProperty("REPOSITORY_MANAGER", "File Doc Repository"));
	//End
  }

  
  // ------------------------ init methods ------------------------------- 
	/**
	 * Method to set status message
	 * @param message status message
	 */

    public void setStatusMsg(String message) {
      // Writes into ep, so setEmailParams must have run first; otherwise this throws
      // NullPointerException.
      ep.statusMessage = new String(message);
    }
    
    public String getStatusMsg() {
        return ep.statusMessage;
    }
  
  /**
   * @param id userId
   */    
  public void setUserId( int id ) {
      // sendReportEmails calls this once per addressee, so later maps built in
      // assembleEmailPerUser carry that addressee's id.
      user_id = String.valueOf( id );  
  }
       
   public void setEmailParams(String emailTo, String emailFrom, String emailSubject, String emailMessage, int emailPriority, String emailHostName, int attachmentType, boolean isAttachOption, long messageId) {
      Logger.debug(CLASS_ID, "emailFrom..."+emailFrom+
            "\nemailSubject..."+emailSubject+"\nemailMessage..."+
            emailMessage+"\nemailPriority..."+emailPriority+"\nemailHostName..."+
            emailHostName+"\nisAttachOption..."+isAttachOption, null);
      // Replaces any earlier EmailParams, which drops its status message, bodies and attachments.
      ep = new EmailParams( emailTo, emailFrom, emailSubject, emailMessage, emailPriority, 
                emailHostName, attachmentType, isAttachOption, messageId );
  }
  
  /**
   * Requires setEmailParams to have run, since the attachment type is read from ep. ent_id must be
   * an integer string because sendReportEmails parses it.
   */
  public void setReportParams(int[] rep_id, int[] met_id, String ent_id, int usrId, long[] inst_id, Connection con,
				Metricparameterstore[] mps ) {
	  metric_id = met_id;
	  report_id = rep_id;
	  instance_id = inst_id;
	  enterprise_id = ent_id;
	  user_id = String.valueOf(usrId);
	  connection = con;
      // The report kind is worked out once here and used by makeOrGetAttachment for every
      // association and recipient.
      reportKind = Sendreportsemail.convertAttachTypeToReportKind( ep.attachmentType );
	  metricParameterStore =mps;

      // get maximum rows allowed in e-mail
      String maxRowSizeAllowed = 
      		Controller.getProperties().getProperty("MAXROWSIZE_EMAIL");
      // A missing property falls back to 3000. A property value that is present is kept as given,
      // without checks.
      if (maxRowSizeAllowed==null)
      		maxRowSizeAllowed = String.valueOf(MAX_ROW_SIZE_EMAIL_DEFAULT);
      
      this.maxAllowRows = maxRowSizeAllowed;   
      Logger.debug(CLASS_ID, "-doReportEmail- Maximum rows allowed in email "+maxRowSizeAllowed, null); 
      if (associationCount > 0)
	  {
		  for(int i=0; i<associationCount; i++)
		  {
		 		  // Records the ids for each association. USER_ID here is the user passed in, not
		 		  // the per-recipient id set later.
		 		  paramHm[i].put("METRIC_ID", String.valueOf(metric_id[i]));
		  		  paramHm[i].put("REPORT_ID", String.valueOf(report_id[i]));
		  		  paramHm[i].put("USER_ID", String.valueOf(user_id));
		  		  // The report type is looked up in the database and stored as a string. The build
		  		  // methods parse it later and fall back to 1 if it is not numeric.
		  		  paramHm[i].put("REPORT_TYPE", String.valueOf(ReportsdetailsDB.getReportType(connection, String.valueOf(report_id[i]))));
		  }
	  }
  }

  //Helper method for sending e-mail to each recipient.
  public boolean sendReportEmails(EmailTask emailTask) {
    // Parsing enterprise_id happens outside the try, so a non-numeric value throws to the caller
    // instead of returning true.
    List addressees = EmailAddressUtils.buildAddressees(this.connection, ep.emailTo, Integer.parseInt(enterprise_id));
    // One flag per addressee. Skipped addressees keep the default false.
    boolean[] isError = new boolean[addressees.size()];
    Logger.debug(CLASS_ID, "Address from:  " + ep.emailFrom, null);
    try {
      for(int i=0; i<addressees.size(); i++) {
        Recipient addressee = (Recipient)addressees.get(i);
        String mailUserChoice = addressee.reportFormat;
        // emailTask remembers earlier successful addresses, so a duplicate addressee is skipped.
        if(emailTask.emailSentAlready(addressee)) {
          continue; // Do not send e-mail to the same recepient twice
        }
        setUserId(addressee.userId);
        Recipient user = addressee;
	if (associationCount > 0)
	{
		for(int j=0; j<associationCount; j++)
		{
			// Template names are read again for each recipient before assembly uses them.
			templateName[j] = ReportsSetupDB.getReportTemplateName(this.connection, report_id[j]);
			Logger.debug(CLASS_ID, "Template for report id "+ report_id[j] +":" + templateName[j], null);
		}
	}
        // The mail is sent only when assembly reported no error.
        isError[i] = assembleEmailPerUser(mailUserChoice, user);
        if(isError[i] == false) {
          Logger.debug(CLASS_ID, "-sendReportEmails-time before sendMail..."+Sendreportsemail.getTheTime(), null);
          // Uses the assembled body, with its whitespace normalized, when assembly built one.
          // Otherwise, as when there are no associations, it sends the raw message.
          isError[i] = sendMail(addressee.eAddress, ep.emailFrom, ep.emailSubject, 
                              ep.emailMessageMod == null ? ep.emailMessage : AroundData.normalizeHtmlWhitespace(ep.emailMessageMod.toString(), new int[1]), 
                              ep.emailPriority, ep.attachments, ep.emailHostName, mailUserChoice, ep.messageId);
          Logger.debug(CLASS_ID, "-sendReportEmails-time after sendMail..."+Sendreportsemail.getTheTime(), null);
          if(isError[i] == false) {
            // Address of all successful e-mails recorded
            if(addressee.eAddress != null) {
              // Only successful sends with a non-null address are recorded for duplicate checks.
              emailTask.appendToSentRecipients(addressee.eAddress);
            }
          }            
        }
      }
    } catch(Exception e) {
       // Any exception stops the loop, so later addressees are not tried.
       Logger.error(CLASS_ID, "Exception while sending the email", e);
       setStatusMsg("Exception while sending the email");
       return true;
    }
    // Returns true if any addressee failed. For example, if the second of three fails, the third
    // is still sent, and the result is true.
    for(int i=0; i<isError.length; i++) {
      if(isError[i] == true) {
        return true;
      }
    }
    return false;
}
  
  public String getMessageTemplateNameHtml() {
    // Non-null here, so the html branch of assembleEmailPerUser substitutes this template unless a
    // subclass returns null.
    return "myreports_email_message_html_template.htmp";
  }
	
  /**
   * Builds one recipient's mail into ep. It makes a fresh parameter map per association, clears
   * the previous recipient's bodies and attachments, then builds each report as an attachment or
   * inline body. It then rebuilds the message text for the format. Returns true if any report
   * lacked a row count or anything threw.
   */
  public boolean assembleEmailPerUser(String mailUserChoice, NLSHolder r) {
    boolean isError = false;
    HashMap[] mHm = null;
    try {
    	if (associationCount > 0)
    	{
	    	// These maps are new on every call. NUMROWS, ROW_SIZE_MAX_REACHED and
	    	// EMAIL_IMAGE_URL_LIST are read from them later but not put here, so they must come
	    	// from the report build calls that receive them.
	    	mHm = new HashMap[associationCount];
	    	for(int i=0; i<associationCount; i++)
	    	{
		    	mHm[i] = new HashMap();
		    	mHm[i].put("REPORT_ID", "" + report_id[i]);
		    	mHm[i].put("METRIC_ID", "" + metric_id[i]);
		    	mHm[i].put("INSTANCE_ID", "" + instance_id[i]);
		    	mHm[i].put("INSTANCE_ID_2", instance_id_2);
		    	mHm[i].put("ENTERPRISE_ID", enterprise_id);
		    	mHm[i].put("USER_ID", user_id);
		    	mHm[i].put("REP_MODE", repMode);
		    	mHm[i].put("RUNTIME_SORT_COL_SEQ", runtimeSortColSeq);
		    	mHm[i].put("RUNTIME_SORT_DIR", runtimeSortDir);
		    	mHm[i].put("MAX_ALLOW_ROWS", maxAllowRows);
		    	mHm[i].put("FILTER_PARAM_NAMES_FROM_POPUP", paramHm[i].get("FILTER_PARAM_NAMES_FROM_POPUP"));	
		    	mHm[i].put("FILTER_PARAM_VALUES_FROM_POPUP", paramHm[i].get("FILTER_PARAM_VALUES_FROM_POPUP"));	
		    	mHm[i].put("FILTER_ID_FROM_POPUP", paramHm[i].get("FILTER_ID_FROM_POPUP"));	
		    	mHm[i].put("REPORT_TYPE", paramHm[i].get("REPORT_TYPE"));
		    	mHm[i].put("params",paramHm[i].get("params"));
		    	// Needs a metricParameterStore entry for every association index.
		    	mHm[i].put("PARAMETERS_FOR_REQ",getParamsForReq(metricParameterStore[i]));
		    	mHm[i].put("INFOLET_PARAMS",metricParameterStore[i]);
	    	}		
    	}
      Logger.debug(CLASS_ID, "isAttachOption..."+ep.isAttachOption, null);
      // Resetting data to assemble email at a fresh state
      ep.reportBodyAttach = null;
      // Clearing here stops one recipient's attachments and bodies from being resent to the next.
      ep.attachments.clear();
      ep.inlineAttachCount = 0;
      ep.comments = "";
      ep.reportBodyText = "";
      ep.reportBodyHtml = "";
	  ep.reportBodyXml = "";
      if (associationCount > 0)
      {
      	for(int j=0; j<associationCount; j++)
	  	{
    		  if ( ep.isAttachOption == true ) {
        		 // With the attach option each report becomes its own attachment; otherwise it is
        		 // appended to the inline body for the chosen format.
        		 makeOrGetAttachment(mHm[j], templateName[j], r, j);
	          } else {
    	      	Logger.debug(CLASS_ID, "--assembleEmailPerUser-- userReportChoice "+mailUserChoice, null);
        	  	makeOrGetFormattedReportBody(mailUserChoice, mHm[j], r, j);
	          }   
    	      // Called before the OR, so it runs for every association. One missing row count
    	      // marks the whole mail as failed.
    	      isError = makeCommentsForMessage(mHm[j]) || isError;
        	    Logger.debug(CLASS_ID, "after makeCommentsForMessage. errStatus = "+isError, null);
	          // Rebuilt on each pass, while the inline bodies accumulate. For example, with two
	          // html reports and no attach option, the last pass gives comments, template, body 1
	          // and body 2.
	          ep.emailMessageMod = new StringBuffer();
    	      Logger.debug(CLASS_ID, "Assembly of e-mail /"+ep.emailMessage+
        	         "/ of "+mailUserChoice, null);
	          if( mailUserChoice == "html" ) {
    	        // For html, the truncation comment goes before the templated message, and the
    	        // inline report goes last.
    	        addCommentsToMessage();
        	    if ( this.getMessageTemplateNameHtml() != null ) {
            	  ep.emailMessageMod.append(makeSubstitutedMessage(this.getMessageTemplateNameHtml()));
	            } else {
    	          ep.emailMessageMod.append("<html><body><pre>").append(ep.emailMessage).append("</pre></body></html>");
        	    }
         	    if ( ep.isAttachOption == false ) {
            	  	  ep.emailMessageMod.append(ep.reportBodyHtml);
	          	}		    			    
    	      } else if( mailUserChoice == "text" ) {
        	    addCommentsToMessage();
            	ep.emailMessageMod.append(ep.emailMessage);      
            	if ( ep.isAttachOption == false ) {
	              ep.emailMessageMod.append(ep.reportBodyText);
    	        }
        	} else if( mailUserChoice == "xml" ) { // xml report is sent in the same mail
          		// For xml, the comment is joined to the message text before it is wrapped.
          		String tempStr = ep.emailMessage+ep.comments;
          		ep.emailMessageMod.append(Reportskindxml.makeXmlEmailMsg(tempStr));
          		if ( ep.isAttachOption == false ) {
              		ep.emailMessageMod.append(ep.reportBodyXml);
          		}
        	} else {
            	// An unknown format leaves emailMessageMod as an empty buffer, and
            	// sendReportEmails sends that empty body.
            	Logger.error(CLASS_ID, "Unrecognized message format "+mailUserChoice, null);
        	}
        // Handling inline images if any
        List urlList = (List)mHm[j].get("EMAIL_IMAGE_URL_LIST");
        // Each image is counted as inline so sendMail can tell inline parts from real attachments
        // when picking the multipart type.
        if(urlList != null && urlList.size() > 0) {
          for(int k=0; k<urlList.size(); k++) {
            MailAttachment ma = (MailAttachment)urlList.get(k);
            ep.attachments.addElement(ma);
            ep.inlineAttachCount++;
          }
        } 
      } // for loop
	}   
    } catch(Exception e) {
      // Both exceptions and Errors give true with the assembly status message, so sendReportEmails
      // skips sending to this recipient.
      isError = true;
      setStatusMsg(MSG_EMAIL_ASSEMBLY_ERROR);
      Logger.error(CLASS_ID, MSG_EMAIL_ASSEMBLY_ERROR, e);
    } catch(Error e) {
      isError = true;
      setStatusMsg(MSG_EMAIL_ASSEMBLY_ERROR);
      Logger.error(CLASS_ID, MSG_EMAIL_ASSEMBLY_ERROR+" exception:", e);
    }
    return isError;
  }
	
  /**
   * Builds one association's attachment according to reportKind. Its name comes from
   * doAttachmentName, with parameter values put into the title and an extension added per kind.
   */
  public void makeOrGetAttachment(HashMap mHm, String templateName, NLSHolder r, int associationIndex) 
  		throws ReportsrunException {

      int reportType;
      try
      {
    	  // A missing REPORT_TYPE makes parseInt throw NumberFormatException too, so both a null
    	  // and a non-numeric value fall back to 1.
    	  String currentReportType = (String)mHm.get("REPORT_TYPE");
    	  reportType = Integer.parseInt(currentReportType);
      } catch (NumberFormatException nfe)
      {
    	  reportType = 1;
      }
 		 String attachName = ReportsdetailsDB.replaceParamsInTitle(
			Sendreportsemail.doAttachmentName(""+ metric_id[associationIndex], ""+report_id[associationIndex], 
				enterprise_id, user_id, connection ), 
			(List)mHm.get("INFOLET_PARAMS"),true);
   
      	// Only an empty name gets the default for the kind; a null name is passed on as null.
      	if( templateName != null && templateName.length() ==  0 ) {
			templateName = Sendreportsemail.getDefaultAttachName(reportKind);
      	}
      Logger.debug(CLASS_ID, "Template file used to build report is :"+templateName, null);
      Logger.debug(CLASS_ID, "Attachment type is  :"+reportKind, null);
      // Passed to the builder, and normalized per branch: kind 6 is built as CSV, and unknown
      // kinds are built as text.
      int nxtKind = reportKind;
      switch( reportKind ) {
        case Reportskind.KIND_XML:
          // case these are all xml and handle same way
          attachName += ".xml";      
          Reportskindnonhtmlbasic rsknhXML = new Reportskindnonhtmlbasic(reportType);
          ep.reportBodyAttach = rsknhXML.doKind(connection, mHm, templateName, nxtKind, r);
          // XML, HTML and text attachments have their whitespace normalized; CSV and RTF content
          // is attached as built.
          ep.attachments.add(new MailAttachment(AroundData.normalizeHtmlWhitespace(ep.reportBodyAttach, new int[1]), ep.attachmentType, attachName) );
          Logger.debug(CLASS_ID, "reportBodyAttach.length()..."+ep.reportBodyAttach.length(), null);
        	break;
		case Reportskind.KIND_CSV:
        case 6:
          // these are all text and handle same way
          attachName += ".csv";
          nxtKind = Reportskind.KIND_CSV;
          Reportskindnonhtmlbasic rsknhCSV = new Reportskindnonhtmlbasic(reportType);
          ep.reportBodyAttach = rsknhCSV.doKind(connection, mHm, templateName, nxtKind, r);
          ep.attachments.add(new MailAttachment(ep.reportBodyAttach, ep.attachmentType, attachName) );
          Logger.debug(CLASS_ID, "reportBodyAttach.length()..."+ep.reportBodyAttach.length(), null);
        break;
        case Reportskind.KIND_HTML_BASIC:
          attachName += ".html";        
          Reportskindhtmlbasic rsknHTML = new Reportskindhtmlbasic(reportType);
          ep.reportBodyAttach = rsknHTML.doKind(connection, mHm, templateName, r);
          ep.attachments.add(new MailAttachment(AroundData.normalizeHtmlWhitespace(ep.reportBodyAttach, new int[1]), ep.attachmentType, attachName) );
          Logger.debug(CLASS_ID, "reportBodyAttach.length()..."+ep.reportBodyAttach.length(), null);
        	break;
		case Reportskind.KIND_RTF:			 
		  // case these are all rtf and handle same way
		  attachName += ".rtf";      
		  Reportskindnonhtmlbasic rsknhRTF = new Reportskindnonhtmlbasic(reportType);
		  ep.reportBodyAttach = rsknhRTF.doKind(connection, mHm, templateName, nxtKind, r);
		  ep.attachments.add(new MailAttachment(ep.reportBodyAttach, ep.attachmentType, attachName));
		  Logger.debug(CLASS_ID, "reportBodyAttach.length()..."+ep.reportBodyAttach.length(), null);
			break;

        case Reportskind.KIND_PDF:
      	 // case it' pdf
         attachName += ".pdf";
      	 // The PDF branch builds a string report, converts it to bytes and attaches those. It does
      	 // not set reportBodyAttach, which stays null after the reset.
      	 String tempStr = new Reportskindpdfbasic(reportType).doKind(connection, mHm, templateName, r);
      	 Reportsprintmakepdf p = new Reportsprintmakepdf();
      	 byte[] tobytes = p.getPdf(tempStr);
         ep.attachments.add(new MailAttachment(tobytes, ep.attachmentType, attachName));
      	 break; 
		 
        default:
          // plain text (kind 1) and any unknown kind are built as text
          if (reportKind != Reportskind.KIND_TEXT) {
            Logger.error(CLASS_ID, "Illegal Attachment Type (found the default case)...", null);
          }
          // Forces the text kind so the builder produces text even for an unknown attachment type.
          nxtKind = Reportskind.KIND_TEXT;
          attachName += ".txt";
          Reportskindnonhtmlbasic rsknhDEF = new Reportskindnonhtmlbasic(reportType);
          ep.reportBodyAttach = rsknhDEF.doKind(connection, mHm, templateName, nxtKind, r);
          ep.attachments.add(new MailAttachment(AroundData.normalizeHtmlWhitespace(ep.reportBodyAttach, new int[1]), ep.attachmentType, attachName) );
          Logger.debug(CLASS_ID, "reportBodyAttach.length()..."+ep.reportBodyAttach.length(), null);
        	break;
      }
  }
  
  /**
   * Maps the .EMAIL_MESSAGE key to the message text and lets Substitutor fill the named template
   * using the controller properties.
   */
  public String makeSubstitutedMessage(String messageTemplate) {
      HashMap h = new HashMap();
      h.put(".EMAIL_MESSAGE", ep.emailMessage);        
      return Substitutor.substitute(messageTemplate, h, false, Controller.getProperties());
    }
	
  
  /**
   * Picks Default.html, Default.xml or Default.txt by format and builds the report into the
   * matching inline body. Each call appends to that body, so several associations are concatenated
   * in index order.
   */
  public void makeOrGetFormattedReportBody(String mailUserChoice, HashMap mHm, NLSHolder r, int associationIndex) 
  	throws ReportsrunException {

  	String prefix  = "Default";
	String templateName;
	
	if( mailUserChoice == "html" ) {
    	templateName = prefix + ".html";
	} else if(mailUserChoice == "xml") {
        templateName = prefix + ".xml";
	} else {
    	templateName = prefix + ".txt";
	}
	
	// The report's own template is used only for html; text and xml always use the defaults.
	if(this.templateName[associationIndex]!=null && this.templateName[associationIndex].length() > 0 && mailUserChoice == "html")
	{
		templateName = this.templateName[associationIndex];
	}
	
	Logger.debug(CLASS_ID, "--makeOrGetFormattedReportBody-- template name "+templateName, null);

      int nxtKind = Reportskind.KIND_TEXT ;
      int reportType;
      try
      {
    	  String currentReportType = (String)mHm.get("REPORT_TYPE");
    	  reportType = Integer.parseInt(currentReportType);
      } catch (NumberFormatException nfe)
      {
    	  reportType = 1;
      }
	  
  	if( mailUserChoice == "html" ) {
  	Logger.debug(CLASS_ID, "--makeOrGetFormattedReportBody-- making html body", null);

        Reportskindhtmlbasic rsknHTML = new Reportskindhtmlbasic(reportType);
  	// A null or empty body starts fresh, and otherwise the new report is appended. For example,
  	// "A" followed by "B" gives "AB".
  	if ( (ep.reportBodyHtml == null) || ( ep.reportBodyHtml.length() == 0 ) ) {
  		ep.reportBodyHtml = rsknHTML.doKind(connection, mHm, templateName, r);
  	} else {
  		ep.reportBodyHtml = ep.reportBodyHtml + rsknHTML.doKind(connection, mHm, templateName, r);		
  	}
  } else if(mailUserChoice == "xml") {
  	Logger.debug(CLASS_ID, "--makeOrGetFormattedReportBody-- making xml body", null);
        Reportskindnonhtmlbasic rsknXML = new Reportskindnonhtmlbasic(reportType);
        if ( (ep.reportBodyXml == null) || ( ep.reportBodyXml.length() == 0 ) ) {
            ep.reportBodyXml = rsknXML.doKind(connection, mHm, templateName, Reportskind.KIND_XML, r);
        } else {
            ep.reportBodyXml = ep.reportBodyXml + rsknXML.doKind(connection, mHm, templateName, Reportskind.KIND_XML, r);
        }
  } else {
  	Logger.debug(CLASS_ID, "--makeOrGetFormattedReportBody-- making text body", null);

        Reportskindnonhtmlbasic rsknTXT = new Reportskindnonhtmlbasic(reportType);
  	if ( (ep.reportBodyText == null) || ( ep.reportBodyText.length() == 0 ) ) {
  		ep.reportBodyText = rsknTXT.doKind(connection, mHm, templateName,  nxtKind,  r);
  	} else {
  		ep.reportBodyText = ep.reportBodyText + rsknTXT.doKind(connection, mHm, templateName, nxtKind, r);
  	}

  }
  
}
  
  
 /**
  * Returns true when NUMROWS is absent, which marks the report as not built. When
  * ROW_SIZE_MAX_REACHED equals CLIPPED, ignoring case, it sets ep.comments to the truncation
  * message formatted with maxAllowRows. That comment is not cleared for later associations until
  * the next assembly.
  */
 public boolean makeCommentsForMessage(HashMap mHm) {
    boolean errStatus = false;	
    try {
	if (mHm.get( "NUMROWS" ) == null ) {
		errStatus = true;
		setStatusMsg(MSG_REPORT_BUILD_ERROR);
	}      
	else 
	{
		if (mHm.get("ROW_SIZE_MAX_REACHED") != null)
		{
		   if(mHm.get("ROW_SIZE_MAX_REACHED").toString().equalsIgnoreCase("CLIPPED"))
		   {
		   ep.comments =  MessageFormat.format(MSG_COMMENT_TRUNCATED_REPORT, maxAllowRows);
		   }
		}
	}
	} catch (Exception ex) {}
 	return errStatus;
 }

  /**
   * Requires emailMessageMod to have been created; assembleEmailPerUser creates it before calling
   * this.
   */
  public void addCommentsToMessage() {
  	ep.emailMessageMod.append(ep.comments); 
  }
  
  // Sending email on every message
  protected boolean sendMail( String emailTo, String emailFrom, String emailSubject, String emailMessage, 
                    int emailPriority, Vector attachments, String emailHostName, String repFormat, long messageId ) throws Exception {
    boolean isError = false;
    Logger.debug(CLASS_ID, "emailTo... "+emailTo, null);
    Logger.debug(CLASS_ID, "emailFrom... "+emailFrom, null);
    Logger.debug(CLASS_ID, "emailSubject... "+emailSubject, null);
    Logger.debug(CLASS_ID, "emailMessage length... "+emailMessage.length(), null);
    Logger.debug(CLASS_ID, "emailPriority... "+emailPriority, null);
    // Logs at most the first 200 characters; a 50-character message is logged whole.
    int size = emailMessage.length() > 200 ? 200 : emailMessage.length();
    Logger.debug(CLASS_ID, "emailMessage (small portion only)... "+emailMessage.substring(0, size), null);
    Logger.debug(CLASS_ID, "attachments.size()... "+attachments.size(), null);
    Logger.debug(CLASS_ID, "emailHostName... "+emailHostName, null);
    // An empty or null address returns an error before any mail session is opened.
    if(emailTo == null || emailTo.length() == 0) {
      setStatusMsg("This email has no addressee");
      return true;
    }    
    String mailServer = emailHostName;
    Logger.debug(CLASS_ID, "mailServer... "+mailServer, null);
	// For example, three attachments with two inline leave one real attachment, so the type
	// becomes mixed. No real attachments but some inline ones give related, and none of either
	// give alternative.
	int countOfAttachmentButNotINLINE = attachments.size() - ep.inlineAttachCount;
	// 0: alternate content, 1: file attached, 2: inline content only
	int emailType = SendMultipartMessage.MULTIPART_ALTERNATIVE;
	if (countOfAttachmentButNotINLINE > 0)
    {
    	emailType = SendMultipartMessage.MULTIPART_MIXED;
    } 
    else if (ep.inlineAttachCount > 0) 
    {
    	emailType = SendMultipartMessage.MULTIPART_RELATED;    	
    } 
    
    try {
      // Uses the shared mail session and the CHARACTER_SET property, and passes the messageId
      // through to the message.
      SendMultipartMessage smm = new SendMultipartMessage(MailUtilities.getSession(), mailServer, emailMessage, attachments,
                                          emailType, emailPriority, 
                                          Controller.getProperties().getProperty("CHARACTER_SET"), 
                                          "Sendserverreportsemail", messageId);
      smm.setSubject(emailSubject);
      smm.setFrom(emailFrom);
      smm.setTo(emailTo);
      // only the first mail sent by this instance is copied to the sender
      if (ccMailCount == 0) {
          smm.setCC(emailFrom);
          // The count rises when the CC is set, before sending, so a failed first send still uses
          // up the sender's copy.
          ccMailCount++;
        } else {
            smm.setCC("");
        }
      smm.setBcc("");
      // The MIME content is generated for the recipient's format before the single send attempt.
      smm.generateEmail(repFormat);
      
      if(smm.sendMessage() == false) { // try once
        Logger.error(CLASS_ID, "Unable to Send Mail("+emailTo+")", null);
        setStatusMsg(MSG_EMAIL_ERROR);
        isError = true;
      }
    } catch (Exception msge){
      // Send failures are logged with the address and returned as true rather than thrown.
      Logger.error(CLASS_ID, "Unable to Send Mail("+emailTo+")", msge);
      setStatusMsg(MSG_EMAIL_ERROR);
      isError = true;
    }
    return isError;
  }// End sendMail
    
    /**
     * @param parameters list of Metricparameters
     * @return compound parameter string, or "" if none
     */

    public String getParamsForReq( List parameters ) {
        String retVal = "";
		Metricparameters metricParam;
        if ( parameters != null )
        {                
            try {                     
                List metricParameterList = parameters;                
                String[] tmpParamNames = new String[metricParameterList.size()];
                String[] tmpParamValues = new String[metricParameterList.size()];
                String[] tmpParamTypes = new String[metricParameterList.size()];
                String[] tempParamIsPrompt = new String[metricParameterList.size()];
                for(int i = 0;i<metricParameterList.size();i++)
                {        
                	metricParam = (Metricparameters)metricParameterList.get(i);
                    tmpParamNames[i] = metricParam.getParameterName();
                    tmpParamValues[i] = metricParam.getParameterValue() == null? "":metricParam.getParameterValue();
                    tmpParamTypes[i] = String.valueOf(metricParam.getParameterType());
					//it is not prompt
					tempParamIsPrompt[i] = String.valueOf(0); 
                }        
                retVal = Reportsparameters.makeCompoundParamStr( tmpParamNames, tmpParamValues, tmpParamTypes,tempParamIsPrompt );    
            } catch (Exception e ) {
                Logger.error(CLASS_ID,"An error occurred in getParamsForReq ",null);
            }
        }
        return retVal;
    }       
        
  /*
   * The class to hold all parameters together transparently.
   **/
  public class EmailParams {
    String emailTo = "", emailFrom = "", emailSubject = "", emailMessage = ""; 
  	int emailPriority = 0;
  	String emailHostName = "";
	boolean isAttachOption = false;
	int attachmentType = 0;
	int inlineAttachCount = 0;
    /**
     * Stays null until assembleEmailPerUser creates it. While it is null, sendReportEmails sends
     * the raw message.
     */
    StringBuffer emailMessageMod = null;  
	String reportBodyAttach = null;
	String reportBodyText = null;
	String reportBodyHtml = null;
	String reportBodyXml = null;
    /**
     * Created in the constructor and cleared at the start of each recipient's assembly. Inline
     * images and real attachments share this vector.
     */
    Vector attachments = null;
    String templateHtmlStr = "", statusMessage = "", comments = "";
    long messageId = -1;
  	
    /**
     * Bodies start null, the status and comments start empty, and the attachment vector starts new
     * and empty.
     */
    public EmailParams( String emailTo, String emailFrom, String emailSubject, 
        String emailMessage, int emailPriority, String emailHostName, 
        int attachmentType, boolean isAttachOption, long messageId ) {
        this.emailTo = emailTo;
        this.emailFrom = emailFrom;
        this.emailSubject = emailSubject;
        this.emailMessage = emailMessage;
        this.emailPriority = emailPriority;
        this.emailHostName = emailHostName;
        this.isAttachOption = isAttachOption;
		this.attachmentType = attachmentType;
		reportBodyAttach = null;
		reportBodyText = null;
		reportBodyHtml = null;
		reportBodyXml = null;
        this.messageId = messageId;
        statusMessage = "";
        comments = "";
        attachments = new Vector();
    }

  }
}
