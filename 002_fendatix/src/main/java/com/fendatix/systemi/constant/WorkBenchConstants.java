/*
 * Gathers stored procedure names and, for each, a pair of parallel arrays: parameter names and
 * rows of {java.sql.Types code, direction}, where the direction is IN, OUT or INOUT from the top
 * of the class. Entry i of a names array describes the same parameter as row i of its types array,
 * so both must be edited together and kept the same length. Two static helpers sit beside them:
 * getId runs a query on a caller's Statement and returns the first column of the first row, and
 * getLogFilePath splits a slash-separated name into its directory part or its last segment.
 */
package com.fendatix.systemi.constant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.StringTokenizer;

public class WorkBenchConstants
{

    /**
     * Direction codes stored as the second element of each row in the *_TYPES arrays below.
     */
    public static final int IN = 0;

    public static final int OUT = 1;

    public static final int INOUT = 2;

    public static final int SERVERLOG = 0;

    public static final int CLIENTLOG = 1;

    public static final String WINDOWS = "Win32";

    public static final String UNIX = "Unix";

    public static final String OSNAME = "osname";

    public static final String CURRENTLOG = "-1";

    /**
     * Each procedure name shares its prefix with a names array and a types array below, for
     * example GROUP_PROC_NAME with GROUP_RELATIONSHIPS and GROUP_RELATIONSHIP_TYPES.
     */
    public static final String GROUP_PROC_NAME = "SI_METRIC_SV.process_metric_groups";

    public static final String METRIC_PROC_NAME = "SI_METRIC_SV.process_metric_grp_metrics";

    public static final String USER_PROC_NAME = "SI_METRIC_SV.process_metric_grp_users";

    public static final String REPORT_PROC_NAME = "SI_REPORT_SV.process_reports";

    public static final String MET_RDY_PROC_NAME = "SI_METRIC_SV.process_ready";

    public static final String ENT_REL_PROC_NAME = "SI_ENT_SV.process_ent_relation";

    public static final String AGN_MET_REL_PROC_NAME = "SI_ENT_SV.process_relation_details";

    /**
     * Used by getLogFilePath as the delimiter that splits a name into directory segments and a
     * file name.
     */
    public static final String PATH_SEPARATOR = "/";

    public static final Object[] ALLOWED_RESPS =
    {
            new Integer( 30 )
    };

    /**
     * Thirteen parameter names; entry 0, x_metric_group_id, is paired with {INTEGER, INOUT} in
     * GROUP_RELATIONSHIP_TYPES, and the last two names carry the error code and message back out.
     */
    public static final String[] GROUP_RELATIONSHIPS =
    {
            "x_metric_group_id"
            ,
            "x_enterprise_id"
            ,
            "x_enterprise_name"
            ,
            "x_metric_group_name"
            ,
            "x_description"
            ,
            "x_start"
            ,
            "x_end"
            ,
            "x_created_by"
            ,
            "x_updated_by"
            ,
            "x_comments"
            ,
            "x_xml",
            "x_error_code",
            "x_error_message"
    };

    /**
     * Each row is {java.sql.Types code, direction}; the row count must equal the thirteen names
     * above, and as in every types array here the last two rows are {INTEGER, INOUT} and {VARCHAR,
     * INOUT}.
     */
    public static final int[][] GROUP_RELATIONSHIP_TYPES =
    {
            {
                    Types.INTEGER, INOUT
            }
            ,
            {
                    Types.INTEGER, IN
            }
            ,
            {
                    Types.VARCHAR, IN
            }
            ,
            {
                    Types.VARCHAR, IN
            }
            ,
            {
                    Types.VARCHAR, IN
            }
            ,
            {
                    Types.DATE, IN
            }
            ,
            {
                    Types.DATE, IN
            }
            ,
            {
                    Types.INTEGER, IN
            }
            ,
            {
                    Types.INTEGER, IN
            }
            ,
            {
                    Types.VARCHAR, IN
            }
            ,
            {
                    Types.VARCHAR, IN
            }
            ,
            {
                    Types.INTEGER, INOUT
            }
            ,
            {
                    Types.VARCHAR, INOUT
            }
    };

    /**
     * Eleven names starting with x_mode; the USER, METRIC and AGN_MET name arrays share this
     * layout and differ only in the names at positions 1 and 2.
     */
    public static final String[] USER_RELATIONSHIPS =
    {
            "x_mode"
            ,
            "x_metric_group_id"
            ,
            "x_user_id"
            ,
            "x_start_date"
            ,
            "x_end_date"
            ,
            "x_created_by"
            ,
            "x_updated_by"
            ,
            "x_comments"
            ,
            "x_xml",
            "x_error_code",
            "x_error_message"
    };

    /**
     * Identical row for row to METRIC_RELATIONSHIP_TYPES and AGN_MET_RELATIONSHIP_TYPES; x_mode is
     * passed as VARCHAR, and no id here is INOUT, unlike the first entry of the GROUP and ENT
     * arrays.
     */
    public static final int[][] USER_RELATIONSHIP_TYPES =
    {
            {
                    Types.VARCHAR, IN
            }
            ,
            {
                    Types.INTEGER, IN
            }
            ,
            {
                    Types.INTEGER, IN
            }
            ,
            {
                    Types.DATE, IN
            }
            ,
            {
                    Types.DATE, IN
            }
            ,
            {
                    Types.INTEGER, IN
            }
            ,
            {
                    Types.INTEGER, IN
            }
            ,
            {
                    Types.VARCHAR, IN
            }
            ,
            {
                    Types.VARCHAR, IN
            }
            ,
            {
                    Types.INTEGER, INOUT
            }
            ,
            {
                    Types.VARCHAR, INOUT
            }
    };

    public static final String[] METRIC_RELATIONSHIPS =
    {
            "x_mode"
            ,
            "x_metric_group_id"
            ,
            "x_metric_id"
            ,
            "x_start_date"
            ,
            "x_end_date"
            ,
            "x_created_by"
            ,
            "x_updated_by"
            ,
            "x_comments"
            ,
            "x_xml",
            "x_error_code",
            "x_error_message"
    };

    public static final int[][] METRIC_RELATIONSHIP_TYPES =
    {
            {
                    Types.VARCHAR, IN
            }
            ,
            {
                    Types.INTEGER, IN
            }
            ,
            {
                    Types.INTEGER, IN
            }
            ,
            {
                    Types.DATE, IN
            }
            ,
            {
                    Types.DATE, IN
            }
            ,
            {
                    Types.INTEGER, IN
            }
            ,
            {
                    Types.INTEGER, IN
            }
            ,
            {
                    Types.VARCHAR, IN
            }
            ,
            {
                    Types.VARCHAR, IN
            }
            ,
            {
                    Types.INTEGER, INOUT
            }
            ,
            {
                    Types.VARCHAR, INOUT
            }
    };

    /**
     * Eighteen names without the x_ prefix used elsewhere; report_id at index 1 is the INOUT id
     * here, while enterprise_id at index 0 is input only.
     */
    public static final String[] REPORT_RELATIONSHIPS =
    {
            "enterprise_id"
            ,
            "report_id"
            ,
            "metric_id"
            ,
            "report_name"
            ,
            "report_description"
            ,
            "cross_flag"
            ,
            "metric_id_2"
            ,
            "join_condition"
            ,
            "user_id"
            ,
            "start_date"
            ,
            "end_date"
            ,
            "created_by"
            ,
            "last_updated_by"
            ,
            "comments"
            ,
            "xml"
            ,
            "shared_flag",
            "error_code",
            "error_message"
    };

    /**
     * Eighteen rows, one per name above; cross_flag at index 5 is bound as VARCHAR while
     * shared_flag at index 15 is bound as INTEGER, so the two flags take different Java types.
     */
    public static final int[][] REPORT_RELATIONSHIP_TYPES =
    {
            {
                    Types.INTEGER, IN
            }
            ,
            {
                    Types.INTEGER, INOUT
            }
            ,
            {
                    Types.INTEGER, IN
            }
            ,
            {
                    Types.VARCHAR, IN
            }
            ,
            {
                    Types.VARCHAR, IN
            }
            ,
            {
                    Types.VARCHAR, IN
            }
            ,
            {
                    Types.INTEGER, IN
            }
            ,
            {
                    Types.VARCHAR, IN
            }
            ,
            {
                    Types.INTEGER, IN
            }
            ,
            {
                    Types.DATE, IN
            }
            ,
            {
                    Types.DATE, IN
            }
            ,
            {
                    Types.INTEGER, IN
            }
            ,
            {
                    Types.INTEGER, IN
            }
            ,
            {
                    Types.VARCHAR, IN
            }
            ,
            {
                    Types.VARCHAR, IN
            }
            ,
            {
                    Types.INTEGER, IN
            }
            ,
            {
                    Types.INTEGER, INOUT
            }
            ,
            {
                    Types.VARCHAR, INOUT
            }
    };

    /**
     * The shortest pair: one input id followed by the shared error code and message.
     */
    public static final String[] MET_RDY_RELATIONSHIPS =
    {
            "x_metric_id",
            "x_error_code",
            "x_error_message"
    };

    public static final int[][] MET_RDY_RELATIONSHIP_TYPES =
    {
            {
                    Types.INTEGER, IN
            }
            ,
            {
                    Types.INTEGER, INOUT
            }
            ,
            {
                    Types.VARCHAR, INOUT
            }
    };

    /**
     * Entities are passed by name (x_src_ent_name, x_dest_ent_name) rather than by id, and
     * x_relationship_id at index 0 is INOUT like the group id in GROUP_RELATIONSHIPS.
     */
    public static final String[] ENT_RELATIONSHIPS =
    {
            "x_relationship_id"
            ,
            "x_src_ent_name"
            ,
            "x_dest_ent_name"
            ,
            "x_start"
            ,
            "x_end"
            ,
            "x_created_by"
            ,
            "x_updated_by"
            ,
            "x_comments"
            ,
            "x_xml",
            "x_error_code",
            "x_error_message"
    };

    public static final int[][] ENT_RELATIONSHIP_TYPES =
    {
            {
                    Types.INTEGER, INOUT
            }
            ,
            {
                    Types.VARCHAR, IN
            }
            ,
            {
                    Types.VARCHAR, IN
            }
            ,
            {
                    Types.DATE, IN
            }
            ,
            {
                    Types.DATE, IN
            }
            ,
            {
                    Types.INTEGER, IN
            }
            ,
            {
                    Types.INTEGER, IN
            }
            ,
            {
                    Types.VARCHAR, IN
            }
            ,
            {
                    Types.VARCHAR, IN
            }
            ,
            {
                    Types.INTEGER, INOUT
            }
            ,
            {
                    Types.VARCHAR, INOUT
            }
    };

    /**
     * Same layout as USER_RELATIONSHIPS, with x_relationship_id and x_source_metric_id at
     * positions 1 and 2.
     */
    public static final String[] AGN_MET_RELATIONSHIPS =
    {
            "x_mode"
            ,
            "x_relationship_id"
            ,
            "x_source_metric_id"
            ,
            "x_start_date"
            ,
            "x_end_date"
            ,
            "x_created_by"
            ,
            "x_updated_by"
            ,
            "x_comments"
            ,
            "x_xml"
            ,
            "x_error_code",
            "x_error_message"
    };

    public static final int[][] AGN_MET_RELATIONSHIP_TYPES =
    {
            {
                    Types.VARCHAR, IN
            }
            ,
            {
                    Types.INTEGER, IN
            }
            ,
            {
                    Types.INTEGER, IN
            }
            ,
            {
                    Types.DATE, IN
            }
            ,
            {
                    Types.DATE, IN
            }
            ,
            {
                    Types.INTEGER, IN
            }
            ,
            {
                    Types.INTEGER, IN
            }
            ,
            {
                    Types.VARCHAR, IN
            }
            ,
            {
                    Types.VARCHAR, IN
            }
            ,
            {
                    Types.INTEGER, INOUT
            }
            ,
            {
                    Types.VARCHAR, INOUT
            }
    };

    /**
     * Tag passed to Logger.error by getId.
     */
    private static final String CLASS_ID = "WorkBenchConstants";

    /**
     * Runs p_sql on the caller's Statement and returns column 1 of the first row as an int, or 0
     * when there is no row or any exception is thrown, so callers see 0 both for a stored 0 and
     * for a failure. Only the ResultSet is closed here; the Statement stays open and belongs to
     * the caller. Per JDBC, getInt also returns 0 when the column is SQL NULL.
     */
    public static final int getId( Statement p_stmt, String p_sql )
    {
        int id = 0;
        ResultSet rset = null;
        try
        {
            rset = p_stmt.executeQuery( p_sql );
            // Only the first row is read; any further rows are ignored.
            if ( rset.next() )
            {
                id = rset.getInt( 1 );
            }
        } catch ( Exception ex )
        {
            // Any Exception, not only SQLException, is logged here and not rethrown, leaving id at
            // 0.
            Logger.error( CLASS_ID, "SQL Exception " + ex.getMessage(), null );
        } finally
        {
            // Runs on every path; rset is still null if executeQuery itself threw.
            SQLHelper.closeResultSet( rset );
        }
        return id;
    }

    /**
     * Splits name on slashes and returns either the directory part with its trailing slash or the
     * last segment. For "/var/log/app.log" the tokens are var, log and app.log, so returnPath true
     * gives "/var/log/" and false gives "app.log"; for "app.log" the path is "". A null name makes
     * the StringTokenizer constructor throw NullPointerException.
     */
    public static final String getLogFilePath( String name, boolean returnPath )
    {
        StringTokenizer st = new StringTokenizer( name, WorkBenchConstants.PATH_SEPARATOR );
        String path = "";
        // StringTokenizer drops delimiters, so a leading slash would be lost without this; doubled
        // slashes collapse, as "a//b" yields path "a/".
        if ( name.startsWith( WorkBenchConstants.PATH_SEPARATOR ) )
        {
            path = WorkBenchConstants.PATH_SEPARATOR;
        }
        // Stays null when name is empty or only slashes, so "/" gives path "/" and file null.
        String file = null;
        while ( st.hasMoreTokens() )
        {
            String str = st.nextToken();
            // Every token except the last is a directory segment; a trailing slash means the last
            // directory becomes the file, so "logs/" gives file "logs" and path "".
            if ( st.hasMoreTokens() )
            {
                path = path + str + WorkBenchConstants.PATH_SEPARATOR;
                continue;
            }
            file = str;
        }
        return ( returnPath )? path : file;
    }
}
