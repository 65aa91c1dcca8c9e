/*
 * A text column that is shown only for some rows. When the expression is true, apply stores a
 * snapshot of the row's map under "display_<sequence>". When it is false, nothing is written. The
 * expression must not be null. initField does nothing.
 */
package com.fendatix.systemi.client.servlet.helper.managescreen;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.servant.BaseFormProcessor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class TextField extends FieldDescriptor
{
    Expression expr = null;
    String dbSearchColName;
    
    public TextField(int seq, String dbSearchColName, Expression expr)
    {
        super(seq);
        this.expr = expr;
        this.dbSearchColName = dbSearchColName;
    }
    
    
    public int getType()
    {
        return NAME_LINK;
    }
    public void apply(Map params, Map resHM, ResultSet rs, String suffixName)
    throws SQLException
    {
        boolean evalVal = false;
        
        Map perTupleDisplayHM = new HashMap();
        perTupleDisplayHM.putAll(resHM);
        
        // Only writes a debug log entry for OR expressions, with no effect on the result.
        if (expr instanceof QueryExprOr)
        {
            Logger.debug("testfield","query expr or",null);
        }
        
        evalVal = expr.evaluate(rs);
        if ( evalVal )
        {
            resHM.put(DISPLAY+"_"+sequence,perTupleDisplayHM);
        } 
    }

    public void initField(Map params, Connection conn, BaseFormProcessor pf, String suffixName)
    {
    }
}
