/*
 * Loads the rows of si_metric_columns for one metric, tagged SrcMetricColumn in output. getAllFor
 * runs a parameterised query ordered by column_sequence and fills one new instance per row through
 * the inherited getFrom, which reads the columns marked for loading. A null metric id returns an
 * empty collection without querying; the statement and result set are closed even when an
 * exception propagates.
 */
package com.fendatix.systemi.migrate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Vector;

public class SrcMetricColumn extends Column {

	public String name() {
		return "SrcMetricColumn";
	}

	String getImportProcName() {
		return "";
	}
	
	public static Collection getAllFor(String metricId, Connection conn) throws SQLException {
        PreparedStatement s = null;
        ResultSet rs = null;
        Collection ans = new Vector();
        if (metricId!=null) {
        	try {
	            s = conn.prepareStatement("SELECT * FROM si_metric_columns WHERE metric_id = ? ORDER BY column_sequence");
	            s.setString(1, metricId);
	            rs = s.executeQuery();
	            while (rs.next()) {
	                SrcMetricColumn met = new SrcMetricColumn();
	                met.getFrom(rs);
	                ans.add(met);
	            }
        	} finally {
        		Sql.safeClose(s);
        		Sql.safeClose(rs);
        	}
        }
        return ans;
	}
}
