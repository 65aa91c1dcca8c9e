/*
 * Queues a form mail for one process and infolet pair. It checks the infolet id and the
 * connection, then builds the login and logout links by formatting a configured parameter pattern
 * with the two ids. It reads the subject and recipient from matching status-5 event assignments
 * joined to their users and sets them on the base mail. It then calls the base queueing routine.
 * Any exception thrown during the query or the queueing is logged with the SQL text, and the
 * method returns -1.
 */
package com.fendatix.systemi.mail;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.text.MessageFormat;

public class ZapletFormEMail extends ZapletEMail
{
  private static final String CLASS_ID = "ZapletFormEMail";
  private static final String ZAPLET_FORM_EMAIL_TYPE = "ZAPLET_FORM_EMAIL";

  // Needed when a Zaplet Form has to be set
  private long _infoletId;
  /**
   * Selects the assignment rows together with the infolet id, and fills the second slot of the
   * form link parameters.
   */
  private long _processId;

  /**
   * Uses the protected base constructor, so the subject, recipients and urls stay unset until
   * queueing, and the help url is the default.
   */
  public ZapletFormEMail(int priority, int entId, int createdByUserId, long infoletId, long processId)
  {
    super(priority, entId, createdByUserId, ZAPLET_FORM_EMAIL_TYPE);
    _infoletId = infoletId;
    _processId = processId;
  }

  /**
   * Returns -1 for a non-positive infolet id, a null connection or a caught exception. It returns
   * 0 when no assignment row matched, because the subject and recipients are then still null and
   * the base refuses. Otherwise it returns the number of mails queued.
   */
  public int addZapletFormEMailToQueue(final Connection conn)
  {
    if (_infoletId <= 0)
    {
      Logger.error(CLASS_ID, "Infolet ID for the Form Zaplet Email is invalid . Not adding any mail to Queue", null);
      return -1;
    }

    if (conn == null)
    {
      Logger.error(CLASS_ID, "Database Connection is null. Not adding any mail to Queue", null);
      return -1;
    }

    // The urls are set before the lookup, because the base refuses to queue without a url.
    super.setUrl(getFormZapletUrl());
    super.setLogoutUrl(getFormLogoutZapletUrl());

    try
    {
      final String sqlOrder = "SELECT A.USER_ID, A.ASSIGNMENT_TEXT, U.USER_NAME, U.EMAIL_ADDRESS FROM SI_EVENT_ASSIGNMENTS A, SI_USERS U" +
                              " WHERE A.USER_ID = U.USER_ID AND A.PROCESS_INSTANCE_ID={0,number,#} AND A.INFOLET_ID={1,number,#} AND A.STATUS=5";
      // The "#" number pattern prints each id as plain digits, for example 1234567 rather than a
      // grouped form.
      final String sql = MessageFormat.format(sqlOrder, new Object[]{new Long(_processId), new Long(_infoletId)});

      SQLHelper.executeQueryX(conn, sql, new ResultHandler()
      {
        public void handle(ResultSet rs)
            throws Exception
        {
          // Each row overwrites the subject and recipients, so when several assignments match,
          // only the last row's values reach the mail. The recipient takes the form
          // "username:email".
          while (rs.next())
          {
            String subject = rs.getString(2);
            String username = rs.getString(3);
            String recipients = new StringBuffer().append(username).append(':').append(rs.getString(4)).toString();
            setSubject(subject);
            setRecipients(recipients);

            Logger.debug(CLASS_ID, "Set zaplet {0} to {1} / {2}", new Object[]{subject, recipients, username}, null);
          }
        }
      });

      // Placed inside the try, so an exception thrown while queueing also ends in the catch and
      // returns -1.
      return addZapletEMailToQueue(conn);
    }
    catch (Exception e)
    {
      // The SQL is rebuilt here only for the error message, since the earlier local is scoped to
      // the try block.
      final String sqlOrder = "SELECT A.USER_ID, A.ASSIGNMENT_TEXT, U.USER_NAME, U.EMAIL_ADDRESS FROM SI_EVENT_ASSIGNMENTS A, SI_USERS U" +
                              " WHERE A.USER_ID = U.USER_ID AND A.PROCESS_INSTANCE_ID={0,number,#} AND A.INFOLET_ID={1,number,#} AND A.STATUS=5";
      final String sql = MessageFormat.format(sqlOrder, new Object[]{new Long(_processId), new Long(_infoletId)});

      Logger.error(CLASS_ID, new StringBuffer().append("Error in processing query '")
                                   .append(sql)
                                   .append("' to obtain zaplet parameters.").toString(), e);
    }

    return -1;
  }

  public long get_infoletId()
  {
    return _infoletId;
  }

  public void set_infoletId(long infoletId)
  {
    _infoletId = infoletId;
  }

  public long get_processId()
  {
    return _processId;
  }

  public void set_processId(long processId)
  {
    _processId = processId;
  }

  private String getFormZapletUrl()
  {
    return getFormZapletUrl(false);
  }

  private String getFormLogoutZapletUrl()
  {
    return getFormZapletUrl(true);
  }

  private String getFormZapletUrl(final boolean isLogout)
  {
    final String baseUrl =
        isLogout ? Controller.getProperty("LOGOUT_SERVANT_URI") : Controller.getProperty("LOGIN_SERVANT_URI");
    // The configured pattern receives the infolet id as {0} and the process id as {1}.
    final String parameters = MessageFormat.format(Controller.getProperty("ZAPLET_FORM_URI_PARAMETERS"),
                                                   new Object[]{new Long(_infoletId), new Long(_processId)});

    return getURI(baseUrl, parameters);
  }

}
