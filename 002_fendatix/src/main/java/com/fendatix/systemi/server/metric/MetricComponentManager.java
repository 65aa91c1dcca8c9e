package com.fendatix.systemi.server.metric;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.component.ComponentController;
import com.fendatix.systemi.server.component.ComponentManager;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.omg.CosEventComm.PushConsumer;

/**
 * A MetricComponentManager is the component manager for metrics. On creation
 * it checks the number of ready metrics against the MAX_METRICS property.
 */

public class MetricComponentManager extends ComponentManager {

    static String CLASS_ID = "MetricComponentManager";

   /**
    * MetricComponentManager Constructor.
    *
    * @param p java.util.Properties
    * @param pushconsumer Event Consumer.
    * @param metriccontroller ComponentController
    */
   public MetricComponentManager(Properties p, PushConsumer pushconsumer,
      ComponentController metriccontroller) {
      super(p, pushconsumer, metriccontroller);
	
	// If MAX_METRICS is missing or not a number, maxMetrics stays 0, so even zero ready metrics
	// logs the license message.
	int maxMetrics = 0;
	try {
		maxMetrics = Integer.parseInt(Controller.getProperty("MAX_METRICS"));
	} catch (Exception except) {
		Logger.error(CLASS_ID, "maxMetrics", except);
	}

	Connection conn = null;
  	try {
  		conn = getAutocommitted();
  		// Counts only ready metrics that have no alert, task or threshold id.
  		int regMetrics = SQLHelper.executeQuery(conn, "SELECT COUNT(*) FROM SI_METRICS WHERE alert_id IS NULL AND task_id IS NULL  AND threshold_id IS NULL  AND metric_ready_flag = 'Y'", 1, 0);

  		// Equality counts as exceeded: with MAX_METRICS 10 and 10 ready metrics the message is
  		// logged. Construction goes on either way.
  		if (maxMetrics <= regMetrics) {
  			Logger.critical(CLASS_ID, "License for Metrics exceeded", null);
  		}
	} catch (SQLException e) {
		Logger.critical(CLASS_ID, "Couldn't get connection for starting infolet manager.", null);
	} finally {
		SQLHelper.freeResources(conn);
	}
			   

   }
}
