/*
 * Abstract base for the per-column fields of a list screen. For each result row, a caller runs
 * apply, which writes display keys into the row's result map resHM. initField is run beforehand to
 * prepare request parameters. The create factory maps a PageConstants type code to a subclass and
 * passes on only the arguments that subclass uses: CheckBox takes the column index, Flag and Link
 * take the expression, and NameLink and TextField take the expression and the search column name.
 * Any unknown code returns null.
 */
package com.fendatix.systemi.client.servlet.helper.managescreen;

import com.fendatix.systemi.client.servlet.servant.BaseFormProcessor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public abstract class FieldDescriptor implements PageConstants
{
    /**
     * Hides the inherited PageConstants.ID_LIST, which has the same value.
     */
    static final String ID_LIST    = "idlist";
    /**
     * Position of this field, built into the keys that subclasses write, such as
     * "display_<sequence>".
     */
    int sequence;

    public FieldDescriptor(int sequence)
    {
        this.sequence = sequence;
    }

    public int getSequence()
    {
        return sequence;
    }
    public abstract int getType();
    public abstract void apply(Map params, Map resHM, ResultSet rs, String suffixName)
    throws SQLException;

    public abstract void initField(Map params, Connection conn, BaseFormProcessor pf, String suffixName);

    /**
     * Factory method that works like a runtime virtual constructor
     */
    public static FieldDescriptor create(
            int sequence,
            int type,
            int dbColSeqId,
            Expression expr,
            String dbSearchColName)
    {
        if (type == CHECKBOX)
        {
            return new CheckBox(sequence, dbColSeqId);
        }
        else if (type == NAME_LINK)
        {
            return new NameLink(sequence, dbSearchColName, expr);
        }
        else if (type == FLAG)
        {
            return new Flag(sequence, expr);
        }
        else if (type == LINK)
        {
            return new Link(sequence, expr);
        }
        else if (type == TEXT_FIELD)
        {
            return new TextField(sequence, dbSearchColName, expr);
        }
        else
        {
            return null;
        }
    }
}
