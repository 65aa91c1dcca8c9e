/*
 * Marks a result row's checkbox as checked when the row's id column value is in the selection list
 * that the caller stored in params. initField does nothing, so the list must already be in params
 * before apply runs.
 */
package com.fendatix.systemi.client.servlet.helper.managescreen;

import com.fendatix.systemi.client.servlet.servant.BaseFormProcessor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CheckBox extends FieldDescriptor {

    //	Integer identifies the column in the DB resultset
    int dbColSeqId;

    public CheckBox(int seq, int dbColSeqId)
    {
        super(seq);
        this.dbColSeqId = dbColSeqId;
    }
    public int getType()
    {
        return CHECKBOX;
    }
    public void apply(Map params, Map resHM, ResultSet rs, String suffixName) 
    {
        // The key combines the prefix, the suffix and this field's sequence: suffix "l" and
        // sequence 2 give "scrolllistl_2".
        List selectedIds = (ArrayList)params.get(SCROLL_LIST+suffixName+"_"+sequence);
        String memVerID = "";

        //	Get the value of the object in the dbColSeqId
        try
        {
            // Both a SQL null and a failed read leave the id as "", so only a list that holds ""
            // can match such a row.
            memVerID = (rs.getObject(dbColSeqId) == null)? "":rs.getObject(dbColSeqId).toString();
        }
        catch(SQLException sqle)
        {
           // ignored, the value is treated as empty
        }

        if ( (selectedIds != null) && (selectedIds.contains(memVerID)) )
        {
            // This key uses the column index and not the sequence: suffix "l" and column 3 give
            // "checkedl_3". Nothing is written for unchecked rows.
            resHM.put(CHECKED+suffixName+"_"+dbColSeqId,CHECKED);
        }
    }

    public void initField(Map params, Connection conn, BaseFormProcessor pf, String suffixName)
    {
    }
}
