/*
 * A field that appears only for some rows. apply evaluates the expression against the row and,
 * when it is true, stores a snapshot of the row's map under "display_<sequence>". When it is
 * false, nothing is written. The expression must not be null, because apply always calls it.
 */
package com.fendatix.systemi.client.servlet.helper.managescreen;

import com.fendatix.systemi.client.servlet.servant.BaseFormProcessor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class Flag extends FieldDescriptor {

    Expression expr = null;
    public Flag(int sequence, Expression expr)
    {
        super(sequence);
        this.expr = expr;
    }
    public int getType()
    {
        return FLAG;
    }
    public void apply(Map params, Map resHM, ResultSet rs, String suffixName)
    throws SQLException
    {
        // The copy is made before the put, so the snapshot never holds its own entry.
        Map perTupleDisplayHM = new HashMap();
        perTupleDisplayHM.putAll(resHM);
        
        boolean evalVal = expr.evaluate(rs);
        if ( evalVal )
        {
            resHM.put(DISPLAY+"_"+sequence,perTupleDisplayHM);
        }
    }
    public void initField(Map params, Connection conn, BaseFormProcessor pf, String suffixName)
    {
    }
}
