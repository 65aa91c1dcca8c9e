/*
 * Loads and checks the archive period interval of an enterprise, application or metric, and fills
 * a template value map that the page renders. On an initial load, prepareArchiveInterval reads the
 * unit choices from SI_LOOKUPS, the intervals of the enterprise's applications, and either the
 * object's stored interval or the default taken from its parent, then marks the matching unit as
 * selected. On a submit it reads the posted interval and unit from the request and reselects the
 * unit using the choices an earlier load stored in the same map. It then range-checks the number.
 * Each database read logs its errors and returns empty or partial results instead of throwing.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class ArchiveInterval { 

/**
 * Message from the last submit check; an empty string means the input passed, and getArchiveMsg
 * returns it.
 */
public String archiveMsg = "";
public String enterprise_id = ""; 
private static final String CLASS_ID = "ArchiveInterval";

/**
 * Holds one interval row; every field starts as an empty string, so a lookup that finds no row
 * yields empty values.
 */
public class ArchiveDetail { 
   String app = "";
   String interval = "";
   String unit = ""; 
   String unitCode = "";
}

/**
 * Returns true only when a submitted interval fails the check; the initial-load path always
 * returns false. The submit path reads "archiveUnitChoices" from val, so the same map must first
 * pass through an initload call.
 */
public boolean prepareArchiveInterval(boolean initload, boolean defaultCalled,
  String ent_id, String objname, String idStr, Connection con, 
  HttpServletRequest request, HashMap val ) {

    Logger.debug(CLASS_ID, "ent_id/objType/id... "+ ent_id+" ... "+objname+ " ... "+idStr, null );

    boolean hasError = false; 

    if (initload) {  // initiate
      Vector appInterback = new Vector (); 
      // An ent_id of "0" skips the per-application query, so the page gets an empty list and no
      // "x_archive_app_loop" entry.
      if (!ent_id.equals("0")) // look for by search is not enterprise 
        appInterback = getAppVsArchiveIntervalChoices(ent_id, val, con); 
      val.put("appVsArchiveInterval", appInterback);   

      Vector unitVC = getArchiveUnitChoices (con);
      val.put("archiveUnitChoices", unitVC);
      // get interval data from db
      ArchiveDetail ad = new ArchiveDetail (); 
      // defaultCalled takes the interval inherited from the parent level (see getDefaultInterval);
      // otherwise the object's own stored row is read.
      if (defaultCalled )  { 
        ad = getDefaultInterval ( objname, idStr, con, unitVC );   
      }else {
        ad = getStoredInterval  ( objname, idStr, con);
      }
      val.put( "x_archive_period_interval", ad.interval ); 
      // Selection matches on the unit's meaning text, not its code.
      loadSelector(ad.unit, unitVC, val);
   }else {
      // Cleared first so a message from an earlier submit cannot make this one fail.
      archiveMsg = "";
      String arch_int = (UnicodeHelper.getStringParameterValue(request, "x_archive_period_interval")).toString(); 
      String arch_type = (UnicodeHelper.getStringParameterValue(request, "x_archive_period_interval_type")).toString();   
      val.put("x_archive_period_interval", arch_int ); 

      // The cast assumes an earlier load stored a Vector of [code, meaning] rows under this key.
      loadSelector(arch_type, (Vector) val.get("archiveUnitChoices"), val);

      try {
        // Accepts 0 through 9999 inclusive. "10000" or "-1" gives the range message, while "abc"
        // or an empty field throws and gives the not-a-number message.
        int int_arch_int = Integer.parseInt(arch_int);
        if ( int_arch_int < 0 || int_arch_int > 9999 )
          archiveMsg = "Input is out of range";   
      }catch (java.lang.NumberFormatException e){ 
          archiveMsg = "Input is not a number"; 
      }
      if (archiveMsg.length() > 0) hasError = true; 
    }
    return hasError; 
}

 public String getArchiveMsg() { return archiveMsg; } 

/**
 * Turns each [code, meaning] row into a map with value, name and selected, and stores them as an
 * array under "x_archive_interval_loop". With rows (1, Weeks) and (2, Months) and arch_type
 * "months", only the second map gets "Selected", because the comparison ignores case and uses the
 * meaning.
 */
public void loadSelector (String arch_type , Vector unitVC, HashMap val ) {
  Vector selVC = new Vector();
  for ( int i = 0; i < unitVC.size(); i++ ) {
    Vector unitObj = (Vector) unitVC.elementAt (i);
    String code = unitObj.elementAt(0).toString(); 
    String meaning = unitObj.elementAt(1).toString(); 
    HashMap unitHash = new HashMap();
    unitHash.put("value", code);
    unitHash.put("name", meaning);
    String selected = ""; 
    if (arch_type.equalsIgnoreCase ( meaning) ) selected = "Selected";
    unitHash.put("selected", selected);
    selVC.add(unitHash);
  }
  // Copying into an array gives the template a HashMap[] rather than a Vector.
  HashMap[] val_row = new HashMap [selVC.size()];  
  selVC.copyInto( val_row);       
  val.put( "x_archive_interval_loop", val_row );
}


/**
 * The default comes from one level up: an Application reads the SI_ENT row and a Metric reads the
 * SI_ENT_APPLICATIONS row, so idStr must be the parent's id here. An Enterprise gets an empty
 * interval and the first unit choice, which requires unitVC to have at least one row. Any other
 * objname returns an empty ArchiveDetail.
 */
public ArchiveDetail getDefaultInterval( String objname, String idStr, 
     Connection con, Vector unitVC ) {
   ArchiveDetail ad = new ArchiveDetail(); 
   Vector query_str = new Vector();
   if (objname.equalsIgnoreCase("Enterprise")) {
      Vector unitObj = (Vector) unitVC.elementAt (0);
      ad.interval = ""; 
      ad.unitCode = unitObj.elementAt(0).toString();
      ad.unit = unitObj.elementAt(1).toString(); 
   } else if (objname.equalsIgnoreCase("Application")) { 
      query_str.addElement ("SI_ENT");
      query_str.addElement ("ENTERPRISE_ID"); 
      query_str.addElement (idStr);
      ad = queryForArchiveInterval ( query_str, con );
   } else if (objname.equalsIgnoreCase("Metric")) { 
      query_str.addElement ("SI_ENT_APPLICATIONS"); 
      query_str.addElement ("APPLICATION_ID"); 
      query_str.addElement (idStr);  
      ad = queryForArchiveInterval ( query_str, con );
   }
   return ad; 
}

/**
 * Unlike getDefaultInterval, each object type reads its own table, keyed by its own id column; an
 * unknown objname returns an empty ArchiveDetail.
 */
public ArchiveDetail getStoredInterval ( String objname, String idStr, Connection con ) {
    ArchiveDetail ad = new ArchiveDetail(); 
    Vector query_str = new Vector();
    if (objname.equalsIgnoreCase("Enterprise")) {  
      query_str.addElement ("SI_ENT");
      query_str.addElement ("ENTERPRISE_ID");
      query_str.addElement (idStr);
      ad = queryForArchiveInterval ( query_str, con );
    } else if (objname.equalsIgnoreCase("Application")) { 
      query_str.addElement ("SI_ENT_APPLICATIONS");
      query_str.addElement ("APPLICATION_ID");
      query_str.addElement (idStr);
      ad = queryForArchiveInterval ( query_str, con );
    } else if (objname.equalsIgnoreCase("Metric")) { 
      query_str.addElement ("SI_METRICS");
      query_str.addElement ("METRIC_ID");
      query_str.addElement (idStr);
      ad = queryForArchiveInterval ( query_str, con );
    }
    return ad;
}

/**
 * query_str must hold the table name, key column and key value, in that order. The first two are
 * pasted into the SQL text and only the value is bound. For SI_ENT it builds "Select
 * a.ARCHIVE_PERIOD_INTERVAL, a.ARCHIVE_PERIOD_INTERVAL_TYPE, b.MEANING from SI_ENT a, SI_LOOKUPS b
 * where ENTERPRISE_ID=? and ...", joined to the lookup row of the stored unit code.
 */
public ArchiveDetail queryForArchiveInterval(Vector query_str, Connection con) {
    ArchiveDetail ad = new ArchiveDetail(); 
    ResultSet rs =null;
    PreparedStatement stmt = null;
    String cmd = null;
    String tableName = query_str.elementAt(0).toString();
    String keyName = query_str.elementAt(1).toString();
    String keyValue = query_str.elementAt(2).toString();
    String outValue = "ARCHIVE_PERIOD_INTERVAL";
    String outValue_t = "ARCHIVE_PERIOD_INTERVAL_TYPE";
    String outValue_desc = "MEANING";
    StringBuffer query = new StringBuffer ("Select a.");    
    query.append ( outValue ).append(", a.").append(outValue_t).append(", b.").append(outValue_desc).append( " from ")
      .append (tableName).append (" a, SI_LOOKUPS"). append (" b");
    query.append (" where ").append( keyName ).append("=?")
      .append( " and b.LOOKUP_CODE = a.ARCHIVE_PERIOD_INTERVAL_TYPE")
      .append( " and b.LOOKUP_TYPE = 'ARCHIVE_DISP_IN_TYPE'");  
    cmd = query.toString(); 
    Logger.debug(CLASS_ID, "quer...  "+cmd, null );

    try {
      stmt = con.prepareStatement(cmd);
      stmt.setString(1, keyValue);
      rs = stmt.executeQuery();
      // If several rows match, the last one wins. If none match, or the stored unit code has no
      // ARCHIVE_DISP_IN_TYPE lookup, the fields stay empty.
      while( rs.next() ) {
       ad.interval = rs.getString( outValue );
       ad.unitCode = rs.getString ( outValue_t);
       ad.unit = rs.getString ( outValue_desc);
      }
      rs.close();         
      stmt.close();
    } catch (SQLException e) {
      Logger.error(CLASS_ID, "in queryForArchiveInterval", e);
    } catch(Exception e) {
      Logger.error(CLASS_ID, "in queryForArchiveInterval", e);
    }finally {
        SQLHelper.closeResultSet(rs);
        SQLHelper.closeStatement(stmt);
    }
    return ad; 
 }



/**
 * Returns each ARCHIVE_DISP_IN_TYPE lookup as a two-element Vector [lookup_code, meaning], in the
 * order the database returns them. On error it logs and returns the rows read so far, possibly
 * none.
 */
public Vector getArchiveUnitChoices (Connection con )  {
    ResultSet rs =null;
    Statement stmt = null;
    Vector unitChoice = new Vector();
    try {
     String cmd  = "Select lookup_code, meaning from si_lookups where lookup_type = 'ARCHIVE_DISP_IN_TYPE'";
     Logger.debug(CLASS_ID, "query...  "+cmd, null );
     stmt = con.createStatement();
     rs = stmt.executeQuery(cmd);
     while( rs.next() ) {
      Vector unitObj = new Vector ();
      unitObj.addElement(rs.getString("lookup_code"));
      unitObj.addElement(rs.getString("meaning"));
      unitChoice.addElement(unitObj);    
     }
     rs.close();         
     stmt.close();
    } catch (SQLException e) {
      Logger.error(CLASS_ID, "in getArchiveUnitChoices", e);
    } catch(Exception e) {
      Logger.error(CLASS_ID, "in getArchiveUnitChoices", e);
    }finally {
        SQLHelper.closeResultSet(rs);
        SQLHelper.closeStatement(stmt);
    }
    return unitChoice;
}


/**
 * Returns the applications of one enterprise with their intervals, and also stores them in val
 * under "x_archive_app_loop". Applications whose interval type has no matching lookup are dropped
 * by the join.
 */
public Vector getAppVsArchiveIntervalChoices (String ent_id, HashMap val, Connection con )  {
  ResultSet rs =null;
  PreparedStatement stmt = null;
  Vector appInter = new Vector();
  try {
    String query = "Select a.APPLICATION_NAME, a.archive_period_interval,"; 
    query += " a.archive_period_interval_type, b.meaning from SI_ENT_APPLICATIONS a, si_lookups b";
    query += " where a.enterprise_id=?";
    query += " and lookup_type = 'ARCHIVE_DISP_IN_TYPE'";
    query += " and lookup_code = a.archive_period_interval_type";
    String cmd  = query;
    Logger.debug(CLASS_ID, "query...  "+cmd, null );
    stmt = con.prepareStatement(cmd);
    stmt.setString(1, ent_id);
    rs = stmt.executeQuery();
    while( rs.next() ) {
      ArchiveDetail ad = new ArchiveDetail();
      ad.app = rs.getString( "APPLICATION_NAME");
      ad.interval = rs.getString("archive_period_interval");
      ad.unitCode = rs.getString("archive_period_interval_type");
      ad.unit = rs.getString("meaning");
      appInter.addElement(ad);
    }
    rs.close();         
    stmt.close();

    Vector app_row = new Vector (); 
    for ( int  i = 0; i < appInter.size(); i++ ) { 
      ArchiveDetail ad = (ArchiveDetail) appInter.elementAt (i);
      HashMap app_one_row = new HashMap(); 
      // Packs each row into one ":::"-separated string, for example "Sales:::30:::2:::Days".
      String app_arch_str = ad.app + ":::"+ ad.interval +":::"+ ad.unitCode+":::"+ad.unit;
      app_one_row.put("appArchiveValue", app_arch_str);  
      app_row.add(app_one_row);
    }
    HashMap[] val_row = new HashMap [app_row.size()];  
    app_row.copyInto( val_row);   
    // Set only when the whole query succeeds; on an exception the key stays absent.
    val.put("x_archive_app_loop", val_row);
  } catch (SQLException e) {
    Logger.error(CLASS_ID, "in getAppVsArchiveIntervalChoices", e);
  } catch(Exception e) {
    Logger.error(CLASS_ID, "in getAppVsArchiveIntervalChoices", e);
  }finally {
    SQLHelper.closeResultSet(rs);
    SQLHelper.closeStatement(stmt);
  }
  return appInter;
}
}
