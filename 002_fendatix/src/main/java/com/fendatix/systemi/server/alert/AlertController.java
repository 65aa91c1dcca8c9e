package com.fendatix.systemi.server.alert;

import com.fendatix.systemi.server.component.ComponentController;
import com.fendatix.systemi.server.component.ComponentManager;

import java.util.Properties;

import org.omg.CosEventComm.PushConsumer;

public class AlertController 
	extends ComponentController
{
	/** Class Identifier. */
	private final static String CLASS_ID = "AlertController";

	/**
	 * Constructor.
	 */
	public AlertController() {}

	/**
	 * Inits the component controller.
	 *
	 * @param props the controller properties
	 * @param orb the object passed on to the parent controller
	 */
	public void init(Properties props, Object orb)
	{
		// The properties are stored before the parent init runs, so they are already set for
		// anything that init invokes.
		this.properties = props;
		super.init(props, orb);
	}

	/**
	 * Adds a metric listener to listen to the metric events.
	 */
	protected void addMetricListeners()
	{

	}

	/**
	 * Create an alert component manager.
	 *
	 * @param props the manager properties
	 * @param event the event consumer
	 * @param parent the parent component controller
	 * @return the new component manager
	 */
	protected ComponentManager createComponentManager(Properties props, PushConsumer event, ComponentController parent)
	{
		// Alerts use the plain ComponentManager with the given properties, consumer and parent; no
		// alert-specific manager is created here.
		return new ComponentManager(props, event, parent);
	}
}
