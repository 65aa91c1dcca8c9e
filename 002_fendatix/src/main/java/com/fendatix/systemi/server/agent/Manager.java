/*
 * Runs the agent side of a channel: start checks which database credentials work, resolves the
 * channel named by CHANNELNAME, and attaches a MetricRunner or a MetricProducer as its listener.
 * The choice between them depends on EXECRUNNER. init must run first because start and
 * getConnectionProperties read and may rewrite the stored properties. stop marks the component
 * stopped and then calls connect(false) on the channel.
 */
package com.fendatix.systemi.server.agent;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.channel.CommunicationChannel;
import com.fendatix.systemi.server.channel.Utils;
import com.fendatix.systemi.server.common.ComponentBase;
import com.fendatix.systemi.server.common.Controller;

import java.sql.Connection;
import java.util.Properties;
import java.util.TooManyListenersException;

/**
 * Agent manager. Adds appropriate listeners to communication channel, executing Agents.
 */
public class Manager extends ComponentBase
{
    private static final String CLASS_ID = "Agent Manager";

    /**
     * The object given to init. It is shared with the listener that start creates, and
     * getConnectionProperties may overwrite its DB entries.
     */
    Properties properties;
    CommunicationChannel commChannel;

    public void init( Properties props, Object sourceObject )
    {
        properties = props;
    }

    /**
     * Starts component
     **/
    public void start()
    {
        // Runs before the listener is built, so the listener receives properties holding whichever
        // credentials connected.
        getConnectionProperties();
        // Only "yes" in any case enables the runner; a missing property counts as "no".
        boolean execRunner = "yes".equalsIgnoreCase(properties.getProperty( "EXECRUNNER", "no" ));
        commChannel = Utils.resolveChannel(null,properties.getProperty( "CHANNELNAME"),
            execRunner ? "Non SQL channel server" : "SQL channel server" , true, false);

        if(commChannel == null)
        {
            Logger.error(CLASS_ID, "Can't get comm channel " +
                         properties.getProperty( "CHANNELNAME", execRunner ? "Non SQL channel server" : "SQL channel server"), null);
            // Returning before super.start leaves the component not running when no channel is
            // found.
            return;
        }
        try
        {
            // A TooManyListenersException from addListener is logged and start returns without
            // marking the component running.
            if(execRunner)  commChannel.addListener(new MetricRunner(properties));
            else commChannel.addListener(new MetricProducer(properties));
        }catch(TooManyListenersException ex)
        {
            Logger.error(CLASS_ID, "Can't add listener to comm channel.", ex);
            return;
        }

        super.start();

        Logger.debug(CLASS_ID, "Started.", null);
    }

    /**
     * Stops component
     **/
    public void stop()
    {
        // A stop on a component that never started is only logged, and the method still goes on to
        // stop and disconnect.
        if( !isRunning() )
        {
            Logger.debug(CLASS_ID, "Stop called for not started.", null);
        }

        Logger.debug( CLASS_ID, getName() + " Stop." , null );

        super.stop();

        if(commChannel == null)
            Logger.error(CLASS_ID, "Commchannel is null", null);
        else
            commChannel.connect(false);
    }

    /**
     * Destroys component
     **/
    public void destroy()
    {
        Logger.debug( CLASS_ID, getName() + " Destroy.", null );
    }

    /**
     * Checks the private DB connection properties, falling back to the system ones
     */
    protected synchronized void getConnectionProperties(){

        // Opens a connection only as a test and hands it back in finally. The method returns
        // nothing, so its only result is the properties it may rewrite.
        Connection  conn  = null;

        String dbUrl = properties.getProperty( "DBURL" );
        String dbUser = properties.getProperty( "DBUSER" );
        String dbPasswd = properties.getProperty( "DBPASSWD" );

        try {
            // check the values first - if the values point to true DB - use it, otherwise Exception
            conn = Controller.getConnectionPool().getConnection(CLASS_ID, dbUrl, dbUser, dbPasswd);
            // A null connection is treated as a failure so that control moves to the system-level
            // fallback.
            if(conn == null) throw new Exception("Null connection for " + dbUrl + ';' + dbUser + ";*******.");
        }
        catch( Exception ex){
            Logger.error(CLASS_ID, "Private connection can not be obtained. " + ex, null);
            // use system - must exist
            dbUrl = Controller.getProperty( "DBURL" );
            dbUser = Controller.getProperty( "DBUSER" );
            dbPasswd = Controller.getProperty( "DBPASSWD" );

            try {
                conn = Controller.getConnectionPool().getConnection(CLASS_ID, dbUrl, dbUser, dbPasswd);
                if(conn == null) throw new Exception("Null connection for " + dbUrl + ';' + dbUser + ";*******.");
                // The system credentials are copied into the properties only after they have
                // connected. If the private ones work, the properties are left untouched.
                properties.setProperty( "DBURL", dbUrl);
                properties.setProperty( "DBUSER", dbUser);
                properties.setProperty( "DBPASSWD", dbPasswd);

            }
            catch( Exception sysEx){
                // If both attempts fail, the properties keep the private values.
                Logger.error(CLASS_ID, "Neither private nor system level database connection was obtained.", sysEx);
            }
        }
        finally
        {
            // Gets back whichever test connection succeeded, or null when both attempts failed.
            Controller.getConnectionPool().returnConnection( conn);
        }
    }
}
