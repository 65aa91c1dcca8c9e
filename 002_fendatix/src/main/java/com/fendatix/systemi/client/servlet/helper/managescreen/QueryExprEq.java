/*
 * Compares two operands for the current row by their string forms. An Integer operand is read as a
 * column index of the row. An Expression operand is evaluated to a Boolean. Any other operand is
 * used as it is. For example, left 3 and right "Y" is true when column 3 holds "Y".
 */
package com.fendatix.systemi.client.servlet.helper.managescreen;

import java.sql.ResultSet;
import java.sql.SQLException;

public class QueryExprEq implements Expression
{
    Object left = null;
    Object right = null;
    public QueryExprEq(Object left, Object right)
    {
        this.left = left;
        this.right = right;
    }
    public boolean evaluate(ResultSet res)
    throws SQLException
    {
        Object o1 = evaluateValue(left, res);
        Object o2 = evaluateValue(right, res);
        // A null operand or a SQL null column value makes the comparison false, even when both
        // sides are null.
        if (o1 == null || o2 == null)
        {
            return false;
        }
        return o1.toString().equals( o2.toString() );
    }
    private Object evaluateValue(Object obj, ResultSet res)
    throws SQLException
    {
        if (null == obj)
            return null;
        if (obj instanceof Integer)
			return res.getObject(((Integer)obj).intValue());
		if (obj instanceof Expression)
			return new Boolean( ((Expression)obj).evaluate(res) );
        //	this is hopefully a String or Boolean value
        return obj;
    }
}
