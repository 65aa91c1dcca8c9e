package com.fendatix.systemi.messenger;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.ComponentBase;
import com.fendatix.systemi.server.common.Controller;

import java.util.ArrayList;
import java.util.Properties;

/**
 * The "Messenger Connector" component: serves the desktop messenger clients over HTTP (register,
 * notifyport, logoff, getentlist) on PORT, and passes new event assignments on to them.
 * Keys: PORT, SERVLET_URL, AGENT_HOST, AGENT_PORT.
 */
public class MessengerConnector extends ComponentBase implements EventMessenger
{
  private static final String CLASS_ID = "MessengerConnector";

  private MessengerListener listener;

  public void init(Properties props, Object context)
  {
    super.init(props, context);
    listener = new MessengerListener((Controller) context, props, Controller.getProperties(),
				     props.getProperty("SERVLET_URL"), props.getProperty("AGENT_HOST"),
				     props.getProperty("AGENT_PORT"));
  }

  /**
   * Serves the messenger clients on this thread until stop() is called.
   */
  public void start()
  {
    super.start();
    try
      {
	listener.startServer(Integer.parseInt(properties.getProperty("PORT")));
      }
    catch (Exception e)
      {
	Logger.error(CLASS_ID, "Messenger listener cannot serve on port " + properties.getProperty("PORT") + ": " + e, e);
      }
    running = false;
  }

  public void stop()
  {
    super.stop();
    listener.stopServer();
  }

  public void notifyNewEvent(ArrayList eventList)
  {
    listener.notifyNewEvent(eventList);
  }
}
