/*
 * Links an action to an alert, or changes that link, through the stored procedure that getProcName
 * names, with the parameters that getParamInfoAll describes, and then sends an alert event on the
 * entity change channel. The caller supplies ALERT_ID, ACTION_ID, x_mode, x_seq_num and an
 * EVENT_TYPE entry in the map. doDBOperationWrite overwrites the other keys before handing the map
 * to the WorkFlowDBIO write path. doAfterCommit reads ALERT_ID and EVENT_TYPE from the same map.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.CallEventChannel;
import com.fendatix.systemi.distributed.eventflow.EventType;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

/**
 * Links an action to an alert (x_mode INSERT) or changes that link (x_mode UPDATE) in
 * si_alert_actions through si_alert_sv.process_alert_action, then tells the event channel about
 * the alert.
 */
public class WriteactionstoalertWF extends WorkFlowDBIO {
  protected static final String CLASS_ID = "WriteactionstoalertWF";
  private static String STORED_PROC_NAME = "si_alert_sv.process_alert_action";

  /**
   * Each row describes one procedure parameter, in call order: the map key, the java.sql.Types
   * code as text, a direction flag and a fourth flag. Only x_error_code and x_error_message carry
   * 2, the value the tests in this program use for INOUT. All other rows carry 0, the value the
   * tests use for IN.
   */
  private String param_info_all[][] = {
    { "ENTERPRISE_ID",      "" + Types.INTEGER,  "0", "W" },
    { "ALERT_ID",           "" + Types.INTEGER,  "0", "W" },
    { "ACTION_ID",          "" + Types.INTEGER,  "0", "W" },
    { "x_start_date",       "" + Types.DATE, "0", "W" },
    { "x_end_date",         "" + Types.DATE, "0", "W" },
    { "x_created_by",       "" + Types.INTEGER,  "0", "W" },
    { "x_last_updated_by",  "" + Types.INTEGER,  "0", "W" },
    { "x_xml",              "" + Types.VARCHAR, "0", "W" },
    { "x_comments",         "" + Types.VARCHAR, "0", "W" },
    { "x_error_code",       "" + Types.INTEGER,  "2", "W" },
    { "x_error_message",    "" + Types.VARCHAR, "2", "W" },
    { "x_mode",             "" + Types.VARCHAR, "0", "W" },
    { "x_seq_num",          "" + Types.INTEGER,  "0", "W" },
  };

  @Override
  public boolean doDBOperationWrite(HashMap hm, Connection conn) {
    // These puts replace whatever the caller put under these keys. Enterprise and user come from
    // the base class, and the start date is the current time in epoch milliseconds. The optional
    // columns and both error outputs are set to null, so values left in the map from an earlier
    // call are not sent.
    hm.put("ENTERPRISE_ID", "" + getEnterpriseId());
    hm.put("x_start_date", WorkFlowDBUtils.getSysdate());
    hm.put("x_end_date", null);
    hm.put("x_created_by", "" + getUserId());
    hm.put("x_last_updated_by", "" + getUserId());
    hm.put("x_xml", null);
    hm.put("x_comments", null);
    hm.put("x_error_code", null);
    hm.put("x_error_message", null);
    return super.doDBOperationWrite(hm, conn);
  }

  /** Notifies the event channel about the alert whose actions changed. */
  @Override
  public boolean doAfterCommit(HashMap hm, Connection conn) throws SQLException, Exception {
    try {
      CallEventChannel channel = new CallEventChannel("Entity Change Channel", false);
      // When the channel is unavailable, the user gets a message and the method still returns
      // true.
      if (!channel.isEventChannelAvailable()) {
        UtilsWF.doUserMessage("EVENT_CHAN_NOT_AVAIL");
        return true;
      }
      // ALERT_ID may be any object whose trimmed text is an integer; " 42" gives 42. A missing
      // key, non-numeric text or an EVENT_TYPE that is not an EventType throws. The exception is
      // logged below and the method returns false.
      int alertId = Integer.parseInt(hm.get("ALERT_ID").toString().trim());
      channel.notifyParties((EventType) hm.get("EVENT_TYPE"), CallEventChannel.ALERT, "" + alertId, alertId);
      return true;
    }
    catch (Exception e) {
      Logger.error(CLASS_ID, "Failed to sendEvent..." + e, e);
      return false;
    }
  }

  @Override
  public String getProcName() {
    return STORED_PROC_NAME;
  }

  @Override
  public String[][] getParamInfoAll() {
    return param_info_all;
  }
}
