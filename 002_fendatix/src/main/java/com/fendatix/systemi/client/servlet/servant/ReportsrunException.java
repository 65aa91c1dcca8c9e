/*
 * Report-run failure that carries one of the negative error codes declared here.
 * getLocalizedMessage maps each code to a short fixed text, and toString combines the code, the
 * detail message and that text. The ERROR_SERVER_DOWN, COLUMN_COND_QUERY_ERR and
 * NON_PERSISTENT_INFOLET_ERROR codes have no case in the switch, so their text is an empty string.
 */
package com.fendatix.systemi.client.servlet.servant;

public class ReportsrunException extends Exception {

  public static final int GEN_ERROR                      = -1;
  public static final int PARAM_RETRIVE_ERROR            = -2;
  public static final int PARAM_APPLY_ERROR              = -3;
  public static final int REPORT_INFOLET_RUN_ERROR       = -4;
  public static final int RUNNING_ILLEGAL_REPORT_ERR     = -5;
  public static final int PARAM_POPUP_ERROR              = -6;
  public static final int RUNONDEMAND_ERROR              = -7;
  public static final int SCHDINFOLET_DID_NOT_RUN        = -8;
  public static final int INVALID_DATE                   = -9;
  public static final int INVALID_PARAM_DETAILS          = -10;
  public static final int RUNNING_DISABLED_REPORT_ERR    = -11;
  public static final int HISTORY_DATE_ERR               = -12;
  public static final int COLOR_COND_QUERY_ERR           = -13;
  public static final int COLOR_COND_RENDER_ERR          = -14;
  public static final int SEARCH_COND_QUERY_ERR          = -15;
  public static final int SEARCH_COND_RENDER_ERR         = -16;
  public static final int COLUMN_COND_QUERY_ERR          = -17;
  public static final int ERROR_SERVER_DOWN              = -18;
  public static final int NON_PERSISTENT_INFOLET_ERROR   = -19;
  public static final int GROUP_REPORT_ERROR             = -20;

  /**
   * Set only by the constructors, and read through getErrorCode and in the text lookups.
   */
  protected int code;

  public ReportsrunException(String detailMessage, int errorCode) {
    super(detailMessage);
    code = errorCode;
  }

  /**
   * No detail message is passed, so getMessage() returns null and toString prints the word null in
   * its place.
   */
  public ReportsrunException(int errorCode) {
    code = errorCode;
  }

  /**
   * Returns text based only on the code, ignoring the detail message; both condition codes share
   * one text, and any unlisted code gives "".
   */
  public String getLocalizedMessage() {
    switch (code) {
      case ReportsrunException.GEN_ERROR:
        return "General error";

      case ReportsrunException.PARAM_RETRIVE_ERROR:
        return "paramerter pop up error";

      case ReportsrunException.PARAM_APPLY_ERROR:
        return "error while applying params";

      case ReportsrunException.REPORT_INFOLET_RUN_ERROR:
        return "Report infolet did not run";

      case ReportsrunException.RUNNING_ILLEGAL_REPORT_ERR:
        return "No previlizes to run the report";

      case ReportsrunException.PARAM_POPUP_ERROR:
        return "Parameter popup error";

      case ReportsrunException.RUNONDEMAND_ERROR:
        return "Ondemand infolet did not run";

      case ReportsrunException.SCHDINFOLET_DID_NOT_RUN:
        return "Scheduled infolet did not run yet";

      case ReportsrunException.INVALID_DATE:
        return "Ivalid date";

      case ReportsrunException.INVALID_PARAM_DETAILS:
        return "Parameter details (name/id) being passed is invalid";

      case ReportsrunException.RUNNING_DISABLED_REPORT_ERR:
        return "Cannot run a disabled report";

      case ReportsrunException.HISTORY_DATE_ERR:
        return "Invalid date for history";

      case ReportsrunException.COLOR_COND_QUERY_ERR:
      case ReportsrunException.COLOR_COND_RENDER_ERR:
        return "Color condition error";

      case ReportsrunException.SEARCH_COND_QUERY_ERR:
      case ReportsrunException.SEARCH_COND_RENDER_ERR:
        return "Search condition error";

      case ReportsrunException.GROUP_REPORT_ERROR:
        return "Invalid group configuration";

    }
    return "";
  }

  public int getErrorCode() {
    return code;
  }

  /**
   * For example, new ReportsrunException("x", -11) prints as: Report run exception -11 x (Cannot
   * run a disabled report).
   */
  public String toString() {
    StringBuffer res = new StringBuffer();
    res.append("Report run exception").append(' ');
    res.append(code).append(' ');
    res.append(getMessage()).append(' ');
    res.append('(').append(getLocalizedMessage()).append(')');
    return res.toString();
  }
}
