package com.fendatix.dataaccess.derby.ver10.sp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The procedure of Oracle's DBMS_APPLICATION_INFO package that the Oracle driver's session set-up
 * calls (call=call dbms_application_info.set_client_info(..) in the DBURL): on H2 the alias
 * DBMS_APPLICATION_INFO.SET_CLIENT_INFO (storedprocedures.properties) keeps the client info of
 * the session in the session variable @CLIENT_INFO.
 */
public class DBMS_APPLICATION_INFO {

    public static void set_client_info(Connection conn, String info) throws SQLException {
        PreparedStatement st = conn.prepareStatement("SET @CLIENT_INFO = ?");
        try {
            st.setString(1, info);
            st.execute();
        } finally {
            st.close();
        }
    }
}
