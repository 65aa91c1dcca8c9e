/*
 * A true or false condition worked out against the current row of a result set.
 */
package com.fendatix.systemi.client.servlet.helper.managescreen;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface Expression
{
    boolean evaluate(ResultSet res)
    throws SQLException;
}
