/*
 * Queues a report mail, reusing the dashboard mail's stored query string and constructors. It
 * swaps in the report mail type and the report link parameters. A static helper returns SQL that
 * lists the active users linked to a report or its related reports.
 */
package com.fendatix.systemi.mail;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;

import java.sql.Connection;

public class ZapletReportEMail extends ZapletDashBoardEmail
{
  private static final String CLASS_ID = "ZapletReportEMail";
  public static final String ZAPLET_REPORT_EMAIL_TYPE = "ZAPLET_REPORT_EMAIL";

  // Creator given by user id
  public ZapletReportEMail(int priority, int entId, int createdByUserId, String subject, String recipients, String queryString)
  {
    super(priority, entId, createdByUserId, subject, recipients, queryString);
    // Replaces the dashboard type set by the parent constructor, so the template data and the
    // queued rows carry the report type.
    super.setZapletEMailType(ZAPLET_REPORT_EMAIL_TYPE);
  }

  // Creator given by user name
  public ZapletReportEMail(int priority, int entId, String createdByUserName, String subject, String recipients, String queryString)
  {
    super(priority, entId, createdByUserName, subject, recipients, queryString);
    super.setZapletEMailType(ZAPLET_REPORT_EMAIL_TYPE);
  }

  /**
   * Calls the base queueing routine directly rather than the dashboard one, so only report links
   * are built. It returns -1 on a null connection.
   */
  public int addZapletReportEMailToQueue(final Connection conn)
  {
    if (conn == null)
    {
      Logger.error(CLASS_ID, "Database Connection is null. Not adding any mail to Queue", null);
      return -1;
    }

    super.setUrl(getReportZapletUrl());
    super.setLogoutUrl(getReportLogoutZapletUrl());
    return super.addZapletEMailToQueue(conn);
  }

  private String getReportZapletUrl()
  {
    return getReportZapletUrl(false);
  }

  private String getReportLogoutZapletUrl()
  {
    return getReportZapletUrl(true);
  }

  private String getReportZapletUrl(final boolean isLogout)
  {
    final String baseUrl =
        isLogout ? Controller.getProperty("LOGOUT_SERVANT_URI") : Controller.getProperty("LOGIN_SERVANT_URI");
    // Read through the getter because the parent field is private.
    final String parameters = Controller.getProperty("ZAPLET_REPORT_URI_PARAMETERS") + "&" + getQueryString();

    return getURI(baseUrl, parameters);
  }

  // Query listing the users of the given report, its source report and the reports
  // sharing that source, with the highest matching report id per user.
  public static String getReportUserObjectQuery(final long objectId)
  {
    // As with dashboards, take report 42 with source 7: it matches reports sourced from 7, report
    // 42 and report 7. Only unended reports and user links count, and each user appears once with
    // their highest matching report id.
    return " select max(r.REPORT_ID)," +
           "        u.USER_NAME," +
           "        u.FIRST_NAME || ' ' || u.LAST_NAME as DisplayName" +
           " from SI_REPORTS r, SI_USERS u, SI_USER_REPORTS ur" +
           " where ( r.SOURCE_REPORT_ID = ( select REPORT_ID" +
           "                                     from SI_REPORTS" +
           "                                    where REPORT_ID = " + objectId +
           "                                        and SOURCE_REPORT_ID is null " +
           "                                union" +
           "                                select SOURCE_REPORT_ID " +
           "                                    from SI_REPORTS " +
           "                                    where REPORT_ID = " + objectId +
           "                                    and SOURCE_REPORT_ID is not null ) " +
           "    or r.REPORT_ID = " + objectId +
           "    or r.REPORT_ID = ( select SOURCE_REPORT_ID " +
           "                            from SI_REPORTS" +
           "                            where REPORT_ID = " + objectId + ") " +
           "    )" +
           "    and r.REPORT_ID = ur.REPORT_ID" +
           "    and ur.user_id = u.USER_ID" +
           "    and ( r.END_DATE is null or r.END_DATE > sysdate )" +
           "    and ( ur.END_DATE is null or ur.END_DATE > sysdate )" +
           " group by u.first_name, u.last_name, u.user_name " +
           " order by DisplayName";
  }

}
