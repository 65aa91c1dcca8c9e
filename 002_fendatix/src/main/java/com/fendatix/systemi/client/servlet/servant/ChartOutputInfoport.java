/*
 * Loads the dashboard id, presentation id and position for an infoport from the first row of a
 * query and keeps them in three fields. fillDetails builds the query with getQuery, which is
 * defined outside this class, and reads its first row through SQLHelper.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

class ChartOutputInfoport extends Infoport {
    int dashboardId;
    int presentationId;
    int position;

    ChartOutputInfoport(Infoport reference) {
        super(reference);
    }

    public void fillDetails(Connection co, String id, String justId, InfocenterTabs hmDashboards) {
        try {
            final HashMap hmTemp = new HashMap();
            // Only the first row is read: column 3 becomes the presentation id, 5 the dashboard id
            // and 6 the position. They are staged in a final map because the anonymous handler can
            // only reach final locals.
            SQLHelper.executeQuery(co, getQuery(id, justId), new ResultHandler() {
                public void handle(ResultSet rs) throws SQLException {
                    if (rs.next()) {
                        hmTemp.put(ITEM_ID, new Integer(rs.getInt(3)));
                        hmTemp.put("presentpos", new Integer(rs.getInt(6)));
                        hmTemp.put("dashboardid", new Integer(rs.getInt(5)));
                    }
                }
            });

            // If the query returns no row, these lookups yield null, unboxing throws
            // NullPointerException, and the catch rethrows it.
            dashboardId = ((Integer) hmTemp.get("dashboardid")).intValue();
            presentationId = ((Integer) hmTemp.get(ITEM_ID)).intValue();
            position = ((Integer) hmTemp.get("presentpos")).intValue();

        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so checked exceptions need no
        // throws clause; the return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
