/*
 * A name link column that can also be searched. apply sets "display_<sequence>" or
 * "hide_<sequence>" in the same way as Link. initField reads the search text for the search column
 * from the request and copies it back into params. When the text is not empty, it adds a
 * case-insensitive LIKE condition to the screen's search clause.
 */
package com.fendatix.systemi.client.servlet.helper.managescreen;

import com.fendatix.systemi.client.servlet.servant.BaseFormProcessor;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class NameLink extends FieldDescriptor
{
    Expression expr = null;
    String dbSearchColName;
    public NameLink(int sequence, String dbSearchColName, Expression expr)
    {
        super(sequence);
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
        evalVal = expr.evaluate(rs);
        if ( evalVal )
        {
            resHM.put(DISPLAY+"_"+sequence,perTupleDisplayHM);
        } else {
            resHM.put(HIDE+"_"+sequence,perTupleDisplayHM);
        }
    }

    //	Reads the search parameter and extends the search clause with it
    public void initField(Map params, Connection conn, BaseFormProcessor pf, String suffixName)
    {
        // With suffix "l" and column NAME, the parameter name is "searchl_NAME".
        String search = pf.getStringParameterValue(SEARCH+suffixName+"_"+dbSearchColName,"",0);
        params.put(SEARCH+suffixName+"_"+dbSearchColName,search);
        // This expects a clause for this suffix to be in params already. If it is missing, string
        // concatenation would begin the new clause with "null".
        String searchClause = (String)params.get(SEARCH_CLAUSE+suffixName);
    	if (search.length() > 0)
    	{
    	    // The text is upper-cased and quoted, and no wildcards are added. A search of "ab%" on
    	    // NAME appends " and upper(NAME) like 'AB%'".
    	    params.put(SEARCH_CLAUSE+suffixName, searchClause + 
    	            " and upper("+ dbSearchColName +") like '"+ SQLHelper.stringQuote(search.toUpperCase()) + "'");
    	}
    }
}
