/*
 * Checks a display value typed into a list-of-values column of a form held in the session and,
 * when a row matches, returns that row's stored value for a popup validation page. producePageData
 * reads the request parameters, echoes them into the page map, finds the form's PushSession by the
 * x_reference name, and derives the infolet, columns, instance and filter for that column. It then
 * either runs the infolet directly or reads the LOV data through DataLayer, and sets the valid and
 * flag keys from the first row. The result set and connection are released in finally, including
 * after the early return for a missing form.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.fastform.DataLayer;
import com.fendatix.systemi.client.servlet.fastform.DateElement;
import com.fendatix.systemi.client.servlet.fastform.FormElement;
import com.fendatix.systemi.client.servlet.fastform.PushSession;
import com.fendatix.systemi.server.access.InfoletRunner;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * Validates a value entered for an LOV column against the LOV data
 * and returns the matching stored value.
 */
public class Fastlovvalidator extends BaseFormProcessor {
  private static final String CLASS_ID = "Fastlovvalidator";

  private static final String BAD_DATA = "bad_data";
  private static final String SUCCESS = "success";
  private static final String NO_RECORD = "no_record";

  public Fastlovvalidator() {
    setPopup(true);
  }

  HashMap producePageData() {
    HashMap hmData = new HashMap();
    Connection connection = null;
    ResultSet rs = null;
    try {
      connection = getDefaultConnection(CLASS_ID, false);
      String formType = getStringParameterValue("x_reference", "", 0);
      int linkSequence = getIntParameterValue("x_seq", -1, 0);
      int columnSequence = getIntParameterValue("x_col_seq", -1, 0);
      int rowSequence = getIntParameterValue("x_row_seq", -1, 0);
      String displayValue = getStringParameterValue("x_disp_value");
      String fDisplay = getStringParameterValue("x_validate_flag", "false", 0);
      String title = getStringParameterValue("x_page_title", "", 0);
      long processId = getLongParameterValue("x_proc_id", -1, 0);
      int columnType = getIntParameterValue("x_col_type", -1, 0);

      hmData.put("x_seq", String.valueOf(linkSequence));
      hmData.put("x_col_seq", String.valueOf(columnSequence));
      hmData.put("x_row_seq", String.valueOf(rowSequence));
      hmData.put("x_disp_value", displayValue);
      hmData.put("x_page_title", title);
      hmData.put("x_validate", fDisplay);
      // The form's session state is stored under its form type; without it there is nothing to
      // validate against, so an alert is returned.
      PushSession psSession = (PushSession)getSession().getAttribute(formType);
      if (psSession == null) {
        Logger.error(CLASS_ID, "LOV request on invalid form-" + formType, null);
        hmData.put("err_alert", "Form not found");
        return hmData;
      }

      // Request sequences are 1-based while the session getters are indexed from 0, so x_col_seq 3
      // reads entry 2.
      long infolet = psSession.getInputInfolet(columnSequence-1);
      int infType = psSession.getInputInfoletType(columnSequence-1);
      int infRunMode = psSession.getInputInfoletRunMode(columnSequence-1);
      String archiveName = psSession.getArchive(columnSequence-1);
      String storeColumn = psSession.getStoredColumn(columnSequence-1);
      String dispColumn = psSession.getDisplayColumn(columnSequence-1);
      long instanceId = psSession.getInputInstance(linkSequence - 1, columnSequence - 1);
      String queryCondition = psSession.getFilterClause(linkSequence - 1, columnSequence - 1);

      boolean dynamicLov = false;

      // Infolet type 1 drops the instance filter; type 3 drops the process filter, also drops the
      // instance for run mode 2 or multi-session non-persistent archives, and switches
      // non-persistent archives to a direct run.
      if (infType == 1) {
          instanceId = -1;
      } else if (infType == 3) {
        processId = -1;
        if (infRunMode == 2 || FormElement.isMSNonPersistent(archiveName))
            instanceId = -1;
        if (FormElement.isNonPersistent(archiveName)) {
          dynamicLov = true;
        }
      }

      // Appends a case-insensitive match on the display column to the session filter, so "abc" and
      // "ABC" both match the same row.
      String query = queryCondition + " AND upper(" + dispColumn + ") = upper('" + SQLHelper.stringQuote(displayValue) + "')";
      StringBuffer sbuffer = new StringBuffer();

      // Non-persistent LOVs are run directly instead of being read from stored data
      if (dynamicLov) {
        // The user id is read from the session as an Integer, so that attribute must be set before
        // this page is requested.
        rs = InfoletRunner.run(connection, infolet,
          instanceId, processId, ((Integer) getSession().getValue("userid")).intValue(),
          new String[0], null, true,
          Controller.getThis(), null, false, null,
          dynamicLov);
      }
      
      // A null result here means either a persistent LOV or a direct run that returned nothing;
      // both fall back to the stored LOV data.
      if (rs == null) {
	      rs = DataLayer.readLOV(connection, infolet,
	                             processId, instanceId, storeColumn, query, FormElement.isMSNonPersistent(archiveName));
      }
      // Only the first returned row decides the result.
      if (rs.next()) {
        // Column type 2 is read as a date and formatted as a date string.
        if (columnType == 2)
            sbuffer.append(DateElement.getDateString(rs.getTimestamp(storeColumn)));
        else {
            String storedValue = rs.getString(storeColumn);
            if (storedValue != null)
                sbuffer.append(storedValue);
        }
      }

      boolean valid = false;

      // No row, a null stored value or an empty one all leave the buffer empty and count as
      // invalid.
      if (sbuffer.length() > 0) {
        hmData.put("stored_value", sbuffer.toString());
        valid = true;
      }

      if (valid) {
        hmData.put("x_error_message", getResourceMsg(SUCCESS));
        hmData.put("valid", "Y");
        hmData.put(".buttons", "");
        hmData.put("flag", "Y");
      } else {
        hmData.put("x_error_message", getResourceMsg(BAD_DATA));
        hmData.put(".err_alert", getResourceMsg(NO_RECORD) + displayValue);
        hmData.put("valid", "N");
        hmData.put("flag", "E");
      }
    } catch (Exception ex) {
      // Any failure stores the exception object itself as the message and marks the result as
      // undetermined with U.
      hmData.put("x_error_message", ex);
      hmData.put("valid", "U");
      hmData.put("flag", "E");
      Logger.error("Fastlovvalidator", "Error while validating LOV", ex);
    } finally {
        SQLHelper.closeAll(rs);
        returnConnection(connection);
    }

    return hmData;
  }

  /**
   * Returns null; this popup builds its page only from producePageData.
   */
  HashMap validateFormData() {
    return null;
  }

  String getTemplateName() {
    return "push_fast_lov_validation_template.htmp";
  }

  String getSubmitPage() {
    return null;
  }

  String getCancelPage() {
    return null;
  }
}
