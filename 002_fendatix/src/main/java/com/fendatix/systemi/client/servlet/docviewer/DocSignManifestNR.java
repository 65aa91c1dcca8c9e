/*
 * Builds the same kind of "item" map list as DocSignManifest, but from signature audit rows
 * selected by infolet and instance ids using inline SQL. A heading is chosen first, and obsolete
 * documents get an extra section with the approval signatures of an earlier revision. The
 * signatures of the instance's own process are appended last, and rows come newest first.
 * signListFromDB formats each row, the connection is used but not closed, and a null state throws
 * NullPointerException.
 */
package com.fendatix.systemi.client.servlet.docviewer;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import lombok.SneakyThrows;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DocSignManifestNR {
    public static final String CLASS_ID = "DocSignManifest";

    public static List getSignatureList( Connection conn,
                                         long infoletId,
                                         long instanceId,
                                         String state
                               ) {
		List list = new ArrayList();
		String query = "";
	
		if ( state.equals("Obsolete") ) {
		
		// document is being processed by Obsolete Process
		// retrieve signatures for the earlier revisions of the same 
		// document for approval
		
		query = "select b.user_name, b.first_name || ' ' || b.last_name, " +
				"a.signature_meaning, to_char(a.timestamp, 'DD-Mon-YYYY HH:MI AM') " +
				"from si_user_signature_audit a, si_users b where a.user_id = b.user_id " +
				"and a.infolet_id =" + infoletId + " and a.success_flag = 'Y'" +  
                                " and a.signature_meaning is not null" + 
				" and a.process_instance_id in" +
				"  (select max(a.process_instance_id)" +
				" \tfrom ms_dms_documents a" +
				" \twhere a.process_instance_id <> " +
				" \t(select b.process_instance_id " +
				"\t\t\tfrom ms_dms_documents b" +
				"\t\t\twhere b.obsolete_flag = 'Y'" +
				"\t\t  and b.instance_id=" + instanceId +
				"    AND a.document_name = b.document_name))" + 
		    		" and a.instance_id <= " + instanceId +
				" order by a.timestamp desc";
		Logger.debug(CLASS_ID,"query for signatures of prev stage of obsolete process:"+query,null);

		    Map map = new HashMap(1);
                    map.put( "item", "SIGNATURES DURING APPROVAL");
                    list.add(map);

		    list.addAll(signListFromDB( conn, query ));

		    // A blank " " item separates the approval signatures from the obsoletion heading; the
		    // common query below fills that section.
		    Map map1 = new HashMap(1);
		    map1.put("item"," ");	

		    list.add(map1);

		    Map map2 = new HashMap(1);
		    map2.put( "item", "SIGNATURES DURING OBSOLETION");
		    list.add(map2);        
		} else {
		    Map map = new HashMap(1);
                    Logger.debug(CLASS_ID, "select initial_action from si_"+infoletId+"_t where instance_id="+instanceId,null);
		    // Other states still get the obsoletion heading when the instance row's
		    // initial_action, trimmed and compared ignoring case, is "Obsolete Document". The
		    // infolet id is part of the table name si_<infoletId>_t, so it is concatenated into
		    // the SQL text.
		    if ( SQLHelper.executeQuery( conn,
						  "select initial_action from si_"+infoletId+"_t where instance_id="+instanceId,
						  1,
						  ""
				)
				.trim()
				.equalsIgnoreCase("Obsolete Document") ) {
			
			map.put( "item", "SIGNATURES DURING OBSOLETION");
		    } else {
			map.put("item","SIGNATURES DURING APPROVAL");
		    }
		    list.add(map);
		}

		// Runs for every state: signatures whose process_instance_id is one recorded for this
		// instance in si_<infoletId>_t, from instance ids up to instanceId.
		query = "select b.user_name, b.first_name || ' ' || b.last_name, " +
                                "a.signature_meaning, to_char(a.timestamp, 'DD-Mon-YYYY HH:MI AM') " +
                                "from si_user_signature_audit a, si_users b where a.user_id = b.user_id " +
                                "and a.infolet_id =" + infoletId +
				" and a.success_flag = 'Y'" +
				" and a.signature_meaning is not null" +
				" and a.process_instance_id in" +
				" (select process_instance_id from si_" +
				 infoletId + "_t where instance_id=" + instanceId + ")" +
    				" and a.instance_id <= " + instanceId +
                                " order by a.timestamp desc";

		Logger.debug(CLASS_ID,"query for signatures :"+query, null );
		list.addAll(signListFromDB( conn, query ));
        	return list;
    }

    // builds one list entry per signature row returned by the query

    @SneakyThrows
    static List signListFromDB ( final Connection conn,
				final String query ) {
            // Formats rows the same way as DocSignManifest.signListFromDB: a meaning of
            // "REVIEWING" becomes "Reviewed by <full name> (<user name>) on <time>", and a null or
            // "N/A" meaning adds an entry with no "item". @SneakyThrows lets SQLException pass
            // undeclared.
            final List signList = new ArrayList();
            SQLHelper.executeQuery(
                conn,
                query,
                new ResultHandler() {
                    
                public void handle(ResultSet rs) throws SQLException {
                        while ( rs.next() ) {
                        Logger.debug(CLASS_ID,
                                     rs.getString(1) + ":" +
                                     rs.getString(2) + ":" +
                                     rs.getString(3) + ":" +
                                     rs.getString(4),
                                     null);
                        Map map = new HashMap(1);
                        String str = rs.getString(3);
                        if ( str != null && !str.equals("N/A") ) {
                        String act = str.toUpperCase();
                        if ( act.endsWith("ING") ) {
                                act = act.substring(0,act.indexOf("ING"));
                                act = act + "ed";
                        } else
                                act = act+"ed";
                        act = act.substring(0,1).toUpperCase() +
                                        act.substring(1,act.length()).toLowerCase();
                        map.put("item", act
                                        + " by " + rs.getString(2)
                                        + " (" + rs.getString(1)
                                        + ") on " +  rs.getString(4)
                                  );
                        }
                        signList.add(map);
                    }
                }
                }
            );
            return signList;
    }
}
