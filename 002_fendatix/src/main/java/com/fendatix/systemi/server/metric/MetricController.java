/*
 * Configures and starts the metric component. init reads the commit chunk size, store timeout and
 * maximum CLOB size, then delegates to the superclass. start loads the configured communication
 * channels into the inherited channels map. addMetricListeners then attaches to each loaded
 * channel a MetricListener built from the DB settings and these values. createComponentManager
 * supplies MetricComponentManager as the manager.
 */
package com.fendatix.systemi.server.metric;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.channel.CommunicationChannel;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.component.ComponentController;
import com.fendatix.systemi.server.component.ComponentManager;

import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TooManyListenersException;

import org.omg.CosEventComm.PushConsumer;

public class MetricController extends ComponentController {

  /**
   * Static, so one value is shared by every controller. init sets it, and a nonzero value already
   * present is kept when the property is absent.
   */
  public static long maxClobSize;
  /**
   * Both stay zero when their property is missing or not an integer; init logs that case as
   * unlimited.
   */
  protected int chunkSize;
  protected int storeTimeout;
  private static final String CLASS_ID = "MetricController";

  /**
   * Reads the channels map filled by parseAndStoreChannels, so it finds channels only after start
   * has run. Each named channel gets its own listener, and the inherited metricListener field ends
   * up holding the last one created.
   */
  public void addMetricListeners() {

    StringTokenizer s = new StringTokenizer(channelNames, ";");
    while (s.hasMoreTokens()) {
      String channelName = s.nextToken();
      CommunicationChannel cc = (CommunicationChannel) channels.get(channelName);

      // Names with no loaded channel, including those whose load failed, are only logged at debug
      // level.
      if (cc != null) {
        try {
          metricListener = new MetricListener(proxyPushConsumer,
            properties.getProperty("DBURL"), properties.getProperty("DBUSER"), 
			properties.getProperty("DBPASSWD"), chunkSize, storeTimeout);

          cc.addListener(metricListener);

          Logger.debug(CLASS_ID, "Added MetricListener to Channel:" + channelName, null);
        } catch (TooManyListenersException tooManyExcep) {
          // A channel that refuses another listener is skipped with a debug message, and the loop
          // moves on to the next name.
          Logger.debug(CLASS_ID, "Unable to add MetricListener for Channel:" + channelName, null);
        }
      } else
        Logger.debug(CLASS_ID, " Channel:" + channelName + " has been not defined in configuration", null);
    }
  }

  /**
   * Parses the channel names and stores each channel that could be loaded.
   */
   protected void parseAndStoreChannels(String channelNames) {

      Logger.debug(CLASS_ID, "parseAndStoreChannels: channelNames: [" + channelNames + "]", null);
      // Create CommunicationChannel from each channel name.
      StringTokenizer s = new StringTokenizer(channelNames, ";");

		while (s.hasMoreTokens()) {
			String channelName = s.nextToken();
			// Creates CommunicationChannel from its name.
			CommunicationChannel cc = loadCommunicationChannel(channelName);
			// A channel that could not be loaded is skipped, so channels holds only channels that
			// were created.
			if (cc == null) {
				continue;
			}
			// The insert is made under the map's lock; a repeated name replaces the earlier
			// channel.
			synchronized (channels) {
				channels.put(channelName, cc);
			}
			Logger.debug(CLASS_ID, "Added Channel:" + channelName, null);
		}
   }

  public void init(Properties properties, Object enclosure) {
  	try {
  		// A missing property makes parseInt throw on null, which lands in the catch and leaves
  		// chunkSize unchanged.
  		chunkSize = Integer.parseInt(properties.getProperty("COMMIT_CHUNK_SIZE"));
  		Logger.info(CLASS_ID, new StringBuffer()
			.append("Commit chunk size set to ").append(chunkSize).append('.').toString(), null);
  	} catch (Exception unlimitedChunks) {
  		Logger.info(CLASS_ID, "Unlimited chunk size for commit will be used.", null);
  	}
  	try {
  		storeTimeout = Integer.parseInt(properties.getProperty("STORE_RESULT_TIMEOUT"));
  		Logger.info(CLASS_ID, new StringBuffer()
			.append("Timeout to store infolet set to ").append(storeTimeout).append('.').toString(), null);
  	} catch (Exception noTimeout) {
  		Logger.info(CLASS_ID, "Unlimited timeout will be used for storing infolet result.", null);
  	}
  	try {
  		// Lookup order: first the properties argument, then the enclosing Controller's private
  		// property, then the 4194304-byte default if the value is still zero.
  		maxClobSize = Long.parseLong(properties.getProperty("MAX_CLOB_SIZE"));
  	} catch (Exception noPropInObjectProp) {
  		if ( enclosure instanceof Controller) {
  			try {
  				maxClobSize = Long.parseLong(((Controller) enclosure)
					.getPrivateProperty("MAX_CLOB_SIZE"));
  			} catch (Exception noMaxClobSize) {
  				// Do nothing
  			}
  		} 
  		// A 0 parsed from the private property still falls to the default, but a 0 parsed from the
  		// properties argument skips this branch and stays 0.
  		if (maxClobSize == 0) {
	  		Logger.warning(CLASS_ID, "Maximum size of CLOB data in bytes, " + 
				"property - MAX_CLOB_SIZE was not specified. Default 4194304 is used.", null);
  			maxClobSize = 4194304;
  		}  		
  	}
  	super.init(properties, enclosure);
  }

  public void start() {

    // Channels are created from channelNames before the superclass start runs.
    parseAndStoreChannels(channelNames);
    super.start();
  }

  /**
   * The concrete implementation of a Metric Component Manager
   */
   protected ComponentManager createComponentManager(Properties p,
      PushConsumer pushconsumer, ComponentController componentcontroller) {
      return new MetricComponentManager(p, pushconsumer, componentcontroller);
   }

	public CommunicationChannel getCommunicationChannel() {
		
		// Delegates to the inherited lookup, using this controller's properties.
		return getCommunicationChannel(properties);
	}
}
