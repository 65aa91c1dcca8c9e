package com.fendatix.dataaccess.derby.ver10.sp;

import java.sql.SQLException;

/**
 * Java version of the SI_I18N_SV package procedures (languages of the installation).
 */
public class SI_I18N_SV {

    /**
     * Enables a locale: 1 locale (en_US), 2 error code, 3 error message. The locale is flagged
     * enabled and listed among the enabled locales; an unknown locale is refused.
     */
    public static class enablelocale extends TableProcedure {
        protected void run() throws SQLException {
            Object[] locale = rows("SELECT LOCALE_ID, DESCRIPTION FROM SI_LOCALES WHERE LOCALE_STRING = ?", str(1)).stream().findFirst().orElse(null);
            if (locale == null)
                throw failure("Locale " + str(1) + " does not exist");
            exec("UPDATE SI_LOCALES SET ENABLED_FLAG = 'Y' WHERE LOCALE_ID = ?", locale[0]);
            link('I', "SI_ENABLED_LOCALES", "LOCALE_ID, DESCRIPTION", locale);
        }
    }

    /**
     * The installation's default locale (the first enabled one), which Createlovvalues lists as
     * DEFAULT.
     */
    public static String getDefaultLocaleId(java.sql.Connection conn) throws SQLException {
        return Generic.lookupString(conn, "SELECT MIN(LOCALE_ID) FROM SI_LOCALES WHERE ENABLED_FLAG = 'Y'", new Object[0]);
    }
}
