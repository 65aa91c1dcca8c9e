/*
 * Serves metric descriptors to CORBA callers by querying the active metric and enterprise views
 * and turning each row into a Descriptor together with its parameters. Each request method builds
 * SQL text and passes it to a descriptionsFromQuery variant, which borrows a pooled connection,
 * runs the statement and reads rows through descriptionsFromResults and descFromResult. For every
 * metric row, descFromResult calls getMetricParameters, which borrows a second pooled connection
 * while the first is still held. Parameter defaults are wrapped in CORBA Any values created from
 * the controller's ORB. On success the overflow iterator holder is set to null, so results arrive
 * in a single array.
 */
package com.fendatix.systemi.server.access;

import com.fendatix.log.Logger;
import com.fendatix.systemi.distributed.infolet.Descriptor;
import com.fendatix.systemi.distributed.infolet.DescriptorsHolder;
import com.fendatix.systemi.distributed.infolet.IllegalParameters;
import com.fendatix.systemi.distributed.infolet.IteratorHolder;
import com.fendatix.systemi.distributed.infolet.Parameter;
import com.fendatix.systemi.distributed.infolet.ParameterMode;
import com.fendatix.systemi.distributed.infolet.ParameterType;
import com.fendatix.systemi.distributed.infolet._MetricDescriptionImplBase;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.SignonException;
import com.fendatix.systemi.sql.SignonHelper;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.INTERNAL;

/**
 * CORBA servant with no instance state; every helper it uses is static.
 */
public class MetricDescription extends _MetricDescriptionImplBase
{
  /**
   * Used both as the log source and as the caller id given to the connection pool.
   */
  static final String CLASS_ID = "MetricDescription";

  public MetricDescription ()
  {
  }

  /**
   * Lists active metrics across all active enterprises, leaving out metric_type 10. With a
   * maxCount of 0 or less, the Oracle ROWNUM condition matches no rows, so the array comes back
   * empty.
   */
  public void getDescriptions (int maxCount,
			       DescriptorsHolder descripts,
			       IteratorHolder rest)
  {
    try
      {
	// maxCount is applied as a ROWNUM limit inside the SQL. The row reader is passed 0, so it adds
	// no second cap. If the query fails, descriptionsFromQuery throws and the error goes back to
	// the caller.
	descripts.value = descriptionsFromQuery ( new StringBuffer()
        .append("SELECT m.metric_id, m.metric_name, m.description FROM si_met_check_active_v m, si_ent_active_v e WHERE m.enterprise_id = e.enterprise_id AND m.metric_type != 10 AND ROWNUM <= ")
        .append(maxCount)
        .toString()
		);
	// Null tells the caller there is no continuation iterator.
	rest.value = null;
      } 
    catch (Exception e)
      {
	// log exception
	Logger.error (CLASS_ID,
		     "caught: if nullptr exception, connection is likely null",
		      e);
	// Turns any failure into the CORBA INTERNAL system exception, carrying the original message.
	throw new INTERNAL (e.toString ());
      }
  }
  
  /**
   * Both names are bound as LIKE patterns, so callers may pass % wildcards. When a failure is
   * caught, it is logged and not rethrown, which leaves both holders unchanged.
   */
  public void getMetricDescription (String metricName,
                                    String enterpriseName,
                                    DescriptorsHolder descripts,
                                    IteratorHolder rest)
      throws IllegalParameters
  {
    Connection connection = null;
    
    try
      {
        // This connection is held until the finally block, while the query below borrows its own
        // connection inside descriptionsFromQuery.
        connection = getConnection();
        // Placeholders bind in order: enterprise name first, then metric name. This overload
        // returns null instead of throwing when the query fails, so descripts.value may be null.
        descripts.value =
            descriptionsFromQuery ( new StringBuffer()
            .append("SELECT m.metric_id, m.metric_name, m.description FROM si_met_check_active_v m, si_ent_active_v e WHERE m.enterprise_id = e.enterprise_id AND m.metric_type != 10 AND e.enterprise_name LIKE ? ")
            .append("AND m.metric_name LIKE ?")
            .toString(),
            new String[] { enterpriseName, metricName }
                                  );
        rest.value = null;
      }
    catch (Exception e)
      {
        // log exception
        Logger.error (CLASS_ID,
                      "caught: if nullptr exception, connection is likely null",
                      e);
      }
    finally
      {
        // Runs on every path, including when getConnection threw and connection is still null.
        returnConnection (connection);
      }
  }
 
  /**
   * Signs on to the enterprise as the given user before querying. A SignonException becomes
   * IllegalParameters with code 0; any other failure is only logged.
   */
  public void getEnterpriseDescriptions (int maxCount,
                                         String enterpriseName,
                                         String user,
                                         String password,
                                         DescriptorsHolder descripts,
                                         IteratorHolder rest)
      throws IllegalParameters
  {
    Connection connection = null;
    
    try
      {
        // The sign-on below is applied to this connection, using the local host string as the
        // client address and a fixed agent string.
        connection = getConnection();
        // need to set current enterprise
        SignonHelper.signon(connection, user,
                            enterpriseName, password,
                            InetAddress.getLocalHost().toString(),
                            "User-Agent Unknown",
                            null,
                            Controller.getProperties ());
        
	// The enterprise name is a bound LIKE pattern, and maxCount is appended as text; for example,
	// 5 gives "ROWNUM <= 5".
	descripts.value = descriptionsFromQuery ( new StringBuffer()
        .append("SELECT m.metric_id, m.metric_name, m.description FROM si_met_check_active_v m, si_ent_active_v e WHERE m.enterprise_id = e.enterprise_id AND m.metric_type != 10 AND e.enterprise_name LIKE ? ")
        .append("AND ROWNUM <= ")
        .append(maxCount)
        .toString(),
        new String[] { enterpriseName }
		);
        rest.value = null;
      }
    catch (SignonException e) {
	// Sign-on failures reach the caller as a declared exception, unlike the other errors in this
	// method.
	throw new IllegalParameters(0L, e.toString());
    }
    catch (Exception e)
      {
        // log exception
        Logger.error (CLASS_ID,
                      "caught: if nullptr exception, connection is likely null",
                      e);
      }
    finally
      {
        returnConnection (connection);
      }
  }

  /**
   * Goes through the throwing descriptionsFromQuery, so failures surface as INTERNAL.
   */
  public Descriptor[] getMetricGroups ()
  {
    return descriptionsFromQuery (
            "SELECT metric_group_id, description FROM si_metric_groups");
  }

  /**
   * The group id is an int appended to the SQL, so no quoting is needed.
   */
  public Descriptor[] getGroupDescriptors (int metricGroup) 
      throws IllegalParameters
  {
    return descriptionsFromQuery (
     new StringBuffer()
         .append(" SELECT m.metric_id, m.metric_name, m.description FROM si_met_check_active_v m, si_metric_group_details g, si_ent_active_v e WHERE m.metric_id = g.metric_id and m.enterprise_id = e.enterprise_id AND m.metric_type != 10 AND metric_group_id = ")
         .append(metricGroup)
         .toString()
     );  
  }

  /**
   * Escapes single quotes for use inside an SQL string literal.
   */
  static String quote (String value)
  {
    // Null passes through unchanged.
    if (value == null)
      return null;
    // Each quote is doubled, so it's becomes it''s.
    return value.replace ("'", "''");
  }

  /**
   * Reads columns by position (1 id, 2 name, 3 description), so any query fed to it must keep that
   * column order.
   */
  static Descriptor descFromResult (ResultSet rs)
    throws SQLException
  { 
    int metricId = rs.getInt (1);
    String name = rs.getString (2);
    String description = rs.getString (3);
    
    if (description == null)
      description = "";

    // Runs one extra query per metric row.
    Parameter[] parameters = getMetricParameters (metricId);
    
    return new Descriptor (metricId, name, description, parameters);
  } // descFromResult

  /**
   * A maxCount of zero or less means no limit. Because rs.next() is evaluated before the count
   * test, reaching the cap advances the cursor one row past the last row read; with maxCount 2 and
   * 5 rows, two descriptors come back.
   */
  static Descriptor[] descriptionsFromResults (ResultSet rs,
                                               int maxCount)
      throws SQLException
  {
    // Rows are kept in result-set order, then copied into an array of exactly the collected size.
    Collection descs = new Vector ();
    
    if (maxCount <= 0)
      maxCount = Integer.MAX_VALUE;
    
    int count = 0;
    
    for (; rs.next () && count < maxCount;)
      {
        count ++;
        descs.add (descFromResult (rs));
      } // for
    Descriptor[] result = new Descriptor[descs.size ()];
    int nn = 0;
    for (Iterator it = descs.iterator ();it.hasNext ();)
      result[nn ++] = (Descriptor)it.next ();
    
    return result;
  } // descriptionsFromResults
  
  /**
   * Throws INTERNAL on any failure after logging it. Callers never receive a null
   * result.
   */
  static Descriptor[] descriptionsFromQuery (String query)
  {
    Descriptor[] result = null;
    Connection conn = null;
    Statement st = null;
    ResultSet rs = null;
    
    try
      {
        // The connection comes from the pool under CLASS_ID. A null from the pool becomes an
        // SQLException here.
        conn = getConnection ();
        st = conn.createStatement ();
        rs = st.executeQuery (query);
	// The array is built before the finally block, so the result set stays open until it is
	// complete.
	result = descriptionsFromResults (rs, 0);
      }
    catch (Exception e)
      {
        // log exception
        Logger.error (CLASS_ID,
                      "caught: if nullptr exception, connection is likely null",
                      e);
        throw new INTERNAL (e.toString ());
      }
    finally
      {
        // Resources are closed in the reverse order of acquisition, and the connection then goes
        // back to the pool.
        SQLHelper.closeResultSet (rs);
        SQLHelper.closeStatement (st);
        returnConnection (conn);
      }
    return result;
  }
  
  /**
   * Parameterized variant: the rows are read the same way, but failures are logged and null is
   * returned instead of throwing.
   */
  private static Descriptor[] descriptionsFromQuery (String query,
                                                    String[] params)
  {
    Connection conn = null;
    PreparedStatement st = null;
    ResultSet rs = null;
    
    try
      {
        conn = getConnection ();
        st = conn.prepareStatement (query);
        // JDBC parameter indexes start at 1, so params[0] fills the first placeholder.
        for (int i = 0; i < params.length; i++)
          st.setString (i + 1, params[i]);
        rs = st.executeQuery ();
        // Returning inside try still runs the finally block, so resources are released before the
        // caller gets the array.
        return descriptionsFromResults (rs, 0);
      }
    catch (Exception e)
      {
        // log exception
        Logger.error (CLASS_ID,
                      "caught: if nullptr exception, connection is likely null",
                      e);
      }
    finally
      {
        SQLHelper.closeResultSet (rs);
        SQLHelper.closeStatement (st);
        returnConnection (conn);
      }
    // Reached only after an exception was caught.
    return null;
  }
  
  static Parameter[] getMetricParameters (int metricId)
    throws SQLException
  {
    // Rows with parameter_mode 2 are left out. Failures are logged further down and thrown as
    // INTERNAL, so the result is never null.
    return parametersFromQuery (
          new StringBuffer()
          .append("SELECT p.parameter_name, p.parameter_type, p.parameter_mode, p.default_value FROM si_parameters p WHERE p.parameter_mode != 2 AND  p.metric_id = ")
          .append(metricId)
          .toString()
                                );
  }

  /**
   * Same shape as the throwing descriptionsFromQuery: any failure is logged and rethrown as
   * INTERNAL.
   */
  static Parameter[] parametersFromQuery (String query)
  {
    Parameter[] result = null;
    Connection conn = null;
    Statement st = null;
    ResultSet rs = null;
    
    try
      {
        conn = getConnection ();
        st = conn.createStatement ();
        rs = st.executeQuery (query);
	result = parametersFromResults (rs, 0);
      }
    catch (Exception e)
      {
        // log exception
        Logger.error (CLASS_ID,
                      "caught: if nullptr exception, connection is likely null",
                      e);
        throw new INTERNAL (e.toString ());
      }
    finally
      {
        SQLHelper.closeResultSet (rs);
        SQLHelper.closeStatement (st);
        returnConnection (conn);
      }
    return result;
  }
  
  /**
   * Same cap rule as descriptionsFromResults: zero or less means unlimited.
   */
  static Parameter[] parametersFromResults (ResultSet rs,
                                            int maxCount)
      throws SQLException
  {
    Collection coll = new Vector ();
    
    if (maxCount <= 0)
      maxCount = Integer.MAX_VALUE;
    
    int count = 0;
    
    for (; rs.next () && count < maxCount;)
      {
        count ++;
        coll.add (parameterFromResult (rs));
      } // for
    
    Parameter[] result = new Parameter[coll.size ()];
    int nn = 0;
    for (Iterator it = coll.iterator ();it.hasNext ();)
      result[nn ++] = (Parameter)it.next ();
    
    return result;
  } // parametersFromResults
  
  
  /**
   * Columns are read by position as name, type, mode and default value.
   */
  static Parameter parameterFromResult (ResultSet rs)
    throws SQLException
  {
    String paramName = rs.getString (1);
    // Stored codes are one-based while generated IDL enums start at 0, so a stored 1 maps to the
    // enum value 0. An out-of-range code makes from_int throw BAD_PARAM, which parametersFromQuery
    // turns into INTERNAL.
    ParameterType paramType = ParameterType.from_int (rs.getInt (2) - 1);
    ParameterMode paramMode = ParameterMode.from_int (rs.getInt (3) - 1);
    // Each parameter gets a fresh Any, which stays empty when the stored default is null.
    Any paramValue = Controller.getORB ().create_any ();
    
    insertAny (paramValue, paramType, rs.getString (4));
    
    return new Parameter (paramName, paramType, paramMode, paramValue);
  } // parameterFromResult

  static void insertAny (Any any, ParameterType famType, String value)
  {
    // A null default leaves the Any with nothing inserted.
    if (value == null)
      return;
    
    // Types 0 and 1 are stored as strings, 2 as a 64-bit longlong and 3 as a 32-bit long. Any
    // other type leaves the Any empty. A non-numeric default for types 2 or 3 throws
    // NumberFormatException, and the parameter query then fails with INTERNAL.
    switch (famType.value ())
      {
        
      case ParameterType._pt_string:
        any.insert_string (value);
        break;
      case ParameterType._pt_date:
        any.insert_string (value);
        break;
      case ParameterType._pt_number:
        any.insert_longlong (Long.parseLong (value));
        break;
      case ParameterType._pt_int:
        any.insert_long (Integer.parseInt (value));
        break;
      } // switch
  }
  
  /**
   * Pool access shared by every query helper here.
   */
  static Connection getConnection ()
      throws SQLException
  {
    Connection connection = null;
    connection =
        Controller.getConnectionPool ().getConnection(CLASS_ID);
    if (connection == null)
	throw new SQLException("None default connections available.");
    return connection;
  } // getConnection ()

  /**
   * Returns connection to connection pool.
   */
  static void
  returnConnection (Connection connection)
  {
    // Hands the connection back to the same pool it was borrowed from.
    Controller.getConnectionPool().returnConnection(connection);
  } // returnConnection ();

} // MetricDescription
