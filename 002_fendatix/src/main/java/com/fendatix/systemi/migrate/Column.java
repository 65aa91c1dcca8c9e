/*
 * Describes one metric column row for the SelfPersister machinery. A descriptor table lists each
 * field with its type, direction, and whether it is stored, loaded or both. A fixed procedure name
 * is named for import. getAllFor reads every row for one metric from si_metric_columns in
 * column_sequence order and turns each row into a Column with getFrom.
 */
package com.fendatix.systemi.migrate;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Vector;

public class Column extends SelfPersister {

  public Column() {}

  public String name() {
    return "Column";
  }

  /**
   * Rows follow the inline header. error_code and error_message are the only "out" entries and are
   * store-only, while the last five rows are load-only.
   */
  String[][] getDescriptorArray() {
    return new String[][] {
            //    name, type, [in] [out], [store] [load]
            {"metric_id", "num", "in", "store load"},
            {"column_sequence", "num", "in", "store load"},
            {"user_column_name", "str", "in", "store load"},
            {"column_type", "num", "in", "store load"},
            {"axis_num", "num", "in", "store load"},
            {"incremental_key", "str", "in", "store load"},
            {"mask_column_flag", "str", "in", "store load"},
            {"created_by", "num", "in", "store load"},
            {"last_updated_by", "num", "in", "store load"},
            {"comments", "str", "in", "store load"},
            {"xml", "str", "in", "store load"},
            {"error_code", "num", "out", "store"},
            {"error_message", "str", "out", "store"},
            {"column_name", "str", "in", "load"},
            {"result_mapping", "num", "in", "load"},
            {"result_column_name", "str", "in", "load"},
            {"start_date", "date", "in", "load"},
            {"end_date", "date", "in", "load"},
    };
  }

  String getImportProcName() {
    return "si_metric_sv.process_metric_columns";
  }

  /**
   * With a null metricId this returns an empty Vector and never touches the connection. The id is
   * joined straight into the SQL text, so it must be a plain numeric string: "42" gives WHERE
   * metric_id = 42.
   */
  public static Collection getAllFor(String metricId, Connection c) throws SQLException {
    Statement s = null;
    ResultSet r = null;
    Collection columns = new Vector();
    try {
      if (metricId != null) {
        s = c.createStatement();
        r = s.executeQuery("SELECT * FROM si_metric_columns WHERE metric_id = " +
                            metricId + " ORDER BY column_sequence");
        while (r.next()) {
          Column column = new Column();
          column.getFrom(r);
          columns.add(column);
        }
      }
    } finally {
      // Both resources are closed even when the query or getFrom throws, and the exception still
      // propagates to the caller.
      Sql.safeClose(s);
      Sql.safeClose(r);
    }
    return columns;
  }

}
