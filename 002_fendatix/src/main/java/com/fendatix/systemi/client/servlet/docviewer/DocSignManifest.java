/*
 * Builds the signature lines shown for a document as a list of maps whose "item" value is either a
 * section heading or one formatted signature. getSignatureList picks the stored queries by
 * document state and formats each with the document id. It then appends the entries that
 * signListFromDB makes from the rows. The connection is only passed through and is not closed
 * here.
 */
package com.fendatix.systemi.client.servlet.docviewer;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import lombok.SneakyThrows;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DocSignManifest {
    public static final String CLASS_ID = "DocSignManifest";

    public static List getSignatureList( Connection conn,
                                  long docId,
                                  String state
                                ) {
	// Only "Obsolete", "Production" and "In Process" add anything; any other state returns an
	// empty list, and a null state throws NullPointerException.
	List list = new ArrayList();
	String query = "";
	if ( state.equals("Obsolete") ) {
		// document is being processed by Obsolete Process:
		// signatures during obsoletion followed by the
		// signatures during approval
		Map map = new HashMap();
		map.put( "item", "SIGNATURES DURING OBSOLETION");
		list.add(map);
	
		query =
			MessageFormat.format(
			SQLHelper.getQuery("dms_sign_obsolete"),
				new Object[] { new Long(docId) }
			);

		list.addAll(signListFromDB( conn, query ));

		// This separator entry between the two sections has no "item" key, unlike the headings and
		// the signature rows.
		Map map1 = new HashMap(1);
		map1.put("empty",map1);	

		list.add(map1);

		Map map2 = new HashMap();
		map2.put( "item", "SIGNATURES DURING APPROVAL");
		list.add(map2);
		
		query = MessageFormat.format(
			SQLHelper.getQuery("dms_sign_prod"),
				new Object[] { new Long(docId) }
			);

		list.addAll(signListFromDB( conn, query ));
	} else if ( state.equals("Production") ) {
		// document has gone thru approval process
		Map map = new HashMap();
		map.put("item","SIGNATURES DURING APPROVAL");
		list.add(map);

		query = MessageFormat.format(
			SQLHelper.getQuery("dms_sign_prod"),
				new Object[] { new Long(docId) }
			);
		list.addAll(signListFromDB( conn, query ));
	} else if ( state.equals("In Process")) {
             Map map = new HashMap();
                map.put("item","SIGNATURES DURING APPROVAL");
                list.add(map);

                query = MessageFormat.format(
                        SQLHelper.getQuery("dms_sign_in_process"),
                                new Object[] { new Long(docId) }
                        );
                list.addAll(signListFromDB( conn, query ));
        }
        // Logs only the last query built, or an empty string when no state matched.
        Logger.debug(CLASS_ID,"query for signatures:"+query, null );
        return list;
    }

    // builds one list entry per signature row returned by the query

    @SneakyThrows
    static List signListFromDB ( final Connection conn,
				final String query ) {
            // @SneakyThrows lets an SQLException from executeQuery reach callers of
            // getSignatureList without being declared.
            final List signList = new ArrayList();
            SQLHelper.executeQuery(
                conn,
                query,
                new ResultHandler() {

                    boolean aprAdded = false;
                    boolean obsAdded = false;

                public void handle(ResultSet rs) throws SQLException {
                        while ( rs.next() ) {
                        Logger.debug(CLASS_ID,
                                     rs.getString(1) + ":" +
                                     rs.getString(2) + ":" +
                                     rs.getString(3) + ":" +
                                     rs.getString(4),
                                     null);
                        Map map = new HashMap(1);
                        // Column 3 is the signature meaning; a null or "N/A" meaning still adds an
                        // entry, but as an empty map without "item".
                        String str = rs.getString(3);
                        if ( str != null && !str.equals("N/A") ) {
                        String act = str.toUpperCase();
                        // Turns the meaning into a past-tense word: "APPROVING" is cut at its
                        // first "ING" to "APPROV", gains "ed" and is recased to "Approved", while
                        // "Review" becomes "Reviewed".
                        if ( act.endsWith("ING") ) {
                                act = act.substring(0,act.indexOf("ING"));
                                act = act + "ed";
                        } else
                                act = act+"ed";
                        act = act.substring(0,1).toUpperCase() +
                                        act.substring(1,act.length()).toLowerCase();
                        // Columns 2, 1 and 4 fill the rest of the line, giving e.g. "Approved by
                        // <full name> (<user name>) on <time>".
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
