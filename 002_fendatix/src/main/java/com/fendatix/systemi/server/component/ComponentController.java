/*
 * Base class for server components that work over two CORBA event channels and hand out named
 * communication channels. init looks up the entity-change and process-flow event channels named in
 * the properties and builds a semicolon-separated list of channel names. start then opens admins
 * on both channels, connects one PushEventConsumer to each, and calls the subclass hooks that add
 * metric listeners and build the ComponentManager. Communication channels are resolved on demand
 * and cached by name, falling back to the default SQL channel. init must run before start, which
 * relies on the channel references and properties that init stores.
 */
package com.fendatix.systemi.server.component;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.channel.CommunicationChannel;
import com.fendatix.systemi.server.channel.Utils;
import com.fendatix.systemi.server.common.ComponentBase;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.metric.MetricListener;

import java.util.HashMap;
import java.util.Properties;

import org.omg.CosEventChannelAdmin.ConsumerAdmin;
import org.omg.CosEventChannelAdmin.EventChannel;
import org.omg.CosEventChannelAdmin.EventChannelHelper;
import org.omg.CosEventChannelAdmin.ProxyPushConsumer;
import org.omg.CosEventChannelAdmin.SupplierAdmin;
import org.omg.CosEventComm.PushConsumer;

public abstract class ComponentController extends ComponentBase
{
  /**
   * Built by init: the SQL channel name, then the non-SQL channel name, then any COMM_CHANNELNAMES
   * value appended as it stands.
   */
  protected String channelNames;
  /**
   * Set in start. supplierAdmin and changeConsumerAdmin come from entityChannel, and
   * processConsumerAdmin and proxyPushConsumer come from processChannel; each stays null if its
   * channel could not be reached.
   */
  protected SupplierAdmin supplierAdmin;
  protected ConsumerAdmin processConsumerAdmin;
  protected ConsumerAdmin changeConsumerAdmin;
  protected ProxyPushConsumer proxyPushConsumer;
  protected EventChannel entityChannel;
  protected EventChannel processChannel;

  protected MetricListener metricListener;
  /**
   * Cache of resolved CommunicationChannel objects keyed by channel name; every access
   * synchronizes on the map itself.
   */
  protected HashMap channels;
  protected Properties properties;
  protected ComponentManager componentManager;
  private static final String CLASS_ID = "ComponentController";

  public ComponentController()
  {
    if (this.channels == null)
      this.channels = new HashMap();
  }

  public void init(Properties prp, Object controllerObj)
  {
    this.properties = prp;

    // With no properties, neither event channel is looked up, so both stay null and start logs
    // errors for them.
    if (prp != null) {
      try {
        // Each lookup has its own try, so a missing entity channel does not stop the process
        // channel from being resolved; a failure is only logged.
        this.entityChannel = EventChannelHelper.narrow(Controller.getDistributedComponent(this.properties.getProperty("ENTITYCHANGE_EVENTCHANNEL", "Entity Change Channel")));

        if (this.entityChannel == null)
          throw new Exception("Entity event channel is null.");
      }
      catch (Exception e0)
      {
        Logger.error("ComponentController", new StringBuffer().append("Can't obtain a ref to a channel '").append(this.properties.getProperty("ENTITYCHANGE_EVENTCHANNEL", "Entity Change Channel")).append("'.").toString(), e0);
      }

      try
      {
        this.processChannel = EventChannelHelper.narrow(Controller.getDistributedComponent(this.properties.getProperty("PROCESSFLOW_EVENTCHANNEL", "Process Flow Channel")));

        if (this.processChannel == null)
          throw new Exception("Process event channel null.");
      }
      catch (Exception e1)
      {
        Logger.error("ComponentController", new StringBuffer().append("Can't obtain ref to channel '").append(this.properties.getProperty("PROCESSFLOW_EVENTCHANNEL", "Process Flow Channel")).append("'.").toString(), e1);
      }

    }

    // Falls back to an empty Properties so the name list still gets its defaults when init
    // received null.
    Properties names = (this.properties != null) ? this.properties : new Properties();
    this.channelNames = names.getProperty("SQL_CHANNELNAME", "SQL channel");

    this.channelNames = new StringBuffer().append(this.channelNames).append(";").toString();
    this.channelNames = new StringBuffer().append(this.channelNames).append(names.getProperty("NON_SQL_CHANNELNAME", "Non SQL channel")).toString();
    // With no settings the list is "SQL channel;Non SQL channel"; with COMM_CHANNELNAMES set to
    // A;B it becomes "SQL channel;Non SQL channel;A;B".
    if (names.getProperty("COMM_CHANNELNAMES") != null) {
      this.channelNames = new StringBuffer().append(this.channelNames).append(";").toString();
      this.channelNames = new StringBuffer().append(this.channelNames).append(names.getProperty("COMM_CHANNELNAMES")).toString();
    }
  }

  public void start()
  {
    // Each channel is set up in its own try, so a failure on one is logged and the later steps
    // still run; start reaches super.start() whatever fails here.
    try {
      this.supplierAdmin = this.entityChannel.for_suppliers();
      this.changeConsumerAdmin = this.entityChannel.for_consumers();
    }
    catch (Exception e0)
    {
      Logger.error("ComponentController", "Entity change event channel can't be resolver or initialized, make sure that specified properly in config.", e0);
    }

    try
    {
      this.proxyPushConsumer = this.processChannel.for_suppliers().obtain_push_consumer();
      // Registers with the proxy without a supplier reference; events pushed through
      // proxyPushConsumer go onto the process-flow channel.
      this.proxyPushConsumer.connect_push_supplier(null);
      this.processConsumerAdmin = this.processChannel.for_consumers();
    }
    catch (Exception e1)
    {
      Logger.critical("ComponentController", "Process flow event channel has not been successfully initialized, check config and restart.", e1);
    }

    try
    {
      // One consumer instance is connected to both channels and also handed to the component
      // manager, so process-flow and entity-change events reach the same object.
      PushEventConsumer pec = new PushEventConsumer();
      addMetricListeners();
      // Skipped when the process channel failed above; the entity-change connection below has no
      // such test, so a missing entity channel ends this block through the catch.
      if (this.processConsumerAdmin != null)
        this.processConsumerAdmin.obtain_push_supplier().connect_push_consumer(pec);
      // The manager is built before the entity-change subscription, so change events only start
      // arriving once it exists.
      this.componentManager = createComponentManager(this.properties, pec, this);
      this.changeConsumerAdmin.obtain_push_supplier().connect_push_consumer(pec);
    }
    catch (Exception e)
    {
      Logger.error("ComponentController", "Exception at initialization.", e);
    }

    super.start();
    Logger.info("ComponentController", new StringBuffer().append(this.componentManager.classId()).append(" ready.").toString(), null);
  }

  /**
   * Subclass hook run from start before the event consumer is connected to any channel.
   */
  protected abstract void addMetricListeners();

  /**
   * Subclass hook that builds the ComponentManager from the stored properties, the shared push
   * consumer and this controller; start keeps the result and stop halts its scheduler.
   */
  protected abstract ComponentManager createComponentManager(Properties paramProperties, PushConsumer paramPushConsumer, ComponentController paramComponentController);

  public MetricListener getMetricListener()
  {
    return this.metricListener;
  }

  /**
   * Resolves through Utils without caching; any failure, including a null result, is logged at
   * debug level only and yields null.
   */
  public CommunicationChannel loadCommunicationChannel(String channelName)
  {
    CommunicationChannel ch = null;
    try {
      ch = Utils.resolveChannel(channelName, null, null, true, true);

      if (ch == null)
        throw new Exception(new StringBuffer().append("Cannot find channel ").append(channelName).toString());
      Logger.console("ComponentController", new StringBuffer().append("Channel ").append(channelName).append(" has been connected.").toString());
    }
    catch (Exception e)
    {
      Logger.debug("ComponentController", new StringBuffer().append("Exception while getting Channel:").append(channelName).append(" [").append(e).toString(), null);
    }

    return ch;
  }

  public CommunicationChannel getCommunicationChannel()
  {
    return getCommunicationChannel(defaultChannelName());
  }

  public CommunicationChannel getCommunicationChannel(Properties prp)
  {
    return getCommunicationChannel(defaultChannelName());
  }

  /**
   * Uses the same key and default as init, so it names the first entry of channelNames; needs
   * properties to be non-null.
   */
  public String defaultChannelName()
  {
    String channelName = this.properties.getProperty("SQL_CHANNELNAME");
    Logger.debug("ComponentController", new StringBuffer().append("Default channel from properties: ").append(channelName).toString(), null);

    if (channelName == null)
      return "SQL channel";
    return channelName;
  }

  /**
   * Returns the cached channel or resolves and caches it. The lock is held only around map access,
   * so a slow resolve does not block other lookups. Failed names are not cached and are retried on
   * every call.
   */
  public CommunicationChannel getCommunicationChannel(String channelName)
  {
    CommunicationChannel ch = null;
    synchronized (this.channels) {
      ch = (CommunicationChannel)this.channels.get(channelName);
    }
    if (ch == null) {
      ch = loadCommunicationChannel(channelName);
      if (ch != null) {
        synchronized (this.channels) {
          this.channels.put(channelName, ch);
        }
      }
      else if (!defaultChannelName().equals(channelName)) {
        // A name that fails falls back to the default channel, e.g. a failed "Reports" yields the
        // channel for "SQL channel". The equality test stops the recursion when the default itself
        // fails, and null is then returned.
        ch = getCommunicationChannel();
      }
    }

    return ch;
  }

  public String getProperty(String name) {
    return this.properties.getProperty(name);
  }

  public ComponentManager getComponentManager()
  {
    return this.componentManager;
  }

  public void stop()
  {
    // The base component is stopped first; the scheduler is stopped only if start got far enough
    // to create a component manager.
    super.stop();
    if (this.componentManager != null)
      this.componentManager.getScheduler().stop();
  }

  public void destroy()
  {
    super.destroy();
  }
}
