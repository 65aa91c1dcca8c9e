/*
 * Shows and saves a user's out-of-office forwarding setup. producePageData loads the setup for the
 * Userid parameter, or a blank one, and puts it in the template map with the user names and a date
 * converter. validateFormData reads the posted form and then takes one of two paths. It either
 * disables the active setup, or checks the dates and the forwarding user, rejects forwarding to
 * oneself or in a loop, and saves. It returns null after a save with no message; otherwise it
 * returns a map with the error alert, the field markers and the entered values. Submit and cancel
 * both go back to whichever calling page was visited most recently.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.client.servlet.users.OutOfOffice;
import com.fendatix.systemi.client.servlet.users.OutOfOfficeDbAccess;
import com.fendatix.systemi.client.util.PageInfo;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * This class represents the page Setup Out of Office.
 *   
 */
public class Setupoutofoffice extends BaseFormProcessor {
    /**
     * Used as the log tag and passed to getDefaultConnection.
     */
    private static final String CLASS_ID  = "Setupoutofoffice";

  // resource keys of the error messages
  private static final String START_DATE_EMPTY = "start_date_empty";
  private static final String END_DATE_LESSTHAN_SYSDATE = "end_date_lessthan_sysdate";
  private static final String END_DATE_LESSTHAN_START_DATE = "end_date_lessthan_startdate";
  private static final String NO_FORWARDING_MAPPED = "no_forwarding_mapped";
  private static final String ASSIGN_TO_USER_EMPTY = "assign_to_user_empty";
  private static final String FORWARD_TO_SELF = "forwarding_to_self";
  private static final String CYCLIC_LOOP = "cyclic_loop";
  private static final String INVALID_USER_NAME = "invalid_user_name";
  private static final String SAVE_ERROR = "save_error";

  /**
   * Constructor.
   */
  public Setupoutofoffice() {
    // Wraps the page in the template named by getWrapperTemplateName, navigation_tree.vm.
    setUseWrapper(true);
  }

  /* (non-Javadoc)
   * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#producePageData()
   */
  HashMap producePageData() {
    // Create the hash map of data to be passed
    // to the Velocity Template Engine
    HashMap pageData = new HashMap();
    // UI includes for wrapper template
    pageData.put("USR_MNG","_on");

    Connection con = null;
    OutOfOffice outOfOffice = null;
    // A missing Userid gives -1, which selects a blank OutOfOffice instead of a database lookup.
    long userId = getLongParameterValue("Userid",-1,0);
    String userName;
    try {

      con = getDefaultConnection(CLASS_ID, true);
      if (userId != -1) {
        outOfOffice = OutOfOfficeDbAccess.getOutOfOfficeSetupFromDB(con,
            getDefaultDA(), userId);
        Logger.debug(CLASS_ID, "Found active out of office setup " + outOfOffice.toString(), null);
      }
      else outOfOffice = new OutOfOffice();
      pageData.put("outOfOffice", outOfOffice);
      // The user name is looked up even when userId is -1.
      userName = OutOfOfficeDbAccess.getUserName(con, getDefaultDA(), userId);
      // The forwarding user's name is added only when the setup has a user id above 0, so a blank
      // setup leaves assignToUserName out of the map.
      if (outOfOffice.getAssignToUser() > 0) {
        pageData.put("assignToUserName", OutOfOfficeDbAccess.getUserName(con,
            getDefaultDA(), outOfOffice.getAssignToUser()));
      }
      pageData.put("userName", userName);
      pageData.put("userId", String.valueOf(userId));
      Logger.debug(CLASS_ID, "USER NAME of user " + userId + 
          "is " + userName, null);
      pageData.put("dateConverter", DateConvFactory.getInstance());
    }
    catch (SQLException e) {
      // The map built so far is still returned, so the page renders with whatever was put in
      // before the failure.
      Logger.error(CLASS_ID, "SQL Exception " + e.getMessage(), e);
    } finally {
      // Runs on both paths; con is still null if getDefaultConnection itself threw.
      returnConnection(con);
    }
    return pageData;
  }

  /* (non-Javadoc)
   * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#validateFormData()
   */
  HashMap validateFormData() {
    HashMap errors = new HashMap();
    boolean isError = false;
    Connection con = null;
    OutOfOffice setup = new OutOfOffice();
    String errorAlert = null;
    // user_id is the user whose setup is edited; out_of_office_id defaults to 0, and the disable
    // path acts only when it is above 0.
    long userId = getLongParameterValue("user_id", -1, 0);
    String userName = getStringParameterValue("user_name", "", 0);
    long outOfOfficeId = getLongParameterValue("out_of_office_id", 0, 0);
    // Builds the start timestamp from seven request fields; conversion problems are recorded in
    // errors under ERRORMSG, which the next lines log.
    Date startDate = DateConvFactory.getInstance().fieldsToTimestamp(
        "START_DAY", "START_MONTH", "START_YEAR", "START_HOUR", "START_MINUTE",
        "START_SECOND", "START_AMPM", req, errors);
    Logger.debug(CLASS_ID, "start date :" + startDate, null);
    Logger.debug(CLASS_ID, "errormsg :"
        + errors.get("ERRORMSG"), null);
    // A null end date skips both end-date checks below, so a setup without an end date passes
    // validation.
    Date endDate = DateConvFactory.getInstance().fieldsToTimestamp(
        "END_DAY", "END_MONTH", "END_YEAR", "END_HOUR", "END_MINUTE",
        "END_SECOND", "END_AMPM", req, errors);
    String assignToUser = getStringParameterValue("assignToUser", "", 0);
    String userAction = getStringParameterValue("userAction", "", 0);
    // The logged-in user from the session, passed to the save as the acting user; this may differ
    // from user_id.
    long currentUserId = ((Integer) getSession().getAttribute("userid"))
        .longValue();
    try {
      con = getDefaultConnection(CLASS_ID, false);
      // Dates are compared with the database clock, not the JVM clock.
      Date sysdate = SQLHelper.getSysdate(con);
      // Disabling skips all validation; with outOfOfficeId 0 the blank setup from above is still
      // handed to the save.
      if ("disable".equals(userAction)) {
        if (outOfOfficeId > 0) {
          Logger.debug(CLASS_ID, "Disabling out of office setup of user "
              + userName, null);
          OutOfOffice activeSetup = OutOfOfficeDbAccess
              .getOutOfOfficeSetupFromDB(con, getDefaultDA(), userId);
          activeSetup.disable(sysdate);
          setup = activeSetup;
        }
      }
      else {
        // Each failed check overwrites errorAlert, so only the last message shows, while the field
        // markers add up. Example: an empty start date and an empty assignee show only the
        // assignee message, with both startDateErr and userNameErr set.
        if (startDate == null) {
          errorAlert = getResourceMsg(START_DATE_EMPTY);
          isError = true;
          errors.put("startDateErr", "*");
          Logger.error(CLASS_ID, "Start date cannot be empty.", null);
        }
        // Only the end date is compared with the current time; a start date in the past is
        // accepted.
        if (endDate != null && endDate.getTime() < sysdate.getTime()) {
          errorAlert = getResourceMsg(END_DATE_LESSTHAN_SYSDATE);
          errors.put("endDateErr", "*");
          isError = true;
          Logger.error(CLASS_ID, "End date cannot be less than current date.",
              null);
        }
        if (endDate != null && startDate!=null && endDate.getTime() < startDate.getTime()) {
          errorAlert = getResourceMsg(END_DATE_LESSTHAN_START_DATE);
          isError = true;
          errors.put("endDateErr", "*");
          Logger.error(CLASS_ID, "End date cannot be less than start date.",
              null);
        }
        if (assignToUser != null && assignToUser.length() == 0) {
          errorAlert = getResourceMsg(ASSIGN_TO_USER_EMPTY);
          isError = true;
          errors.put("userNameErr", "*");
          Logger.error(CLASS_ID, "Assign to user cannot be empty.", null);
        }
        // Echoes the entered values back so a re-rendered form keeps them.
        errors.put("assignToUserName", assignToUser);
        errors.put("userName", userName);
        errors.put("userId", String.valueOf(userId));
        errors.put("out_of_office_id", String.valueOf(outOfOfficeId));
        setup.setOutOfOfficeId(outOfOfficeId);
        if (startDate != null)
          setup.setStartDate(startDate);
        if (endDate != null)
          setup.setEndDate(endDate);
        errors.put("outOfOffice", setup);
        errors.put("dateConverter", DateConvFactory.getInstance());
        errors.put("error_alert", errorAlert);
        // These form-level checks return before any user lookup touches the database.
        if (isError) {
          Logger.debug(CLASS_ID, "Reloading the form bcoz of errors", null);
          return errors;
        }
        // The user name is resolved only within the current session's enterprise.
        int enterpriseId = ((Integer)getSession().getAttribute("enterpriseid")).intValue();
        long assignToUserId = OutOfOfficeDbAccess.getUserIdFromUserName(con,
            getDefaultDA(), assignToUser,enterpriseId);
        // -1 means no user with that name was found in the enterprise.
        if (assignToUserId == -1) {
            Logger.error(CLASS_ID, "Cannot find a user id with given user name.", null);
            errorAlert = getResourceMsg(INVALID_USER_NAME);
            isError = true;
            errors.put("error_alert", errorAlert);
            errors.put("userNameErr", "*");
            return errors;
        }
        // Compared with the edited user's id, not the logged-in user's.
        if (assignToUserId == userId) {
            Logger.error(CLASS_ID, "Cannot forward to the original user itself.", null);
            errorAlert = getResourceMsg(FORWARD_TO_SELF);
            isError = true;
            errors.put("error_alert", errorAlert);
            errors.put("userNameErr", "*");
            return errors;
        }
        // The setup is filled in fully here; startDate is known to be non-null after the checks
        // above.
        setup.setOutOfOfficeId(outOfOfficeId);
        setup.setUserId(userId);
        setup.setStartDate(startDate);
        setup.setEndDate(endDate);
        setup.setAssignToUser(assignToUserId);
        // Loads the existing setups; checkCyclicLoop tests the new setup against them, and a true
        // result blocks the save.
        List out = OutOfOfficeDbAccess.getAllOutOfOfficeSetups(con, setup);
        Logger.debug(CLASS_ID, "out of office setups of all users " + out, null);
        if (setup.checkCyclicLoop(out)) {
            Logger.error(CLASS_ID, "Found a cyclic loop in the setup.", null);
            errorAlert = getResourceMsg(CYCLIC_LOOP);
            isError = true;
            errors.put("error_alert", errorAlert);
            return errors;
        }
      }
      // Reached from both the disable and the save paths; a null result means the save reported no
      // error.
      errorAlert = OutOfOfficeDbAccess.saveOutOfOfficeSetup(con, setup,
          currentUserId);
      if (errorAlert == null)
        return null;
      errors.put("error_alert", errorAlert);
      return errors;
    }
    catch (SQLException e) {
      Logger.error(CLASS_ID, "Error while setting up out of office ", e);
      // Any SQLException is shown as the generic save_error message.
      errors.put("error_alert", getResourceMsg(SAVE_ERROR));
      return errors;
    } finally {
      returnConnection(con);
    }
  }

  /* (non-Javadoc)
   * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getTemplateName()
   */
  String getTemplateName() {
    return "users_setup_out_of_office_template.vm";
  }

  /* (non-Javadoc)
   * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getSubmitPage()
   */
  String getSubmitPage() {
    // Return to whichever of the calling pages was visited most recently.
    PageInfo manageUsersPage = lookupVisitedInfo("Manageusers", 0, true);
    // Each lookup gives null for a page that was not visited.
    PageInfo editProfilePage = lookupVisitedInfo("Editprofile", 0, true);
    PageInfo manageEvents = lookupVisitedInfo("Managemyevents", 0, true);

    // Unvisited pages get MAX_VALUE so they can never win. Example: Manageusers at 3, Editprofile
    // at 1 and Managemyevents unvisited give the Editprofile URL.
    int manageUsersPageIndex = (manageUsersPage != null)? manageUsersPage.getIndex() : Integer.MAX_VALUE;
    int editProfilePageIndex = (editProfilePage != null)? editProfilePage.getIndex() : Integer.MAX_VALUE;
    int manageEventsIndex = (manageEvents != null)? manageEvents.getIndex() : Integer.MAX_VALUE;

    if(manageUsersPageIndex < editProfilePageIndex && manageUsersPageIndex < manageEventsIndex)
      return String.valueOf(manageUsersPage.getUrl());
    else if(editProfilePageIndex < manageUsersPageIndex && editProfilePageIndex < manageEventsIndex)
      return String.valueOf(editProfilePage.getUrl());
    else if(manageEventsIndex < editProfilePageIndex && manageEventsIndex < manageUsersPageIndex)
      return String.valueOf(manageEvents.getUrl());
    // Reached when none of the pages was visited or the two lowest indexes tie.
    return "Manageusers?page=1";
  }

  /* (non-Javadoc)
   * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getCancelPage()
   */
  String getCancelPage() {
    // Cancel leads to the same page as submit.
    return getSubmitPage();
  }

  /* (non-Javadoc)
   * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getWrapperTemplateName()
   */
   public String getWrapperTemplateName() {
      return "navigation_tree.vm";
    }
  /**
   * Responsibilities that permit access to this page.
   */
  static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_USERS,
    ResponsibilitiesHelper.SETUP_OUTOF_OFFICE };

    protected Object[] getAllowences() {
      return ALLOWED_RESPS;
    }

}
