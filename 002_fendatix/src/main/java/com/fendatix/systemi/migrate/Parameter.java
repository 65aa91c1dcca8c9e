/*
 * Holds one si_parameters row as a SelfPersister, with its field layout in getDescriptorArray and
 * si_metric_sv.insert_parameter as its procedure. getAllFor loads a metric's parameters in
 * sequence order. For each parameter that has a source metric, it adds that metric's name and type
 * through a second query. The sequence_number, parameter_name, parameter_type, default_value and
 * parameter_mode fields are the ones Metric.assimilateParameter reads.
 */
package com.fendatix.systemi.migrate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Vector;

class Parameter extends SelfPersister
{
  String name( )
  {
    return "Parameter";
  }
  
  String[][] getDescriptorArray( )
  {
    // The source ids are load-only, while source_metric_name, source_display_column and
    // source_column_name are store-only. getAllFor fills source_metric_name.
    String _arr[][] = 
    {
      { "metric_id", "num", "in", "load store" },
      { "corrective_action_id", "num", "in", "store" },
      { "start_date", "date", "in", "load store" },
      { "end_date", "date", "in", "load store" },
      { "created_by", "num", "in", "store" },
      { "last_updated_by", "num", "in", "store" },
      { "comments", "str", "in", "load store" },
      { "xml", "str", "in", "load store" },
      { "sequence_number", "num", "in", "load store" },
      { "parameter_name", "str", "in", "load store" },
      { "parameter_type", "num", "in", "load store" },
      { "default_value", "str", "in", "load store" },
      { "parameter_mode", "num", "in", "load store" },
      { "incremental_key", "str", "in", "load store" },
      { "source_metric_id", "num", "in", "load" },
      { "source_metric_seq", "num", "in", "load" },
      { "source_display_seq", "num", "in", "load" },
      { "source_metric_name", "str", "in", "store" },
      { "source_display_column", "str", "in", "store" },
      { "source_column_name", "str", "in", "store" },
      { "drop_down", "str", "in", "load store" },
      { "parameter_desc", "str", "in", "load store" },
      { "parameter_mandatory", "str", "in", "load store" },
      { "error_code", "num", "in out", "store" },
      { "error_message", "str", "in out", "store" },
      { "creation_date", "date", "", "load" },
      { "last_update_date", "date", "", "load" }
    };
    return _arr;
  }

  String getImportProcName( )
  {
    return "si_metric_sv.insert_parameter";
  }

  /*
   * use the source metric id to bring in the name
   *
   */
  static Collection getAllFor( String met_id, Connection conn )
  throws SQLException
  {
    PreparedStatement stmt = null;
    Statement stmt2 = null;
    ResultSet rs = null, rs2 = null;
    Collection col = new Vector( );
    Parameter param;
    // A null met_id skips the query and returns an empty collection.
    if ( met_id != null )
    {
      try
      {
      /* Skip parameters whose source metric is of type 10. */
        String query = "SELECT * FROM si_parameters p WHERE p.metric_id = ?"
              + " and not exists"
               + " (select 1 from si_metrics"
               + " where metric_id = p.source_metric_id"
               + " and metric_type = 10)"
         + " ORDER BY sequence_number";
        stmt = conn.prepareStatement( query );
        stmt.setString( 1, met_id );
      rs = stmt.executeQuery();

        while ( rs.next( ) )
        {
          param = new Parameter( );
          param.getFrom( rs );
        // getObject is checked for null because getInt would return 0 for a missing source id.
        if(rs.getObject("source_metric_id") != null)
        {
          // The previous row's lookup is closed before a new Statement is opened, so at most one
          // lookup is open at a time. The finally block closes the last one.
          Sql.safeClose( rs2 );
          Sql.safeClose( stmt2 );
          stmt2 = conn.createStatement();
          String metquery ="select metric_name,metric_type from si_metrics where metric_id=" +
                 rs.getInt("source_metric_id");
          rs2 = stmt2.executeQuery(metquery);
          // When the source metric row is missing, the parameter is still added, but without
          // source_metric_name or source_metric_type.
          if(rs2.next())
          {
            param.addField("source_metric_name",rs2.getObject("metric_name"));
            param.addField("source_metric_type",rs2.getObject("metric_type"));
          }
        }
        col.add( param );
        }
      }
      finally
      {
        Sql.safeClose( stmt );
        Sql.safeClose( rs );
        Sql.safeClose( stmt2 );
        Sql.safeClose( rs2 );
      }
    }
    return col;
  }
}
