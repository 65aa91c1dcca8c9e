package com.fendatix.dataaccess.derby.ver10.sp;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Java version of the SI_XML_SV package functions (migration import).
 */
public class SI_XML_SV {

    public static Long si_xml_get_ms_data_type_value(Connection conn, String type) throws SQLException {
        return SI_IUP_SV.si_xml_get_ms_data_type_value(conn, type);
    }

    public static String si_xml_get_user_name(Connection conn, Long userId) throws SQLException {
        return SI_IUP_SV.si_xml_get_user_name(conn, userId);
    }
}
