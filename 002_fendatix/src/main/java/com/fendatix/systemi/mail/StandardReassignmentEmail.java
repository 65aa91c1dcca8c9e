/*
 * Sends the reassignment notification for one queued email. On a connection from parent it reads
 * the enterprise's mail host, name and mail user, the original assignee from the reassignment
 * history, and the names of the reassigning user. It then renders one HTML message per addressee
 * from the std_reassign_email bundle and template. Addressees for which
 * methodParams.emailSentAlready is true are skipped, and each successful send is recorded through
 * appendToSentRecipients. The result is false when setup fails or any addressee's send fails or
 * throws, and true otherwise.
 */
package com.fendatix.systemi.mail;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundString;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;

/**
 * This class is used to send a re-assignment notification.
 *
 **/
public class StandardReassignmentEmail
{

    private static final String CLASS_ID = "StandardReassignmentEmail";

    /**
     * Passed to generateEmail for each message.
     */
    private static final String EMAIL_TYPE = "text/html";

	/**
	 *
	 *	send re-assignment notification email to the addressees built from the users list
	 *
	 **/

	protected static boolean sendMail(Server parent, int userId, String userList, long assignmentId, long instanceId,
			long sourceInfolet, Date timestamp, int replyTo, int ent_id, long mailID, EmailTask methodParams)
	{

		// Prepare statement, and variables

		Statement stmt = null;
		ResultSet rset = null;

		String mail_host = null;
		String origUserFirstName = null;
		String origUserLastName = null;
		String origUserEmail = null;
		String userName = null;
		String userFirstName = null;
		String userLastName = null;
		String entmail_user_name = null;
		String entName = null;
		String subject = null;
		String origUserName = null;
		String locale = "en_US";

		Connection db = null;

		TimeZone tz = null;

		// Stays -1 when the history has no matching row; the user lookup then runs with -1, and if
		// no user matches, isUnavailableOrigUser is set.
		int orig_user_id = -1;
		int addressees_count=0;
		// Declared outside the loop so the catch block can flag the addressee whose send threw.
		int p = 0;

		// One flag per addressee; it stays null until the addressees are built, so a null flags
		// array in the catch means the failure came before any send.
		boolean[] errorRecipientFlags = null;


		try
		{
			StringBuffer sql ;

			Logger.debug(CLASS_ID, "users list:"+userList+", assignment id :"+assignmentId, null);
			db = parent.getConnection();

			stmt = db.createStatement();

			sql = new StringBuffer();

			sql.append("SELECT ENTERPRISE_NAME, MAIL_HOST_NAME, MAIL_USER_NAME FROM SI_ENT WHERE ENTERPRISE_ID = ");
			sql.append(ent_id);
			// Executing the query
			rset = stmt.executeQuery(sql.toString());

			// With no enterprise row, host, name and mail user stay null.
			if(rset.next())
			{
				mail_host = rset.getString("MAIL_HOST_NAME");
				entName = rset.getString("ENTERPRISE_NAME");
				entmail_user_name = rset.getString("MAIL_USER_NAME");
			}
			SQLHelper.closeResultSet(rset);
			rset = null;
			
			sql = new StringBuffer();
			sql.append("select original_user_id from si_reassignment_event_history where process_instance_id = ") ;
			sql.append(instanceId).append(" and source_infolet_id = ") ;
			sql.append(sourceInfolet).append(" and original_assignment_id = ").append(assignmentId );
			
			rset = stmt.executeQuery (sql.toString()) ;
			if(rset.next())
			{
				orig_user_id = rset.getInt("original_user_id");
			}
			SQLHelper.closeResultSet(rset);
			rset = null;

			boolean isUnavailableOrigUser = false;

			// The original user is looked up only when it differs from the reassigning user.
			if(userId != orig_user_id)	
			{
				sql = new StringBuffer();
				
				sql.append("SELECT U.USER_NAME, U.FIRST_NAME, U.LAST_NAME, U.EMAIL_ADDRESS, U.LOCALE, T.CODE FROM SI_USERS U, SI_TIMEZONES_V T ");
				sql.append("WHERE U.TIMEZONE = T.TIMEZONE_ID AND U.ENTERPRISE_ID = ");
				sql.append(ent_id).append(" AND U.USER_ID = ").append(orig_user_id);
	
				// Executing the query
				rset = stmt.executeQuery(sql.toString());
	
				if(rset.next())
				{
					origUserName = rset.getString(1);
					origUserFirstName = rset.getString(2);
					origUserLastName = rset.getString(3);
					origUserEmail = rset.getString(4);
					// This locale and time zone are used for every addressee's message; otherwise
					// en_US and the server default time zone apply.
					locale = rset.getString(5);
					tz = TimeZone.getTimeZone(rset.getString(6));
				}
				else
				{
					isUnavailableOrigUser = true;
				}
				SQLHelper.closeResultSet(rset);
				rset = null;
			}
			else 
			{
				// This flag means the reassigning user is the original user, or the original user
				// could not be found. It drops the nested original-user block and the original
				// user's CC.
				isUnavailableOrigUser = true;
			}
			
			sql = new StringBuffer();
			sql.append("SELECT U.USER_NAME, U.FIRST_NAME, U.LAST_NAME FROM SI_USERS U, SI_TIMEZONES_V T ");
			sql.append("WHERE U.TIMEZONE = T.TIMEZONE_ID AND U.ENTERPRISE_ID = ");
			sql.append(ent_id).append(" AND U.USER_ID = ").append(userId);

			// Executing the query
			rset = stmt.executeQuery(sql.toString());

			if(rset.next())
			{
				userName = rset.getString(1);
				userFirstName = rset.getString(2);
				userLastName = rset.getString(3);
			}
			// With no separate original user, the reassigning user's name is shown as the original
			// user.
			if (isUnavailableOrigUser)
			{
				origUserFirstName = userFirstName;
				origUserLastName = userLastName;
			}
			SQLHelper.closeResultSet(rset);
			rset = null;
			
			addressees_count=0;
			// Expands userList into Recipient objects for this enterprise.
			List addressees = EmailAddressUtils.buildAddressees(db, userList, ent_id);

			addressees_count = addressees.size();

			errorRecipientFlags = new boolean[addressees_count];

			for (p = 0; p < addressees_count; ++p)
			{
				Recipient recipient = (Recipient) addressees.get(p);

				errorRecipientFlags[p] = false;

				if (!methodParams.emailSentAlready(recipient))
				{
					String uName = recipient.userName;
					String firstName = recipient.firstName;
					String lastName = recipient.lastName;
					String emailAddress = recipient.eAddress;

					// Get formatd formatter, with locale as input

					SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", AroundString
							.localeFromString(locale));
					// tz is set once and kept for the remaining addressees.
					if (tz == null)
					{
						tz = TimeZone.getDefault();
					}
					dateFormatter.setTimeZone(tz);

					// Acquire resource bundle for these email

					ResourceBundle r = Controller.getResourceBundle("std_reassign_email", AroundString.localeFromString(locale));

					// Three names go into the template: the original assignee, the user who
					// reassigned, and the addressee of this message.
					String origUser = origUserFirstName + " " + origUserLastName; // original assigned user

					String reassignedBy = userFirstName + " " + userLastName; // user who re-assigned the tasklet

					String userDisplayName = firstName + " " + lastName; // final reassigned user/group
					
					String assignmentText = methodParams.comment;

					// Generate HashMap to hold the tokens to be replaced
					// in the html template. HashMap will contain key and
					// tokens that is to be replaced.

					HashMap details = new HashMap();
					details.put("originalUser", origUser);
					details.put("originalUserUserName", origUserName);
					details.put("reassignedBy", reassignedBy);
					details.put("reassignedByUserName", userName);
					details.put("reassignedTo", userDisplayName);
					details.put("reassignedToUserName", uName);
					details.put("assignmentText", assignmentText); // description
					details.put("SERVLET_URL", Controller.getProperties().getProperty("SERVLET_URL"));
					details.put("infoletId", String.valueOf(sourceInfolet));
					details.put("processId", String.valueOf(instanceId));


					// If the tasklet was not re-assigned by the original user,
					// include the original user's details.
					if (!isUnavailableOrigUser)
					{
						HashMap notReassignedByOrigUserMap = new HashMap();

						details.put("notReassignedByOrigUser", notReassignedByOrigUserMap);

						notReassignedByOrigUserMap.put("originalUser", origUser);
						notReassignedByOrigUserMap.put("originalUserUserName", origUserName);

					}
					else	
					{
						details.put("notReassignedByOrigUser", null);
					}

					String templateName = r.getString("label.template");
					subject = r.getString("label.subject");

					details.put("label.subject", subject);
					details.put("label.ecp_alert_msg", r.getString("label.ecp_alert_msg"));

					MailUtilities.addLogoImages(r, details);

					// Call the generate email method of the common utility.

					String htContent = MailUtilities.getEmailContent(templateName, locale, details, tz);

					Logger.debug(CLASS_ID, "body of re-assignment notif email " + htContent, null);

					SendMultipartMessage msgObj = null;

					// When the template yields null, nothing is sent and the flag stays false, so
					// this addressee does not count as failed.
					if (htContent != null)
					{

						// Make class instance of SendMultipartMessage class.
						msgObj = new SendMultipartMessage(MailUtilities.getSession(), mail_host, htContent,
								new Vector(), SendMultipartMessage.MULTIPART_RELATED, replyTo, Controller.getProperties().getProperty(
										"CHARACTER_SET", "UTF-8"), CLASS_ID, mailID);
						// Set the subject for the email
						msgObj.setSubject(subject);
						// Set from address
						msgObj.setFrom(methodParams.getEmailFrom(entName, entmail_user_name));
						// Set to address
						msgObj.setTo(emailAddress);
						// Set CC address
						if (!isUnavailableOrigUser)
						{
							// The original user's address and the enterprise mail user are joined
							// with a comma for CC.
							msgObj.setCC(origUserEmail + "," + entmail_user_name);
						}
						else	
						{
							msgObj.setCC(entmail_user_name);
						}
						// Set BCC address
						msgObj.setBcc("");

						msgObj.generateEmail(EMAIL_TYPE);

						Logger.debug(CLASS_ID, "Sending email to " + msgObj, null);

						if (msgObj.sendMessage())
						{
							// A recipient without an address is not recorded, so it is not marked
							// as already sent.
							if (recipient.eAddress != null)
							{
								methodParams.appendToSentRecipients(recipient.eAddress);
							}
						}
						else
						{
							errorRecipientFlags[p] = true;
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			Logger.error(CLASS_ID, "Error while sending an email " , ex);
			if (errorRecipientFlags == null)
			{
				return false;
			}
			// Marks the addressee at position p when the exception came from the send loop.
			errorRecipientFlags[p] = true;
		}
		finally
		{
			SQLHelper.closeResultSet(rset);
			SQLHelper.closeStatement(stmt);
			try
			{
				// db is null when getConnection failed; that and close errors are swallowed.
				db.close();
			}
			catch (Exception ex)
			{
			}
		}

		// A single failed or throwing addressee makes the whole call return false.
		for (int i = 0; i < addressees_count; ++i)
		{
			if (errorRecipientFlags[i])
			{
				return false;
			}
		} 
		return true;
	} 
}
