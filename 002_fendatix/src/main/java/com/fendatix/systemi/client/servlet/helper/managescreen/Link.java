/*
 * Shows or hides a link for each row. When the expression is true, apply stores a snapshot of the
 * row's map under "display_<sequence>". Otherwise it stores the snapshot under "hide_<sequence>".
 * The expression must not be null.
 */
package com.fendatix.systemi.client.servlet.helper.managescreen;

import com.fendatix.systemi.client.servlet.servant.BaseFormProcessor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class Link extends FieldDescriptor
{
    Expression expr = null;
    public Link(int seq, Expression expr)
    {
        super(seq);
        this.expr = expr;
    }
    public int getType()
    {
        return LINK;
    }
    public void apply(Map params, Map resHM, ResultSet rs, String suffixName)
    throws SQLException
    {
        boolean evalVal = false;
        Map perTupleDisplayHM = new HashMap();
        // The snapshot holds only the entries that earlier fields wrote for this row.
        perTupleDisplayHM.putAll(resHM);
        evalVal = expr.evaluate(rs);
        if ( evalVal )
        {
            resHM.put(DISPLAY+"_"+sequence,perTupleDisplayHM);
        } else {
            // Sequence 0 gives the key "hide_0".
            resHM.put(HIDE+"_"+sequence,perTupleDisplayHM);
        }
    }

    //	Initialization block
    public void initField(Map params, Connection conn, BaseFormProcessor pf, String suffixName)
    {
    }
}
