/*
 * Checks the fields of a popup form against stored metric data and reports the outcome through
 * template keys. producePageData first has put_in_hash parse the request body into the session
 * map, then checks each output field by its type. A "param" field runs its metric and looks the
 * value up in the metric's result view, a "noparam" field runs a stored count query, a "date"
 * field is parsed, and an "attach" field has its size checked. Repository credentials and, when
 * asked for, an electronic signature are checked after the fields. The fields valid, disabled and
 * errormessage collect results across these helpers, and earlier pages leave values in the session
 * under keys built as prefix + reference id + "_OBJ" + output number.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.server.access.InfoletRunner;
import com.fendatix.systemi.server.agent.MetricRunner;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.push.Connector;
import com.fendatix.systemi.sql.FieldCoder;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.Convertion;
import com.fendatix.systemi.util.RepositoryManager;
import com.fendatix.systemi.util.SignValidator;
import com.fendatix.util.HttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpSession;

import lombok.SneakyThrows;

/**
 * This class will validate the parameters filled by the user with the model
 * (which are already in the database)
 */

public class Validatefields extends BaseFormProcessor {

  /**
   * Popup mode is set first. The private property is multiplied by 1024, so "2048" gives 2,097,152
   * bytes. A missing or unparseable value keeps the field's default of 10,485,760 bytes, which is
   * already in place because field initializers run before this body.
   */
  public Validatefields() {
    setPopup(true);
 
       String  maxsize= Controller.getThis().getPrivateProperty("MAX_ATTACHMENT_FILE_SIZE");
        if(maxsize != null){
                try{
                        MAX_SIZE = Long.parseLong(maxsize)*1024;
                }catch(Exception e){}     
        }
  }

  /**
   * The result is the session map filled with template keys. flag ends as Y (all passed), F
   * (passed, but a part 11 signature is still needed), E (failed), D (failed while disabled is
   * set) or E with valid U (an exception was thrown).
   */
  HashMap producePageData() {
    HashMap data = getSessionData();
    // The session map is reused between requests, so it is cleared to drop output keys left by an
    // earlier, possibly larger form.
    data.clear();
    // The shared fields collect results from helper calls, so they are reset before any check
    // runs.
    empty = false;
    valid = true;
    disabled = false;
    errormessage = "";
    data.put("x_error_message", "Validating Fields.  Please wait...");
    data.put("flag", "N");
    data.put(".buttons", "");
    data.put(".err_alert", "");
    if (isIE()) {
      data.put(
        ".cache",
        "<meta http-equiv=\"Expires\" content=\"0\"> \n "
          + " <meta http-equiv=\"pragma\" content=\"no-cache\">");
    } else {
      data.put(".cache", "");
    }
    Connection con = null;
    try {
      // This must run before anything reads data, because it fills every x_ key used below. A
      // parse failure is rethrown and handled by the catch at the end.
      data = put_in_hash(data);

      String hasconnector_value = (String) data.get("xx_connector_value");
      Logger.debug(CLASS_ID, "## xx_connector_value - "+hasconnector_value,null);
      boolean hasconnector = false;
      // Only the exact string "yes" counts. hasconnector later stops the part 11 signature prompt.
      if(hasconnector_value != null && hasconnector_value.equals("yes")){
        hasconnector= true;
      }
      // The connection is committed only when the end of the try block is reached. It is returned
      // in the finally block on every path.
      con = getDefaultConnection("Defaultrun", false);
      valid = true;
      // A missing or non-numeric count parses to -1, so the loop is skipped and no field can fail.
      int count = parseInt((String) data.get("x_count"));
      // One map serves every field in this request, so run-mode-1 metrics called again with the
      // same parameters reuse the first run's instance id.
      HashMap storage = new HashMap();
      for (int i = 0; i < count; i++) {
        int outputnum =
          parseInt((String) data.get("x_output_num" + i));
        String outputname =
          HttpUtils.htmlEncode((String) data.get("x_output_name" + i));
        String outputtype =
          (String) data.get("x_output_type" + i);
        // result stays false unless one of the four type branches sets it, so a null or unknown
        // type marks the field as failed.
        boolean result = false;
        //this means that we have a parameter to check

        if (outputtype != null && outputtype.equals("param")) {

          // put_in_params is evaluated first. It also stores the rebuilt filter clause in the
          // session, and getResults reads that clause back.
          long instanceid =
            runInfolet(
              con,
              put_in_params(data, con, i),
              data,
              i,
              storage);

          result = getResults(data, con, i, instanceid);
        }

        if (outputtype != null && outputtype.equals("noparam")) {

          result = validateit(data, con, i);

        }
        if (outputtype != null && outputtype.equals("date")) {

          result = validatedate(data, i);

        }

        if (outputtype != null && outputtype.equals("attach")) {

          result = validateSingleAttach(data, i);
          if(!result){
                        // A failed attachment adds this size message here and the generic
                        // parameter message below, so both appear.
                        String msg = MessageFormat.format(getResource().getString("attach_max_limit"), 
					  	new Object[]{outputname,new Long(MAX_SIZE) });
			  errormessage = errormessage + msg;
          }
        }

        // Each failing field adds the "parameter" text followed by its HTML-encoded name, so
        // several failures are joined in one string.
        if (!result) {
          valid = false;
          errormessage =
            errormessage
              + getResource().getString("parameter")
                + outputname
                  + "";

        }

      }

      //check for repository username and password if available
      if (valid) {
	// The repository check runs only when every field passed. It replaces errormessage with the
	// repository manager's message rather than appending to it.
	valid = checkReposUserPassAuth(data);
      }

      //when part 11 enabled then validate sign else dont do anything
      String fl_signerase = null;
      // Any value other than "Y", including null, means part 11 is off.
      boolean part_11_flag = "Y".equals(data.get("x_part_11")) ? true : false;
      //if the user and pass are wrong then it wont even reach signature part. So it wont ask.
      //same way if signature area is blank then msg which says not validated will appear

      if (valid
        && "Y".equals(data.get("x_sign_flag"))
        && !part_11_flag) {
        //SO THE FOLLOWING SIGN MESSAGE WILL WORK ONLY WHEN PPD
        //ITS NOT PART 11.

        String mean = (String) data.get("x_mean");
        String encrypted_pass = (String) data.get("x_sign");
        String infolet_id = (String) data.get("x_infolet_id");
        String process_id = (String) data.get("x_process_id");
        Logger.debug(CLASS_ID, "validating signature in ppd..", null);
        SignValidator signValidator = new SignValidator();
        signValidator.validatesign(con,mean, encrypted_pass, infolet_id, process_id,
          getSession().getValue("userid").toString(), this);
        boolean sign_valid = signValidator.isSignatureValid();
        boolean sign_disabled = signValidator.isSignAttemptsExceeded();
        // The signature must both match and not have used up its attempts. A correct signature
        // after the limit has been exceeded still fails.
        valid = sign_valid && (!sign_disabled);
        if (!valid) {
          // sign_erase is passed to the template in both branches below. It stays null when the
          // signature passed or was not checked.
          fl_signerase = "Y";
          if (sign_disabled) {
            errormessage =
              errormessage + getResource().getString("disabled");
            //Disabled
          } else {
              if(!signValidator.isLdapServerError()) {
                  errormessage =
                          errormessage + getResource().getString("signerror");
                  //Signature error
              } else{
                  errormessage =
                          errormessage + getResource().getString("ldap_server_error");
                //LDAP server error
              }
          }
        }
      }

      if (valid) {
        //All parameters validated. Popup screen will close.
        data.put(
          "x_error_message",
          getResource().getString("success"));
        data.put("valid", "Y");
        data.put(".buttons", "");
        data.put("sign_erase", fl_signerase);
        data.put("flag", "Y");
        data.put(".err_alert", "");
        // With part 11 on and no connector, the success text is replaced by the signature prompt
        // and its timeout text, and flag F is used instead of Y.
        if (part_11_flag && !hasconnector) {
          data.put(
            "x_error_message",
            getResource().getString("enter_signature"));
          data.put("signature_timeout", getResource().getString("signature_timeout"));
          data.put("flag", "F");

        }
      } else {
        data.put(
          "x_error_message",
          getResource().getString("bad_data"));
        data.put(".err_alert", errormessage);
        // Only the failure view gets an OK button, and clicking it closes the popup window.
        data.put(".buttons", "<td colspan=\"7\">  <div align=\"right\">&nbsp;&nbsp; <a href=\"#\" onClick=\"window.close()\"><img src=\"" + imgRoot + "/buttons/button_ok.gif\" border=\"0\" width=\"56\" height=\"21\"></a></div> </td>");
        data.put("valid", "N");
        data.put("flag", "E");
        data.put("sign_erase", fl_signerase);
        // disabled is set only by validatesign, which clears it and sets it again when the
        // submission limit is exceeded.
        if (disabled) {
          data.put("flag", "D");
        }
      }

      con.commit();
    } catch (Exception e) {
      // The exception object itself is stored as the message. valid U sets this case apart from an
      // ordinary validation failure.
      data.put("x_error_message", e);
      data.put(".err_alert", "");
      data.put("valid", "U");
      data.put("flag", "E");
      Logger.error(CLASS_ID, "Error.", e);

    } finally {
      returnConnection(con);
    }
    return data;
  }

 /**
  * The signature fields are copied from plain request parameters and success is reported with flag
  * G. No field, repository or signature check runs here.
  */
 HashMap validateFormData() {
     HashMap data = getSessionData();
     empty = false;
     valid = true;
     disabled = false;
     errormessage = "";
     data.put(".err_alert", "");
     data.put("x_mean", getStringParameterValue("x_mean"));
     data.put("x_sign", getStringParameterValue("x_sign"));
     data.put("x_user", getStringParameterValue("x_user"));
     Logger.debug(CLASS_ID, "vfd..", null);

     String fl_signerase = null;
     data.put("x_error_message", getResource().getString("success"));
     data.put("valid", "Y");
     data.put(".buttons", "");
     data.put("sign_erase", fl_signerase);
     data.put("flag", "G");
     data.put(".err_alert", "");
     return data;
 }

  String getTemplateName() {
    return "validate_fields_template.htm";
  }

  String getSubmitPage() {
     return "Submitnclose";
  }

  String getCancelPage() {
    return "Submitnclose";
  }

  String getExpiredPage() {
    return "Expiredpopup";
  }
  /**
   * This will run an infolet when a InputStringParamMetric is there.
   */

  @SneakyThrows
  long runInfolet(
    Connection con,
    Object[] par,
    HashMap data,
    int current_par,
    HashMap storage) {
    // The metric is run for one "param" field. The session's stored process id for this output is
    // passed in, and the instance id is returned for getResults. When nothing needs running, the
    // stored instance id is returned instead. On failure valid is set to false, the message is
    // extended and -1 is returned.
    long source_id =
      parseL((String) data.get("x_output_source" + current_par));
    final List runMode = new ArrayList();
    // If the metric has no row, the list stays empty and get(0) below throws. That happens before
    // the try, so the exception reaches producePageData's catch.
    SQLHelper.executeQuery(con, "SELECT metric_run_mode "+" FROM SI_METRICS WHERE METRIC_ID = " + source_id, new ResultHandler() {
      public void handle(ResultSet rs) throws SQLException {
        if (rs.next()) {
          runMode.add(rs.getString(1));
        }
      }
    });
    // Only run mode "1" uses the per-request storage. Every other mode runs the metric each time
    // with instance id -1.
    boolean runFlag = "1".equals(runMode.get(0));
    int outputnum =
      parseInt((String) data.get("x_output_num" + current_par));
    String refer_id = (String) data.get("x_reference_id");
    long instance_id = -1;
    String instance_temp =
      (String) getSession().getValue("INSTANCE" + refer_id + "_OBJ" + outputnum);
    Logger.debug(CLASS_ID, "InstanceId =" + instance_temp + " processing.", null);
    // A missing or non-numeric session value becomes -1 through parseL.
    instance_id = parseL(instance_temp);
    Logger.debug(CLASS_ID, "InstanceId long=" + instance_id + " processing.", null);
    long process_id = -1;
    String process_temp =
      (String) getSession().getValue("PROCESS" + refer_id + "_OBJ" + outputnum);
    Logger.debug(CLASS_ID, "processId =" + process_temp + " processing.", null);
    process_id = parseL( process_temp);
    Logger.debug(CLASS_ID, "processId long=" + process_id + " processing.", null);

    // A null array means put_in_params found no parameter below sequence 1000. The metric is then
    // not run and the instance id stored earlier is kept.
    if (par == null) {
      return instance_id;
    }
    long temp_id = 0;
    try {
      for (int i = 0; i < par.length; i++) {
        Logger.debug(
          CLASS_ID,
          "Infolet "
            + source_id
            + " to be run now,with process_id="
            + process_id
            + " with instance id="
            + instance_id
            + " and param "
            + i
            + " ="
            + par[i],
          null);
      }

      // run mode 1 reuses the instance of an earlier run with the same parameters
      if (runFlag) {
        // A hit returns the instance id recorded by an earlier field in this request with the same
        // metric and parameters, and the metric is not run again.
        temp_id = compare_runner(storage, source_id, par);
        if (temp_id == -1) {
          // The new id comes from the metric-results sequence and is recorded in storage right
          // after the run.
          temp_id = createId(con, false);
          InfoletRunner.run(
            con,
            source_id,
            temp_id,
            process_id,
            -1,
            par,
            null,
            true,
            Controller.getThis(), null, false, null, false, true);
          put_in_storage(storage, source_id, par, temp_id);
        }
      } else {
        // In this branch temp_id stays 0, so 0 is written to the session and returned. getResults
        // passes -1 instead of this value for every mode except 1.
        InfoletRunner.run(
          con,
          source_id,
          -1,
          process_id,
          -1,
          par,
          null,
          true,
          Controller.getThis(), null, false, null, false, true);
      }
    } catch (Exception e) {
      Logger.error(
        CLASS_ID,
        "An exception happened in infolet "
          + source_id
          + " processing.", e);
      valid =
        false; //setting this for the validate method to return correctly
      errormessage =
        errormessage + "...Exception while running infolet.." + e;
      // The error path returns before the session is updated, so the previous instance id stays
      // stored.
      return -1;
    }
    getSession().putValue(
      "INSTANCE" + refer_id + "_OBJ" + outputnum,temp_id+"");

    return temp_id;
  }

  /**
   * This will get the values coming for the field for num=n(meaning is
   * specified by the datetime, instanceid,colname,processid and this will always have ordinal with it.
   */

  @SneakyThrows
  boolean getResults(
    HashMap data,
    final Connection con,
    int num,
    long immediate_instanceid) {
    // The field passes when the entered value is found in the metric's result view for the chosen
    // instance and process. The run mode, together with the session's type flag, decides which
    // instance is searched.
    long source_id =
      parseL((String) data.get("x_output_source" + num));
    final int outputnum =
      parseInt((String) data.get("x_output_num" + num));
    final String colvalue =
      (String) data.get("x_output_value" + num);
    String refer_id = (String) data.get("x_reference_id");
    final List runMode = new ArrayList();
    SQLHelper.executeQuery(con, "SELECT metric_run_mode "+" FROM SI_METRICS WHERE METRIC_ID = " + source_id, new ResultHandler() {
      public void handle(ResultSet rs) throws SQLException {
        if (rs.next()) {
          runMode.add(rs.getString(1));
        }
      }
    });
    boolean runningFlag = "1".equals(runMode.get(0));
    boolean mode3Flag = "3".equals(runMode.get(0));
    boolean mode2Flag = "2".equals(runMode.get(0));
    //using these to keep the data_time so that it can be sent directly to the infolet
    String where_clause =
      (String) getSession().getValue("FILTERS" + refer_id + "_OBJ" + outputnum);
    if (where_clause == null) {
      where_clause = "";
    }
    long instanceid =
      parseL( (String) getSession().getValue("INSTANCE" + refer_id + "_OBJ" + outputnum) ) ;
    long processid =
      parseL((String) getSession().getValue("PROCESS" + refer_id + "_OBJ" + outputnum));
    // The stored column sequence picks which metric column holds the value to match.
    final int stored_col_seq =
      parseInt((String) getSession().getValue("STORED_COLUMN_SEQUENCE" + refer_id + "_OBJ" + (outputnum)));
    Logger.debug(
      CLASS_ID,
      "Stored col seq for:"
        + "STORED_COLUMN_SEQUENCE"
        + refer_id
        + "_OBJ"
        + outputnum
        + "   ="
        + stored_col_seq,
      null);
    int type_flag =
      parseInt( (String) getSession().getValue("TYPE_FLAG" + refer_id + "_OBJ" + outputnum));
    final StringBuffer column_seq = new StringBuffer();
    final StringBuffer columnType = new StringBuffer();
    // If no column row matches, the name stays empty and the type below becomes "", which parses
    // to -1 and so is treated as a non-date column.
    SQLHelper.executeQuery(con, "SELECT RESULT_COLUMN_NAME FROM SI_METRIC_COLUMNS WHERE METRIC_ID = " + source_id + " AND COLUMN_SEQUENCE=" + stored_col_seq, new ResultHandler() {
      public void handle(ResultSet rs) throws SQLException {
        if (rs.next()) {
          column_seq.append(rs.getString(1));
        }
      }
    });
    SQLHelper.executeQuery(con, "SELECT  COLUMN_TYPE  FROM SI_METRIC_COLUMNS WHERE METRIC_ID = " + source_id + " AND COLUMN_SEQUENCE=" + stored_col_seq, new ResultHandler() {
      public void handle(ResultSet rs) throws SQLException {
        if (rs.next()) {
          columnType.append(String.valueOf(rs.getString(1)));
        }
      }
    });
    List listt = null;
    // Mode 1 searches the instance just run. Mode 2 with type flag 1 and mode 3 search the latest
    // instance of the stored process. Mode 2 with type flag 3 searches the latest instance
    // overall. Any other combination leaves listt null, so the field fails.
    if (runningFlag) {
      listt =
        getInfoletResult(
          con,
          source_id,
          where_clause,
          immediate_instanceid,
          processid,
          column_seq.toString(),
          parseInt(columnType.toString()),
          colvalue);
      //mode3 will always go to the infolet output table and does not care whf is run or not
    } else if(type_flag==1  && mode2Flag){
      listt = getInfoletResult(con, source_id, where_clause,-1 , processid, column_seq.toString(), parseInt(columnType.toString()), colvalue);
    }
    else if(type_flag==3  && mode2Flag){
      listt = getInfoletResult(con, source_id, where_clause,-1 , -1, column_seq.toString(), parseInt(columnType.toString()), colvalue);
    }
    else if(mode3Flag){
      listt = getInfoletResult(con, source_id, where_clause,-1 , processid, column_seq.toString(), parseInt(columnType.toString()), colvalue);
    }

    if (listt != null && listt.size() > 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * The stored key is the metric id, a bar, and each non-empty parameter written as its length, a
   * colon and the text. For id 42 and parameters ["ab", null, "c:d"] the key is "42|2:ab3:c:d".
   * The length prefix keeps ["ab","c"] ("1:c" after "2:ab") apart from ["a","bc"].
   */
  public void put_in_storage(
		  final HashMap throughstorage,
		  final long SI_METRICS_id,
		  final Object[] input,
		  final long id_got) {
      final StringBuffer input_str = new StringBuffer();
		  for (int i = 0; i < input.length; i++) {
			  // Every element must be a String or null, or the cast throws. Null and empty
			  // elements are skipped, so ["a"], ["a", null] and ["a", ""] share a key.
			  final String eachstring = (String) input[i];
			  if (eachstring != null && !"".equals(eachstring)) {
				  input_str.append(eachstring.length()).append(':').append(eachstring);
    }
  }
		  // The id is stored as text and compare_runner parses it back.
		  throughstorage.put("" + SI_METRICS_id + "|" + input_str.toString(), "" + id_got);
}

  /**
   * The key is built exactly as in put_in_storage. A missing entry gives parseL(null), which
   * returns -1, the value runInfolet treats as "not yet run".
   */
  public static long compare_runner(
		  final HashMap throughstorage,
		  final long SI_METRICS_id,
		  final Object[] input) {
      final StringBuffer input_str = new StringBuffer();
      for (int i = 0; i < input.length; i++) {
		  final String eachstring = (String) input[i];
		  if (eachstring != null && !"".equals(eachstring)) {
              input_str.append(eachstring.length()).append(':').append(eachstring);
    }
  }
      return parseL((String) throughstorage.get("" + SI_METRICS_id + "|" + input_str.toString()));
}

  private long createId(Connection con, boolean processId) {
    // true selects the process-instance sequence. This class only calls it with false, for metric
    // result ids.
    return SQLHelper.getInstanceId(con, processId ? "SI_PROCESS_INSTANCE_ID_S.NEXTVAL" : "SI_METRIC_RESULTS_S.NEXTVAL");
  }

  /**
   * This method is used to validate the date parameter type for StringParamMetric
   */
  boolean validatedate(HashMap data, int current_par) {
    // The value must parse with MetricRunner's CSV date format. A null or unparseable value
    // throws, which is logged and returns false.
    String date =
      (String) data.get("x_output_value" + current_par);

    try {
	Date converted_date = MetricRunner.CSV_DATE_FORMAT.parse(date);
	if (converted_date == null) {
	    return false;
	}

      return true;
    } catch (Exception e) {
    	Logger.debug(CLASS_ID, "Not supported date format "+date, e);
    	return false;
    }
	
  }
  
  String convertIFdate(String str) {
	    // The value is converted from the CSV date format to FieldCoder's format, for example
	    // before it goes into a metric parameter. Any value that does not parse is returned
	    // unchanged, so non-date parameters pass through as they are.
	    String converted_date_value = str;
	    try {
		  // The lock on FieldCoder.DATEDEFORMAT is held while that shared formatter is used.
		  synchronized (FieldCoder.DATEDEFORMAT) {
	        Date converted_date = MetricRunner.CSV_DATE_FORMAT.parse(str);
	        //As this should not disturb the old value if date not parsed insead of checking null catching error
	        if (converted_date != null)
	        	converted_date_value = FieldCoder.DATEDEFORMAT.format(converted_date);
		  }
	    } catch (Exception e) {
	    	return str;
	    }
	  return converted_date_value;
 }

  /**
   * Electronic Signature validation
   */
  @SneakyThrows
  boolean validatesign(

    Connection con,
    HashMap data,
    String mean,
    String encrypted_pass,
    String infolet_id,
    String process_id) {

    // The user's stored ELECTRONIC_SIGNATURE is compared with Convertion.format of the submitted
    // value. On a mismatch the attempt is logged with code 2. If the submission limit for this
    // infolet is then exceeded, the user is disabled and disabled is set.
    final List pass = new ArrayList();
    disabled = false;
    String userId = getSession().getValue("userid").toString();
    String passFormatted = Convertion.format(encrypted_pass);
    SQLHelper.executeQuery(con, "SELECT ELECTRONIC_SIGNATURE  FROM  SI_USERS  WHERE USER_ID="+userId , new ResultHandler() {
      public void handle(ResultSet rs) throws SQLException {
        if (rs.next()) {
          pass.add(rs.getString(1));
        }
      }
    });
    if ((pass.size() > 0) && (passFormatted.equals((String)pass.get(0)) ) ) {
      //valid signature - success
        return true;
    }else{
      //invalid signature - fail
      try{

        // save the attempt in the LOG table
        long sub_id = createId(con, false);

        Connector.logSubmissionAttempt(con, parseInt(userId), parseL(infolet_id), parseL(process_id), sub_id, "", encrypted_pass, "", 2, mean, "");
        boolean isFailed = Connector.isNumberSubmissionsExceeded(con, parseInt(userId),parseL(infolet_id)) ;
        if(isFailed){
        	disable(con, userId);
        	disabled = true;
        }
      }catch(Exception e){}
	  return false;
    }
  }
  void disable(Connection con, String userId){
      // Setting end_date equal to start_date is how this code marks the user as disabled.
      SQLHelper.executeUpdate(con, "update si_users set end_date = start_date where user_id="+userId );
  }

 boolean validateSingleAttach(final HashMap data,int current_par){
 		// The value is read from the full parsed form stored by put_in_hash, using the field's
 		// source name. A String counts its bytes in the platform charset, and a File counts its
 		// length. A null value or any other type counts as 0 and passes.
 		Object obj = Connector.getParameterValue((Map) data.get(ORIG_FORM_DATA), (String) data.get("x_output_source" + current_par), null, 0);
	   	long l = 0;
		if (obj != null){
			if (obj instanceof String) {
			 String path =  (String) obj;
			 l = path.getBytes().length;
	 		} else if (obj instanceof File) {
			 File file =  (File)obj;
			 l = file.length();
			} else {
			  Logger.error(CLASS_ID, "Un expected type " +  obj.getClass(), null);
			}
		}
		// The limit is inclusive. With the default 10,485,760 bytes, a file of exactly that size
		// passes and one byte more fails.
		if(l <= MAX_SIZE)
			return true;
		else{
			Logger.info(CLASS_ID, "Attachment Size exceeded the max limit", null);
                        return false;
		}
		
        }
  boolean validateattach(HashMap data, int current_par) {
    // The check passes only when the path can be opened as a file. The stream is closed right
    // away. A null path throws inside the try and returns false.
    String path =
      (String) data.get("x_output_value" + current_par);
    InputStream fp = null;
    int error = 0;
    try {
      File file = new File(path);
      if (file == null)
        error = 1;

      fp = new FileInputStream(file);
      if (fp == null) {
        error = 1;

      }
    } catch (Exception e) {
      Logger.error(CLASS_ID, "-serve- Exception... "+path, e);
      error = 1;
    }
    try{
                   if (fp != null) {
                                fp.close();
                   }

      }catch(Exception e){Logger.error(CLASS_ID, "-serve-2 Exception... ", e);
      }
    if (error == 1)
      return false;
    else
      return true;
  }

  /**
   * This should check for the correct column value to match the dropdown state
   */

  @SneakyThrows
  boolean validateit(
    HashMap data,
    Connection con,
    int num) {
    // A value passes when the query stored in the session for this output, completed with
    // upper('value'), returns a first column that parses to a number greater than 0.
    final String colvalue =
      (String) data.get("x_output_value" + num);
      String colValEscaped = colvalue;
      if((colValEscaped != null) && (colValEscaped.indexOf("'") != -1)){
        // Single quotes are doubled for the SQL literal, so O'Neil becomes upper('O''Neil').
        colValEscaped = EscapeHelper.addChar(colValEscaped, '\'', '\'');
      }
    final int col_seq =
      parseInt((String) data.get("x_output_num" + num));
    String refer_id = (String) data.get("x_reference_id");

    final String query =
      (String) getSession().getValue("QUERY" + refer_id + "_OBJ" + col_seq);
    Logger.debug(
      CLASS_ID,
      "VALUES for "
        + num
        + "are colvalue="
        + colValEscaped
        + " col_seq="
        + col_seq
        + " referenceid="
        + refer_id
        + " query="
        + query,
      null);
    final List ret = new ArrayList();

    SQLHelper.executeQuery(con, query + "upper('" + colValEscaped + "')", new ResultHandler() {
      public void handle(ResultSet rs) throws SQLException {
        if (rs.next()) {
          ret.add(rs.getString(1));
        }
      }
    });
    // A missing row or a non-numeric first column gives 0 or -1, so the field fails.
    if (ret.size() > 0 && parseInt((String) ret.get(0)) > 0) {
      return true;
    } else {
      return false;
    }
  }

  HashMap put_in_hash(HashMap data) throws Exception {
	  Map parseParameters = null;
	  Exception ex = null;
	/*
	 * For reading attachments we need to pass the input stream
	 */
		try {
	      // The whole body is read here, including attachments. Afterwards the request stream is
	      // consumed, so the parsed map is kept under ORIG_FORM_DATA for validateSingleAttach.
	      parseParameters = Connector.parseParameters(new Connector.PushInputStream(req.getInputStream()),
							  req.getQueryString(),
							  req.getContentType(),
							  req.getContentLength(),
							  "chuncked"
								  .equalsIgnoreCase((req.getHeader("Transfer-Encoding"))),
							  "yes".equalsIgnoreCase(getProperty("URL_ATTACHMENT", "no")),
				  getCharSet());
		  data.put(ORIG_FORM_DATA, parseParameters);
		} catch (Exception e) {
			ex = e;
	  		data.put("x_error_message", e);
                        throw ex;


		}
		//After processing the chuncked encoding the stream is dried up so storing for later use since output parameter names are expect in it.
		String param_str = (String) Connector.getParameterValue(parseParameters, "x_param_string", null, 0);
    // The field list arrives URL-encoded inside x_param_string. If that is absent or empty,
    // getFormParams returns null and the get calls below throw, which producePageData reports.
    HashMap returned = getFormParams(param_str);
    Logger.debug(CLASS_ID, "paramstr =" + Connector.getParameterValue(parseParameters, "x_param_string", null, 0), null);
    String count = (String) returned.get("x_count");
    if (count != null && !"".equals(count)) {
      int int_count = parseInt(count);
      for (int i = 0; i < int_count; i++) {
        data.put(
          "x_output_num" + i,
          returned.get("x_output_num" + i));
        data.put(
          "x_output_type" + i,
          returned.get("x_output_type" + i));
        data.put(
          "x_output_name" + i,
          returned.get("x_output_name" + i));
        data.put(
          "x_output_value" + i,
          returned.get("x_output_value" + i));
        data.put(
          "x_output_source" + i,
          returned.get("x_output_source" + i));
        data.put(
          "x_param_count" + i,
          returned.get("x_param_count" + i));
        // The parameter count is copied per output. A missing count parses to -1, so the inner
        // loop is skipped.
        int param_count =
          parseInt((String) returned.get("x_param_count" + i));
        for (int ll = 0; ll < param_count; ll++) {
       
          data.put(
            "x_input_par_seq" + ll + "for" + i,
            returned.get("x_input_par_seq" + ll + "for" + i));
          data.put(
            "x_input_value" + ll + "for" + i,
            returned.get("x_input_value" + ll + "for" + i));
        }
      }
    }

    data.put("x_reference_id", returned.get("x_reference_id"));
    data.put(
      ".x_page_title",
      HttpUtils.htmlEncode((String) returned.get("x_page_title")));
    data.put(
      "xx_connector_value",
      returned.get("xx_connector_value"));
    // The signature fields are copied only when the flag is Y. Otherwise x_sign_flag stays absent
    // and the signature check is skipped.
    if ("Y".equals(returned.get("x_sign_flag"))) {
      data.put("x_mean", returned.get("x_mean"));
      data.put(
        "x_sign_flag",
        returned.get("x_sign_flag"));
      data.put(
        "x_part_11",
        returned.get("x_part_11")); //for checking
      data.put("x_sign", returned.get("x_sign"));
      data.put(
        "x_infolet_id",
        returned.get("x_infolet_id"));
      data.put(
        "x_process_id",
        returned.get("x_process_id"));
    }

    //if repository username/password authentication parameters available then validation needed
    if ("Y".equals(returned.get("x_repos_user_pass_available"))) {
      data.put("x_repos_user_pass_available", "Y");
      data.put("x_repos_username", returned.get("x_repos_username"));
      data.put("x_repos_password", returned.get("x_repos_password"));
      data.put("x_repos_paramflag", returned.get("x_repos_paramflag"));
      // The infolet and process ids are needed by the repository check. They are copied here only
      // if the signature block above did not already copy them.
      if(!"Y".equals(returned.get("x_sign_flag"))){
		data.put("x_infolet_id", returned.get("x_infolet_id"));
		data.put("x_process_id", returned.get("x_process_id"));
	  }
      data.put("x_instance_id", returned.get("x_instance_id"));
    } else {
      // An explicit N makes checkReposUserPassAuth skip the repository check.
      data.put("x_repos_user_pass_available", "N");
    }
    return data;
  }

  static HashMap getFormParams(String query) {
    // Each &-separated pair is split on "=". Only the first two tokens are used, so "a=b=c" gives
    // value "b", and a pair without "=" gives a null value. A repeated key keeps its last value.
    // Values are decoded by Hiddenrun.replaceWithDecoded.
    HashMap data = new HashMap();
    if (query == null || "".equals(query))
      return null;
    StringTokenizer st = new StringTokenizer(query, "&");
    int count = 0;
    while (st.countTokens() > 0) {
      count++;
      StringTokenizer st2 = new StringTokenizer(st.nextToken(), "=");
      String key = null;
      String value = null;
      if (st2.countTokens() > 0)
        key = st2.nextToken();
      if (st2.countTokens() > 0)
        value = st2.nextToken();
      data.put(key, Hiddenrun.replaceWithDecoded(value));
    }
    return data;
  }

  /**
   * This should return null if there is no autogenerate left
   * This is useful in running the infolet again
   */

  Object[] put_in_params(HashMap data,Connection con,int current_par) {
    // Each entered value goes by its sequence number. Sequences below 1000 are metric parameters,
    // placed 1-based (sequence 1 goes to obj[0]) after date conversion. Higher ones are filter
    // values. The filter clause is then rebuilt and stored in the session for getResults.
    long source_id =
      parseL( (String) data.get("x_output_source" + current_par));
    int outputnum =
      parseInt ((String) data.get("x_output_num" + current_par));
    int param_count =
      parseInt ((String) data.get("x_param_count" + current_par));
    String refer_id = (String) data.get("x_reference_id");
    Logger.debug(
      CLASS_ID,
      "getting in put in params source_id:" + source_id,
      null);
    // The array comes from the session and is written in place. When it is null, the parameters
    // are only logged as an error.
    Object[] obj =
      (Object[]) getSession().getValue("PARAM" + refer_id + "_OBJ" + outputnum);
    Logger.debug(
      CLASS_ID,
      "getting object:" + "PARAM" + source_id + "_OBJ" + outputnum,
      null);
      //for parsing for distinct filters
    List filterList = (List)getSession().getValue("FILTER_LIST" + refer_id + "_OBJ" + outputnum);
    boolean autogenerate_left = false;
    for (int k = 0; k < param_count; k++) {
      String obtained =
        (String) data.get("x_input_value" + k + "for" + current_par);
      int par_seq =
        parseInt( (String) data.get("x_input_par_seq" + k + "for" + current_par));
      if(par_seq < 1000){
        autogenerate_left = true;
        if(obj != null){
          obj[par_seq - 1] = convertIFdate(obtained);
        }
        else{
          Logger.error(
            CLASS_ID,
            "Parameter was in the form for"
              + source_id
              + " processing."
              + " obj was null:",
            null);
        }
     }
     else{
               //set the obtained value for filters
             Capturepoint.put_in_filter_value(filterList, par_seq, obtained);
      }
    }
      //got the new where clause
      HttpSession session = getSession();
      String where_clause = Capturepoint.getFilterClause(filterList, session,
                ((Dispatcher)servlet).getController().getPrivateProperties(), con,
                Capturepoint.get_mandatory_hashmap(session, con));
      // The clause is stored even when only parameters changed, so getResults always reads the
      // latest filters.
      getSession().putValue("FILTERS" + refer_id + "_OBJ" + outputnum,where_clause);
      // null tells runInfolet not to run, and it then falls back to the stored instance id.
      if(autogenerate_left)
        return obj;
      else
        return null;
  }

   /**
    * The query matches the column and, when a process id above 0 is given, the process instance.
    * For instance id 0 it takes the view's highest INSTANCE_ID. Metric 7, column STATUS, value
    * O'K, process 5 and instance 0 give SELECT * FROM SI_7_V WHERE STATUS='O''K' AND
    * PROCESS_INSTANCE_ID=5 AND INSTANCE_ID = (SELECT MAX(INSTANCE_ID) FROM SI_7_V WHERE
    * PROCESS_INSTANCE_ID=5), followed by where_clause.
    */
   @SneakyThrows
   public List getInfoletResult(
      final Connection con,
      final long metric_id,
      final String where_clause,
      final long immediate_instanceid,
      final long process_id,
      final String columnname,
      final int columnType,
      String colValue) {
    ArrayList sqlResult = new ArrayList();
    long instance_id = immediate_instanceid;
    // -1 means no specific instance. It is mapped to 0, which selects the MAX subquery.
    if (immediate_instanceid == -1) {
      instance_id = 0;
    } else {
      instance_id = immediate_instanceid;
    }
    StringBuffer buff = new StringBuffer();

      //doing the substitute becaurse we can see like birds' eyee which will not match with birds'' eye.
      if((colValue != null) && (colValue.indexOf("'") != -1)){
        colValue = EscapeHelper.addChar(colValue, '\'', '\'');
      }
      // A null or empty value matches rows where the column is null. Column type 2 is compared as
      // text in mm/dd/yyyy HH24:mi form.
      if(!("".equals(colValue)) && (colValue != null)){
        // column type 2 is a date column
        if(columnType != 2)
        buff.append(columnname).append("='").append(colValue).append("'");
        else
        buff.append("to_char(").append(columnname).append(",'mm/dd/yyyy HH24:mi')='").append(colValue).append("'");
      }else{
        buff.append(columnname).append(" is null");
      }
    // where_clause is appended right after the instance condition with nothing in between. It must
    // be empty or carry its own leading connector.
    String comingQuery = "SELECT * FROM SI_" + metric_id +"_V" + " WHERE " +buff.toString()+" AND "+    (process_id > 0 ? " PROCESS_INSTANCE_ID="+process_id+" AND" : "") +" INSTANCE_ID = " + (instance_id > 0 ? String.valueOf(instance_id) : "(SELECT MAX(INSTANCE_ID) FROM SI_" + metric_id + "_V "  + (process_id > 0 ? " WHERE PROCESS_INSTANCE_ID="+process_id : "") + ")" ) +where_clause;
      SQLHelper.executeQuery(con, comingQuery, new ResultHandler() {
          public void handle(ResultSet rs) throws SQLException {
              // Each row adds an empty map. Callers only check whether the list is empty.
              while (rs.next()) {
                  HashMap result = new HashMap();
                  sqlResult.add(result);
              }
          }
      });
    Logger.debug("Validatefields","Got result for " + comingQuery, null);

    return sqlResult;
  }

  /**
   * checks whether repository username and password authentication is required.
   */
  public boolean checkReposUserPassAuth(HashMap data){
    // Any value other than Y, including null, skips authentication and returns true. For Y the
    // three ids must parse as longs, or NumberFormatException propagates to producePageData. A
    // non-empty message from the repository manager fails the check.
    Logger.debug(CLASS_ID,"checking if repository username password authentication is required.",null);
    String userPassAvailable = (String) data.get ("x_repos_user_pass_available");
    String username = null;
    String password = null;
    String paramflag = null;
    String infolet_id = null;
    String process_id = null;
    String instance_id = null;

    //if repository username/password parameters not available then no validation needed
    if ("N".equalsIgnoreCase(userPassAvailable)) {
      Logger.debug(CLASS_ID,"repository username password not present in form. no authentication needed.",null);
      return true;
    }
    //if repository username/password parameters available then validation is needed
    else if ("Y".equalsIgnoreCase(userPassAvailable)) {
      Logger.debug(CLASS_ID,"repository username password present in form. authentication needed.",null);

      username = (String) data.get ("x_repos_username");
      password = (String) data.get ("x_repos_password");
      paramflag = (String) data.get("x_repos_paramflag");

      infolet_id = (String) data.get("x_infolet_id");
      process_id = (String) data.get("x_process_id");
      instance_id = (String) data.get("x_instance_id");

      Logger.debug(CLASS_ID,"calling repository manager..",null);
      errormessage = RepositoryManager.authenticate(
		    Long.parseLong(infolet_id),
		    Long.parseLong(process_id),
		    Long.parseLong(instance_id),
		    username,
		    password,
		    paramflag
		   );
	if ((errormessage != null) && (!("".equals(errormessage)))) {
          return false;
	} else {
	  return true;
	}
    }
    return true;
  }




  /**
   * Any unparseable input, including null, gives -1. A missing value therefore looks the same as a
   * literal "-1".
   */
  public static int parseInt(final String param) {
    int num = -1;
    try {
      num = Integer.parseInt(param);
    } catch(NumberFormatException n) {
      num = -1;
    }
    return num;
  }

  /**
   * Long.parseLong(null) also throws NumberFormatException, so null gives -1 here too.
   * compare_runner relies on this for a missing key.
   */
  public static long parseL(final String param) {
    long value = -1;
    try {
      value = Long.parseLong(param);
    } catch(NumberFormatException n) {
      value = -1;
    }
    return value;
  }

  /**
   * valid, disabled and errormessage are shared between producePageData and the helpers it calls.
   * They are reset at the start of each request.
   */
  private boolean valid = true;
  private boolean disabled = false;
  int length = 0;
  private boolean empty = false;
  String errormessage = "";
  final static String CLASS_ID = "Validatefields";
  /**
   * This is the key under which put_in_hash stores the full parsed form map in the session data.
   */
  final static String ORIG_FORM_DATA = "_XX_CONNECTOR_PARSER_MAP";
  /**
   * The attachment limit in bytes, 10,485,760 by default. The constructor replaces it with a
   * configured value.
   */
  private long MAX_SIZE = 10*1024*1024;
}
