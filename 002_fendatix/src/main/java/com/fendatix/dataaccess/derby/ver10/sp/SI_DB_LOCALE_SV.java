package com.fendatix.dataaccess.derby.ver10.sp;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Java version of the SI_DB_LOCALE_SV package functions.
 */
public class SI_DB_LOCALE_SV {

    /**
     * The locale of the database session, whose rows of the translated (_TL) tables the pages
     * change; the session sets none here, so it is the installation's default locale.
     */
    public static String getvalue(Connection conn) throws SQLException {
        return SI_I18N_SV.getDefaultLocaleId(conn);
    }
}
