/*
 * Represents one si_metrics row as a SelfPersister. Each createFromDB overload builds a query,
 * reads the first matching row through getFrom, and then looks up the metric's group name with a
 * second query on the same Statement. Dependency handling scans metric_sql for si_<n>_v
 * references, rewrites them with remapMetricDependency and writes the text back with
 * updateDependencies. prepareForInsert drops the loaded metric_id and may adopt the id of a
 * same-named metric already in the target. fillColumnTable separately gathers si_metric_columns
 * rows into a ColumnTable.
 */
package com.fendatix.systemi.migrate;

import com.fendatix.log.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.TreeMap;
import java.util.Vector;

public class Metric extends SelfPersister
{
  public static Metric createFromDB( Connection conn, int metricId )
  throws Exception
  {
    Metric metric = null;
    Statement stmt = null;
    ResultSet rs = null;
    try
    {
      metric = new Metric( );
      stmt = conn.createStatement( );
      // When no row has this id, rs is empty and the method returns null instead of a half-filled
      // Metric.
      rs = stmt.executeQuery( metric.getImportSql( metricId ) );
      if ( rs.next( ) )
      {
        // getFrom must read this row before getMetricGroupName runs, because re-executing stmt
        // closes rs under JDBC rules. The group query also needs the metric_id that getFrom loads.
        metric.getFrom( rs );
        metric.getMetricGroupName( stmt );
      }
      else
      {
        metric = null;
      }      
    }
    finally
    {
      Sql.safeClose( stmt );
      Sql.safeClose( rs );
    }    
    return metric;
  }
  
  String getImportSql( int metricId )
  {
    return "SELECT * FROM si_metrics WHERE metric_id = " + metricId;
  }
  
  public static Metric createFromDB( Connection conn, int app_id, String met_name )
  throws Exception
  {
    Metric metric = null;
    Statement stmt = null;
    ResultSet rs = null;
    try
    {
      metric = new Metric( );
      stmt = conn.createStatement( );
      // This overload follows the same flow as the id overload. When several metrics share the
      // application and name, only the first returned row is used.
      rs = stmt.executeQuery( metric.getImportSql( app_id , met_name ) );
      if ( rs.next( ) )
      {
        metric.getFrom( rs );
        metric.getMetricGroupName( stmt );
      }
      else
      {
        metric = null;
      }
    }
    finally
    {
      Sql.safeClose( stmt );
      Sql.safeClose( rs );
    }
    return metric;
  }
  
  String getImportSql(int app_id, String met_name)
  {
    // app_id is written as a quoted literal, so 7 becomes application_id = '7'. The name passes
    // through sqlEncode before it is quoted.
    return "SELECT * FROM si_metrics WHERE application_id" + " = '" + app_id +
      "' and metric_name" +"= '" + SelfPersister.sqlEncode( met_name ) + "'";
  }

  public static Metric createFromDB( Connection conn, String ent_name ,String met_name )
  throws Exception
  {
    Metric metric = null;
    Statement stmt = null;
    ResultSet rs = null;
    try
    {
      metric = new Metric( );
      stmt = conn.createStatement( );
      String query = metric.getImportSql( ent_name , met_name );
      Logger.debug("Importer","m query: " + query, null );
      rs = stmt.executeQuery( query );
      if ( rs.next( ) )
      {
        metric.getFrom( rs );
        metric.getMetricGroupName( stmt );
      }
      else
      {
        metric = null;
      }      
    }
    finally
    {
      Sql.safeClose( stmt );
      Sql.safeClose( rs );
    }

    return metric;
  }
  
  String getImportSql(String ent_name, String met_name)
  {
   // The enterprise is matched by name through a subquery on si_ent, so several rows can match,
   // and the caller keeps the first.
   return "SELECT * FROM si_metrics WHERE metric_name" +"= '" + SelfPersister.sqlEncode( met_name ) + "'" +
   "and enterprise_id in (select enterprise_id from si_ent where enterprise_name='" + SelfPersister.sqlEncode( ent_name ) + "')";
  }
  
  /**
   * Returns null when the metric has no column rows. Any exception is logged and passed on to
   * the caller.
   */
  public static ColumnTable fillColumnTable( Connection conn, String metricId)
  throws Exception
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ColumnTable ctab = null;
    try
    {
      // Only columns 1, 3, 4 and 5 are read below: sequence, type code (turned into text), result
      // column name and user column name.
      String colSql = "select column_sequence,column_name,column_type,result_column_name,"+ 
      																		" user_column_name from si_metric_columns where metric_id = ?";
      stmt = conn.prepareStatement( colSql );
      stmt.setString( 1, metricId );
      Logger.debug("Metric","columns query "+colSql ,null);                      	
      rs = stmt.executeQuery( );                      	
      while ( rs.next( ) )
       {
        	// The first row creates the table, and each later row adds its sequence to seqs and to
        	// the three maps. For example, rows with sequences 1 then 2 give seqs "1, 2".
        	if(ctab == null) 
        	{
        	 ctab = new ColumnTable(String.valueOf(rs.getInt(1)),rs.getString(4),
        	                        String.valueOf(rs.getInt(3)),rs.getString(5));
	        }
	        else
	        {
	        	// seqs follows the order in which rows arrive, and the query sets no order. The
	        	// TreeMaps sort their string keys, so "10" comes before "2". A repeated sequence
	        	// appears twice in seqs but overwrites its map entries.
	        	ctab.seqs = ctab.seqs + ", " + String.valueOf(rs.getInt(1));
	        	ctab.names.put(String.valueOf(rs.getInt(1)),rs.getString(4));
	        	ctab.types.put(String.valueOf(rs.getInt(1)),String.valueOf(rs.getInt(3)));
	        	ctab.userColNames.put(String.valueOf(rs.getInt(1)),rs.getString(5));
	        }
	      }	
	      return ctab;
	    }	
	    catch(Exception e)
	    {
	    	Logger.debug( "Metric", "exception occured! " + "" + e.toString() , null );
	    	throw e;
	    } 
    finally
     {
      Sql.safeClose( stmt );
      Sql.safeClose( rs );
     }
  }
  
  /**
   * Holds a metric's columns. seqs is a comma-separated list of sequence numbers, and names, types
   * and userColNames map each sequence, as text, to the result column name, the type code and the
   * user column name.
   */
  static class ColumnTable
  {
  	String seqs;
  	TreeMap names;
  	TreeMap types;
  	TreeMap userColNames;
  	ColumnTable(String seq, String name,String type,String userColName)
  	{
  			seqs = seq;
  			names = new TreeMap();
  			names.put(seq,name);
  			types = new TreeMap();
  			types.put(seq,type);
  			userColNames = new TreeMap();
  			userColNames.put(seq,userColName);
  	}
  }
  
  public boolean isComposite( )
  {
    // A metric counts as composite whenever the composite_expression field holds a non-null value.
    return fields.get( "composite_expression" ) != null;
  }
  
  public String name( )
  {
    return "Metric";
  }
  
  public Collection dependents( )
  {
    Collection deps = new Vector( );
    if ( isComposite( ) )
    {
      // only the sql is scanned for dependencies
    }
    // The result is the set of ids found in metric_sql, and a null metric_sql yields an empty
    // collection.
    deps.addAll( dependentsFromSql( (String) get( "metric_sql" ) ) );
    return deps;
  }
  
  // collects the ids of all si_<id>_v references in the sql
  Collection dependentsFromSql( String sql )
  {
    Collection deps = new Vector( );
    if ( null == sql )
      return deps;
    int numdeps = 0;
    String lsql = sql.toLowerCase( );
    int p = lsql.indexOf( "si_" );
    while ( p != -1 )
    {
      // Example: in "select * from si_12_v a, si_metrics b, si_12_v c" the first match gives "12".
      // The scan from si_metrics reaches the next _v and gives "metrics b, si_12", which fails to
      // parse and is skipped. The third match gives 12 again, which is already held, so the result
      // is [12].
      int e = lsql.indexOf( "_v", p + "si_".length( ) );
      if ( -1 == e )
      {
        // If no _v follows this point, no later si_ can be closed either, so the scan stops.
        break;
      }
      String depstring =
        lsql.substring( p + "si_".length( ), e );
      try
      {
        Integer id = new Integer( depstring );
        // Negative values such as si_-3_v parse but are left out.
        if ( id.intValue( ) >= 0 )
        {
          if ( false == deps.contains( id ) )
            deps.add( id );
          ++numdeps;
        }
      }
      catch ( NumberFormatException ex ){}
      // Resuming one past p instead of past e still finds prefixes inside the skipped text. For
      // example, "si_si_5_v" first fails on "si_5" and then yields 5.
      p = lsql.indexOf( "si_", p + 1 );
    }
    return deps;
  }
  
  /**
   * Each row gives a field name, its kind (num, str or date), a direction and a load/store usage
   * string. metric_group_name has neither a direction nor a usage, and it is set only by
   * getMetricGroupName.
   */
  String[][] getDescriptorArray( )
  {
    String _arr[][] = 
    {
      { "metric_id", "num", "in out", "load store" },
      { "metric_name", "str", "in", "load store" },
      { "description", "str", "in", "load store" },
      { "enterprise_name", "str", "in", "store" },
      { "application_id", "num", "in", "store" },
      { "metric_type", "num", "in", "load store" },
      { "metric_run_mode", "num", "in", "load store" },
      { "metric_sql", "str", "in", "load store" },
      { "metric_output_type", "num", "in", "load store" },
      { "result_table_name", "str", "out", "store" },
      { "result_database_name", "str", "out", "store" },
      { "metric_validated_flag", "str", "in", "load store" },
      { "metric_ready_flag", "str", "in", "load store" },
      { "task_id", "num", "in", "store" },
      { "threshold_id", "num", "in", "store" },
      { "task_altering_condition_id", "num", "in", "store" },
      { "alert_id", "num", "in", "store" },
      { "incremental_flag", "str", "in", "store load" },
      { "archive_flag", "str", "in", "load store" },
      { "archive_period_interval", "num", "in", "load store" },
      { "archive_period_interval_type", "num", "in", "load store" },
      { "start_date", "date", "in", "load store" },
      { "end_date", "date", "in", "load store" },
      { "created_by", "num", "in", "store" },
      { "last_updated_by", "num", "in", "store" },
      { "comments", "str", "in", "load store" },
      { "xml", "str", "in", "load store" },
      { "metric_category_string", "str", "in", "store" },
      { "parameter_flag", "str", "in", "load store" },
      { "composite_expression", "str", "in", "load store" },
      { "error_code", "num", "out", "store" },
      { "error_message", "str", "out", "store" },
      { "metric_category", "num", "", "load" },
      { "customized_flag", "str", "", "load" },
      { "metric_group_name", "str", "", "" },
    };
    return _arr;
  }
  
  String getImportProcName( )
  {
    return "si_metric_sv.process_metric";
  }
  
  void assimilateParameter( SelfPersister param )
  {
    // Copies the parameter into fields suffixed with its sequence, so sequence "2" fills
    // parm_name2, parm_type2, parm_value2 and parm_mode2. The sequence is cast to String, so it
    // must be held as one.
    String seq = (String) param.get( "sequence_number" );
    set( "parm_name" + seq, param.get( "parameter_name" ) );
    set( "parm_type" + seq, param.get( "parameter_type" ) );
    set( "parm_value" + seq, param.get( "default_value" ) );
    set( "parm_mode" + seq, param.get( "parameter_mode" ) );
  }
  
  String getGroupNameQuerySql( )
  {
    // Reads the metric_id already loaded by getFrom and reaches the group name through the group
    // details table.
    return
      "SELECT g.metric_group_name FROM si_metrics m, si_metric_group_details d, " +
      " si_metric_groups g WHERE m.metric_id = d.metric_id AND d.metric_group_id "
      + "= g.metric_group_id " + " AND m.metric_id = " +
      get( "metric_id" )
      ;
  }
  
  void getMetricGroupName( Statement stmt )
  throws SQLException
  {
    ResultSet rs = null;
    try
    {
      // A failure of the query itself propagates as an SQLException, and only an error while
      // reading the row is ignored.
      rs = stmt.executeQuery( getGroupNameQuerySql( ) );
      try
      {
        // Only the first group name is kept. When there is no row, metric_group_name stays unset.
        if ( rs.next( ) )
          set( "metric_group_name", rs.getString( 1 ) );
      }
      catch ( SQLException se )
      {
        // group name is optional anyway
      }
    }
    finally
    {
      Sql.safeClose( rs );
    }
  }
  
  void remapMetricDependency( String oldId, String nid )
  {
    String metsql = (String) get( "metric_sql" );
    if ( null == metsql )
    {
      return;
    }
    // Points references to oldId at nid. The change stays in memory until updateDependencies
    // writes it.
    metsql = Str.searchReplace( metsql, oldId, nid );
    set( "metric_sql", metsql );
  }
  
  void updateDependencies( Connection conn )
  throws MigrateException
  {
    PreparedStatement up = null;
    try
    {
      up = conn.prepareStatement( "UPDATE si_metrics SET metric_sql = ? WHERE metric_id = ?" );
      up.setString( 1, (String) get( "metric_sql" ) );
      // metric_id must be held as an Integer here, or the cast throws ClassCastException. An
      // SQLException is passed to handleException.
      up.setInt( 2, ( (Integer) get( "metric_id" ) ).intValue( ) );
      up.execute( );
    }
    catch ( SQLException se )
    {
      handleException( se );
    }
    finally
    {
      Sql.safeClose( up );
    }
  }
  
  // make name values suitable for an insert
  void prepareForInsert( Connection conn )
  throws MigrateException
  /*
   * In some cases the name of the metric may already be used
   * in the target environment, so we replace our metric id by reassigning
   * it to the one from the target.
   *
   * The name match is limited to non-standard metrics.
   */
  {
    Statement stmt = null;
    ResultSet rs = null;
    Object metric_type = get( "metric_type" );
    if (null != metric_type )
    {
      // For metric_type 1 the validated flag is forced to N before insert, whatever the source
      // held.
      if ( metric_type.toString( ).equals( "1" ) )
      {
        remove( "metric_validated_flag" );
        set( "metric_validated_flag", "N" );
      }

    }
    
    // The source id is dropped, so unless a match is found below, the metric is inserted without
    // it.
    remove( "metric_id" );
    
    try
    {
      stmt = conn.createStatement( );
      // Both metric_name and enterprise_name must be present, because toString is called on them
      // directly.
      String name = SelfPersister.sqlEncode( get( "metric_name" ).toString( ) );
      String entname = SelfPersister.sqlEncode( get( "enterprise_name" ).toString( ) );
      String query =
        "SELECT m.metric_id FROM si_metrics m, si_ent e WHERE "
        + " m.metric_name = '" + name + "'"
        + " AND m.enterprise_id = e.enterprise_id "
        + " AND e.enterprise_name = '" + entname + "'"
        + " AND m.enterprise_id > 0 "
        + " AND m.metric_ready_flag = 'N' ";

      rs = stmt.executeQuery( query );

      // Only the first matching row is used, and its id is stored as a string. A NULL id leaves
      // metric_id removed.
      if ( rs.next( ) )
      {
        int id = rs.getInt( 1 );
        if ( false == rs.wasNull( ) )
        {
          set( "metric_id", id + "" );
         }
      }
      
    }
    catch ( SQLException se )
    {
      handleException( se );
    }
    finally
    {
      Sql.safeClose( stmt );
      Sql.safeClose( rs );
    }
  }
}
