/*
 * Sends generic emails and builds the INSERT statements that queue them. sendMail reads the
 * enterprise's mail host, mail user and name, lets the EmailTask derive the sender, and replaces
 * that sender with the creator's name and address when createdBy is positive and the user row
 * exists. It then builds an HTML SendMultipartMessage and returns the result of sending it, or
 * false on any exception. The connection comes from the Server and is handed back to the
 * Controller's pool in finally. Both insert builders write a row with status 'W', zero failed
 * attempts and the GENERIC_EMAIL action.
 */
package com.fendatix.systemi.mail;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class GenericEMail {

  private static final String CLASS_ID="GenericEmail";
  
  /**
   * Method sendMail sends a mail with the attributes passed
   * using the GenericEMailDataBean object passed
   * 
   * 
   * @param server
   * @param message
   * @param messageId
   * @param task
   * @return sent successfully / not
   */
  protected static boolean sendMail(Server server, GenericEMailDataBean message, long messageId, EmailTask task)
    {
        Logger.debug(CLASS_ID,"Started Email delivery activity",null);
        // A null message, or null or empty recipients, returns false before any connection is
        // taken.
        if(message==null || message.getRecipients()==null || message.getRecipients().length()<=0)
            return false;

        boolean status = true;
        int totalEmails =1;
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        try
        {
            String mailHost=null,mailUser=null, entName=null;
            SendMultipartMessage sendMsg;
            String query="select e.mail_host_name, e.mail_user_name, e.enterprise_name "+
                          "from si_ent e where enterprise_id = "+message.getEntId();
            connection = server.getConnection();
      	    statement = connection.createStatement();
            resultSet = statement.executeQuery(query);
            // The last row wins; with no row for the enterprise, host, user and name all stay
            // null.
            while( resultSet.next()){
                    mailHost = resultSet.getString(1);
                    mailUser = resultSet.getString(2);
                    entName =  resultSet.getString(3);
            }

            String from = task.getEmailFrom(entName, mailUser);

            /* see if we can get the from as the requestor */
            long requestorId = message.getCreatedBy();
            // The bean's default createdBy of -1 skips this lookup and keeps the task-derived
            // sender.
            if(requestorId>0)
            {
                query = "select u.first_name || ' ' || u.last_name, " +
                        "   u.email_address " +
                        "from si_users u where u.user_id = "+requestorId;
                try
                {
                    // The first statement is closed before it is reused, so finally closes only
                    // the second one.
                    SQLHelper.closeResultSet(resultSet);
                    SQLHelper.closeStatement(statement);
                    statement = connection.createStatement();
                    resultSet = statement.executeQuery(query);
					while( resultSet.next()) {
                        // Produces "First Last:address"; with several rows the last row wins.
                        from = resultSet.getString(1)+":"+resultSet.getString(2);
                    }
                }
                catch (SQLException e)
                {
                    Logger.debug(CLASS_ID, "Unable to fetch the username & email address for user id: " +
                                requestorId +". Sending the mail using defaults",e);
                }

            }

        	// Falls back to UTF-8 when CHARACTER_SET is not configured.
        	String charSet = Controller.getProperties().getProperty("CHARACTER_SET","UTF-8");
            //make sendmultipartMessage and send the message
            sendMsg=new SendMultipartMessage(MailUtilities.getSession(),
                                             mailHost,message.getMessage(),new Vector(),
                                             SendMultipartMessage.MULTIPART_RELATED,SendMultipartMessage.PRTY_NORMAL, charSet, CLASS_ID, messageId);
            sendMsg.setType("text/html");
            sendMsg.setSubject(message.getSubject());
            sendMsg.setFrom(from);
            sendMsg.setTo(message.getRecipients());
            sendMsg.setCC("");
            sendMsg.setBcc("");
            sendMsg.setPriority(message.getPriority());
            sendMsg.generateEmail();
            // The returned status is the result of sendMessage; only an exception forces false.
            status = sendMsg.sendMessage();
            Logger.debug(CLASS_ID,"Email successfully sent",null);
        }
	    catch(Exception e)
	    {
            Logger.error(CLASS_ID, "Error while sending an email ",e);
            status=false;
	    }finally{
	    
	    	SQLHelper.closeResultSet(resultSet);
			SQLHelper.closeStatement(statement);
	    	try{
		    	// Any failure while returning the connection is ignored so that status is still
		    	// returned.
		    	if(connection != null ) Controller.getConnectionPool().returnConnection(connection);
		    }catch(Exception ignore){}
	    
	    }
	   return status;
    }
	
  /**
   * Method getGenericEmailInsertQuery returns a query string as required for inserting into 
   * SI_EMAIL_QUEUE
   * 
   * 
   * @param dataBean
   * @return Query
   */
  public static String getGenericEmailInsertQuery(GenericEMailDataBean dataBean)
  {
    // A null bean yields a null query rather than an exception.
    if(dataBean==null)
      return null;

   	String query;
    String dataDelim=", ";

    // The id comes from SI_EMAIL_QUEUE_S and the text goes into message; createdBy fills both
    // created_by and last_updated_by.
    query = "insert into si_email_queue("+
            "  message_id, status_flag, creation_date, "+
            "  failed_attempts, action_id, priority, "+
            "  enterprise, subject, recipients, "+
            "  message, comments, created_by, "+
            "  last_updated_by, last_update_date) "+
            "values( SI_EMAIL_QUEUE_S.NEXTVAL, 'W', sysdate, "+
            "  0, "+ EmailTask.GENERIC_EMAIL+ dataDelim +
                     dataBean.getPriority()+dataDelim+dataBean.getEntId()+dataDelim+
                     MailUtilities.getQuotedString(dataBean.getSubject()) + dataDelim+
                     MailUtilities.getQuotedString(dataBean.getRecipients()) + dataDelim+
                     MailUtilities.getQuotedString(dataBean.getMessage()) + dataDelim+
                     MailUtilities.getQuotedString(dataBean.getComments()) + dataDelim+
                     dataBean.getCreatedBy()+dataDelim+
                     dataBean.getCreatedBy() +dataDelim+
            "  sysdate)";
		return query;
	}

  /**
   * Method getGenericEmailInsertQuery returns a query string as required for inserting into 
   * SI_EMAIL_QUEUE if the message_id is being passed
   * 
   * 
   * @param messageId
   * @param dataBean
   * @return Query
   */
  public static String getGenericEmailInsertQuery(long messageId, GenericEMailDataBean dataBean)
  {

    if(dataBean==null)
      return null;

   	String query;
    String dataDelim=", ";

    // Uses the caller's messageId and leaves the message text out; message_long starts as an empty
    // BLOB.
    query = "insert into si_email_queue("+
            "  message_id, status_flag, creation_date, "+
            "  failed_attempts, action_id, priority, "+
            "  enterprise, subject, recipients, "+
            "  comments, message_long, created_by, "+
            "  last_updated_by, last_update_date) "+
            "values( "+messageId+", 'W', sysdate, "+
            "  0, "+ EmailTask.GENERIC_EMAIL+ dataDelim +
                     dataBean.getPriority()+dataDelim+dataBean.getEntId()+dataDelim+
                     MailUtilities.getQuotedString(dataBean.getSubject()) + dataDelim+
                     MailUtilities.getQuotedString(dataBean.getRecipients()) + dataDelim+
                     MailUtilities.getQuotedString(dataBean.getComments()) + dataDelim+
            " empty_blob()" + dataDelim +
                     dataBean.getCreatedBy()+dataDelim+
                     dataBean.getCreatedBy() +dataDelim+
            "  sysdate)";
        return query;

	}
}
