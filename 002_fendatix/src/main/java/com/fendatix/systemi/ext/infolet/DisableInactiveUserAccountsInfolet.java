/*
 * Finds users whose enterprise sets a positive inactivity period and who have not logged in,
 * changed their password or had their record updated within that many days, end-dates them with
 * one UPDATE, and queues notice mails. disableInactiveUsers drives the whole flow on one pooled
 * connection. It runs INACTIVE_USERS_QUERY, then parseResulSet groups the rows into per-enterprise
 * beans in entList and builds the id list. getBulkUserDisableQuery turns that id list into the
 * UPDATE, and generateMailDataBeans builds a mail for each disabled user with an address plus a
 * summary for each enterprise with a security alert address. entList and commaSeperateduserIds are
 * instance state filled by the parse and read by the later steps, so parsing must run first;
 * subject labels come from a per-locale bundle cache.
 */
package com.fendatix.systemi.ext.infolet;

import com.fendatix.log.Logger;
import com.fendatix.systemi.ext.bean.DisableUsersDataBean;
import com.fendatix.systemi.ext.bean.DisabledUserDataBean;
import com.fendatix.systemi.mail.EmailTask;
import com.fendatix.systemi.mail.GenericEMailDataBean;
import com.fendatix.systemi.mail.MailUtilities;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundString;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * Disable Inactive User Accounts Infolet
 */
public class DisableInactiveUserAccountsInfolet {

    /**
     * Tag passed as the first argument of every Logger call in this class.
     */
    private static String CLASS_ID = "DisableInactiveUserAccountsInfolet" ;

    /**
     * Returns one row per user whose end_date is null or not yet past. Example with a 90-day
     * period: a user whose password changed 120 days ago, whose record was updated 95 days ago and
     * whose latest record_type 1 audit entry is 100 days old passes every test, while a login 30
     * days ago fails the having clause. Because the audit table is inner-joined, only users with
     * at least one record_type 1 row appear. Ordering by enterprise then user is what
     * parseResulSet relies on to group rows.
     */
    private static String INACTIVE_USERS_QUERY =
        new StringBuffer().append( "select e.enterprise_id, e.enterprise_name, " )
        .append( "  e.security_alert_email_id, e.inactivity_period_int_days, " )
        .append( "  e.mail_host_name, e.mail_user_name, " )
        .append( "  u.user_name,u.user_id, u.first_name, " )
        .append( "  u.last_name, u.email_address, u.locale as user_locale, " )
        .append( "  t.code as user_timezone, l.locale_string as ent_locale, " )
        .append( "  max( ula.timestamp ) " )
        .append( "from si_ent e, si_users u, si_user_login_audit ula, " )
        .append( "  si_locales l, si_timezones t " )
        .append( "where e.inactivity_period_int_days > 0 " )
        .append( "  and u.enterprise_id = e.enterprise_id " )
        .append( "  and u.user_id = ula.user_id " )
        .append( "  and u.timezone = t.timezone_id" )
        .append( "  and e.locale_id = l.locale_id" )
        .append( "  and ula.record_type = 1 " )
        .append( "  and nvl(u.end_date, sysdate) >= sysdate " )
        .append( "  and u.password_last_update_date <="
                 + " sysdate - e.inactivity_period_int_days " )
        .append( "  and u.last_update_date <="
                 + " sysdate - e.inactivity_period_int_days " )
        .append( "group by e.enterprise_id, e.enterprise_name, " )
        .append( "  e.security_alert_email_id, e.inactivity_period_int_days, " )
        .append( "  e.mail_host_name, e.mail_user_name, u.user_name, u.user_id, " )
        .append( "  u.first_name, u.last_name, u.email_address, " )
        .append( "  u.locale, t.code, l.locale_string " )
        .append( "having nvl( max( ula.timestamp ), " )
        .append( "  sysdate - e.inactivity_period_int_days ) <= " )
        .append( "  sysdate - e.inactivity_period_int_days " )
        .append( "order by e.enterprise_id, u.user_id" )
        .toString() ;

    // Column Indices for the various columns in the ResultSet
    private static int ENTERPRISE_ID_COLUMN_INDEX = 1 ;
    private static int ENTERPRISE_NAME_COLUMN_INDEX = 2 ;
    private static int SECURITY_EMAIL_ID_COLUMN_INDEX = 3 ;
    private static int INACTIVE_PERIOD_COLUMN_INDEX = 4 ;
    private static int MAIL_HOST_NAME_COLUMN_INDEX = 5 ;
    private static int MAIL_USER_NAME_COLUMN_INDEX = 6 ;
    private static int USER_NAME_COLUMN_INDEX = 7 ;
    private static int USER_ID_COLUMN_INDEX = 8 ;
    private static int FIRST_NAME_COLUMN_INDEX = 9 ;
    private static int LAST_NAME_COLUMN_INDEX = 10 ;
    private static int EMAIL_ADDRESS_COLUMN_INDEX = 11 ;
    private static int USER_LOCALE_COLUMN_INDEX = 12 ;
    private static int USER_TIMEZONE_COLUMN_INDEX = 13 ;
    private static int ENT_LOCALE_COLUMN_INDEX = 14 ;
    /**
     * The unaliased max( ula.timestamp ) is the fifteenth select item and is read only by
     * position, so adding or reordering select items means renumbering every index here.
     */
    private static int LAST_ACTIVITY_TIMESTAMP_COLUMN_INDEX = 15 ;

    // Query to disable users who have not logged into the system for a long time
    private static String BULK_USER_DISABLE_QUERY =
        new StringBuffer().append( "UPDATE SI_USERS_T " )
        .append( "  SET END_DATE = SYSDATE, " )
        .append( "  LAST_UPDATE_DATE = SYSDATE, " )
        .append( "  LAST_UPDATED_BY = -1 " )
        .append( "WHERE USER_ID IN " )
        .toString() ;

    /**
     * Filled by parseResulSet with one DisableUsersDataBean per enterprise in query order, read by
     * generateMailDataBeans, and replaced on every parse.
     */
    private ArrayList entList = null ; // List of DisableUsersDataBeans

    /**
     * Ids of every parsed user written as the body of an IN clause, e.g. "1, 2, 5", with a ") OR
     * USER_ID IN (" break after each 1000 ids; empty when no rows were parsed.
     */
    private StringBuffer commaSeperateduserIds = null ;

    // Resource File for the user disable emails
    private static final String RESOURCE_BUNDLE_NAME = "BulkUserDisableEmail";

    // Mail Properties for individual mail
    private static final String LABEL_SUBJECT_INDIVIDUAL_PART_1_TAG =
        "label.subject.individual.1";
    private static final String LABEL_SUBJECT_INDIVIDUAL_PART_2_TAG =
        "label.subject.individual.2";

    // Mail Properties for consolidated mail
    private static final String LABEL_SUBJECT_CONSOLIDATED_PART_1_TAG =
        "label.subject.consolidated.1";
    private static final String LABEL_SUBJECT_CONSOLIDATED_PART_2_TAG =
        "label.subject.consolidated.2";

    /**
     * Template names passed to MailUtilities.getEmailContent together with a locale, a parameter
     * map and a timezone; an IOException while rendering one drops only that mail.
     */
    private static final String INDIVIDUAL_MAIL_TEMPLATE_NAME =
        "bulk_user_disable_individual_email.htmp" ;

    private static final String CONSOLIDATED_MAIL_TEMPLATE_NAME =
        "bulk_user_disable_consolidated_email.htmp" ;

    /**
     * Type tags stored with each queued GenericEMailDataBean, separating per-user notices from
     * per-enterprise summaries.
     */
    private static final String BULK_USER_USER_DISABLE_INDIVIDUAL_MAIL_TYPE =
        "BULK_USER_USER_DISABLE_INDIVIDUAL_MAIL_TYPE" ;
    private static final String BULK_USER_USER_DISABLE_CONSOLIDATED_MAIL_TYPE =
        "BULK_USER_USER_DISABLE_CONSOLIDATED_MAIL_TYPE" ;

    /**
     * Bundles cached by locale string, filled lazily through loadResources and kept for the life
     * of this instance.
     */
    private Map resources = new HashMap() ;

    /**
     * Disables users in the system who are not active for their corresponding
     * allowed inactivity period.
     * @return number of users disabled.
     */
    public int disableInactiveUsers()
    {
        Logger.debug( CLASS_ID, "Disable Inactive Users: Starting", null ) ;

        // Every early return and every exception passes through the finally block, which closes
        // the result set and statement and hands the connection back only if one was obtained.
        Connection connection = null ;
        Statement statement = null ;
        ResultSet resultSet = null ;
        GenericEMailDataBean[] emailDataBeans = null ;
        int disabledCount = 0 ;

        try {
            connection =
                Controller.getConnectionPool().getTransactionalConnection(
                    CLASS_ID ) ;

            statement = connection.createStatement() ;

            resultSet = statement.executeQuery( INACTIVE_USERS_QUERY ) ;

            if( resultSet == null ) {
                Logger.debug( CLASS_ID,
                    "Query didnot return any value, All users in the system are active",
                    null ) ;
                return 0 ;
            }

            // All rows must be consumed here before the UPDATE below, because executing another
            // statement on the same Statement closes its open ResultSet; this call also fills
            // entList and the id list that the next steps read.
            parseResulSet( resultSet ) ;

            // Every row adds to entList, so an empty list means no rows and no UPDATE; this guard
            // also keeps getBulkUserDisableQuery from being reached with an empty id list, where
            // it would return null.
            if( entList == null || entList.size() <= 0 ) {
                Logger.debug( CLASS_ID,
                    "Query didnot return rows, All users in the system are active",
                    null ) ;
                return 0 ;
            }

            Logger.debug( CLASS_ID,
                "Fetched all the inactive users from the database", null ) ;
            Logger.debug( CLASS_ID,
                "Converted the ResultSet to Data Beans", null ) ;

            // disabledCount is the row count the driver reports for the UPDATE.
            disabledCount = statement.executeUpdate( getBulkUserDisableQuery() ) ;

            Logger.debug( CLASS_ID,
                new StringBuffer().append(
                    "Disabled " ).append( disabledCount ).append( " user(s) " )
                    .append( "from the system" ).toString(), null ) ;

            // Mails are built from entList, so each parsed user with an address is covered, and
            // they are queued through the same connection that ran the UPDATE.
            if( disabledCount > 0 ) {
                // User(s) disabled

                // Generate Email DataBeans
                emailDataBeans = generateMailDataBeans() ;

                // Add all the generic Emails into the EmailTask
                EmailTask.putGenericEmails( connection, emailDataBeans ) ;

                Logger.debug( CLASS_ID,
                    new StringBuffer().append(
                        "User disabled emails added to the email queue. " )
                        .append( "Number of mails added: " )
                        .append( emailDataBeans.length ).toString(), null ) ;
            }

        }
        catch( SQLException e ) {
            // Only SQLException is caught, and the method then returns whatever disabledCount
            // held: 0 if the query or UPDATE failed, or the updated count if queuing the mails
            // failed afterwards.
            Logger.error( CLASS_ID, e.getMessage(), e ) ;
        }
        finally {
            SQLHelper.closeResultSet( resultSet ) ;
            SQLHelper.closeStatement( statement ) ;
            if( connection != null ) {
                Controller.getConnectionPool().returnConnection( connection ) ;
            }
        }

        return disabledCount ;
    }

    /**
     * Parses the ResultSet and converts it to Data Beans.
     */
    private void parseResulSet( ResultSet resultSet )
        throws SQLException
    {
        if( resultSet == null ) {
            return ;
        }

        // Values for current ResultSet row
        int entId = -1 ;
        // These hold the current enterprise's values across iterations, so when the enterprise id
        // changes they still describe the previous enterprise and can build its bean before being
        // overwritten.
        int userId = -1 ;
        int inactivePeriod = -1 ;
        String entName = null ;
        String securityEmailId = null ;
        String smtpServer = null ;
        String smtpUser = null ;
        String userName = null ;
        String firstName = null ;
        String lastName = null ;
        String emailAddress = null ;
        String entLocale = null ;
        String userLocale = null ;
        String userTimezone = null ;
        Timestamp lastLoginTimestamp = null ;

        // entList and the id buffer are replaced on each call, leaving an empty list and an empty
        // buffer when there are no rows.
        ArrayList userList = new ArrayList() ;
        entList = new ArrayList() ;
        commaSeperateduserIds = new StringBuffer() ;

        // Enterprise id of the previously parsed row
        int previousEntId = -1 ;
        DisableUsersDataBean tempEnt = null ;
        // firstEnt stays true when no row is read, which skips the final bean after the loop;
        // idsInList counts ids already written and drives the IN-list split.
        boolean firstEnt = true ;
        boolean firstUser = true ;
        int idsInList = 0 ;

        // Trace for rows (ent 10, user 1), (10, 2), (20, 5): the third row closes a bean for
        // enterprise 10 with users 1 and 2, the code after the loop adds enterprise 20 with user
        // 5, and the ids read "1, 2, 5". Unsorted rows would give one bean per run of equal
        // enterprise ids instead.
        while( resultSet.next() ) {
            entId = resultSet.getInt( ENTERPRISE_ID_COLUMN_INDEX ) ;

            // New Enterprise has appeared
            if( previousEntId != entId ) {
                // Make a DisableUsersDataBean for the previous enterprise
                // from all the collected values
                if( !firstEnt ) {
                    // The bean takes the previous enterprise's held values and its user list;
                    // userList is then replaced rather than cleared, so this bean keeps its own
                    // list.
                    tempEnt =
                        new DisableUsersDataBean( previousEntId, entName,
                            securityEmailId, smtpServer, smtpUser,
                            inactivePeriod, entLocale, userList ) ;
                    entList.add( tempEnt ) ;

                    Logger.debug( CLASS_ID,
                        new StringBuffer().append(
                            "DisableUsersDataBean generated for the enterprise: " )
                            .append( entName ).toString(), null ) ;
                }
                else {
                    firstEnt = false ;
                }

                // Reinitialize the Loop Varaiables
                entName = resultSet.getString( ENTERPRISE_NAME_COLUMN_INDEX ) ;
                // Enterprise columns are read only on the first row of each enterprise, since they
                // come from the same si_ent row for every user of that enterprise.
                securityEmailId =
                    resultSet.getString( SECURITY_EMAIL_ID_COLUMN_INDEX ) ;
                inactivePeriod =
                    resultSet.getInt( INACTIVE_PERIOD_COLUMN_INDEX ) ;
                smtpServer = resultSet.getString( MAIL_HOST_NAME_COLUMN_INDEX ) ;
                smtpUser = resultSet.getString( MAIL_USER_NAME_COLUMN_INDEX ) ;
                entLocale = resultSet.getString( ENT_LOCALE_COLUMN_INDEX ) ;

                previousEntId = entId ;
                userList = new ArrayList() ;
            }

            // Gather Data for the current User
            userId = resultSet.getInt( USER_ID_COLUMN_INDEX ) ;
            userName = resultSet.getString( USER_NAME_COLUMN_INDEX ) ;
            firstName = resultSet.getString( FIRST_NAME_COLUMN_INDEX ) ;
            lastName = resultSet.getString( LAST_NAME_COLUMN_INDEX ) ;
            emailAddress =
                resultSet.getString( EMAIL_ADDRESS_COLUMN_INDEX ) ;
            lastLoginTimestamp =
                resultSet.getTimestamp( LAST_ACTIVITY_TIMESTAMP_COLUMN_INDEX ) ;
            userLocale = resultSet.getString( USER_LOCALE_COLUMN_INDEX ) ;
            userTimezone = resultSet.getString( USER_TIMEZONE_COLUMN_INDEX ) ;

            // One user bean per row, carrying the max audit timestamp as the last activity.
            userList.add( new DisabledUserDataBean( userId, userName,
                firstName, lastName, emailAddress, lastLoginTimestamp,
                userLocale, userTimezone ) ) ;

            Logger.debug( CLASS_ID,
                new StringBuffer().append(
                    "DisableUserDataBean generated for the user: " ).append(
                    userName ).toString(), null ) ;

            // Add the comma if necessary
            if( firstUser ) {
                // The first id gets no separator. idsInList is tested before it is incremented, so
                // the break falls before the 1001st, 2001st and later ids: 2500 ids become lists
                // of 1000, 1000 and 500.
                firstUser = false ;
            }
            else if( idsInList % 1000 == 0 ) {
                // Oracle accepts at most 1000 expressions in one IN list
                commaSeperateduserIds.append( ") OR USER_ID IN (" ) ;
            }
            else {
                commaSeperateduserIds.append( ", " ) ;
            }

            commaSeperateduserIds.append( userId ) ;
            idsInList++ ;
        }

        // After the loop, entId equals previousEntId and the held values belong to the last
        // enterprise, whose bean has not been added yet.
        if( !firstEnt ) {
            // Add the DisableUsersDataBean for the last enterprise parsed
            tempEnt =
                new DisableUsersDataBean( entId, entName, securityEmailId,
                    smtpServer, smtpUser, inactivePeriod, entLocale, userList ) ;
            entList.add( tempEnt ) ;

            Logger.debug( CLASS_ID,
                new StringBuffer().append(
                    "DisableUsersDataBean generated for the enterprise: " )
                    .append( entName ).toString(), null ) ;
        }

        Logger.debug( CLASS_ID,
            "Completed Parsing the Resultset. Constructed the" +
                " enterpriseList and commaSeperateduserIds", null ) ;
        Logger.debug( CLASS_ID, new StringBuffer().append( "commaSeperateduserIds: " )
            .append( commaSeperateduserIds ).toString(), null ) ;
    }

    /**
     * Gives the bulk user disable query based on the retrieved users.
     */
    private String getBulkUserDisableQuery()
    {
        // Returns null for a null or empty id list; disableInactiveUsers calls this only once
        // entList is non-empty, and each parsed row also appends an id.
        if( commaSeperateduserIds == null
            || commaSeperateduserIds.length() < 1 ) {
            return null ;
        }

        // BULK_USER_DISABLE_QUERY ends in "WHERE USER_ID IN ", so ids 1, 2 and 5 give "... WHERE
        // USER_ID IN (1, 2, 5)", and beyond 1000 ids the breaks give "IN (...) OR USER_ID IN
        // (...)".
        return new StringBuffer().append( BULK_USER_DISABLE_QUERY ).append( "(" )
            .append( commaSeperateduserIds.toString() ).append( ")" )
            .toString() ;
    }

    /**
     * Creates Email DataBeans for individual users and consolidated emails
     * for CU admin for each enterprise disabled.
     * @return Array of emailDataBeans.
     */
    private GenericEMailDataBean[] generateMailDataBeans()
    {
        List mailDataBeans = new ArrayList() ;
        DisableUsersDataBean entBean = null ; // enterprise Data Bean
        DisabledUserDataBean userBean = null ; // User Data Bean

        // One map is reused for every mail and cleared before each fill, so keys from an earlier
        // user or enterprise never reach the next template.
        Map params = new HashMap();

        for( int i = 0 ; i < entList.size() ; i++ ) {
            entBean = ( DisableUsersDataBean )entList.get( i ) ;

            if( entBean == null ) {
                continue ;
            }

            // Create a mail for every single user of the enterprise
            // disabled due to inactivity.
            for( int j = 0 ; j < entBean.getUsersList().size() ; j++ ) {
                // Get one user from the list of disabled users for the
                // corresponding enterprise.
                userBean = ( DisabledUserDataBean )entBean.getUsersList().get( j ) ;

                // Construct Mail for the user only if it is not Null
                if( userBean == null ) {
                    continue ;
                }

                String userEmailId = userBean.getEmailAddress() ;

                // Users without an address get no mail of their own but still count in the
                // enterprise summary, whose subject uses the full user list size.
                if( userEmailId == null || userEmailId.length() <= 0 ) {
                    // The user doesn't have a email id.
                    continue ;
                }

                String emailSubject = null ;
                String emailMsg = null ;

                // Construct the Email Message

                // Get the constructed Message Subject String from the
                // enterprise and user names
                emailSubject =
                    getIndividualEmailSubjectString( entBean.getEntName(),
                        userBean.getUserName(), userBean.getLocale() ) ;

                params.clear();
                params.putAll(userBean.toMap());
                params.put( "enterpriseName", entBean.getEntName() );
                params.put( "allowedInactivityPeriod", new Integer(entBean.getAllowedInactivityPeriod()) );
                params.put( ".COPYRIGHT", EmailTask.COPYRIGHT_INFO );

                try {
                    // The individual mail is rendered in the user's locale and timezone;
                    // TimeZone.getTimeZone returns GMT for an ID it does not recognise.
                    emailMsg = MailUtilities.getEmailContent( INDIVIDUAL_MAIL_TEMPLATE_NAME,
                            userBean.getLocale(), params, TimeZone.getTimeZone(userBean.getTimezone()) );
                    mailDataBeans.add( new GenericEMailDataBean( entBean.getEntId(),
                            emailSubject, userEmailId, emailMsg,
                            BULK_USER_USER_DISABLE_INDIVIDUAL_MAIL_TYPE ) );
                } catch (IOException e) {
                    Logger.error(CLASS_ID, "Email Template " + INDIVIDUAL_MAIL_TEMPLATE_NAME + " Not Found", e);
                }
            }

            // Create one consolidated mail to the CU Enterprise Admin consolidating
            // the information of all the users of the enterprise who are disabled.
            String securityAlertEmailId = entBean.getSecurityAlertEmailId() ;

            // A summary is built only when a non-empty security alert address is set, and it is
            // rendered with the enterprise locale and the server's default timezone.
            if( securityAlertEmailId != null
                && securityAlertEmailId.length() > 0 ) {
                String emailSubject = null ;
                String emailMsg = null ;

                // Construct the Email Message

                // Get the constructed Message Subject String from the number of
                // users disabled and from the enterprise name
                emailSubject =
                    getConsolidatedEmailSubjectString( entBean.getEntName(),
                        entBean.getUsersList().size(), entBean.getLocale() ) ;

                params.clear();
                params.putAll(entBean.toMap());
                params.put( ".COPYRIGHT", EmailTask.COPYRIGHT_INFO );

                try {
                    emailMsg = MailUtilities.getEmailContent( CONSOLIDATED_MAIL_TEMPLATE_NAME,
                            entBean.getLocale(), params, TimeZone.getDefault() );

                    mailDataBeans.add( new GenericEMailDataBean( entBean.getEntId(),
                            emailSubject, securityAlertEmailId, emailMsg,
                            BULK_USER_USER_DISABLE_CONSOLIDATED_MAIL_TYPE ) );
                } catch (IOException e) {
                    Logger.error(CLASS_ID, "Email Template " + CONSOLIDATED_MAIL_TEMPLATE_NAME + " Not Found", e);
                }
            }
        }

        // Returns an empty array when no mail could be built, and that array is still passed to
        // putGenericEmails.
        return ( ( GenericEMailDataBean[] )mailDataBeans
            .toArray( new GenericEMailDataBean[mailDataBeans.size()] ) ) ;
    }

    /**
     * Gets the message subject name for a individual mail sent to the users
     * of an enterprise. It is formed from the enterprise name and the user name.
     */
    private String getIndividualEmailSubjectString( String entName,
        String userName, String locale )
    {
        // Without a bundle the subject is just "entName userName". With one it is entName, a
        // space, part 1, a space, userName, then part 2 with no space before it, so any spacing
        // before part 2 must live in the resource text. ResourceBundle.getString throws
        // MissingResourceException for an absent key.
        ResourceBundle resourceBundle = getResourceBundle( locale ) ;
        if( resourceBundle == null ) {
            return new StringBuffer().append( entName ).append( " " )
                .append( userName ).toString() ;
        }

        // Construct the subject string
        return new StringBuffer().append( entName ).append( " " )
            .append(
                resourceBundle.getString( LABEL_SUBJECT_INDIVIDUAL_PART_1_TAG ) )
            .append( " " ).append( userName )
            .append(
                resourceBundle.getString( LABEL_SUBJECT_INDIVIDUAL_PART_2_TAG ) )
            .toString() ;
    }

    /**
     * Gets a message subject name for a consolidated mail sent to the CU
     * Admin of an enterprise. It is formed from the enterprise name and the
     * number of users disabled due to inactivity
     */
    private String getConsolidatedEmailSubjectString( String entName,
        int usersDisabled, String locale )
    {
        // Example: 3 disabled users in enterprise North give "3 North" without a bundle, and with
        // one they give "3", part 1, "North" and part 2, each separated by a space.
        ResourceBundle resourceBundle = getResourceBundle( locale ) ;
        if( resourceBundle == null ) {
            return new StringBuffer().append( usersDisabled ).append( " " )
                .append( entName ).toString() ;
        }

        // Construct the subject string
        return new StringBuffer().append( usersDisabled ).append( " " )
            .append(
                resourceBundle
                    .getString( LABEL_SUBJECT_CONSOLIDATED_PART_1_TAG ) )
            .append( " " ).append( entName ).append( " " )
            .append(
                resourceBundle
                    .getString( LABEL_SUBJECT_CONSOLIDATED_PART_2_TAG ) )
            .toString() ;
    }

    /**
     * Get the Mail Resources from the resource Bundle
     */
    private ResourceBundle getResourceBundle( String locale )
    {
        // A null locale becomes the JVM default locale string, so the cache key is never null and
        // such users share the default bundle.
        if( locale == null ) {
            locale = Locale.getDefault().toString() ;
        }

        ResourceBundle resourceBundle = ( ResourceBundle )resources.get( locale ) ;

        // loadResources stores whatever Controller returns, including null, and a null entry reads
        // the same as a missing one, so a locale with no bundle is loaded again on every call.
        if( resourceBundle == null ) {
            loadResources( locale ) ;
            resourceBundle = ( ResourceBundle )resources.get( locale ) ;

            if( resourceBundle == null ) {
                Logger.debug( CLASS_ID,
                    new StringBuffer().append( "Resources not found for the locale: " )
                        .append( locale ).toString(), null ) ;
                return null ;
            }
        }

        return resourceBundle ;
    }

    // Load the mailer Resources
    private void loadResources( String locale )
    {
        // The locale string is converted by AroundString.localeFromString for the lookup, but the
        // bundle is cached under the original string key.
        ResourceBundle resourceBundle =
            Controller.getResourceBundle(
            RESOURCE_BUNDLE_NAME,
                AroundString.localeFromString( locale ) ) ;
        resources.put( locale, resourceBundle ) ;
    }
}
