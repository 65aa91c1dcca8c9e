package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Vector;

/**
 * Implements the processing of the form to create a
 * relationships. This class generates the data for the
 * form.
 */
public class Getcreaterelationships extends BaseFormProcessor {
  /**
   * Constructor.
   */
  public Getcreaterelationships() {
    super();
    this.setUseWrapper(true);
  }

  static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_COMPANIES }; 
  
  protected Object[] getAllowences() {
    return ALLOWED_RESPS;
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
   * Statement.
   */
  PreparedStatement pstmt1 = null;

  /**
   * Do any necessary commands to get the basic data for the form.
   *
   * @return Hash with data to pass to the display for this form
   */
  HashMap producePageData() {
    Vector vector = null;

    HashMap sessionData = getSessionData();
    // The session map is reused between requests; clearing it stops values from an earlier form
    // from showing on a fresh one.
    sessionData.clear();
    CallableStatement cstmt = null;

    try {
      // create a database connection
      connection = getDefaultConnection("Getcreaterelationships", false);

      // ********************* Section for setting up default dates *********************

      String call_date_function = "call Si_common_sv.get_current_date_time(?,?,?,?,?,?,?,?,?)";
      int i_day = 0;
      int i_month = 0;
      int i_year = 0;
      int i_hour = 0;
      int i_minute = 0;
      int i_second = 0;
      int i_error_code = 0;

      // prepare the date procedure call
      cstmt = connection.prepareCall(call_date_function);

      // register the type of the out parameter
      cstmt.setTimestamp(1, new Timestamp(0));
      // Every parameter is both bound and registered as an out parameter. The indexes follow the
      // nine placeholders in the call string, so this order must match the procedure signature.
      cstmt.registerOutParameter(1, java.sql.Types.TIMESTAMP);
      cstmt.setInt(2, i_day);
      cstmt.registerOutParameter(2, java.sql.Types.INTEGER);
      cstmt.setInt(3, i_month);
      cstmt.registerOutParameter(3, java.sql.Types.INTEGER);
      cstmt.setInt(4, i_year);
      cstmt.registerOutParameter(4, java.sql.Types.INTEGER);
      cstmt.setInt(5, i_hour);
      cstmt.registerOutParameter(5, java.sql.Types.INTEGER);
      cstmt.setInt(6, i_minute);
      cstmt.registerOutParameter(6, java.sql.Types.INTEGER);
      cstmt.setString(7, "");
      cstmt.registerOutParameter(7, java.sql.Types.VARCHAR);
      cstmt.setInt(8, i_error_code);
      cstmt.registerOutParameter(8, java.sql.Types.INTEGER);
      cstmt.setString(9, "");
      cstmt.registerOutParameter(9, java.sql.Types.VARCHAR);

      // execute the procedure
      cstmt.execute();

      // retrieve the error code
      cstmt.getInt(8);

      DateConverter dateConverter = DateConvFactory.getInstance();
      // start date defaults to the current date
      dateConverter.dateToHtml(cstmt.getTimestamp(1), ".x_start_date", "x_start", sessionData);
      // end date starts out empty
      sessionData = put_empty_in_date("x_end", sessionData);
      dateConverter.dateToHtml(".x_end_date", "x_end", sessionData);

      pstmt1 = connection.prepareStatement("select enterprise_name from  SI_ENT_active_V");
      rs1 = pstmt1.executeQuery();
      int current_record = 0;
      Vector source_vector = new Vector();
      Vector destination_vector = new Vector();

      vector = new Vector();
      while (rs1.next()) {

        current_record++;

        // populate enterprise list
        HashMap Enterprise_list = new HashMap();
        Enterprise_list.put("x_src_ent_name", rs1
            .getString("enterprise_name"));
        // Names are kept in query order and saved as "sourcevector". validateFormData rebuilds
        // both dropdowns from this list instead of querying again, so its order decides the option
        // order on redisplay.
        vector.add(rs1
            .getString("enterprise_name"));
        // Only the first row gets "selected", so both dropdowns open on the first enterprise the
        // view returns, the same one for source and destination.
        if (current_record == 1) {
          Enterprise_list.put("x_src_ent_name_select", "selected");
        }
        source_vector.add(Enterprise_list);
        Enterprise_list = new HashMap();
        Enterprise_list.put("x_dest_ent_name", rs1
            .getString("enterprise_name"));
        if (current_record == 1) {
          Enterprise_list.put("x_dest_ent_name_select", "selected");
        }
        destination_vector.add(Enterprise_list);

      }

      HashMap[] src_ent_vec = new HashMap[source_vector
          .size()];
      source_vector.copyInto(src_ent_vec);
      sessionData.put("list_x_src_ent_name", src_ent_vec);

      HashMap[] dest_ent_vec = new HashMap[destination_vector
          .size()];
      destination_vector.copyInto(dest_ent_vec);
      sessionData.put("list_x_dest_ent_name", dest_ent_vec);
    }
    catch (SQLException err_alert) {
      // Failures are stored under "err_alert" for the page instead of being thrown, and the rest
      // of the page data is still added below.
      sessionData.put("err_alert", err_alert);
    }
    catch (Exception err_alert) {
      sessionData.put("err_alert", err_alert);
    }
    finally {
      // close the resultset
      SQLHelper.closeStatement(pstmt1);
      SQLHelper.closeStatement(cstmt);
      // The connection is not closed here; it is handed back with returnConnection after the
      // remaining session values are set.
      SQLHelper.closeResultSet(rs1);
    }

    // go to create page from manage companies page
    sessionData.put("SYS_MNG", "_on");

    //		Updated and Created by
    String user_id = getSession().getValue("userid").toString();
    sessionData.put("x_updated_by", user_id);
    sessionData.put("x_created_by", user_id);

    sessionData.put("sourcename", getStringParameterValue("sourcename"));
    sessionData.put("destname", getStringParameterValue("destname"));
    sessionData.put("page", getStringParameterValue("page"));
    sessionData.put("helppage", "Creating_Relationships.htm");

    returnConnection(connection);
    // Stored after the try block, so it is null if an exception came before the enterprise query
    // and partial if one came while reading rows.
    sessionData.put("sourcevector", vector);

    return sessionData;
  }

  /**
   * HashMap for default dates.
   *
   * @param datename   Name of the date box
   * @param sessionData Data being prepared
   * @return Corrected hash data
   */
  HashMap put_empty_in_date(String datename, HashMap sessionData) {
    // Blanks the six date parts and sets the meridiem to "AM"; the same map is returned.
    sessionData.put(datename + "_DAY", "");
    sessionData.put(datename + "_MONTH", "");
    sessionData.put(datename + "_YEAR", "");
    sessionData.put(datename + "_HOUR", "");
    sessionData.put(datename + "_MINUTE", "");
    sessionData.put(datename + "_SECOND", "");
    sessionData.put(datename + "_AMPM", "AM");
    return sessionData;
  }

  /**
   * Check to see whether this date was blank.
   *
   * @param datename  Name of the date box
   * @return boolean True if all the fields were blank
   */
  boolean check_for_all_blanks(String datename) {
    // Returns true only when DAY through SECOND are all empty. SECOND may be missing from the
    // request and then counts as blank; the other five parameters are indexed directly, so they
    // must be present.
    String[] datefield;
    datefield = getStringParameterValues(datename + "_DAY");
    if (!datefield[0].equals("")) return false;
    datefield = getStringParameterValues(datename + "_MONTH");
    if (!datefield[0].equals("")) return false;
    datefield = getStringParameterValues(datename + "_YEAR");
    if (!datefield[0].equals("")) return false;
    datefield = getStringParameterValues(datename + "_HOUR");
    if (!datefield[0].equals("")) return false;
    datefield = getStringParameterValues(datename + "_MINUTE");
    if (!datefield[0].equals("")) return false;
    datefield = getStringParameterValues(datename + "_SECOND");
    if (datefield != null) {
      if (!datefield[0].equals("")) return false;
    }

    return true;
  }

  /**
   * HashMap for failures.
   *
   * @param datename   Name of the date box
   * @param sessionData Data being prepared
   * @return Adjusted hash data
   */
  HashMap put_back_in_date(String datename, HashMap sessionData) {

    // Refills each part from the request so a failed submit redisplays the entered values.
    sessionData.put(datename + "_DAY", getStringParameterValue(datename
        + "_DAY"));
    sessionData.put(datename + "_MONTH", getStringParameterValue(datename
        + "_MONTH"));
    sessionData.put(datename + "_YEAR", getStringParameterValue(datename
        + "_YEAR"));
    sessionData.put(datename + "_HOUR", getStringParameterValue(datename
        + "_HOUR"));
    sessionData.put(datename + "_MINUTE", getStringParameterValue(datename
        + "_MINUTE"));
    sessionData.put(datename + "_SECOND", getStringParameterValue(datename
        + "_SECOND"));
    sessionData.put(datename + "_AMPM", getStringParameterValue(datename
        + "_AMPM"));
    return sessionData;
  }

  /**
   * Validates the data was entered correctly. Once it is determined
   * to be all correct, it will call an internal class to create the
   * relationship and do the rest of the processing.
   *
   * @return Hashmap with the results, or null if everything worked
   */
  HashMap validateFormData() {
    HashMap sessionData = getSessionData();
    Vector vector = sessionData.get("sourcevector") == null ? new Vector() : (Vector) sessionData.get("sourcevector");

    int error_flag = 0;
    Object object = null;
    int i_dayStart = 0;
    int i_monthStart = 0;
    int i_yearStart = 0;
    int i_secondStart = 0;
    DateConverter dateConverter = DateConvFactory.getInstance();
    // A null timestamp means the start fields do not form a valid date. "*" marks the field and ""
    // clears a marker left from an earlier attempt.
    if (dateConverter.fieldsToTimestamp("x_start_DAY",
        "x_start_MONTH", "x_start_YEAR", "x_start_HOUR", "x_start_MINUTE",
        "x_start_SECOND", "x_start_AMPM", req, sessionData) == null) {
      error_flag = 1;
      sessionData.put("x_start_date_err", "*");
    }
    else {
      sessionData.put("x_start_date_err", "");
    }

    boolean enddatenull=check_for_all_blanks("x_end");
    // The end date is optional. An unparseable end date counts as an error only when at least one
    // of its fields was filled in.
    if (dateConverter.fieldsToTimestamp("x_end_DAY",
        "x_end_MONTH",
        "x_end_YEAR", "x_end_HOUR", "x_end_MINUTE",
        "x_end_SECOND",
        "x_end_AMPM", req, sessionData) == null && !enddatenull) {
      error_flag = 1;
      sessionData.put("x_end_date_err", "*");
    }
    else {
      sessionData.put("x_end_date_err", "");
    }

    //  insert records
    if (error_flag == 0) {
      String err_alert = null;
      int flag = 0;
      // serve writes the response itself; getresult returns null on success and the error text
      // otherwise.
      Createrelationships newCreaterelationships = new Createrelationships();
      try {
        // it will produce its own output and not return
        // use getresult() for any data you need once done
        newCreaterelationships.serve(req, resp, servlet);
        err_alert = newCreaterelationships.getresult();

        // An exception from serve leaves flag at 0, so the form is shown again with the "specific"
        // message.
        if (err_alert == null) {
          flag = 1;
        }
      }
      catch (Exception dbcallerr_alert) {
        err_alert = dbcallerr_alert.toString();
      }

      // get the results of the database call and
      // pass them back to the user
      if (flag == 1) {
         // A null return tells the caller the submission succeeded and nothing is redisplayed.
         return null;
      }
      // Copies the submitted date parts back so the form shows what the user typed rather than the
      // defaults.
      sessionData = put_back_in_date("x_end", sessionData);
      dateConverter.dateToHtml(".x_end_date", "x_end", sessionData);
      sessionData = put_back_in_date("x_start", sessionData);
      dateConverter.dateToHtml(".x_start_date", "x_start", sessionData);

      String[] string_array;
      string_array = getStringParameterValues("x_comments");
      if (string_array != null) {
        sessionData.put("x_comments", string_array[0]);
      }
      string_array = getStringParameterValues("sourcename");
      sessionData.put("sourcename", string_array[0]);

      string_array = getStringParameterValues("destname");
      sessionData.put("destname", string_array[0]);

      Vector source_vector = new Vector();
      Vector destination_vector = new Vector();

      string_array = getStringParameterValues("x_src_ent_name");
      String[] string_array2 = getStringParameterValues("x_dest_ent_name");
      // Rebuilds both dropdowns from the saved names, marking the submitted source and destination
      // as selected. Both parameters must be present in the request.
      for (int k = 0; k < vector.size(); k++) {
        HashMap hash = new HashMap();
        HashMap hash2 = new HashMap();

        hash.put("x_src_ent_name", vector
            .elementAt(k));
        hash2.put("x_dest_ent_name",
            vector.elementAt(k));

        if (string_array[0]
            .equals((String) vector.elementAt(k))) {
          hash.put("x_src_ent_name_select", "selected");
        }
        if (string_array2[0]
            .equals((String) vector.elementAt(k))) {
          hash2.put("x_dest_ent_name_select", "selected");
        }

        source_vector.add(hash);
        destination_vector.add(hash2);

      }

      HashMap[] vec = new HashMap[source_vector.size()];
      source_vector.copyInto(vec);
      sessionData.put("list_x_src_ent_name", vec);

      vec = new HashMap[destination_vector.size()];
      destination_vector.copyInto(vec);
      sessionData.put("list_x_dest_ent_name", vec);

      // The resource bundle text receives err_alert as argument {0}.
      sessionData.put("err_alert", MessageFormat.format(getResource().getString("specific"), err_alert));
      return sessionData;
    }
    else {
      sessionData = put_back_in_date("x_end", sessionData);
      dateConverter.dateToHtml(".x_end_date", "x_end", sessionData);
      sessionData = put_back_in_date("x_start", sessionData);
      dateConverter.dateToHtml(".x_start_date", "x_start", sessionData);

      String[] string_array;
      string_array = getStringParameterValues("x_comments");
      if (string_array != null) {
        sessionData.put("x_comments", string_array[0]);
      }
      string_array = getStringParameterValues("sourcename");
      sessionData.put("sourcename", string_array[0]);

      string_array = getStringParameterValues("destname");
      sessionData.put("destname", string_array[0]);

      Vector source_vector = new Vector();
      Vector destination_vector = new Vector();

      string_array = getStringParameterValues("x_src_ent_name");
      String[] string_array2 = getStringParameterValues("x_dest_ent_name");
      for (int k = 0; k < vector.size(); k++) {
        HashMap hash = new HashMap();
        HashMap hash2 = new HashMap();

        hash.put("x_src_ent_name", vector
            .elementAt(k));
        hash2.put("x_dest_ent_name",
            vector.elementAt(k));

        if (string_array[0]
            .equals((String) vector.elementAt(k))) {
          hash.put("x_src_ent_name_select", "selected");
        }
        if (string_array2[0]
            .equals((String) vector.elementAt(k))) {
          hash2.put("x_dest_ent_name_select", "selected");
        }

        source_vector.add(hash);
        destination_vector.add(hash2);

      }

      HashMap[] vec = new HashMap[source_vector.size()];
      source_vector.copyInto(vec);
      sessionData.put("list_x_src_ent_name", vec);

      vec = new HashMap[destination_vector.size()];
      destination_vector.copyInto(vec);
      sessionData.put("list_x_dest_ent_name", vec);

      // Validation failed before anything was saved, so the general message is used.
      sessionData.put("err_alert", getResource().getString("general"));
      return sessionData;
    }

  }

  /**
   * Return the template to be used for this form.
   * @return template html file to use
   */
  String getTemplateName() {
    return "sysadmin_create_company_relationship_template.htm";
  }

  /**
   * Returns the url to be used after the submit has been successful.
   *
   * @return Name of the page to fetch
   */
  String getSubmitPage() {
    // Carries sourcename, destname and page back so the manage page reopens with the same search
    // and page. Values are URL-encoded before they are appended.
    String returnpage = "Managerelationships?sourcename=" + HttpUtils.urlEncode(getStringParameterValue("sourcename")) + "&destname=" + HttpUtils.urlEncode(getStringParameterValue("destname")) + "&page=" + HttpUtils.urlEncode(getStringParameterValue("page"));
    return returnpage;
  }

  /**
   * Returns the url if the user clicks on the cancel option.
   * @return Name of the page to display next
   */
  String getCancelPage() {
    String returnpage = "Managerelationships?sourcename=" + HttpUtils.urlEncode(getStringParameterValue("sourcename")) + "&destname=" + HttpUtils.urlEncode(getStringParameterValue("destname")) + "&page=" + HttpUtils.urlEncode(getStringParameterValue("page"));
    return returnpage;
  }
}
