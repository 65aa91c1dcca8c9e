/*
 * Builds and validates the page where a signed-in user edits their own profile. producePageData
 * takes the user and enterprise from the HTTP session and, when a running ExternalUser is stored
 * there, overlays directory data. It then runs a chain of queries on one pooled connection: the
 * user row, report-format and time-zone lookups, the locale override flag, profile values,
 * organization roles, information groups and start-page choices. Each helper takes that connection
 * and the shared map and adds its own keys, so every helper must run after the connection is
 * opened and before it is returned. validateFormData hands the field checks to Myprofilevalidate
 * and, on success, copies the chosen time zone and locale into the session.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.interfaces.ExternalUser;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.helper.LocaleHelper;
import com.fendatix.systemi.client.util.DateUtils;
import com.fendatix.systemi.constant.Session;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.SignonHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * Form processor for the profile page; getTemplateName, getSubmitPage and getCancelPage supply the
 * template and the navigation targets that go with the data built here.
 */
public class Editprofile extends BaseFormProcessor {

    /**
     * Used as the tag on every log call and as the name passed when a pooled connection is
     * requested.
     */
    protected String CLASS_ID = "Editprofile";
    public Editprofile() {
        setUseWrapper(true);
    }
    /**
     * Returns the session data map filled with every value the profile template needs. Query
     * failures inside the try are caught: the message goes into "Errmsg" and the partly filled map
     * is still returned, so the page renders with whatever was loaded before the failure.
     */
    HashMap producePageData() {
        HashMap hmData = getSessionData();
        hmData.put("PRF_MNG", "_on");
        hmData.put("helppage", "My_Profile.htm");
        String que = "";
        String que2 = "";
        // These session reads sit outside the try, so the session must already hold
        // enterprisename, enterpriseid and userid; a missing value throws here and leaves the
        // method without a map.
        String enterpriseName = (getSession().getValue("enterprisename")).toString();
        hmData.put("enterprisename", enterpriseName);
        int enterpriseId = (Integer) getSession().getValue("enterpriseid");
        hmData.put("Entid", enterpriseId + "");
        String userId = (getSession().getValue("userid")).toString();
        String userOperId = (String) getSession().getValue("userlogin");
        hmData.put("lastupdatedby", userId + "");
        hmData.put("userid", userId + "");
        // Error keys start empty so the template shows no messages on first display; "Email_err"
        // is null rather than empty.
        hmData.put("Passwd_err", "");
        hmData.put("EPasswd_err", "");
        hmData.put("Errmsg", "");
        hmData.put("Email_err", null);
        String homePage = (String) getSession().getValue("userhomepage");
        // The home page seeds "p_referer", which getSubmitPage later reads back as the page to go
        // to after a successful submit.
        hmData.put("p_referer", homePage == null ? Session.DEFAULT_PAGE_NAMES[1] : homePage);
        Connection conn = null;
        ResultSet rs = null;
        Statement stmt = null;
        try {
            conn = getDefaultConnection("Editprofile", false);
            String reportformat = "";
            String dflformat = "";
            String firstpg = "";

            boolean ldapUser = false;
            // A directory entry counts only if the session holds a running ExternalUser and the
            // search returns at least one hit; only the first hit is copied into the map. Report
            // format and time zone taken from it matter only when the user query below finds no
            // row, because a found row replaces both at the later reads.
            ExternalUser eu = (ExternalUser) getSession().getValue("ldapuid");
            if (eu != null && eu.isRunning()) {
                List ldapResultList = eu.searchUser((String) getSession().getValue("userlogin"), enterpriseName);
                if (ldapResultList != null && ldapResultList.size() > 0) {
                    Getusersdata.pushLdapData(hmData, (HashMap) ldapResultList.get(0));
                    hmData.put("UName", userOperId);
                    if (hmData.get("Report_format") != null) {
                        reportformat = (String) hmData.get("Report_format");
                    }
                    if (hmData.get("Timezone") != null) {
                        dflformat = (String) hmData.get("Timezone");
                    }
                    // ldapUser decides below whether name, password, contact and date fields come
                    // from the directory or from the database row.
                    ldapUser = true;
                }
            }
            stmt = conn.createStatement();
            // The session user id string is parsed to an Integer before it is formatted into the
            // named query, so a non-numeric id fails here and lands in the catch.
            que = MessageFormat.format(this.getDefaultDA().getQueryString("get_user_profile_p1"), new Object[]{new Integer(userId)});

            Logger.debug(this.CLASS_ID, "Query:" + que, null);

            rs = stmt.executeQuery(que);
            if (rs.next()) {
                boolean isUserLDAPType = false;
                // A CREATED_BY of -5 gives USER_TYPE "2"; any other value gives "1". The same -5
                // test is repeated below for HIDE_SIG_BLOCK.
                if (-5 == rs.getInt("CREATED_BY")) {
                    isUserLDAPType = true;
                }
                if (isUserLDAPType) {
                    hmData.put("USER_TYPE", String.valueOf(2));
                } else {
                    hmData.put("USER_TYPE", String.valueOf(1));
                }
                LocaleHelper.displayLocale(conn, hmData, rs.getString("locale"));
                hmData.put("Name", rs.getString("name"));

                if (ldapUser == false) {
                    hmData.put("UName", rs.getString("user_name"));
                    String orig_passwd = rs.getString("password");
                    // The password fields get a fixed eight-character value instead of the stored
                    // password, and the stored value goes into ORIGINALPASSWD; a submit that still
                    // carries the fixed value can be told apart from a newly typed password.
                    hmData.put("Passwd", "88888888");
                    hmData.put("RPasswd", "88888888");
                    hmData.put("ORIGINALPASSWD", orig_passwd);
                    // The map itself is stored as the value, which serves only as a non-null
                    // marker that this block is present.
                    hmData.put("PASSWORD_BLOCK", hmData);

                    hmData.put("FirstName", rs.getString("first_name"));
                    hmData.put("MiddleInitial", rs.getString("middle_initial"));
                    hmData.put("LastName", rs.getString("last_name"));
                    hmData.put("Emailid", rs.getString("email_address"));
                    hmData.put("Phno", rs.getString("phone_number"));
                    hmData.put("Pgno", rs.getString("pager_number"));
                    hmData.put("Comments", rs.getString("comments"));

                    hmData.put("location", rs.getString("location"));
                    hmData.put("validate_myprofile_with_pwd", rs.getString("validate_myprofile_with_pwd"));

                    // The start date is split into day, month, year, hour, minute, second and
                    // AM/PM keys, plus an HTML date control, through the converter returned by the
                    // factory.
                    String str_sd = DateUtils.getDateTimeStrFromRs("start", rs);
                    Date sd = DateUtils.getDateFromString(str_sd);
                    DateConverter dc = DateConvFactory.getInstance();
                    dc.dateToFields(sd,
                                    "START_DAY", "START_MONTH", "START_YEAR",
                                    "START_HOUR", "START_MINUTE", "START_SECOND", "START_AMPM",
                                    hmData);
                    dc.dateToHtml(sd, ".START_DATE", "START", hmData);
                    Logger.debug(this.CLASS_ID, "startDateTimeStr... " + str_sd, null);

                    String str_ed = DateUtils.getDateTimeStrFromRs("end", rs);
                    Logger.debug(this.CLASS_ID, "endDateTimeStr... " + str_ed, null);
                    dc = DateConvFactory.getInstance();
                    // An empty end-date string means the user has no end date; all seven END
                    // fields are set to "" and the control is built with no date, so the form
                    // shows a blank end date.
                    if (str_ed.length() == 0) {
                        DateUtils.stringsToFields("END", "", "", "", "", "", "", "", hmData);
                        dc.dateToHtml(".END_DATE", "END", hmData);
                    } else {
                        Date ed = DateUtils.getDateFromString(str_ed);
                        dc.dateToFields(ed,
                                        "END_DAY", "END_MONTH", "END_YEAR",
                                        "END_HOUR", "END_MINUTE", "END_SECOND", "END_AMPM",
                                        hmData);
                        dc.dateToHtml(ed, ".END_DATE", "END", hmData);
                    }
                }
                hmData.put("createdby", rs.getInt("created_by") + "");
                hmData.put("OLDPASSWD", rs.getString("electronic_signature"));

                HttpSession hs = getSession();
                // wasNull refers to the getString on electronic_signature just before this, so a
                // NULL or empty signature takes the else branch. For user 42 with a stored
                // signature, the session key "OldPasswd_42" keeps the real value and the form
                // fields show "77777777"; otherwise the session key is "" and the fields are
                // blank.
                if (!(rs.wasNull() || (rs.getString("electronic_signature")).length() == 0)) {
                    hs.putValue("OldPasswd_" + userId, rs.getString("electronic_signature"));
                    hmData.put("EPasswd", "77777777");
                    hmData.put("REPasswd", "77777777");
                } else {
                    hs.putValue("OldPasswd_" + userId, "");
                    hmData.put("EPasswd", "");
                    hmData.put("REPasswd", "");
                }
                // A NULL column or "N" selects the applet option; any other non-null value selects
                // the image option.
                if (rs.getObject("server_generated_charts") == null) {
                    hmData.put("applet_check", "checked");
                    hmData.put("image_check", "");
                } else if ((rs.getString("server_generated_charts")).equals("N")) {
                    hmData.put("applet_check", "checked");
                    hmData.put("image_check", "");
                } else {
                    hmData.put("applet_check", "");
                    hmData.put("image_check", "checked");
                }

                // Only "Y" or "N" from the left-navigation value sets the two radio keys; any
                // other value, or null, leaves both keys unset.
                String xml = SignonHelper.getLeftNavig(rs.getString("xml"));
                if (xml != null && xml.equals("Y")) {
                    hmData.put("LEFT_NAVIG_Y", "checked");
                    hmData.put("LEFT_NAVIG_N", "");
                } else if (xml != null && xml.equals("N")) {
                    hmData.put("LEFT_NAVIG_N", "checked");
                    hmData.put("LEFT_NAVIG_Y", "");
                }
                hmData.put("location", rs.getString("location"));

                firstpg = rs.getInt("default_first_page") + "";
                String infocenterFlag = rs.getString("infocenter_flag");
                // NULL, empty or "N" checks the N option and "Y" checks the Y option; any other
                // value checks neither.
                if (infocenterFlag == null || infocenterFlag.equals("") || infocenterFlag.equals("N")) {
                    hmData.put("INFOCENTER_FLAG_N", "checked");
                } else if (infocenterFlag.equals("Y")) {
                    hmData.put("INFOCENTER_FLAG_Y", "checked");
                }
                reportformat = rs.getString("report_format");
                dflformat = rs.getString("timezone");
                hmData.put("ReportFormat", reportformat);
                hmData.put("TimeZone", dflformat);

                // The signature block is hidden only when ldap_password_as_sig is "Y" in any case
                // and the creator id is -5; every other row gets "N".
                if ("Y".equalsIgnoreCase(rs.getString("ldap_password_as_sig"))
                    && rs.getInt("created_by") == -5) {
                    hmData.put("HIDE_SIG_BLOCK", "Y");

                } else {
                    hmData.put("HIDE_SIG_BLOCK", "N");

                }
            }
            // Each query reuses the same Statement, so the previous ResultSet is closed before the
            // next executeQuery.
            rs.close();


            que2 = "select meaning,lookup_code from si_lookups where upper(lookup_type)='REPORT_FORMAT'";
            rs = stmt.executeQuery(que2);
            Logger.debug(this.CLASS_ID, "reportformat...." + reportformat, null);
            Vector mformats = new Vector();
            // Builds one option per report-format lookup. The lookup code is compared with the
            // user's format ignoring case; on a match the "selected" entry becomes the code
            // followed by " selected", so code "X" yields "X selected", and otherwise it is just
            // the code.
            do {
                if (!rs.next()) {
                    break;
                }
                HashMap formats = new HashMap();
                if ((rs.getString("lookup_code")).equalsIgnoreCase(reportformat)) {
                    formats.put("format", rs.getString("meaning"));
                    formats.put("selected", rs.getString("lookup_code") + " " + "selected");
                    Logger.debug(this.CLASS_ID, "reportformat/MEANING (SELECTED)...." + reportformat + "  " + rs.getString("meaning"), null);
                } else {
                    formats.put("format", rs.getString("meaning"));
                    formats.put("selected", rs.getString("lookup_code"));
                    Logger.debug(this.CLASS_ID, "reportformat/meaning (NOT SELECTED)...." + reportformat + "  " + rs.getString("meaning"), null);
                }
                mformats.add(formats);
            } while (true);
            // The Vector is copied into a HashMap array, which is the form the template receives
            // for "mformats"; an empty lookup gives a zero-length array.
            HashMap formatslist[] = new HashMap[mformats.size()];
            mformats.copyInto(formatslist);
            hmData.put("mformats", formatslist);

            rs.close();

            Logger.debug(this.CLASS_ID, "before con2....", null);
            rs = stmt.executeQuery(this.getDefaultDA().getQueryString("get_timezones_all"));

            Vector tzones = new Vector();
            // Same option building for time zones, but the id is compared with the user's zone
            // using exact equals. The label is "code - description", so code "A" with description
            // "B" shows "A - B".
            do {
                if (!rs.next()) {
                    break;
                }
                HashMap tzone = new HashMap();
                if ((rs.getString("timezone_id")).equals(dflformat)) {
                    tzone.put("zone", rs.getString("code") + " - " + rs.getString("description"));
                    tzone.put("selected", rs.getString("timezone_id") + " " + "selected");
                } else {
                    tzone.put("zone", rs.getString("code") + " - " + rs.getString("description"));
                    tzone.put("selected", rs.getString("timezone_id"));
                }
                tzones.add(tzone);
            } while (true);
            HashMap zonelist[] = new HashMap[tzones.size()];
            tzones.copyInto(zonelist);
            hmData.put("tzones", zonelist);
            rs.close();
            //the out of office link is shown only when the feature is enabled and
            //the user has the responsibility to set up out of office;
            //'OUT_OF_OFFICE_LINK' is the flag checked by the template.

            String oofEnabled = Controller.getProperties().getProperty("ENABLE_OUT_OF_OFFICE");
            // Both conditions must hold; the responsibility check runs only when the property is
            // "yes" in any case, because && stops at the first false.
            if ("yes".equalsIgnoreCase(oofEnabled) && ResponsibilitiesHelper.hasResp(conn, userId, ResponsibilitiesHelper.SETUP_OUTOF_OFFICE)) {
                hmData.put("OUT_OF_OFFICE_LINK", hmData);
            }
    
            // putgroupid writes "groupid" as the group number or "" when the user has no group.
            // parseInt turns "" into -1, so a user without a group falls to the enterprise branch.
            putgroupid(conn, userId, hmData);
            int group_id = parseInt((String) hmData.get("groupid"));
            String bp_status = null;
            // The locale override flag comes from the user's group when one exists, otherwise from
            // the enterprise; in either case a "Y" disables the locale control through
            // "override_status".
            if (group_id > 0) {
                bp_status = SQLHelper.executeQuery(conn, "SELECT OVERRIDE_LOCALE " +
                                                   " FROM SI_USER_GROUPS WHERE USER_GROUP_ID=" +
                                                   group_id, 1, "N");
                if (bp_status != null && bp_status.equalsIgnoreCase("Y")) {
                    hmData.put("override_status", "DISABLED");
                }
            } else {
                bp_status = SQLHelper.executeQuery(conn, "SELECT OVERRIDE_LOCALE " +
                                                   " FROM SI_ENT WHERE ENTERPRISE_ID=" +
                                                   enterpriseId, 1, "N");
                if (bp_status != null && bp_status.equalsIgnoreCase("Y")) {
                    hmData.put("override_status", "DISABLED");
                }
            }
            // These helpers each catch and log their own errors, so a failure in one does not stop
            // the ones after it.
            putprofile(conn, userId, hmData);
            putUserOrgRoleAssoc(conn,userId,hmData);
            putUserInfGrpAssoc(conn,userId,hmData);
            // firstpg comes from default_first_page read as an int; a NULL column reads as 0,
            // giving "0", and when no user row was found it stays "", so no option is selected.
            getDefaultFirstPage(conn, hmData, firstpg);
        } catch (Exception ex) {
            hmData.put("Errmsg", ex.getMessage());
            Logger.debug(this.CLASS_ID, "producePageData Errmsg...." + ex.getMessage(), null);
            Logger.error(this.CLASS_ID, "Error in Users", ex);
        } finally {
            // The nested finally blocks make each close attempt run even when the one before it
            // throws; the innermost only logs the final Errmsg.
            returnConnection(conn);
            try {
                if (rs != null) {
                    rs.close();
                }
                Logger.debug(this.CLASS_ID, "producePageData  rsclose....", null);
            } catch (Exception ex) {
                Logger.error(this.CLASS_ID, "producePageData", ex);
            } finally {
                try {
                    if (stmt != null) {
                        stmt.close();
                    }
                } catch (Exception ex) {
                    Logger.error(this.CLASS_ID, "producePageData", ex);
                } finally {
                    if (hmData.get("Errmsg") != null) {
                        Logger.debug(this.CLASS_ID, "producePageData  Errmsg...." + hmData.get("Errmsg").toString(), null);
                    } else {
                        Logger.debug(this.CLASS_ID, "producePageData  Errmsg is null....", null);
                    }
                }
            }
        }

        return hmData;
    }

    /**
     * Returns null when the submitted form is valid, or a map of errors to show again. Exceptions
     * while updating the session are logged and swallowed, so the result is always the validator's
     * own answer.
     */
    HashMap validateFormData() {
        BaseFormProcessor.SessionHelper hmData = getSessionData();
        Myprofilevalidate cv = new Myprofilevalidate();

        // The validator gets the request, the response, this processor and the session map; the
        // true argument is passed through to it unchanged.
        HashMap errors = cv.doMyprofilevalidate(req, resp, this, hmData, true);

        Connection conn = null;

        try {
            conn = getDefaultConnection(CLASS_ID, false);
            if(errors == null) {
                // PROFILE_TZ is read and then removed, so the time zone is applied once per
                // successful submit. A missing or non-numeric value becomes -1 through parseInt
                // before it reaches createTimeZone.
                String tzId = (String)getSession().getValue("PROFILE_TZ");
                getSession().putValue("usertimezone",
                              SignonHelper.createTimeZone(conn, parseInt(tzId)));
                getSession().removeValue("PROFILE_TZ");
                // The locale chosen on the form is written into the session together with the
                // controller's private properties.
                SignonHelper.setLocaleSession(conn, getSession(),
                                  getStringParameterValue("locale", null, 0),
                                  ((Dispatcher) servlet).getController().getPrivateProperties());
            } else {
                // On errors the locale lists are rebuilt into the error map, so the redisplayed
                // form keeps the locale the user picked.
                LocaleHelper.displayLocale(conn, errors, getStringParameterValue("locale", null, 0));
            }

        } catch (Exception ex) {
            Logger.error(CLASS_ID, "", ex);
        } finally {
            if (conn != null) {
                returnConnection(conn);
            }
        }
        return errors;


    }

    String getTemplateName() {
        return "user_profile_edit_template.htm";
    }

    /**
     * Goes back to the page in the "p_referer" parameter, which producePageData seeds with the
     * user's home page or the default page; a missing parameter gives "".
     */
    String getSubmitPage() {
        return getStringParameterValue("p_referer", "", 0);
    }

    String getCancelPage() {
        return "";
    }

    /**
     * Lenient integer parse: "12" gives 12, while "", null or "abc" all throw
     * NumberFormatException inside and give -1. Callers use -1 to mean no value.
     */
    public int parseInt(String s) {
        int res = -1;
        try {
            res = Integer.parseInt(s);
        } catch (NumberFormatException nfe) {
            res = -1;
        }
        return res;
    }

    /**
     * Only the first matching row is used, so a user listed in several groups gets whichever group
     * the database returns first. Errors are logged and leave "groupid" unset, which parseInt then
     * turns into -1 in producePageData.
     */
    void putgroupid(Connection con, String userid, HashMap hmData) {

        Statement st = null;
        ResultSet r = null;

        try {
            st = con.createStatement();
            String query = "select * from si_user_group_users where user_id =" + userid;
            r = st.executeQuery(query);
            if (r.next()) {
                hmData.put("groupid", r.getInt("user_group_id") + "");
            } else {
                hmData.put("groupid", "");
            }

        } catch (SQLException se) {
            Logger.error(this.CLASS_ID, "putgroupid error: se =" + se.getMessage(), null);
        } catch (Exception ex) {
            Logger.error(this.CLASS_ID, "putgroupid error: ex =" + ex.getMessage(), null);
        } finally {
            try {
                if (st != null || r != null) {
                    st.close();
                    r.close();
                }
            } catch (Exception e) {
                Logger.error(this.CLASS_ID, "close stmt, rs error", null);
            }
        }

    }

    /**
     * Builds both a display list of name/value maps and a debug string in "profilepair" of the
     * form name(value)id separated by spaces, for example "Region(East)7 ".
     */
    void putprofile(Connection con, String userid, HashMap hmData) {
        Statement st = null;
        ResultSet r = null;
        String query = "select b.profile_name, a.profile_id, a.profile_value from si_user_profiles a,  si_profiles b where a.profile_id = b.profile_id and a.user_id = " + userid;

        try {
            st = con.createStatement();
            r = st.executeQuery(query);
            String pairs = "";
            ArrayList list = new ArrayList();
            HashMap profile = null;
            while (r.next()) {
                profile = new HashMap();
                profile.put("profile_name", r.getString("profile_name"));
                profile.put("profile_value", r.getString("profile_value"));
                list.add(profile);
                pairs = pairs + r.getString("profile_name") + "(" + r.getString("profile_value") + ")" + r.getInt("profile_id") + " ";

            }
            hmData.put("profilepair", pairs);

            // Exactly one of "isProfileExist" and "no_profile" is non-null after a normal run. The
            // first holds the label names plus "profile_list"; the second holds the map itself as
            // a marker.
            if (list.size() > 0) {
                HashMap profileDetails = new HashMap();
                this.addLabelNames(profileDetails);
                profileDetails.put("profile_list", list);

                hmData.put("isProfileExist", profileDetails);
                hmData.put("no_profile", null);

            } else {

                hmData.put("no_profile", hmData);
                hmData.put("isProfileExist", null);

            }
        } catch (SQLException se) {
            Logger.error(this.CLASS_ID, "putprofile error: se =" + se.getMessage(), null);
        } catch (Exception ex) {
            Logger.error(this.CLASS_ID, "putprofile error: ex =" + ex.getMessage(), null);
        } finally {
            try {

                if (st != null || r != null) {
                    st.close();
                    r.close();
                }

            } catch (Exception e) {
                Logger.error(this.CLASS_ID, "close stmt, rs error", null);
            }
        }
    }

     /**
      * This method fetches all the organization units and tied roles of the given user and puts them in hmData.
      * If none is found, noUserOrgRoleAssoc -> hmData.
     */
    void putUserOrgRoleAssoc(Connection con, String userId, HashMap hmData) {
        Statement st = null;
        ResultSet result = null;
        String query = "select org_entity_name, role_name from si_user_org_roles_v where user_id = " + userId;
        try {
            st = con.createStatement();
            result = st.executeQuery(query);
            HashMap userOrgRoleAssocPart = null;
            ArrayList userOrgRoleAssocList = new ArrayList();
            while (result.next()) {
                userOrgRoleAssocPart = new HashMap();
                userOrgRoleAssocPart.put("org_name",result.getString("org_entity_name"));
                userOrgRoleAssocPart.put("role_name",result.getString("role_name"));
                userOrgRoleAssocList.add(userOrgRoleAssocPart);
            }
            if (userOrgRoleAssocList.size() > 0) {
                HashMap userOrgRoleAssocDetails = new HashMap();
                this.addLabelNames(userOrgRoleAssocDetails);
                userOrgRoleAssocDetails.put("userOrgRoleAssocList", userOrgRoleAssocList);
                hmData.put("isUserOrgRoleAssocExist", userOrgRoleAssocDetails);
                hmData.put("noUserOrgRoleAssoc", null);
            } else {
                hmData.put("noUserOrgRoleAssoc", hmData);
                hmData.put("isUserOrgRoleAssocExist", null);
            }
        } catch (SQLException se) {
            Logger.error(this.CLASS_ID, "SQLException in putUserOrgRoleAssoc()." + se.getMessage() ,null);
        } catch (Exception ex) {
            Logger.error(this.CLASS_ID, "Exception in putUserOrgRoleAssoc()." + ex.getMessage() ,null);
        } finally {
            try {
                if (st != null || result != null) {
                    st.close();
                    result.close();
                } 
            } catch (Exception e) {
                Logger.error(this.CLASS_ID, "Exception in closing statement or result set."+e.getMessage() ,null);
            }
        }
    }

    /**
      * This method fetches all the Information groups tied with given user and represent in hmData
      * If none is found the noUserInfGrpAssoc -> hmData.
      **/

    void putUserInfGrpAssoc(Connection con, String userId, HashMap hmData){
        Statement st = null;
        ResultSet result = null;
        String query = "select metric_group_name from si_metric_group_users_active_v where user_id = "+userId;
        try {
            st = con.createStatement();
            result = st.executeQuery(query);
            HashMap userInfGrpAssocPart = null;
            ArrayList userInfGrpAssocList = new ArrayList();
            while (result.next()) {
                userInfGrpAssocPart = new HashMap();
                userInfGrpAssocPart.put("inf_grp_name",result.getString("metric_group_name"));
                userInfGrpAssocList.add(userInfGrpAssocPart);
            }
            // An empty list sets the "no" marker to the map itself and clears the detail key, so
            // the template can pick one of two sections.
            if(userInfGrpAssocList.size() > 0){
                HashMap userInfGrpAssocDetails = new HashMap();
                this.addLabelNames(userInfGrpAssocDetails);
                userInfGrpAssocDetails.put("userInfGrpAssocList",userInfGrpAssocList);
                hmData.put("isUserInfGrpAssocExist",userInfGrpAssocDetails);
                hmData.put("noUserInfGrpAssoc",null);
            }else{
               hmData.put("noUserInfGrpAssoc",hmData);
               hmData.put("isUserInfGrpAssocExist",null);
            }
        }catch(SQLException se){
             Logger.error(this.CLASS_ID, "SQLException in putUserInfGrpAssoc()." + se.getMessage() ,null);
        }catch(Exception ex){
             Logger.error(this.CLASS_ID, "Exception in putUserInfGrpAssoc()." + ex.getMessage() ,null);
        }finally {
            try {
                if (st != null || result != null) {
                    st.close();
                    result.close();
                }
            }catch (Exception e) {
                Logger.error(this.CLASS_ID, "Exception in closing statement or result set."+e.getMessage() ,null);
            }
        }
    }

    /**
     * Lists the start-page choices the user may pick and marks the one matching seldflpg by exact
     * string match. Choices come from lookups with factor 0, open to everyone, or whose factor is
     * one of the user's responsibilities active today: start date reached and end date missing or
     * not yet passed.
     */
    private void getDefaultFirstPage(Connection conn, HashMap hmData, String seldflpg) {
        String sql = "";
        Statement stmt = null;
        ResultSet rs = null;

        try {
            // The user id comes from the session here rather than from a parameter, so this method
            // needs the same session state as producePageData.
            sql = "select meaning,lookup_code from si_lookups where lookup_type = 'STARTUP_TYPE' and (factor = 0 or " +
                          "factor in (select responsibility_id from si_user_resps where user_id =" +
                          getSession().getValue("userid") + " and start_date <= sysdate and" +
                          " (end_date >= sysdate or end_date is NULL)))";
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            HashMap spage = null;
            ArrayList list = new ArrayList();
            while (rs.next()) {

                spage = new HashMap();
                spage.put("format", rs.getString("meaning"));
                spage.put("value", rs.getString("lookup_code"));
                if ((rs.getString("lookup_code")).equals(seldflpg))
                    spage.put("selected", "selected");
                else
                    spage.put("selected", "");
                list.add(spage);
            }
            // The result list is stored even when empty; on a query error "default_f_page" is
            // never set.
            hmData.put("default_f_page", list);
        } catch (Exception ex) {
            Logger.error(this.CLASS_ID, "getDefaultFirstPage(): " + ex.getMessage(), null);
        } finally {
            try {
                // Cleanup goes through the SQLHelper close methods instead of direct close calls,
                // and both run in turn within one try.
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(stmt);
            } catch (Exception exception) {
                Logger.error(this.CLASS_ID, "getDefaultFirstPage(): close rs/stmt error: " + exception.getMessage(), null);
            }
        }
    }

}
