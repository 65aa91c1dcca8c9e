package com.fendatix.systemi.server.common;

import java.util.Properties;

/** Interface for a "plugable" component.  **/

public interface Plugable {
  /** Initialize */
	public void init(Properties props);

  /** Start */
	public void start();

  /** Stop execution, but keep state so we could start again */
	public void stop();

  /** Check if running */
	public boolean isRunning();

  /** Finish execution -- assume that we will never call this object again */
	public void destroy();
}
