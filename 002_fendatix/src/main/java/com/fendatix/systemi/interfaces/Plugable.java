/*
 * Declares lifecycle methods: init takes Properties and an untyped context object, while start,
 * stop, isRunning and destroy take no arguments.
 */
package com.fendatix.systemi.interfaces;

import java.util.Properties;

public abstract interface Plugable
{
  public abstract void init(Properties properties, Object context);
  
  public abstract void start();
  
  public abstract void stop();
  
  public abstract boolean isRunning();
  
  public abstract void destroy();
}
