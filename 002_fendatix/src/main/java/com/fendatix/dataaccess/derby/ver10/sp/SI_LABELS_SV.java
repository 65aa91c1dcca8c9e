package com.fendatix.dataaccess.derby.ver10.sp;

import java.sql.SQLException;

/**
 * Java version of the SI_LABELS_SV package functions: the label types of SI_LABELS.
 */
public class SI_LABELS_SV {

    public static String getPushInfoletType() {
        return "PushInfolet";
    }

    public static String getInfoletType() {
        return "Infolet";
    }

    public static String getEmailActionType() {
        return "EmailAction";
    }

    public static String getInfoletFilterParameterType() {
        return "FilterParameter";
    }

    /**
     * A label of an object page: 1 mode, 2 page id, 3 page type, 4 key, 5 value, 6 large value
     * (taken when the value is empty), 7 description, 8 locale id, created by, creation date, last
     * updated by, last update date, xml, comments, error code, error message.
     */
    public static class process_label extends TableProcedure {
        protected void run() throws SQLException {
            char mode = mode(1);
            Object[] key = { num(2), str(3), str(4), str(8) };
            exec("DELETE FROM SI_LABELS WHERE PAGE_ID = ? AND PAGE_TYPE = ? AND KEY = ? AND LOCALE_ID = ?", key);
            if (mode != 'D')
                write('I', "SI_LABELS", 0, "PAGE_ID, PAGE_TYPE, KEY, LOCALE_ID, VALUE, CREATION_DATE",
                    SI_USER_SV.concat(key, str(5) != null ? str(5) : str(6), now()));
        }
    }

    /**
     * Gives every enabled locale the labels it lacks, with the value of the label in another
     * locale: 1 error code, 2 error message.
     */
    public static class insert_labels extends TableProcedure {
        protected void run() throws SQLException {
            exec("INSERT INTO SI_LABELS (PAGE_ID, PAGE_TYPE, KEY, LOCALE_ID, VALUE, CREATION_DATE)"
                + " SELECT L.PAGE_ID, L.PAGE_TYPE, L.KEY, O.LOCALE_ID, MIN(L.VALUE), CURRENT_TIMESTAMP FROM SI_LABELS L, SI_LOCALES O"
                + " WHERE O.ENABLED_FLAG = 'Y' AND NOT EXISTS (SELECT 1 FROM SI_LABELS X WHERE X.PAGE_ID = L.PAGE_ID AND X.PAGE_TYPE = L.PAGE_TYPE"
                + " AND X.KEY = L.KEY AND X.LOCALE_ID = O.LOCALE_ID) GROUP BY L.PAGE_ID, L.PAGE_TYPE, L.KEY, O.LOCALE_ID");
        }
    }
}
