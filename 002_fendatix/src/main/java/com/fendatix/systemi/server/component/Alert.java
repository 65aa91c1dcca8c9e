/*
 * Represents a scheduled alert loaded from SI_ALERTS, with a lazily loaded list of actions and a
 * cached previous run status. createAlert reads one active alert row and its schedules. getActions
 * and getPreviousRunStatus query the database only when given a connection and their cache is
 * stale. inherit carries state over from an older Alert so the next load merges into it. Cached
 * values are read and swapped under the object's lock, while database work runs outside it.
 */
package com.fendatix.systemi.server.component;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.action.Action;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Vector;

public class Alert extends Metric
{
	private Vector actions;
	private int previousStatus = -1;
	private boolean updateRequested;
	private boolean actionsTaken;

	public static Alert createAlert( Connection conn, long alert_id )
	{
		Alert stask = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// The alert id is appended as a condition to the stored query; the method returns null
		// when no active row matches or the query fails.
		pstmt = SQLHelper.prepareStatement( conn, SQLHelper.getQuery( "get_active_alert_to_schedule" ) + 
			" AND SI_ALERTS.ALERT_ID="+alert_id );
		rs = SQLHelper.executeQuery( conn, pstmt );
		if ( rs != null )
		{
			try
			{
				if ( rs.next( ) )
				{
					stask = new Alert( rs );
					// load the schedules
					if ( false == stask.isOnDemand( ) ) 
					{
						stask.loadSchedules( conn );
					}
				} 
				else
				{
					Logger.debug( CLASS_ID, "Alert id " + alert_id + " not found or disabled.", null );
				}
			}
			catch ( SQLException se )
			{
				Logger.error( CLASS_ID, "Error while creating Alert id " + alert_id + "\n query: " + 
					"get_active_alert_to_schedule" + 
				" AND SI_ALERTS.ALERT_ID="+alert_id, se );
			}
			finally
			{
				SQLHelper.closeResultSet( rs );
				SQLHelper.closeStatement( pstmt );
			}		
		} 
		else
		{
			Logger.error( CLASS_ID, "Alert has not been created, used query:" +
				"get_active_alert_to_schedule" + 
			" AND SI_ALERTS.ALERT_ID="+alert_id , null );
		}
		return stask;
	}
	
	public Alert( ResultSet rs ) throws SQLException
	{
		super( rs , 1 );
		setAlertName( rs.getString("ALERT_NAME"));
		setAlertId( rs.getLong("ALERT_ID"));
		setAlertDesc( rs.getString("ALERT_DESCRIPTION"));
		// execution mode 2 means on demand
		setOnDemand( 2 == 
			rs.getInt("EXECUTION_MODE"));
	}
	
	public void inherit( final Metric source )
	{
		if ( source instanceof Alert )
		{
			synchronized ( this )
			{
				// Passing a null connection makes both getters return the source's cached values
				// without touching the database.
				this.actions = ((Alert)source).getActions( null , false );
				this.previousStatus = ((Alert)source).getPreviousRunStatus( null );
				// Forces the next getActions call that has a connection to reload, and passes the
				// reload flag on to each action.
				this.updateRequested = true;
			}
		}
	}
	
	public Vector getActions( Connection conn , boolean reload )
	{
			synchronized ( this )
			{
				// A reload needs a connection and either no completed load yet or a pending
				// update; otherwise a copy of the cache, or null, is returned.
				if ( (!actionsTaken || updateRequested ) && conn != null )
				{
					// continue
				}
				else
				{
					return this.actions == null ? null : (Vector)this.actions.clone();
				}
			}
			Vector localActions = new Vector();
			Statement stmt = null;
			ResultSet rs = null;
			boolean leaveTagForNextTime = false;
			try
			{
				stmt = conn.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE , 
					ResultSet.CONCUR_READ_ONLY);
                // The second format argument is filled with an empty string.
                Object [] queryArgs = { new Long( alertId ), "" };
                String query = SQLHelper.getDA().getQueryString( "get_alert_actions_2p"  ) ;
                rs = stmt.executeQuery( MessageFormat.format( query, queryArgs) );

				while ( rs.next() )
				{
					Action action = Action.createAction( conn , rs , reload || updateRequested);
					if ( action != null )
					{
						localActions.addElement( action );
						Logger.debug( CLASS_ID, "Added action " + action + " for alert " + alertName , null);
					}
					else
					{
						// A failed action leaves updateRequested true after this load, so the next
						// call with a connection tries again.
						leaveTagForNextTime = true;
						Logger.error( CLASS_ID, "Some action for " + this.toString( ) + " could not be created." , null); 
					}
				}
				actionsTaken = true;
			}
			catch ( final SQLException sqle )
			{
				Logger.error( CLASS_ID, "SQLException while loading actions for alert " + alertName + '.' , sqle );
				synchronized ( this )
				{
					// On a query error the previous cached list is returned unchanged.
					return this.actions == null ? null : (Vector)this.actions.clone();
				}
			}
			finally
			{
				SQLHelper.closeResultSet( rs );
				SQLHelper.closeStatement( stmt );
			}
			synchronized ( this )
			{
				if ( actions != null )
				{
					int itx;
					Action action;
					for ( itx=0;  itx < localActions.size( ) ; itx++ )
					{
						action = (Action) localActions.get( itx );
						// indexOf relies on Action.equals to match a freshly created action with
						// its predecessor, whose state the new action then inherits.
						int idx = actions.indexOf( action );
						if ( idx >= 0 )
						{
							action.inherit( (Action) actions.get( idx ) );
						}
					}
				}
				// only if tasks were ok
				updateRequested = leaveTagForNextTime;
				actions = localActions;
				// Callers get a clone, so adding or removing elements never alters the cached
				// Vector; the Action objects themselves are shared.
				return actions == null ? null : (Vector) actions.clone();
			}
	}
	
	public int getPreviousRunStatus( Connection conn )
	{
		synchronized ( this )
		{
			// A negative status, as set at construction, means the status has not been read yet.
			if ( previousStatus < 0 && conn != null)
			{
				// reload
			}
			else
			{
				return previousStatus;
			}
		}
		previousStatus = SQLHelper.executeQuery( conn , 
			"SELECT PREVIOUS_RUN_STATUS FROM SI_ALERTS WHERE ALERT_ID="+alertId,
			1 );
		return previousStatus;
	}
	
	public void setPreviousRunStatus( int status , Connection conn )
	{
		PreparedStatement pst = null;
		pst = SQLHelper.prepareStatement( conn , 
			"UPDATE SI_ALERTS SET PREVIOUS_RUN_STATUS="+status+
				" WHERE ALERT_ID="+alertId);
		try
		{
			pst.executeUpdate();
			// The commit is explicit because the connection may run with auto-commit off.
			conn.commit( );
		}
		catch ( final Exception sqle )
		{
			try
			{ conn.rollback(); } catch ( final SQLException sqle1 ){}
			Logger.error( CLASS_ID, "SQL Exception,while setting PreviousRunStatus for " + alertName + " id:" + alertId, sqle );
		}
		finally 
		{
			SQLHelper.closeStatement( pst );
		}
		// The cached status takes the new value even when the update failed and was rolled back.
		previousStatus = status;
	}

	public boolean hasTaskStateChanged( final int previousRunStatus, final int taskState )
	{
		return previousRunStatus != taskState;
	}

	protected void setAlertName( String name )
	{ this.alertName = name; }
	
	protected void setAlertDesc( String desc )
	{ this.alertDesc = desc; }
	
	protected void setAlertId( long id )
	{ this.alertId = id; }
	
	
	public String getAlertName(  )
	{ return alertName; }
	
	public String getAlertDesc(  )
	{ return alertDesc; }
	
	public long getAlertId(  )
	{ return alertId; }
	
	protected String alertName;
	protected String alertDesc;
	protected long alertId;
	
	public String toString( )
    {
		return "Alert " + alertName + 
			" id " + alertId + 
			" actions:" + actions + " <" + super.toString( );
    }

	public static final String CLASS_ID = "Alert";
}
