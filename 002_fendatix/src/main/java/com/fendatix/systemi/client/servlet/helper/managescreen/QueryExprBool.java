/*
 * A constant expression that ignores the row and returns the value fixed by its constructor.
 */
package com.fendatix.systemi.client.servlet.helper.managescreen;

import java.sql.ResultSet;
import java.sql.SQLException;

public class QueryExprBool implements Expression
{
    boolean value = true;

    public QueryExprBool(boolean b)
    {
        value = b;
    }
    public boolean evaluate(ResultSet res)
    throws SQLException
    {
        return this.value;
    }
}
