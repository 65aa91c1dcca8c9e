/*
 * Runs a popup form that emails a report, in two phases that share the session HashMap.
 * producePageData clears that map and copies the request parameters into it. It then reads the
 * report title and template, the sender address and the mail host from the database. It also fills
 * the defaults for the priority flags and for the attachment selectors, including per-format lists
 * of template files found in the template folders. validateFormData runs on submit and stops at
 * once if the first phase recorded an error; otherwise it prefixes each recipient with the user
 * name, rebuilds the form state and passes everything to EmailTask.putReportEmailDataInDB.
 * validateFormData reads keys that only producePageData puts (ERR_MSG_MUST_CANCEL,
 * USER_EMAIL_NAME, METRIC_ID and others), so it must run after it, because toString on a missing
 * key throws NullPointerException.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.mail.EmailTask;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

	public class Reportsgetemailpopup extends BaseFormProcessor {

		/**
		 * Tag passed to Logger for every message from this class, including from the static
		 * helpers.
		 */
		private final static String CLASS_ID = "Reportsgetemailpopup";
        
		/**
		 * These are resource keys, not text; getResourceMsg turns each one into the message shown
		 * on the page.
		 */
		protected String MSG_NO_EMAIL_HOST = "MSG_NO_EMAIL_HOST";
		protected String MSG_NO_EMAIL_FROM = "MSG_NO_EMAIL_FROM";
		protected String MSG_NO_REPORT_NAME = "MSG_NO_REPORT_NAME";
		protected String MSG_INCOMPLETE_FORM = "MSG_INCOMPLETE_FORM";
		protected String MSG_NO_ADDRESSEE = "MSG_NO_ADDRESSEE";
		protected String MSG_EXCEP_ERR = "MSG_EXCEP_ERR";
        protected String MSG_EMAIL_SUCCESS = "MSG_EMAIL_SUCCESS";
        protected String MSG_EMAIL_FAILURE = "MSG_EMAIL_FAILURE";
        
        /**
         * Format codes shared by three places: the values in ATTACHMENT_TYPE_ARR, the results of
         * getFileType and the cases in reloadAttachFileList. XLS has no selector entry, so it can
         * never be chosen in the type selector, but .xls files are still listed with the CSV
         * group.
         */
        public static final int TXT = 5;
        public static final int HTM = 6;
        public static final int XML = 10;
        public static final int CSV = 7;
        public static final int XLS = 8;
        public static final int PDF = 9;
        public static final int RTF = 12;
        
        /**
         * Each row is {label, code as a String}; setAttachmentTypeSelector parses the code back to
         * an int to compare it with the chosen type.
         */
        public static final String[][] ATTACHMENT_TYPE_ARR = {
            {"Text (.txt)", String.valueOf(TXT)},
            {"HTML (.html)", String.valueOf(HTM)},
            {"XML (.xml)", String.valueOf(XML)},
            {"Excel (.csv)", String.valueOf(CSV)},
            {"Postscript (.pdf)", String.valueOf(PDF)},
            {"RTF (.rtf)", String.valueOf(RTF)}
        };
		
		/**
		 * The popup flag is set on the base processor at construction, before any page method
		 * runs.
		 */
		public Reportsgetemailpopup() {
		  setPopup(true);	
		}
		
		public void debugOut(String msg) {
			Logger.debug(CLASS_ID, msg, null);
		}
		
		/**
		 * Builds the initial page state. err_msg collects one message for each missing item
		 * through buildErrorMsg. For example, if the report row exists and the mail host exists
		 * but the user has no email address, err_msg ends up as just the MSG_NO_EMAIL_FROM text.
		 * The finally block copies err_msg into ERR_MSG_MUST_CANCEL, which blocks sending later.
		 */
		HashMap producePageData() {
			Connection con = null;
			PreparedStatement stmt = null;
			ResultSet rs = null;
			HashMap sess = null;
			sess = getSessionData();
			// Clearing first keeps values from an earlier use of the popup (old arrays, old
			// success text) out of this page.
			sess.clear();

			// need to clear the onload actions back to normal
			sess.put("ONLOAD_ACTIONS", "open");

			// initializations

			sess.put("ERR_MSG", "");
			// Reset here; validateFormData sets it to "*" to flag the empty recipient field.
			sess.put("ERR_MAIL_TO", "");

			String err_msg = "";
			debugOut("\nStarting producePageData...");

			// log request params
			for (Enumeration en = req.getParameterNames(); en.hasMoreElements(); ) {
				String name = en.nextElement().toString();
				debugOut("Param names/size... " + name + "   " + getStringParameterValue(name));
			}

			String metric_id = getStringParameterValue("METRIC_ID");
			String report_id = getStringParameterValue("REPORT_ID");
			String instance_id = getStringParameterValue("INSTANCE_ID");
			// These request values are copied into the session because validateFormData reads
			// METRIC_ID, REPORT_ID, INSTANCE_ID, INSTANCE_ID_2 and REP_MODE from the session, not
			// from its own request.
			sess.put("METRIC_ID", metric_id);
			sess.put("REPORT_ID", report_id);
			sess.put("INSTANCE_ID", instance_id);
			sess.put("REP_MODE", getStringParameterValue("REP_MODE"));
			sess.put("INSTANCE_ID_2", getStringParameterValue("INSTANCE_ID_2"));
			sess.put("PARAMETERS_FOR_REQ", getStringParameterValue("PARAMETERS_FOR_REQ"));
			sess.put("RUNTIME_SORT_COL_SEQ", getStringParameterValue("RUNTIME_SORT_COL_SEQ"));
			sess.put("RUNTIME_SORT_DIR", getStringParameterValue("RUNTIME_SORT_DIR"));
            sess.put("SEARCH_COND", getStringParameterValue("SEARCH_COND"));
			debugOut("\n metric_id..." + metric_id);
			debugOut("\n report_id..." + report_id);
			debugOut("\n instance_id..." + instance_id);

			// get user name
			String user_id = getSession().getValue("userid").toString();

			// get email name and user email name
			String report_name = null;
			String user_email_name = null;
			String  emailHostName = null;
			String template_name = null;

			try {
				// The connection is always handed back in the finally block, even when this call
				// or a later one throws.
				con = getDefaultConnection(CLASS_ID, false);

				// report name from the request param if provided, otherwise from the db
				report_name = getStringParameterValue("REPORT_NAME", "", 0);
				// Stays empty when no report row matches, so initializeFileList then gets "" and
				// marks no template file as selected.
				template_name = "";

                // lookup report name
				stmt = con.prepareStatement("select report_title, template_name from si_reports where report_id = ?");
				stmt.setString(1, report_id);
				rs = stmt.executeQuery();
				if (rs.next()) {
                    // A REPORT_NAME sent in the request wins; the database title is used only when
                    // the request gave none. When no row matches, the name is forced to "" even if
                    // the request supplied one.
                    if (report_name.length() == 0)report_name = rs.getString("REPORT_TITLE");
					template_name = rs.getString("TEMPLATE_NAME");
				} else {
					report_name = "";
					err_msg = getResourceMsg(MSG_NO_REPORT_NAME);
				}

				// lookup user email name;
				user_email_name = lookupUserEmailName(con, user_id);
				// A message is added only when the lookup returned null (no row or a NULL column);
				// an empty address string does not count as missing.
				err_msg = buildErrorMsg(err_msg,user_email_name, getResourceMsg(MSG_NO_EMAIL_FROM));

				// lookup email host name;
				emailHostName = lookupHostMailServerName(con);
				err_msg = buildErrorMsg(err_msg,emailHostName,getResourceMsg(MSG_NO_EMAIL_HOST));

				// process fields and buttons
				sess.put("USER_EMAIL_NAME", user_email_name);
				sess.put("REPORT_NAME", report_name);
				sess.put("EMAIL_TO", "");
				// Default subject, for example "Report Sales" for the title "Sales"; the user can
				// edit it before sending.
				sess.put("EMAIL_SUBJECT", ("Report " + report_name));
				sess.put("EMAIL_MESSAGE", "");
				sess.put("REPORT_ID", report_id);
				sess.put("EMAIL_HOST_NAME", emailHostName);
				sess.put("PRI_LOW_CK", "");
				// Medium is checked by default, which matches priority code 2 in validateFormData.
				sess.put("PRI_MED_CK", "checked");
				sess.put("PRI_HI_CK", "");
                
                // The default is attach mode with HTML chosen in the format selector.
                initializeAttachmentBlock(sess, true, HTM);                
                // Puts textArray, htmlArray and the other per-format lists into the session;
                // reloadAttachFileList needs them on submit. A file whose name equals the report's
                // template is pre-selected.
                this.initializeFileList(sess, template_name);
                sess.put("TEMPLATE_NAME",template_name);
                
				debugOut("EMAIL_SUBJECT... " + sess.get("EMAIL_SUBJECT").toString());
				debugOut("report_name... " + report_name);
				debugOut("template_name... " + template_name);
			} catch (SQLException e) {
				// The finally block overwrites ERR_MSG with err_msg, so the page shows the
				// MSG_EXCEP_ERR resource text rather than this exception text.
				sess.put("ERR_MSG", e.getMessage());
				Logger.error(CLASS_ID, "-producePageData- SQLException... ", e);
				err_msg = getResourceMsg(MSG_EXCEP_ERR);
			} catch (Exception e) {
				sess.put("ERR_MSG", e.getMessage());
				Logger.error(CLASS_ID, "-producePageData- Exception... ", e);
				err_msg = getResourceMsg(MSG_EXCEP_ERR);
			} finally {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
				returnConnection(con);
				// A non-empty ERR_MSG_MUST_CANCEL makes validateFormData return without queueing
				// an email.
				sess.put("ERR_MSG", err_msg);
				sess.put("ERR_MSG_MUST_CANCEL", err_msg);
			}
			return sess;
		}
        
        /**
         * Exactly one of the two radio flags becomes "checked": attach when isAttachOption is
         * true, inline content otherwise. The format selector is then rebuilt with attachmentType
         * marked.
         */
        public static void initializeAttachmentBlock(HashMap sess, boolean isAttachOption, int attachmentType) {
            if(isAttachOption){
                sess.put("ATTACH_OPTION_CONTENT", "");
                sess.put("ATTACH_OPTION_ATTACH", "checked");
            }else{
                sess.put("ATTACH_OPTION_CONTENT", "checked");
                sess.put("ATTACH_OPTION_ATTACH", "");
            }
            setAttachmentTypeSelector(sess, attachmentType);
        }
        /**
         * Rebuilds the attachment block from the submitted form so the redisplayed page keeps the
         * user's choices. It requires that initializeFileList has already stored the per-format
         * file lists in sess.
         */
        public static void reloadAttachmentBlock(HttpServletRequest req, HashMap sess, String emailAttachOptionName, String attachTypeName) {
            sess.put("ATTACH_OPTION_CONTENT", "");
            sess.put("ATTACH_OPTION_ATTACH", "");
            if(getIsAttachOption(req,emailAttachOptionName)){
                sess.put("ATTACH_OPTION_ATTACH", "checked");
            }else{
                sess.put("ATTACH_OPTION_CONTENT", "checked");
            }
            int attachType = getAttachType(req,attachTypeName);
            String attachFileName = UnicodeHelper.getStringParameterValue(req, "ATTACHMENT_FILE");
            setAttachmentTypeSelector(sess, attachType);
            reloadAttachFileList(sess,attachType,attachFileName);
        }
        
        
        /**
         * The value "1" means inline content; any other value, including an empty one, means
         * attach. For example, "1" gives false and "0" gives true.
         */
        public static boolean getIsAttachOption(HttpServletRequest req, String emailAttachOptionName){
            return (!UnicodeHelper.getStringParameterValue(req, emailAttachOptionName).equals("1"));
        }
        
        /**
         * Integer.parseInt throws NumberFormatException on an empty or non-numeric value; in
         * validateFormData the outer catch absorbs it and nothing is queued.
         */
        public static int getAttachType(HttpServletRequest req, String attachTypeName){
            return Integer.parseInt(UnicodeHelper.getStringParameterValue(req, attachTypeName));
        }
        
        /**
         * Builds one VALUE/LABEL/IS_SELECTED map per row of ATTACHMENT_TYPE_ARR, in array order.
         * The codes are distinct, so at most one row is marked; a code with no row, such as XLS
         * (8), leaves none marked.
         */
        public static void setAttachmentTypeSelector(HashMap sess, int attachmentType){
            ArrayList list = new ArrayList();
            for(int i = 0; i < ATTACHMENT_TYPE_ARR.length; i++){
                HashMap map = new HashMap();
                map.put("VALUE", ATTACHMENT_TYPE_ARR[i][1]);
                map.put("LABEL", ATTACHMENT_TYPE_ARR[i][0]);
                if(Integer.parseInt(ATTACHMENT_TYPE_ARR[i][1]) == attachmentType){
                    map.put("IS_SELECTED", "selected");
                }else{
                    map.put("IS_SELECTED", "");
                }
                list.add(map);
            }
            sess.put("ATTACHMENT_TYPE_LOOP", list);
        }
        /**
         * Picks the file list that matches the format code. XLS and CSV share excelArray, and HTM
         * and any unknown code fall through to htmlArray. The chosen list object itself becomes
         * ATTACHMENT_FILE_LOOP.
         */
        public static void reloadAttachFileList (HashMap sess, int attachmentType, String attachmentFileName){
            ArrayList textArray = (ArrayList)sess.get("textArray");
            ArrayList htmlArray = (ArrayList)sess.get("htmlArray");
            ArrayList xmlArray = (ArrayList)sess.get("xmlArray");
            ArrayList pdfArray = (ArrayList)sess.get("pdfArray");
            ArrayList excelArray = (ArrayList)sess.get("excelArray");
            ArrayList rtfArray = (ArrayList)sess.get("rtfArray");
            
            switch(attachmentType){
            case TXT:setAttachmentFileSelector(textArray, attachmentFileName);
                sess.put("ATTACHMENT_FILE_LOOP",textArray);
                break;
            case XML:setAttachmentFileSelector(xmlArray, attachmentFileName);
                sess.put("ATTACHMENT_FILE_LOOP",xmlArray);
                break;
            case XLS:
            case CSV:setAttachmentFileSelector(excelArray, attachmentFileName);
                sess.put("ATTACHMENT_FILE_LOOP",excelArray);
                break;
            case PDF:setAttachmentFileSelector(pdfArray, attachmentFileName);
                sess.put("ATTACHMENT_FILE_LOOP",pdfArray);
                break;
            case RTF:setAttachmentFileSelector(rtfArray, attachmentFileName);
                sess.put("ATTACHMENT_FILE_LOOP",rtfArray);
                break;
            default: setAttachmentFileSelector(htmlArray, attachmentFileName); 
                sess.put("ATTACHMENT_FILE_LOOP",htmlArray);
                break;
            }
            
        }
        /**
         * A null or empty name returns early and keeps the existing flags, such as the template
         * pre-selection. Otherwise every entry whose filename equals the name exactly is marked
         * and all others are cleared. The maps are changed in place, so the lists held in the
         * session change too.
         */
        static void setAttachmentFileSelector(ArrayList fileArray, String attachmentFileName){
            Logger.debug("Reportsgetemailpopup","--setAttachmentFileSelector-- Attachment file Name "+attachmentFileName,null);
            if(attachmentFileName == null || attachmentFileName.length()==0){
                //do nothing
                return;
            }
            for(int i = fileArray.size()-1; i >= 0; i--){
                HashMap map = (HashMap)fileArray.get(i);
                if(attachmentFileName.equals((String)map.get("filename"))){
                    map.put("IS_SELECTED", "selected");
                }else{
                    map.put("IS_SELECTED", "");
                }
            }
        }
		
		/**
		 * Returns null when no user row matches; producePageData then adds MSG_NO_EMAIL_FROM
		 * through buildErrorMsg.
		 */
		public String lookupUserEmailName(Connection conn, String user_id)
													throws SQLException, Exception {
			String user_email_name = null;
			String userEmailSql = "select email_address from si_users where user_id =" + user_id;
			ResultSet rs = null;
			PreparedStatement ps = null;
			try {
				ps = conn.prepareStatement(userEmailSql);
				rs = ps.executeQuery();
				if (rs.next()) {
					user_email_name = rs.getString("email_address");
				}
			} finally {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(ps);
			}

			debugOut("user_email_name... " + user_email_name);
			return user_email_name;
		}
		
		/**
		 * The enterprise comes from the session attribute "enterpriseid"; returns null when si_ent
		 * has no matching row.
		 */
		public String lookupHostMailServerName(Connection conn)
													throws SQLException, Exception {
			String enterpriseId = getSession().getAttribute("enterpriseid").toString();
			String emailHostName = null;
			String mailHostNameSql = "select mail_host_name from si_ent where enterprise_id =" + enterpriseId;
			ResultSet rs = null;
			PreparedStatement ps = null;
			try {
				ps = conn.prepareStatement(mailHostNameSql);
				rs = ps.executeQuery();
				if (rs.next()) {
					emailHostName = rs.getString("mail_host_name");
				}
			} finally {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(ps);
			}

			debugOut("emailHostName... " + emailHostName);
			return emailHostName;
		}
		
		/**
		 * Appends addMsg only when test is null, with a space in front if baseMsg is not empty.
		 * For example, ("A", null, "B") gives "A B", ("", null, "B") gives "B", and ("A", "x",
		 * "B") gives "A" unchanged.
		 */
		public String buildErrorMsg(String baseMsg, String test, String addMsg) {
			String retMsg = baseMsg;

			if (test == null) {
				if (retMsg.length() > 0) retMsg = retMsg + " ";
				retMsg = retMsg + addMsg;
			}

			return retMsg;
		}
		
		/**
		 * Handles the form submit: it rebuilds the page state from the request and queues the
		 * email through EmailTask when a recipient exists. Any exception is logged, and the
		 * session is returned as it stood at the moment of failure.
		 */
		HashMap validateFormData() {
			Connection conn = null;
			HashMap sess = null;
			sess = getSessionData();

			debugOut("\nNow entering validateFormData... ");

			// log request params
			for (Enumeration e = req.getParameterNames(); e.hasMoreElements(); ) {
				String name = e.nextElement().toString();
				Logger.debug(CLASS_ID, "-validateFormData-" + "Param names/value... " + name + "   " + getStringParameterValue(name), null);
			}

			try {
				conn = getDefaultConnection(CLASS_ID, false);

				// cancel email if error during fetching
				String errorMsg = sess.get("ERR_MSG_MUST_CANCEL").toString();

				// Returning here still runs the finally block, so the connection is handed back.
				if (errorMsg.length() > 0) {
					return sess;
				}

				// get all of the form fields
				String emailTo = getStringParameterValue("EMAIL_TO");
				String emailSubject = getStringParameterValue("EMAIL_SUBJECT");
				String emailMessage = getStringParameterValue("EMAIL_MESSAGE");
				String emailPriority = getStringParameterValue("EMAIL_PRIORITY");
				// These values come from the session filled by producePageData; if a key is
				// missing, toString throws and the outer catch ends the method.
				String emailFrom = sess.get("USER_EMAIL_NAME").toString();
				String metric_id = sess.get("METRIC_ID").toString();
				String report_id = sess.get("REPORT_ID").toString();
				String instance_id = sess.get("INSTANCE_ID").toString();
				String instance_id2 = sess.get("INSTANCE_ID_2").toString();
				String report_mode = sess.get("REP_MODE").toString();
				String user_id = getSession().getValue("userid").toString();
				String runTimeDir = getStringParameterValue("RUNTIME_SORT_DIR");
                String search_cond = getStringParameterValue("SEARCH_COND");
                
				// ASC becomes "1" and DESC becomes "2"; any other value, including empty, is
				// passed on unchanged.
				if ("ASC".equals(runTimeDir))
					runTimeDir = "1";
				else if ("DESC".equals(runTimeDir))
					runTimeDir = "2";
                //emailTo contains multiple items. Hence need to prepend user name to each.
                emailTo = prependUserNameToEmailAddr(conn, emailTo, user_id);
                Logger.debug(CLASS_ID, "--validateFormData-- emailTo "+emailTo,null);
                String enterprise_id = getSession().getValue("enterpriseid").toString();
                // Store the parameters and sort settings of the request in the session
                sess.put("PARAMETERS_FOR_REQ", getStringParameterValue("PARAMETERS_FOR_REQ"));
                // Stored in the session so that the values can be read back from it when the email
                // data is passed to EmailTask.
                sess.put("RUNTIME_SORT_COL_SEQ", getStringParameterValue("RUNTIME_SORT_COL_SEQ"));
                sess.put("RUNTIME_SORT_DIR", runTimeDir);
                sess.put("SEARCH_COND", search_cond);
				String emailHostName = sess.get("EMAIL_HOST_NAME").toString();
				// A non-numeric priority throws here, so the outer catch returns the session
				// without queueing anything.
				int priority = Integer.parseInt(emailPriority);

				debugOut("EMAIL_TO... " + emailTo);
				debugOut("EMAIL_SUBJECT... " + emailSubject);
				debugOut("EMAIL_MESSAGE... " + emailMessage);
				debugOut("EMAIL_FROM... " + emailFrom);
				debugOut("metric_id... " + metric_id);
				debugOut("report_id... " + report_id);
				debugOut("user_id... " + user_id);
				debugOut("emailHostName... " + emailHostName);

				// retains the values
				sess.put("EMAIL_TO", getStringParameterValue("EMAIL_TO"));
				sess.put("EMAIL_SUBJECT", emailSubject);
				sess.put("EMAIL_MESSAGE", emailMessage);
				// All three flags are cleared first, then only the one matching the code is
				// checked: 1 is high, 2 is medium, 3 is low. Any other number leaves none checked.
				sess.put("PRI_LOW_CK", "");
				sess.put("PRI_MED_CK", "");
				sess.put("PRI_HI_CK", "");

				switch (priority) {

					case 1 :
						sess.put("PRI_HI_CK", "checked");
						break;

					case 2 :
						sess.put("PRI_MED_CK", "checked");
						break;

					case 3 :
						sess.put("PRI_LOW_CK", "checked");
						break;
				}

				//Check if attachment
                boolean isAttachOption = getIsAttachOption(req, "ATTACH_OPTION");
                // Parsed separately from reloadAttachmentBlock because the int is passed to
                // EmailTask.
                int attachType = getAttachType(req, "ATTACHMENT_TYPE");
                
                Logger.debug(CLASS_ID, "ATTACHMENT TYPE "+attachType, null);
                // Reads the same request parameters again to redisplay the radio flags, the type
                // selector and the chosen file.
                reloadAttachmentBlock(req, sess, "ATTACH_OPTION", "ATTACHMENT_TYPE");
               
				sess.put("ERR_MAIL_TO", "");

				// emailTo here is the rewritten list, which is empty only when the input had no
				// tokens. For example, ",;" gives "".
				if (emailTo.equalsIgnoreCase("")) {
					sess.put("ERR_MSG", getResourceMsg(MSG_NO_ADDRESSEE));
					sess.put("ERR_MAIL_TO", "*");
				} else {
                    String parametersForReq = (String)sess.get("PARAMETERS_FOR_REQ");
                    String columnName = (String)sess.get("RUNTIME_SORT_COL_SEQ");
                    String sortDirection = (String)sess.get("RUNTIME_SORT_DIR");
                    // In attach mode this is the file picked from the list; an empty value is
                    // allowed.
                    String attachmentFileName = getStringParameterValue("ATTACHMENT_FILE", "", 0);
                    // In content mode the template name from the request is used instead, and
                    // "Default.html" when none is given.
                    if(isAttachOption==false){
                        // content mode uses the report template, Default.html if none is given
                        attachmentFileName = getStringParameterValue("TEMPLATE_NAME","Default.html",0);
                    }
                    boolean successful = false;
                    // A name that fails isPlainFileName is never handed to EmailTask; successful
                    // stays false and the user sees MSG_EMAIL_FAILURE.
                    if(isPlainFileName(attachmentFileName)){
                        successful = EmailTask.putReportEmailDataInDB(emailTo, emailFrom, emailSubject, emailMessage, emailHostName, emailPriority, attachType,isAttachOption, metric_id, enterprise_id, report_mode, report_id, instance_id, user_id, columnName, sortDirection, instance_id2, attachmentFileName,conn,parametersForReq, search_cond);
                    }else{
                        Logger.debug(CLASS_ID, "--validateFormData-- attachment file name rejected "+attachmentFileName, null);
                    }
					// SUCC_MSG and ERR_MSG are set as a pair, so only one of them is non-empty on
					// the page.
					if(successful){
                        sess.put("ERR_MSG", "");
						sess.put("SUCC_MSG", getResourceMsg(MSG_EMAIL_SUCCESS));
                    }else{
                        sess.put("SUCC_MSG", "");
                        sess.put("ERR_MSG", getResourceMsg(MSG_EMAIL_FAILURE));
                    }

				}
			} catch (Exception e) {
				Logger.error(CLASS_ID, "Exception... ", e);
			} finally {
				returnConnection(conn);
			}

			return sess;
		}
        
        /**
         * Acts only when a colon sits past position 0. It compares the database user name with the
         * text before the colon, minus the character just before it. For example, "bob :a@x" has
         * the colon at 4, and substring(0,3) is "bob", which matches, so the input is kept. For
         * "eve:a@x" with user "bob", "ev" does not match, so the result is "bob:a@x".
         */
        static String checkForIllegalUserName(Connection conn, String originalEmailName, String userId){ 
            int index = originalEmailName.indexOf(":");
            if(index > 0){
                String userName = getUserNameFromDB(conn, userId);
                if(!userName.equalsIgnoreCase(originalEmailName.substring(0,index-1))){
                    //check for illegal user name
                    return userName + originalEmailName.substring(index);
                }
            }
            return originalEmailName;
        }
        /**
         * Splits on commas and semicolons only, so spaces stay inside the tokens. Tokens
         * containing '@' become "userName:token"; the others are kept as they are; all are joined
         * with commas. For example, "a@x; b" for user "bob" gives "bob:a@x, b". The user name is
         * looked up once for all tokens; if the lookup fails, the prefix is empty and a@x becomes
         * ":a@x".
         */
        public static String prependUserNameToEmailAddr(Connection conn, String emailTo, String userId){
            Logger.debug(CLASS_ID,"--prependUserNameToEmailAddr-- emailTo "+emailTo, null);
            StringBuffer emailToWithUserName = new StringBuffer();
            StringTokenizer email = new StringTokenizer(emailTo, ",;", false);
            String userName = getUserNameFromDB(conn, userId);
            while(email.hasMoreTokens()){
                String originalEmailName = email.nextToken();
                if(originalEmailName.indexOf('@') == -1){
                    // entries without '@' are kept as they are
                    emailToWithUserName.append(originalEmailName).append(",");
                    continue;
                }
                emailToWithUserName.append(userName).append(":").append(originalEmailName).append(",");
            }
            // This removes the trailing comma. It is skipped when there were no tokens, so empty
            // input gives "".
            if(emailToWithUserName.length() > 0)
                emailToWithUserName.deleteCharAt(emailToWithUserName.length()-1);
            Logger.debug(CLASS_ID,"--prependUserNameToEmailAddr-- emailTo "+emailToWithUserName.toString(), null);
            return emailToWithUserName.toString();
        }
        /**
         * Returns "" when no row matches or an SQLException occurs; the error is logged, not
         * thrown.
         */
        static String getUserNameFromDB(Connection conn, String userId){
            String userName = "";
            PreparedStatement ps = null;
            ResultSet rs = null;
            String sql = "Select USER_NAME from si_users where user_id = " + userId;
            Logger.debug(CLASS_ID, "--getUserNameFromDB-- QUERY "+sql ,null);
            try{
                ps = SQLHelper.prepareStatement(conn, sql);
                rs = SQLHelper.executeQuery(conn, ps);
                if(rs.next()){
                    userName = rs.getString("USER_NAME");
                }
            }catch(SQLException e){
                Logger.error(CLASS_ID, "SQL Exception while gettig user name ", e);
                // The finally block still closes the result set and the statement after this
                // return.
                return userName;
            }finally{
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(ps);
            }
            return userName;
        }
        
        /**
         * Builds the per-format template lists. A null name, or "Default" in any case, becomes
         * "Default.html" for selection. The custom root is scanned first (falling back to
         * TEMPLATEROOT), then TEMPLATEROOT; one HashSet per format drops a name already seen, so a
         * file in both folders appears once, taken from the first folder. CSV and XLS share both a
         * list and a set.
         */
        void initializeFileList(HashMap sess,String selectFileName) {

            Logger.debug(CLASS_ID,"--initializeFileList-- selectFileName "+selectFileName,null);
            if(selectFileName == null || selectFileName.equalsIgnoreCase("Default"))

               selectFileName = "Default.html";

            ArrayList textArray = new ArrayList();
            ArrayList htmlArray = new ArrayList();
            ArrayList xmlArray = new ArrayList();
            ArrayList pdfArray = new ArrayList();
            ArrayList excelArray = new ArrayList();
            ArrayList rtfArray = new ArrayList(); 
            HashSet textSet = new HashSet();
            HashSet htmlSet = new HashSet();
            HashSet xmlSet = new HashSet();
            HashSet pdfSet = new HashSet();
            HashSet excelSet = new HashSet();
            HashSet rtfSet = new HashSet();
            
            try {
                String dir = "report";
                // getProperty with a default never returns null here. A slash is added when
                // missing, and an empty root gives the relative path "report".
                String front = Controller.getProperties().getProperty("CUSTOM_TEMPLATEROOT","");
                if(front==null || front.length()==0) {
                    front =  Controller.getProperties().getProperty("TEMPLATEROOT","");
                }
                if(front.length()>0 && front.charAt(front.length()-1)!='/') front+="/";
                String pathname = front + dir;
                

                Logger.debug(CLASS_ID, "pathname: " + pathname, null);
                File folder = new File(pathname);
                String[] alist = null;
                // A missing folder contributes no files instead of raising an error.
                if (folder.exists()) {
                    alist = folder.list();
                }
               
                if(alist !=null && alist.length>0){
                    addToFileTypeList(alist,TXT,textArray, textSet,selectFileName);
                    addToFileTypeList(alist,HTM,htmlArray, htmlSet,selectFileName);
                    addToFileTypeList(alist,XML,xmlArray, xmlSet,selectFileName);
                    addToFileTypeList(alist,PDF,pdfArray, pdfSet,selectFileName);
                    addToFileTypeList(alist,CSV,excelArray, excelSet,selectFileName);
                    addToFileTypeList(alist,XLS,excelArray, excelSet,selectFileName);
                    addToFileTypeList(alist,RTF,rtfArray, rtfSet,selectFileName);
                } 
                
                // When no custom root is set, the first scan already read this same folder, so the
                // sets make this pass add nothing.
                front = Controller.getProperties().getProperty("TEMPLATEROOT","");
                if(front==null || front.length()==0) {
                    front =  Controller.getProperties().getProperty("TEMPLATEROOT","");
                }
                if(front.length()>0 && front.charAt(front.length()-1)!='/') front+="/";
                pathname = front + dir;                
                
                Logger.debug(CLASS_ID, "pathname: " + pathname, null);
                folder = new File(pathname);
                alist = null;

                if (folder.exists()) {
                    alist = folder.list();
                }
                      
                if(alist !=null && alist.length>0){
                    addToFileTypeList(alist,TXT,textArray, textSet,selectFileName);
                    addToFileTypeList(alist,HTM,htmlArray, htmlSet,selectFileName);
                    addToFileTypeList(alist,XML,xmlArray, xmlSet,selectFileName);
                    addToFileTypeList(alist,PDF,pdfArray, pdfSet,selectFileName);
                    addToFileTypeList(alist,CSV,excelArray, excelSet,selectFileName);
                    addToFileTypeList(alist,XLS,excelArray, excelSet,selectFileName);
                    addToFileTypeList(alist,RTF,rtfArray, rtfSet,selectFileName);
                }
                // Runs after both scans so that the marker is cleared on the true last entry of
                // each list.
                removeSemiColon(textArray);
                removeSemiColon(htmlArray);
                removeSemiColon(xmlArray);
                removeSemiColon(pdfArray);
                removeSemiColon(excelArray);
                removeSemiColon(rtfArray);
                
                // Stored under these keys for reloadAttachFileList; htmlArray also becomes the
                // default ATTACHMENT_FILE_LOOP. If an exception occurs earlier, none of these keys
                // are set.
                sess.put("textArray",textArray);
                sess.put("htmlArray", htmlArray);
                sess.put("xmlArray", xmlArray);
                sess.put("pdfArray", pdfArray);
                sess.put("excelArray", excelArray);
                sess.put("rtfArray", rtfArray);
                
                //default
                sess.put("ATTACHMENT_FILE_LOOP", htmlArray);
            } catch (Exception e) {

                Logger.error(CLASS_ID, "exception: " + e, e);

            } 
       }
        /**
         * Null or empty counts as acceptable, so sending with no file chosen is allowed. Names
         * containing '/', '\\' or NUL are rejected, as are "." and "..". Anything else must equal
         * its own File.getName: for example, "a.html" passes, while "../a" and "dir/a" fail.
         */
        private static boolean isPlainFileName(String name){
            if(name == null || name.length() == 0)
                return true;
            if(name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.indexOf('\0') >= 0)
                return false;
            if(name.equals(".") || name.equals(".."))
                return false;
            return name.equals(new File(name).getName());
        }
        /**
         * Every entry's "semicolon" key holds the map itself as a non-null marker. This sets it to
         * null on the last entry only, which makes the last entry the one without a marker.
         */
        private static void removeSemiColon(ArrayList array){
            if(array != null && array.size() > 0)
                ((HashMap) array.get(array.size()-1)).put("semicolon",null);
        }
        /**
         * Adds each name whose getFileType equals type and that is not yet in toCheck. It is
         * marked selected when it equals selectFileName exactly, with case counting. The order
         * follows File.list, which is not guaranteed to be sorted.
         */
        private static void addToFileTypeList(String[] alist, int type, ArrayList toAdd, HashSet toCheck, String selectFileName){
            for(int i=0;i<alist.length;i++){
                HashMap hmap = new HashMap();
                if(getFileType(alist[i])==type && !toCheck.contains(alist[i])){
                    hmap.put("filename", alist[i]);
                    hmap.put("semicolon", hmap);
                    if(alist[i].equals(selectFileName))
                        hmap.put("IS_SELECTED", "selected");
                    toAdd.add(hmap);
                    toCheck.add(alist[i]);
                }
            }
        }
        
        /**
         * Any name that matches no known extension is typed HTM, so a file like "notes.doc" is
         * listed among the HTML templates. Only the first occurrence of each extension is tested:
         * for "a.txt.txt" (length 9), indexOf(".txt") is 1, not 5, so the name falls back to HTM.
         * A name that starts with its extension, such as ".txt", also gets HTM because the index
         * must be above 0. ".htm" also matches the start of ".html" and ".htmp", and ".fo" maps to
         * PDF.
         */
        static int getFileType(String str) {
            int type = HTM;
            int length = str.length(); 
            if(str.indexOf(".txt") > 0 && str.indexOf(".txt")==length-4) 
                type = TXT;
            else if(str.indexOf(".htm") > 0 && (str.indexOf(".htm") ==length-4 || str.indexOf(".html") == length-5 || str.indexOf(".htmp")==length-5))
                type = HTM;
            else if(str.indexOf(".xml") > 0 && str.indexOf(".xml")==length-4) 
                type = XML;
            else if(str.indexOf(".fo") > 0 && str.indexOf(".fo")==length-3)
                type=PDF;
            else if(str.indexOf(".csv") > 0 && str.indexOf(".csv")==length-4)
                type=CSV;
            else if(str.indexOf(".xls") > 0 && str.indexOf(".xls")==length-4)
                type=XLS;
            else if(str.indexOf(".rtf") > 0 && str.indexOf(".rtf")==length-4)
                type=RTF;
            return type;
        }
		
	  /**
	   * Handles only the "http" protocol, in any case; every other protocol returns null. It reads
	   * root + "/list/reports_list" line by line, skips blank lines and keeps the others
	   * untrimmed. Any failure is swallowed, and the lines read up to that point are returned,
	   * possibly as an empty array.
	   */
	  String[] getFileListFromUrl(String root, String protocol) {
      Vector flist = new Vector();
		if(protocol.equalsIgnoreCase("http")){
      URL url;
      BufferedReader in = null;
			String httpPathName = root + "/list/reports_list";
      Logger.debug(CLASS_ID,"Retrieving the templates list from file " + httpPathName, null);
			try {
        url = new URL(httpPathName);
        URLConnection conn = url.openConnection();
        in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String inputLine;
        while ((inputLine = in.readLine()) != null) {
         if (inputLine.trim().length()>0){
           flist.addElement(inputLine);
         }
        }
      } 
      catch (Exception e) {
        // the entries read before the failure are still returned
      }
      finally {
        if (in != null) {
          try {
            in.close();
          } catch (Exception e) {
          }
        }
      }
        // Copies the Vector into a plain String array of the same size.
        String[] list = new String[flist.size()];
        for (int i=0;i<flist.size();i++) {
          list[i] = (String)flist.elementAt(i);
        }
        return list;
		}
		return null;
	  }
		/**
		 * Values returned to BaseFormProcessor: the page template for this popup, empty submit and
		 * cancel targets, and the page name used on expiry.
		 */
		String getTemplateName() { return "myreports_email_popup_template.htmp"; }

		String getSubmitPage() { return ""; }

		String getCancelPage() { return ""; }

		String getExpiredPage() { return "Expiredpopup"; }

		/**
		 * Returns true to BaseFormProcessor, which requests a unique id for this form.
		 */
		protected boolean needUniqueId() {
			return true;
		}

	}
