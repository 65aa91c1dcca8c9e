package com.fendatix.systemi.mail;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Builds one queued email per distinct locale/timezone pair among the recipients. Every email is
 * rendered from the same template and data map, so only locale and timezone differ between them.
 */
public class ZapletEMail
{
  private static final String CLASS_ID = "ZapletEMail";

  static final String DEFAULT_HELP_URL = "/Helpviewer?show=about_page.htm";
  static final String ZAPLET_MAIL_TEMPLATE_NAME = "zaplet_email_template.vm";

  public static final String GENERAL_ZAPLET_EMAIL_TYPE = "GENERAL_ZAPLET_EMAIL";

  /**
   * Defaults: priority 0, and creator id -1, which setCreatorId treats as unknown.
   */
  private int _priority = 0;
  private int _entId;
  private String _subject;
  private String _recipients;
  private int _createdByUserId = -1;
  // Used to look up the user_id of the creator when no user id is given.
  private String _createdByUserName;
  private String _url;
  private String _logoutUrl;
  private String _helpUrl = DEFAULT_HELP_URL;

  // Type of the Zaplets.
  private String _zapletEMailType;

  // Display name of the type of Zaplets.
  private String _zapletEMailTypeDisplayName;

  /**
   * A single class that, given the input parameters listed in the constructor, will create emails that can be sent to the end user to send end user zaplets.
   * It sorts the recipients by locale / timezone pair and builds up emails accordingly. The class also creates the "General Zaplets"
   * This is the most complete Zaplet Email constructor. Use this if possible and call {@link ZapletEMail#addZapletEMailToQueue} to add the mail
   * to queue, without further ado.
   * <B><I>Note:</I></B> Though this class is being used directly in few places, extending this is the recommended
   * way of handling the different types of email that can be sent.
   *
   * @param priority  integer that indicates the priority of the emails created.
   * @param entId  integer indicating the enterprise id of the emails to be created.
   * @param createdByUserId integer indicating the user id of the user who created the emails.
   * @param subject  string that goes into the subject of the emails created.
   * @param recipients  list of recipient info. This is used to look up the user name & email address to build the recipient list in each email created.
   * @param url  string that represents the url that will be constructed and included in each email.
   * @param logoutUrl  string that represents the logout url that will be constructed and included in each email.
   * @param helpUrl  string that represents the help url that will be constructed and included in each email.
   * @param zapletEMailType  string that represents the email type "Or" the zaplet type.
   */
  public ZapletEMail(final int priority, final int entId, final String subject, final String recipients,
                     final int createdByUserId, final String url, final String logoutUrl, final String helpUrl,
                     final String zapletEMailType)
  {
    _priority = priority;
    _entId = entId;
    _subject = subject;
    _recipients = recipients;
    // Any id above 0 is kept as is by setCreatorId, so no name lookup happens for this constructor
    // unless the id is 0 or less.
    _createdByUserId = createdByUserId;
    _url = url;
    _logoutUrl = logoutUrl;
    // A null or empty helpUrl is replaced by DEFAULT_HELP_URL only in getDataHash; the field
    // itself keeps the given value.
    _helpUrl = helpUrl;
    _zapletEMailType = zapletEMailType;
  }

  /**
   * A single class that, given the input parameters listed in the constructor, will create emails that can be sent to the end user to send end user zaplets.
   * It sorts the recipients by locale / timezone pair and builds up emails accordingly. The class also creates the "General Zaplets"
   * This is the most complete Zaplet Email constructor. Use this if possible and call {@link ZapletEMail#addZapletEMailToQueue} to add the mail
   * to queue, without further ado.
   * <B><I>Note:</I></B> Though this class is being used directly in few places, extending this is the recommended
   * way of handling the different types of email that can be sent.
   *
   * @param priority  integer that indicates the priority of the emails created.
   * @param entId  integer indicating the enterprise id of the emails to be created.
   * @param createdByUserName string representing the user name of the user who created the emails.
   * @param subject  string that goes into the subject of the emails created.
   * @param recipients  list of recipient info. This is used to look up the user name & email address to build the recipient list in each email created.
   * @param url  string that represents the url that will be constructed and included in each email.
   * @param logoutUrl  string that represents the logout url that will be constructed and included in each email.
   * @param helpUrl  string that represents the help url that will be constructed and included in each email.
   * @param zapletEMailType  string that represents the email type "Or" the zaplet type.
   */
  public ZapletEMail(final int priority, final int entId, final String subject, final String recipients,
                     final String createdByUserName, final String url, final String logoutUrl, final String helpUrl,
                     final String zapletEMailType)
  {
    _priority = priority;
    _entId = entId;
    _subject = subject;
    _recipients = recipients;
    _createdByUserName = createdByUserName;
    _url = url;
    _logoutUrl = logoutUrl;
    _helpUrl = helpUrl;
    _zapletEMailType = zapletEMailType;
  }

  /**
   * A single class that, given the input parameters listed in the constructor, will create emails that can be sent to the end user to send end user zaplets.
   * It sorts the recipients by locale / timezone pair and builds up emails accordingly. The class also creates the "General Zaplets"
   * Call {@link ZapletEMail#addZapletEMailToQueue} to add the mail to queue.
   * <B><I>Note:</I></B> Though this class is being used directly in few places, extending this is the recommended
   * way of handling the different types of email that can be sent.
   *
   * @param entId  integer indicating the enterprise id of the emails to be created.
   * @param subject  string that goes into the subject of the emails created.
   * @param recipients  list of recipient info. This is used to look up the user name & email address to build the recipient list in each email created.
   * @param url  string that represents the url that will be constructed and included in each email.
   * @param logoutUrl  string that represents the logout url that will be constructed and included in each email.
   * @param zapletEMailType  string that represents the email type "Or" the zaplet type.
   */
  public ZapletEMail(final int entId, final String subject, final String recipients,
                     final String url, final String logoutUrl, final String zapletEMailType)
  {
    // Priority stays 0, creator id stays -1 and help URL keeps its default from the field
    // initialisers. No creator name is set, so the creator id remains -1 when queued.
    _entId = entId;
    _subject = subject;
    _recipients = recipients;
    _url = url;
    _logoutUrl = logoutUrl;
    _zapletEMailType = zapletEMailType;
  }

  /**
   * @param priority  integer that indicates the priority of the emails created.
   * @param entId  integer indicating the enterprise id of the emails to be created.
   * @param createdByUserId  an int, representing the user id of the user who creates the Email.
   * @param zapletEMailType  string that represents the email type "Or" the zaplet type.
   */
  protected ZapletEMail(final int priority, final int entId, int createdByUserId, final String zapletEMailType)
  {
    _priority = priority;
    _entId = entId;
    _createdByUserId = createdByUserId;
    _helpUrl = DEFAULT_HELP_URL;
    _zapletEMailType = zapletEMailType;
  }

  /**
   * @param priority  integer that indicates the priority of the emails created.
   * @param entId  integer indicating the enterprise id of the emails to be created.
   * @param createdByName  string representing the user name of the user who creates the Email.
   * @param zapletEMailType  string that represents the email type "Or" the zaplet type.
   */
  protected ZapletEMail(final int priority, final int entId, final String createdByName, final String zapletEMailType)
  {
    _priority = priority;
    _entId = entId;
    _createdByUserName = createdByName;
    _helpUrl = DEFAULT_HELP_URL;
    _zapletEMailType = zapletEMailType;
  }

  /**
   * This method will create all the emails and add them to the queue.
   * It does this by looking at all the recipients and constructing recipient lists based on their locale and timezone.
   *
   * @param conn  connection to be used for all the database manipulation.
   * @return a count of the number of emails successfully added to the queue.
   */
  public final int addZapletEMailToQueue(final Connection conn)
  {
    // Returns 0 here, not -1, so callers can tell missing details apart from the -1 the subclasses
    // return for their own checks.
    if (isAllNecessaryPropertiesSet() == false)
    {
      Logger.error(CLASS_ID, "All the details needed to construct the Zaplet email is not set. Not adding any mail to Queue", null);
      return 0;
    }

    // Built once and shared by every locale group.
    final HashMap dataMap = getDataHash();

    // Must run before the beans are built, because each bean copies _createdByUserId.
    setCreatorId(conn);

    final List recipientsList = EmailAddressUtils.buildAddressees(conn, _recipients, _entId);

    HashMap recipientsMap = new HashMap();
    int numAddressees = recipientsList.size();

    for (int i = 0; i < numAddressees; i++)
    {
      final Recipient user = (Recipient) recipientsList.get(i);
      final String userLocale = user.getLocale().toString();
      final String userTimeZone = user.timezone.getID();
      // Example key: locale "en_US" with a timezone text gives "en_US/" followed by that timezone
      // text. Recipients with equal keys share one email.
      final String localeTimeZoneKey = new StringBuffer().append(userLocale).append('/').append(userTimeZone).toString();
      // Each entry has the form "First Last:address". Entries for one key are joined with ',', in
      // recipientsList order.
      final String recipientStr = new StringBuffer().append(user.firstName).append(' ').append(user.lastName).append(":").append(user.eAddress).toString();

      String recipientsStrFromMap = (String) recipientsMap.get(localeTimeZoneKey);

      if (recipientsStrFromMap == null)
      {
        recipientsMap.put(localeTimeZoneKey, recipientStr);
      }
      else
      {
        recipientsStrFromMap = new StringBuffer().append(recipientsStrFromMap).append(',').append(recipientStr).toString();
        recipientsMap.put(localeTimeZoneKey, recipientsStrFromMap);
      }
    }

    Iterator mapKeyIterator = recipientsMap.keySet().iterator();
    List emailsDataBeanList = new ArrayList();
    int emailNo = 1;

    // HashMap order is unspecified, so which group gets which emailNo can differ between runs;
    // emailNo only appears in the debug log.
    while (mapKeyIterator.hasNext())
    {
      String localeTimeZoneKey = (String) mapKeyIterator.next();
      String usersForCurrentLocale = (String) recipientsMap.get(localeTimeZoneKey);
      // Reverses the key built above: piece 0 is the locale, piece 1 the timezone.
      final String[] locTzArray = localeTimeZoneKey.split("/", 2);
      final String userLocale = locTzArray[0];
      final String userTimeZone = locTzArray[1];
      String messageContent = null;

      try
      {
        // On IOException messageContent stays null, and the bean is still queued with null
        // content.
        messageContent = MailUtilities.getEmailContent(ZAPLET_MAIL_TEMPLATE_NAME, userLocale, dataMap, TimeZone.getTimeZone(userTimeZone));
      }
      catch (IOException ioex)
      {
        Logger.error(CLASS_ID, "Email Template " + ZAPLET_MAIL_TEMPLATE_NAME + " Not Found", ioex);
      }

      Logger.debug(CLASS_ID, new StringBuffer().append("Constructed email[").append(emailNo)
                                       .append("] contents for recipients ")
                                       .append(usersForCurrentLocale).append(" for locale / timezone ")
                                       .append(localeTimeZoneKey).toString(), null);

      // A null or empty type falls back to GENERAL_ZAPLET_EMAIL_TYPE. ZAPLET_TYPE in the data map
      // has no such fallback.
      emailsDataBeanList.add(new GenericEMailDataBean(_priority, _entId,
                                                      _subject, usersForCurrentLocale, _createdByUserId, messageContent,
                                                      (_zapletEMailType == null || _zapletEMailType.length() <= 0) ?
                                                      GENERAL_ZAPLET_EMAIL_TYPE : _zapletEMailType));

      emailNo++;
    }// End while

    // If no addressees resolve, an empty array is handed to putGenericEmails and 0 is returned.
    GenericEMailDataBean[] mailsToBeSent = new GenericEMailDataBean[emailsDataBeanList.size()];
    emailsDataBeanList.toArray(mailsToBeSent);

    EmailTask.putGenericEmails(conn, mailsToBeSent);
    Logger.debug(CLASS_ID, new StringBuffer().append("Added ").append(mailsToBeSent.length).append(" messages to the queue").toString(), null);
    return mailsToBeSent.length;
  }

  public int getPriority()
  {
    return _priority;
  }

  public void setPriority(int priority)
  {
    _priority = priority;
  }

  public int getEntId()
  {
    return _entId;
  }

  public void setEntId(int entId)
  {
    _entId = entId;
  }

  public String getSubject()
  {
    return _subject;
  }

  public void setSubject(String subject)
  {
    _subject = subject;
  }

  public String getRecipients()
  {
    return _recipients;
  }

  public void setRecipients(String recipients)
  {
    _recipients = recipients;
  }

  public int getCreatedByUserId()
  {
    return _createdByUserId;
  }

  public void setCreatedByUserId(int createdByUserId)
  {
    _createdByUserId = createdByUserId;
  }

  public String getCreatedByUserName()
  {
    return _createdByUserName;
  }

  public void setCreatedByUserName(String createdByUserName)
  {
    _createdByUserName = createdByUserName;
  }

  public String getUrl()
  {
    return _url;
  }

  public void setUrl(String url)
  {
    _url = url;
  }

  /**
   * @return the logout url that will have to be included in the mail
   */
  public String getLogoutUrl()
  {
    return _logoutUrl;
  }

  /**
   * @param logoutUrl logout url that will have to be included in the mail
   */
  public void setLogoutUrl(String logoutUrl)
  {
    _logoutUrl = logoutUrl;
  }

  public String getHelpUrl()
  {
    return _helpUrl;
  }

  public void setHelpUrl(String helpUrl)
  {
    _helpUrl = helpUrl;
  }

  /**
   * Get the Zaplet Email Type.
   * @return the Zaplet email Type that will have to be included in the mail.
   */
  public String getZapletEMailType()
  {
    return _zapletEMailType;
  }

  /**
   * The Zaplet email Type that will have to be included in the mail.
   * @param zapletEMailType Zaplet email Type that will have to be included in the mail.
   */
  public void setZapletEMailType(String zapletEMailType)
  {
    _zapletEMailType = zapletEMailType;
  }

  /**
   * Get the Zaplet Email Type Display Name.
   * @return the Zaplet email Type Display Name that will have to be included in the mail.
   */
  public String getZapletEMailTypeDisplayName()
  {
    return _zapletEMailTypeDisplayName;
  }

  /**
   * The Zaplet Email Type Display Name that will have to be included in the mail.
   * @param zapletEMailTypeDisplayName  Zaplet Email Type Display Name that will have to be included in the mail.
   */
  public void setZapletEMailTypeDisplayName(String zapletEMailTypeDisplayName)
  {
    _zapletEMailTypeDisplayName = zapletEMailTypeDisplayName;
  }

  public String toString()
  {
    final StringBuffer buf = new StringBuffer();
    buf.append("ZapletEmail{");
    buf.append("_priority=").append(_priority);
    buf.append(", _entId=").append(_entId);
    buf.append(", _subject='").append(_subject).append("'");
    buf.append(", _recipients='").append(_recipients).append("'");
    buf.append(", _createdByUserId=").append(_createdByUserId);
    buf.append(", _createdByUserName=").append(_createdByUserName);
    buf.append(", _url='").append(_url).append("'");
    buf.append(", _logoutUrl='").append(_logoutUrl).append("'");
    buf.append(", _helpUrl='").append(_helpUrl).append("'");
    buf.append(", _zapletEMailType='").append(_zapletEMailType).append("'");
    buf.append(", _zapletEMailTypeDisplayName='").append(_zapletEMailTypeDisplayName).append("'");
    buf.append("}");
    return buf.toString();
  }

  /**
   * A '?' at index 1 or later means the base already has a query, so '&' joins. Examples: "/a?x=1"
   * + "y=2" gives "/a?x=1&y=2", and "/a" + "y=2" gives "/a?y=2". A '?' at index 0 is treated as
   * absent. A null baseUrl throws NullPointerException.
   */
  String getURI(final String baseUrl, final String queryString)
  {
    if (baseUrl.indexOf('?') > 0)
    {
      return new StringBuffer().append(baseUrl).append('&').append(queryString).toString();
    }
    else
    {
      return new StringBuffer().append(baseUrl).append('?').append(queryString).toString();
    }
  }

  /**
   * @return  a map that has the substitution name / values to be used by the template.
   */
  HashMap getDataHash()
  {
    // Keys are the substitution names the template reads. ZAPLET_TYPE prefers a non-empty display
    // name and otherwise uses the raw type, which may be null.
    final HashMap dataMap = new HashMap();
    dataMap.put("Help_URL", (_helpUrl != null && _helpUrl.length() > 0 ? _helpUrl : DEFAULT_HELP_URL));
    dataMap.put("ZAPLET_URL", _url);
    dataMap.put("LOGOUT_URL", _logoutUrl);

    dataMap.put("ZAPLET_TYPE", (_zapletEMailTypeDisplayName != null && _zapletEMailTypeDisplayName.length() > 0 ?
                                _zapletEMailTypeDisplayName : _zapletEMailType));

    dataMap.put("ECPVersion", "3.7.0");
    dataMap.put("title", _subject);
    return dataMap;
  }

  /**
   * @return true if all the necessary details have been set, false otherwise
   */
  private boolean isAllNecessaryPropertiesSet()
  {
    // Requires a positive enterprise id, a non-empty subject and recipients, and a non-null url;
    // the url length test admits an empty url.
    return (_entId > 0 && _subject != null && _subject.length() > 0 &&
            _recipients != null && _recipients.length() > 0 &&
            _url != null && _url.length() >= 0);
  }

  /**
   * Sets the userid of the creator by looking up the table si_users if necessary.
   *
   * @param conn  connection used for the lookup.
   */
  private void setCreatorId(final Connection conn)
  {
    // First take care of the case where the created by user id will be set...
    if (_createdByUserId > 0)
    {
      return;
    }

    if (_createdByUserName == null)
    {
      _createdByUserId = -1;
      return;
    }

    final String id_sql = "select user_id from si_users where user_name = ? and enterprise_id = ?";

    PreparedStatement st = null;
    ResultSet rs = null;

    try
    {
      st = conn.prepareStatement(id_sql);
      st.setString(1, _createdByUserName);
      st.setString(2, String.valueOf(_entId));
      rs = st.executeQuery();
      while (rs.next())
      {
        _createdByUserId = rs.getInt(1);
      }
      if (_createdByUserId <= 0)
      {
        throw new SQLException("No user with user name " + _createdByUserName);
      }
    }
    catch (SQLException sqle)
    {
      Logger.debug(CLASS_ID, new StringBuffer()
          .append("Unable to fetch the userid for user name: ").append(_createdByUserName)
          .append(" in enterprise: ").append(_entId)
          .toString(), sqle);

      // Fall back to treating the name as an email address
      final String email_id_sql = "select user_id from si_users where email_address = ? and enterprise_id = ?";

      try
      {
        // The first statement is closed before the variables are reused. They are nulled so the
        // finally block does not close them again if prepareStatement fails.
        SQLHelper.closeResultSet(rs);
        SQLHelper.closeStatement(st);
        rs = null;
        st = null;
        st = conn.prepareStatement(email_id_sql);
        st.setString(1, _createdByUserName);
        st.setString(2, String.valueOf(_entId));
        rs = st.executeQuery();
        while (rs.next())
        {
          _createdByUserId = rs.getInt(1);
        }
      }
      catch (SQLException subexc)
      {
        Logger.debug(CLASS_ID, new StringBuffer()
            .append("Unable to fetch the userid for email address: ").append(_createdByUserName)
            .append(" in enterprise: ").append(_entId)
            .toString(), subexc);
        _createdByUserId = -1;
      }
    }
    finally
    {
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(st);
    }
  }
}
