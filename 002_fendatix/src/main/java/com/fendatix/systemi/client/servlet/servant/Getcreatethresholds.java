package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.client.util.DateUtils;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements the processing of the form to create a
 * threshold. This class generates the data for the
 * form.
 */
public class Getcreatethresholds extends BaseFormProcessor {
  /**
   * Constructor.
   */
  public Getcreatethresholds() {
    super();
    this.setUseWrapper(true);
  }

  /**
   * Class id for logging.
   */
  protected String CLASS_ID = "Getcreatethresholds";
  
  static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_ALERTS
                                        , ResponsibilitiesHelper.MANAGE_TASKS   }; 

  protected Object[] getAllowences() {
    return ALLOWED_RESPS;
  }

  protected String getNoParametersPage() {
    return "Connectionerror";
  }

  /**
   * Database connection.
   */
  private Connection connection;
  /**
   * Standard result set.
   */
  ResultSet rs = null;
  /**
   * Standard result set.
   */
  ResultSet rs2 = null;
  /**
   * Standard result set.
   */
  ResultSet rs1 = null;
  /**
   * Standard statement.
   */
  CallableStatement csmt = null;
  /**
   * Standard statement.
   */
  PreparedStatement pstmt = null;

  /**
   * Date string for start date grabbed from fields.
   */
  String startDateStr = "";
  /**
   * Date string for end date grabbed from fields.
   */
  String endDateStr = "";

  /**
   * Do any necessary commands to get the basic data for the form.
   * @return Hash with data to pass to the display
   */
  HashMap producePageData() {
    HashMap sessionData = getSessionData();
    // Clearing drops values left in the reused session map from an earlier form.
    sessionData.clear();

    sessionData.put("ent_id", getSession().getValue("enterpriseid").toString());

    sessionData.put("entname", getSession().getValue("enterprisename").toString());

		try {
      // create a database connection
      connection = getDefaultConnection("Getcreatethresholds", false);

			// The default start time is read through the database connection.
			Date current_date = SQLHelper.getSysdate(connection);

			DateConverter dateConverter = DateConvFactory.getInstance();
	    // start date defaults to the current date
  	  dateConverter.dateToFields(current_date, "START_DAY", "START_MONTH", "START_YEAR", "START_HOUR", "START_MINUTE", "START_SECOND", "START_AMPM", sessionData);
			dateConverter.dateToString(current_date, ".START_DATE", "START", sessionData);

	    // end date starts out empty
			DateConverter dateConverter2 = DateConvFactory.getInstance();
  	  // All END parts start as empty strings so the end date shows blank.
  	  DateUtils.stringsToFields("END", "", "", "", "", "", "","", sessionData);
	    dateConverter2.dateToHtml(".END_DATE", "END", sessionData);

      // get the data for setting the flags
      pstmt = connection.prepareStatement("select lookup_code, meaning from si_lookups where lookup_type=?");
      pstmt.setString(1, "THRESHOLDS_PROMPT");
      rs1 = pstmt.executeQuery();
      // The "flag" parameter picks which lookup meaning becomes the page header. If no lookup_code
      // matches, no "header" entry is set.
      String[] string_array = getStringParameterValues("flag");
      while (rs1.next()) {
        if (string_array[0].equals(rs1.getString("lookup_code"))) {
          sessionData.put("header", rs1.getString("meaning"));
        }
      }
    }
    catch (SQLException err_alert) {
      sessionData.put("err_alert", err_alert);
    }
    catch (Exception err_alert) {
      sessionData.put("err_alert", err_alert);
    }
    finally {
      // close the resultsets
      SQLHelper.closeStatement(csmt);
      SQLHelper.closeStatement(pstmt);
      SQLHelper.closeResultSet(rs1);
    }

		sessionData.put("search_name", getStringParameterValue("search_name"));
    sessionData.put("page", getStringParameterValue("page"));

    // setting up the flag or other things it needs
    String[] string_array = getStringParameterValues("flag");
    // The flag value itself becomes a key set to "_on". For example, flag "X" puts "X" -> "_on",
    // so the template can switch on the section for that flag. "flag" must be in the request.
    sessionData.put(string_array[0], "_on");
    sessionData.put("flag", string_array[0]);

    // Updated and Created by
    String user_id = getSession().getValue("userid").toString();
    sessionData.put("x_updated_by", user_id);
    sessionData.put("x_created_by", user_id);

    returnConnection(connection);
    sessionData.put("helppage", "Creating_Thresholds.htm");

    return sessionData;
  }

  /**
   * Validates the data was entered correctly. Once it is determined
   * to be all correct, it will call an internal class to create the
   * threshold and do the rest of the processing.
   * @return Hashmap with the results, or null if everything worked
   */
  HashMap validateFormData() {
    HashMap sessionData = getSessionData();

    int error_flag = 0;
    Object object = null;
    int i_dayStart = 0;
    int i_monthStart = 0;
    int i_yearStart = 0;
    int i_secondStart = 0;

    java.util.Date startDate = DateConvFactory.getInstance().fieldsToTimestamp("START_DAY", "START_MONTH", "START_YEAR", "START_HOUR", "START_MINUTE", "START_SECOND", "START_AMPM", req, sessionData);

    Date testDate = null;

    DateConverter dateConverter = DateConvFactory.getInstance();
    DateConverter dateConverter2 = DateConvFactory.getInstance();
    java.util.Date endDate = dateConverter2.fieldsToTimestamp("END_DAY", "END_MONTH", "END_YEAR", "END_HOUR", "END_MINUTE", "END_SECOND","END_AMPM", req, sessionData);

		Logger.debug(CLASS_ID, "startDate... " + startDate, null);
		Logger.debug(CLASS_ID, "endDate... " + endDate, null);

		// The pattern gives two-digit month and day, four-digit year, unpadded 24-hour hour and
		// two-digit minute. Seconds are dropped, so 9:05:30 becomes "9:05".
		startDateStr = DateUtils.formatDate(startDate, "MM dd yyyy H:mm"); 
		endDateStr = DateUtils.formatDate(endDate, "MM dd yyyy H:mm"); 
		Logger.debug(CLASS_ID, "startDateStr... "+startDateStr, null);
		Logger.debug(CLASS_ID, "endDateStr... "+endDateStr, null);

		// Submitted date parts are copied back before validation so both the success and failure
		// paths redisplay what was entered.
		DateUtils.reqToFields(req, "START", sessionData);
		dateConverter.dateToString(startDate, ".START_DATE", "START", sessionData);
		DateUtils.reqToFields(req, "END", sessionData);
		dateConverter2.dateToHtml(".END_DATE", "END", sessionData);

    // The end date is optional and checked only when some END field is filled. When all are blank,
    // x_end_date_err is left unset.
    if(!DateUtils.isDateAllBlank(req, "END")) {
    	if (endDate == null) {
	      error_flag = 1;
  	    sessionData.put("x_end_date_err", "*");
    	} else {
      	sessionData.put("x_end_date_err", "");
    	}
    }

    String[] string_array = getStringParameterValues("x_threshold_condition");
    // Condition and name are required; an empty first value marks the field with "*". Both
    // parameters must be present in the request.
    if (string_array[0].equals("")) {
      sessionData.put("x_threshold_condition_err", "*");
      error_flag = 1;
    }
    else {
      sessionData.put("x_threshold_condition_err", "");
    }

    string_array = getStringParameterValues("x_threshold_name");
    if (string_array[0].equals("")) {
      sessionData.put("x_threshold_name_err", "*");
      error_flag = 1;
    }
    else {
      sessionData.put("x_threshold_name_err", "");
    }

    //  insert records
    if (error_flag == 0) {
			Logger.error(CLASS_ID, "----- ***** ------ **** ready for createthresholds... ", null);

      String err_alert = null;
      int flag = 0;
      Createthresholds newCreatethresholds = new Createthresholds();
      try {
        // it will produce its own output and not return
        // use getresult() for any data you need once done
        newCreatethresholds.serve(req, resp, servlet);
        err_alert = newCreatethresholds.getresult();

        // getresult returns null on success. An exception is logged and leaves flag at 0, so the
        // form is shown again.
        if (err_alert == null) {
          flag = 1;
        }
      }
      catch (Exception dbcallerr_alert) {
				Logger.error(CLASS_ID, "Exception in validateFormData", dbcallerr_alert);
      }

      // get the results of the database call and
      // pass them back to the user
      if (flag == 1) {
         // A null return tells the caller the threshold was created.
         return null;
      }

			Logger.error(CLASS_ID, "----- ***** ------ **** something failed, back to the form... ", null);

      string_array = getStringParameterValues("x_description");
      if (string_array != null) {
        sessionData.put("x_description", string_array[0]);
      }

      string_array = getStringParameterValues("search_name");
      if (string_array != null) {
        sessionData.put("search_name", string_array[0]);
      }

      // setting the threshold values
      string_array = getStringParameterValues("x_threshold_condition");
      if (string_array != null) {
        sessionData.put("x_threshold_condition", string_array[0]);
      }

     string_array = getStringParameterValues("x_threshold_name");
      if (string_array != null) {
        sessionData.put("x_threshold_name", string_array[0]);
      }
      // Echoes flag back so the redisplayed form keeps the same header and section.
      sessionData.put("flag", getStringParameterValues("flag")[0]);

      // err_alert fills argument {0} of the "specific" message.
      sessionData.put("err_alert", MessageFormat.format(getResource().getString("specific"), err_alert));
      return sessionData;
    }
    else {
      string_array = getStringParameterValues("search_name");
      if (string_array != null) {
        sessionData.put("search_name", string_array[0]);
      }

      string_array = getStringParameterValues("x_description");
      if (string_array != null) {
        sessionData.put("x_description", string_array[0]);
      }

      // setting the threshold values
      string_array = getStringParameterValues("x_threshold_condition");
      if (string_array != null) {
        sessionData.put("x_threshold_condition", string_array[0]);
      }

     string_array = getStringParameterValues("x_threshold_name");
      if (string_array != null) {
        sessionData.put("x_threshold_name", string_array[0]);
      }
      sessionData.put("flag", getStringParameterValues("flag")[0]);

      sessionData.put("err_alert", getResource().getString("general"));
      return sessionData;
    }

  }

  /**
   * Return the template to be used for this form.
   * @return template html file to use
   */
  String getTemplateName() {
    return "alertmgr_create_threshold_template.htm";
  }

  /**
   * Returns the url to be used after the submit has been successful.
   * @return Name of the page to fetch
   */
  String getSubmitPage() {
    // Carries search_name, page and flag back so the manage page reopens with the same search,
    // page and flag.
    String returnpage = "Managethresholds?search_name=" + com.fendatix.util.HttpUtils.urlEncode(getStringParameterValue("search_name")) + "&page=" + getStringParameterValue("page") + "&flag=" + getStringParameterValue("flag");
    return returnpage;
  }

  /**
   * Returns the url if the user clicks on the cancel option.
   * @return Name of the page to display next
   */
  String getCancelPage() {
    String returnpage = "Managethresholds?search_name=" + com.fendatix.util.HttpUtils.urlEncode(getStringParameterValue("search_name")) + "&page=" + getStringParameterValue("page") + "&flag=" + getStringParameterValue("flag");
    return returnpage;
  }
}
