package com.fendatix.systemi.server.common;

import java.sql.Connection;
import java.sql.SQLException;

/** 
Defines the contract that must be fulfilled by any connection 
setup.
*/
interface ConnectionSetup {

    /**
     * setup the connection.
     * @param conn the connection to be setup.
     */
    void setupConnection(Connection conn) throws SQLException;

}
