/*
 * Queues a dashboard mail built on the base mail class. The caller supplies a query string, which
 * is stored on the object. At queue time the login and logout links are built from controller
 * properties and the stored query string, then set as the base url and logout url. The base
 * queueing routine then groups recipients by locale and timezone and stores one mail per group. A
 * static helper returns SQL that lists the active users linked to a dashboard or its related
 * dashboards.
 */
package com.fendatix.systemi.mail;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;

import java.sql.Connection;

public class ZapletDashBoardEmail extends ZapletEMail
{
  private static final String CLASS_ID = "ZapletDashBoardEmail";
  public static final String ZAPLET_DASHBOARD_EMAIL_TYPE = "ZAPLET_DASHBOARD_EMAIL";
  /**
   * Appended as-is after the configured dashboard parameters with an '&'. The subclass reads it
   * through getQueryString.
   */
  private String queryString;

  // Creator given by user id
  public ZapletDashBoardEmail(int priority, int entId, int createdByUserId,
                              String subject, String recipients, String queryString)
  {
    // Url, logout url and help url are passed as null. The two urls are filled in at queue time. A
    // null help url makes getDataHash fall back to DEFAULT_HELP_URL.
    super(priority, entId, subject, recipients, createdByUserId, null, null, null,
          ZAPLET_DASHBOARD_EMAIL_TYPE);
    this.queryString = queryString;
  }

  // Creator given by user name
  public ZapletDashBoardEmail(int priority, int entId, String createdByUserName,
                              String subject, String recipients, String queryString)
  {
    super(priority, entId, subject, recipients, createdByUserName, null, null, null,
          ZAPLET_DASHBOARD_EMAIL_TYPE);
    this.queryString = queryString;
  }

  /**
   * Returns -1 when the connection is null. Otherwise it returns the base result: 0 when the
   * subject, recipients or enterprise id are missing, or else the number of mails queued.
   */
  public int addZapletDashboardEMailToQueue(Connection conn)
  {
    if (conn == null)
    {
      Logger.error(CLASS_ID, "Database Connection is null. Not adding any mail to Queue", null);
      return -1;
    }

    // The links are built here rather than in the constructor, so a later setQueryString is still
    // reflected. They must be set before the base call, because the base refuses to queue without
    // a url.
    super.setUrl(getDashboardZapletUrl());
    super.setLogoutUrl(getDashboardLogoutZapletUrl());
    return super.addZapletEMailToQueue(conn);
  }

  public String getQueryString()
  {
    return queryString;
  }

  public void setQueryString(String queryString)
  {
    this.queryString = queryString;
  }

  private String getDashboardZapletUrl()
  {
    return getDashboardZapletUrl(false);
  }

  private String getDashboardLogoutZapletUrl()
  {
    return getDashboardZapletUrl(true);
  }

  /**
   * The property pair is chosen by the flag. For example, a LOGIN_SERVANT_URI of "/login",
   * parameters "a=1" and a query string "b=2" give "/login?a=1&b=2". getURI uses '&' instead when
   * the base already has a '?' after its first character.
   */
  private String getDashboardZapletUrl(final boolean isLogout)
  {
    final String baseUrl =
        isLogout ? Controller.getProperty("LOGOUT_SERVANT_URI") : Controller.getProperty("LOGIN_SERVANT_URI");
    final String parameters = Controller.getProperty("ZAPLET_DASHBOARD_URI_PARAMETERS") + "&" + queryString;

    return getURI(baseUrl, parameters);
  }

  // Query listing the users of the given dashboard, its source dashboard and the dashboards
  // sharing that source, with the highest matching dashboard id per user.
  public static String getDashboardUserObjectQuery(long id)
  {
    // The union subquery yields the id itself when it has no source, or its source otherwise. Take
    // id 42 with source 7: it matches dashboards whose source is 7, dashboard 42 and dashboard 7.
    // For id 7 with no source, the last clause compares against null and adds nothing. Ended
    // dashboards and ended user links are excluded by the END_DATE checks.
    return " select max(d.dashboard_id)," +
           "         u.USER_NAME," +
           "        u.FIRST_NAME || ' ' || u.LAST_NAME as DisplayName" +
           " from SI_DASHBOARDS d, SI_USERS u, SI_USER_DASHBOARDS ud" +
           " where ( d.SOURCE_DASHBOARD_ID = ( select DASHBOARD_ID" +
           "                                     from SI_DASHBOARDS" +
           "                                     where DASHBOARD_ID = " + id +
           "                                        and SOURCE_DASHBOARD_ID is null " +
           "                                union" +
           "                                select SOURCE_DASHBOARD_ID " +
           "                                    from SI_DASHBOARDS " +
           "                                    where DASHBOARD_ID = " + id +
           "                                    and SOURCE_DASHBOARD_ID is not null ) " +
           "    or d.DASHBOARD_ID = " + id +
           "    or d.DASHBOARD_ID = ( select SOURCE_DASHBOARD_ID " +
           "                            from SI_DASHBOARDS " +
           "                            where DASHBOARD_ID = " + id + " ) " +
           "    )" +
           "    and d.DASHBOARD_ID = ud.DASHBOARD_ID" +
           "    and ud.user_id = u.USER_ID" +
           "    and ( d.END_DATE is null or d.END_DATE > sysdate )" +
           "    and ( ud.END_DATE is null or ud.END_DATE > sysdate )" +
           " group by u.first_name, u.last_name, u.user_name " +
           " order by DisplayName";

  }
}
