package com.fendatix.systemi.client.servlet.docviewer.jvue;

import com.fendatix.log.Logger;
import com.fendatix.systemi.constant.DMSConstants;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import oracle.sql.BLOB;

/**
 * Class to save markups to database.
 *
 */
public final class AnnotationsHelper implements DMSConstants
{
    public  static final String CLASS_ID = "AnnotationsHelper";
    public static final String SELECT_ONE = "Select One";
    static boolean debug = true;
    public static final String procName = "si_edms_sv.process_annotations";

    /**
     * Returns annotation ids as strings. A userId of -1 gives an empty list, 0 gives the latest
     * markup of every user, and any other value gives that user's markups only.
     */
    public static Vector getMarkupsFor(Connection dbCon, String docId, int userId, String lastUpdate)
    {
      try
      {
    	log("in getmarkupsfor..");
    	final Vector markups = new Vector();
    	
    	log("doc id:" + docId);
    	log("user id:" + userId);
    	log("last update date:" + lastUpdate);
		// no user...return an empty list..
    	if(userId == -1)
		{
			return markups;
		}

		String query = "";
		String markupToBeRemoved = "";
		// One row per LAST_UPDATED_BY, holding that user's highest annotation id. A lastUpdate
		// that is non-empty and not the "Select One" placeholder keeps only markups updated on or
		// before it.
		if (userId == 0)
		{
			// get the latest markup of every user for the given doc id..
			query = "SELECT MAX(NVL(ANNOTATION_ID,-1)), LAST_UPDATED_BY " +
					"FROM si_dms_annotations A " +
					"WHERE DOCUMENT_ID='"
					+ escapeSql(docId) + "'";
					if((lastUpdate != null) && (lastUpdate.length() != 0) && (!lastUpdate.equals(SELECT_ONE))){
						// The date string must follow the 12-hour pattern with a meridian, as in
						// mm/dd/yyyy hh:mi:ss AM, or to_date fails.
						query = query + " AND LAST_UPDATE_DATE <= to_date('"+escapeSql(lastUpdate)+"','mm/dd/yyyy hh:mi:ss AM')";
					}
			query = query + " GROUP BY LAST_UPDATED_BY";
		}
		else
		{
			// the markup for the given user id...

			if((lastUpdate != null) && (lastUpdate.length() != 0) && (!lastUpdate.equals(SELECT_ONE)))
			{   // the markup of the given user saved at the given date..
				// Matches the LAST_UPDATE_DATE exactly, to the second, so only a markup saved at
				// that moment is returned.
				query = "SELECT NVL(ANNOTATION_ID, -1) FROM si_dms_annotations " +
						"WHERE DOCUMENT_ID='" + escapeSql(docId) + "'" + " AND CREATED_BY = " + userId +
						" AND LAST_UPDATE_DATE" + " = to_date('"+escapeSql(lastUpdate)+"','mm/dd/yyyy hh:mi:ss AM')";
			}
			else
			{
				// NVL wraps MAX so that a user with no markup still yields one row, holding -1.
				// The handler then drops it.
				query = "SELECT NVL(MAX(ANNOTATION_ID), -1) " +
						"FROM si_dms_annotations WHERE DOCUMENT_ID='"
					    + escapeSql(docId) + "'" + " AND CREATED_BY = " +
					    userId;
			}
		}// end of else(userid!=0)
		
		log("query to get markups:" + query);
    	SQLHelper.executeQuery(dbCon, query,
            new ResultHandler()
            {
                public void handle( ResultSet rs ) throws SQLException
                {
                    while ( rs.next() )// skip rows without a markup
                    {
                    	int i = rs.getInt(1);
                    	// -1 is the "no markup" value produced by the NVL in every query, so it
                    	// never reaches the list.
                    	if( i != -1)
                    	{
                    		markups.addElement(i+"");
                    	}
                    }
                }
            }
        );
		return markups;
      }
      catch (Throwable t)
      {
          // rethrow as is; the method declares no checked exceptions
          throw sneakyThrow(t);
      }
    }

    /**
     * Returns the whole annotation blob as an in-memory stream. Returns null when no row matches,
     * or when a non-SQL exception is logged. SQL exceptions propagate, and the result set and
     * statement are closed either way.
     */
    public static InputStream getMarkupFromDB( Connection dbConn, String annotationId)
            throws SQLException
    {
		PreparedStatement ps = null;
		ResultSet rs = null;
		ByteArrayInputStream bais = null;
		try
		{
			String sql = "SELECT ANNOTATION FROM si_dms_annotations " +
						 "WHERE ANNOTATION_ID =?";
			ps = SQLHelper.prepareStatement( dbConn, sql );
			ps.setString( 1, annotationId );
			rs = SQLHelper.executeQuery( dbConn, ps );

			if( rs.next() )
			{
				Blob blob = rs.getBlob(1);
				// Blob positions start at 1. The length is cast to int and the full content is
				// read into one array.
				byte[] ba = blob.getBytes(1, (int)blob.length());
				bais = new ByteArrayInputStream(ba);
			}
		}
		catch ( SQLException e )
		{
		    throw( e );
		}
		catch ( Exception e )
		{
		    Logger.error( CLASS_ID, "exception:" + e, null );
		}
	    finally
	    {
		    SQLHelper.closeResultSet( rs );
		    SQLHelper.closeStatement( ps );
		}

        return bais;
    }

    /**
    * Saves the markup to BLOB using sp (process_annotations).
    * Executes the sp twice, first insert and then update, and
    * commits only if both are successful, else rolls back.
    *
    *@param dbConn - oracle database connection
    *@param docId - document id
    *@param markupStream - input stream containing markup information
    *@param userId - user id of the user who created/modified the markup
    *@return annotationId as string.
    */
    public static String saveMarkupToDB( Connection dbConn, String docId,
            InputStream markupStream, int userId)
            throws SQLException, IOException
    {
        //annotation id
        int annotationId = -1;

        //sp execution status
        boolean insertSuccess = false;
        boolean updateSuccess = false;

        //error message from the sp
        String errorMessage = "";

        String mode = "INSERT";

        CallableStatement cs = null;
        BLOB tempBlob = null;

        try
        {
	            //prepare the call and register the out params..
	            String sqlToCall = SQLHelper.prepareSQLQuery( params.length, procName );
	            // The placeholder count comes from params.length (13). The indices below follow
	            // the order of params and paramTypes.
	            cs = dbConn.prepareCall( sqlToCall );

	            //set in params
	            cs.setString( 1, mode  );
	            // Out parameter 2 returns the new annotation id. Out parameter 4 returns the blob
	            // that step 2 writes into.
	            cs.registerOutParameter( 2,Types.INTEGER );
	            cs.setString( 3, docId );
	            cs.registerOutParameter(4,Types.BLOB);
	            cs.setInt( 5, userId );
	            cs.setDate(6,null);
	            cs.setInt( 7, userId );
	            cs.setDate(8,null);
	            //pass dummy values for xml and comments as it is a part
	            //of schema def (non null columns..when
	            //inserting the header first)..you need to update them
	            //and issue a commit separately..
	            //in the same session..
	            cs.setString( 9, "" );
	            cs.setString( 10, "" );
	            cs.setString( 11, "" );

				//set the out params..
	            cs.registerOutParameter(12,Types.INTEGER);
	            // Parameter 12 is the error code, where 0 means success. Parameter 13 carries the
	            // message on failure.
	            cs.registerOutParameter(13,Types.VARCHAR);

	            //step 1..
				//first case..insertion..
				log ( "inserting with an empty blob..." );
				// execute() only reports whether a result set came first. The flag is overwritten
				// from the error code just below.
				insertSuccess = cs.execute();

				if ( cs.getInt( 12 ) == 0 )
	            {
	                insertSuccess = true;
	                annotationId = cs.getInt( 2 );
	                // Nothing is committed between the two calls, so this blob still belongs to
	                // the uncommitted row and can be written before the update.
	                tempBlob = (BLOB) cs.getObject(4);
	            }
	            else
	            {
	                insertSuccess = false;
	                errorMessage = cs.getString( 13 );
	            }

	            // cs is closed and nulled so that finally does not close it twice. It is prepared
	            // again for the update.
	            if ( cs != null )
	            {
	                cs.close();
	                cs = null;
	            }

	            // If the insert failed, the update never runs and updateSuccess stays false, so
	            // finally rolls back.
	            if(insertSuccess == true)
	            {
		            //step 2
		            //update with the actual xml execute sp with above values
		            cs = dbConn.prepareCall( sqlToCall );
		            cs.setString( 1, "UPDATE" );
		            cs.setInt( 2, annotationId );
		            cs.setString( 3, docId );
		            //open an output stream on the returned blob and
		            //write the actual markup file to the blob data..
					OutputStream os = tempBlob.getBinaryOutputStream();
		            // writeToOS logs and rethrows read/write errors, so an error while copying
		            // fails the save and the insert is rolled back.
		            writeToOS(os, markupStream);
					os.close();

		          //reset the blob value..
					cs.setBlob( 4, tempBlob );
		            cs.setInt( 5, userId );
		            cs.setDate(6,null);
		            cs.setInt( 7, userId );
		            cs.setDate(8,null);
		            cs.setString( 9, "" );
		            cs.setString( 10, "" );
		            cs.setString( 11, "" );

					//set the out params..
		            cs.registerOutParameter(12,Types.INTEGER);
		            cs.registerOutParameter(13,Types.VARCHAR);

					//now execute the sp to update the blob col..with actual contents..
		            log("calling update sp and setting actual blob value..");
		            updateSuccess = cs.execute();
					if ( cs.getInt( 12) == 0 )
					{
					    updateSuccess = true;
					}
					else
					{
					    updateSuccess = false;
					    errorMessage = cs.getString( 13 );
					}

	            }//end of if insert sp was success
        }
        catch ( SQLException se )
        {
        	// Rethrown after logging. The flags are still false, so finally rolls back.
        	Logger.error(CLASS_ID, "sql exception:" +se, null);
        	throw se;
        }
        finally
        {
            if ( cs != null )
            	cs.close();

            // Commit and rollback act on the caller's connection, so any other pending work on it
            // is committed or rolled back too. A failed commit is thrown; rollback errors are ignored.
            try
            {
                if ( dbConn != null )
                {
                    // commit only if both the sp's are success.. else rollback..
                    if ( insertSuccess && updateSuccess )
                    {
                    	log("commit successful..annotation id.." + annotationId);
                        dbConn.commit();
                    }
                    else
                    {
                    	Logger.error(CLASS_ID, "rolling back, exception executing sp:" + errorMessage, null);
                        dbConn.rollback();
                    }
                }
            }
            catch ( SQLException ignore )
            {
                if ( insertSuccess && updateSuccess )
                    throw ignore;
            }
        }
        // Returns "-1" when the insert did not succeed.
        return String.valueOf( annotationId );
    }

    static void log(String msg)
    {
    	Logger.debug(CLASS_ID, msg, null);
    }

    //write the stream to output stream..
    static void writeToOS(OutputStream os, InputStream is)
    {
        // Copies in 256-byte reads while available() reports bytes. A null input writes nothing,
        // and neither stream is closed here.
        try
        {
        	log("writing to output stream...");
            if(is !=null)
            {
            	log("available:" + is.available());
                while(is.available() > 0)
                {
                    byte[] b = new byte[256];
                    int read = is.read( b );
                    if (read > 0)
                    {
                        os.write(b, 0, read);
                    }
                }
            }
        }
        catch(Exception ioe)
        {
           Logger.error(CLASS_ID, "error writing to output stream:" + ioe, null);
           throw sneakyThrow(ioe);
        }
    }//end of writestream..

    // doubles single quotes so a value can be placed inside an SQL string literal
    private static String escapeSql(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    // throws the given throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast is unchecked, so the throwable leaves unchanged whatever its type.
        throw (T) thrown;
    }

	/**
	 * The order must match parameter indices 1 to 13 used in saveMarkupToDB, and the length sets
	 * the placeholder count.
	 */
	public static final String[] params =
	{
	    "x_mode",
	    "x_annotation_id",
	    "x_document_id",
	    "x_annotation",
	    "x_created_by",
	    "x_creation_date",
	    "x_last_updated_by",
	    "x_last_update_date",
	    "x_xml",
	    "x_comments",
	    "x_description",
	    "x_error_code",
	    "x_error_message"
	};

	// { sql type, parameter mode (0 = in, 2 = out) }
	public static final int[][] paramTypes =
	{
	    { Types.VARCHAR, 0 },
	    { Types.INTEGER, 2 },
	    { Types.VARCHAR, 0 },
	    { Types.BLOB, 2 },
	    { Types.INTEGER, 0 },
	    { Types.DATE, 0 },
	    { Types.INTEGER, 0 },
	    { Types.DATE, 0 },
	    { Types.VARCHAR, 0 },
	    { Types.VARCHAR, 0 },
	    { Types.VARCHAR, 0 },
	    { Types.INTEGER, 2 },
	    { Types.VARCHAR, 2 },
	};
}
