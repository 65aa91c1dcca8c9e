/*
 * Accepts Runnable tasks for execution and exposes a settable int thread limit.
 */
package com.fendatix.systemi.interfaces;

public abstract interface ThreadPool
{
  public abstract void executeThread(Runnable task);
  
  public abstract void setMaxThreads(int maxThreads);
  
  public abstract int getMaxThreads();
}
