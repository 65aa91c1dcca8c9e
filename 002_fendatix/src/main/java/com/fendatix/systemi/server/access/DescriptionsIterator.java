/*
 * Serves a JDBC result set of metric descriptions to remote callers as an iterator: rows are
 * converted by MetricDescription and handed out in batches. destroy releases the result set, its
 * statement and the pooled connection, and runs again on finalization. Once destroy has nulled the
 * result set, further destroy calls do nothing.
 */
package com.fendatix.systemi.server.access;

import com.fendatix.log.Logger;
import com.fendatix.systemi.distributed.infolet.DescriptorHolder;
import com.fendatix.systemi.distributed.infolet.DescriptorsHolder;
import com.fendatix.systemi.distributed.infolet._IteratorImplBase;
import com.fendatix.systemi.server.common.Controller;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DescriptionsIterator extends _IteratorImplBase {
    /**
     * The open cursor that each read advances; it is null after destroy has released it.
     */
    ResultSet rs;
    static final String CLASS_ID = "DescriptionsIterator";

    public DescriptionsIterator(ResultSet rs) {
        super();
        this.rs = rs;
    }

    /**
     * Returns the next description from the set.
     */
    @Override public boolean next_one(DescriptorHolder description) {
        DescriptorsHolder container = new DescriptorsHolder();
        // A single description is read as a batch of one, so both methods share the same
        // conversion and error handling.
        boolean rc = next_n(1, container);
        if (rc) {
            description.value = container.value[0];
        }
        return rc;
    }

    /**
     * Reads up to len descriptions from the result set into descriptions.
     */
    @Override public boolean next_n(int len, DescriptorsHolder descriptions) {
        boolean rc = true;
        try {
            descriptions.value = MetricDescription.descriptionsFromResults(rs, len);
        } catch (SQLException e) {
            Logger.error(CLASS_ID, "", e);
            rc = false;
        }
        return rc;
    }

    /**
     * Closes the result set and its statement and returns the connection
     * to the pool.
     */
    @Override public void destroy() {
        if (null == rs) return;
        try {
            // The statement and connection are fetched before closing, because a closed result set
            // can no longer hand them out.
            Statement s = rs.getStatement();
            java.sql.Connection conn = s.getConnection();
            rs.close();
            rs = null;
            s.close();
            returnConnection(conn);
        } catch (SQLException e) {
            Logger.error(CLASS_ID, "", e);
        } catch (NullPointerException e) {
            Logger.error(CLASS_ID, "", e);
        }
    }

    @Override protected void finalize() {
        destroy();
    }

    void returnConnection(Connection conn) {
        Controller.getConnectionPool().returnConnection(conn);
    }
}
