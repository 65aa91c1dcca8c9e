package com.fendatix.systemi.sql;

import com.fendatix.log.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The enabled locales of SI_LOCALES, read once and kept until refresh().
 */
public class NLSHelper {
    private static final String CLASS_ID = "NLSHelper";
    private static final NLSHelper nlsHelper = new NLSHelper();

    /** Row of each enabled locale (column name in upper case to value), by LOCALE_STRING. */
    private List locales;

    private NLSHelper() {
    }

    public static NLSHelper getNLSHelper() {
        return nlsHelper;
    }

    /** Forgets the locales read, so that the next call reads them again. */
    public synchronized void refresh() {
        this.locales = null;
    }

    private synchronized List rows(Connection conn) {
        if (this.locales == null && conn != null) {
            Statement stmt = null;
            ResultSet rs = null;
            try {
                stmt = conn.createStatement();
                rs = stmt.executeQuery("SELECT * FROM SI_LOCALES WHERE ENABLED_FLAG = 'Y' ORDER BY LOCALE_STRING");
                ResultSetMetaData md = rs.getMetaData();
                List l = new ArrayList();
                while (rs.next()) {
                    Map row = new HashMap();
                    for (int i = 1; i <= md.getColumnCount(); i++)
                        row.put(md.getColumnName(i).toUpperCase(), rs.getObject(i));
                    l.add(row);
                }
                this.locales = l;
            } catch (SQLException e) {
                Logger.error(CLASS_ID, "Cannot read the locales.", e);
            } finally {
                SQLHelper.closeAll(rs);
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (SQLException e) {
                        Logger.error(CLASS_ID, "Cannot close the statement.", e);
                    }
                }
            }
        }
        return this.locales == null ? new ArrayList() : this.locales;
    }

    /**
     * The enabled locales, a new map each: "locale" (LOCALE_STRING), "locale_id" (LOCALE_ID, which
     * the user group pages post) and "name" (DESCRIPTION).
     */
    public List getLocales(Connection conn) {
        List result = new ArrayList();
        for (Iterator i = rows(conn).iterator(); i.hasNext();) {
            Map row = (Map) i.next();
            HashMap m = new HashMap();
            m.put("locale", row.get("LOCALE_STRING"));
            m.put("locale_id", row.get("LOCALE_ID"));
            m.put("name", row.get("DESCRIPTION"));
            result.add(m);
        }
        return result;
    }

    /**
     * The value of the SI_LOCALES column of an enabled locale; null when there is none.
     */
    public Object getValue(Connection conn, String locale, String column) {
        for (Iterator i = rows(conn).iterator(); i.hasNext();) {
            Map row = (Map) i.next();
            if (locale != null && locale.equals(row.get("LOCALE_STRING")))
                return row.get(column.toUpperCase());
        }
        return null;
    }
}
