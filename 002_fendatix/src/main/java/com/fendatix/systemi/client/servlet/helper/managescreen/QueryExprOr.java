/*
 * ORs two sub-expressions against the current row. Only Expression operands count, and any other
 * value is treated as false.
 */
package com.fendatix.systemi.client.servlet.helper.managescreen;

import java.sql.ResultSet;
import java.sql.SQLException;

public class QueryExprOr implements Expression {

    Object left = null;
    Object right = null;
    public QueryExprOr(Object left, Object right)
    {
        this.left = left;
        this.right = right;
    }

    public boolean evaluate(ResultSet res)
    throws SQLException
    {
        Object o1 = evaluateValue(left, res);
        Object o2 = evaluateValue(right, res);
        // Both operands are evaluated before they are combined. A null operand gives null here,
        // which cannot be unboxed, so both must be non-null.
        return ((Boolean)o1).booleanValue() || ((Boolean)o2).booleanValue();
    }
    private Object evaluateValue(Object obj, ResultSet res)
    throws SQLException
    {
        if (null == obj)
            return null;
        if (obj instanceof Expression)
			return new Boolean( ((Expression)obj).evaluate(res) );
        //	any other operand counts as false
        return new Boolean(false);
    }
}
