/*
 * Declares the Metric operations. Every method here can throw IllegalParameters, and parameter
 * lists are Parameter arrays, each holding a name, type, mode and Any value.
 */
package com.fendatix.systemi.distributed.infolet;

public interface MetricOperations 
{
  void runMetric (long metricId, com.fendatix.systemi.distributed.infolet.Parameter[] parameters) throws com.fendatix.systemi.distributed.infolet.IllegalParameters;


  void runXmlMetric (String spec) throws com.fendatix.systemi.distributed.infolet.IllegalParameters;


  /**
   * Unlike runMetric, the flow and push variants also take job values and return a long.
   */
  long runFlowInfolet (long metricId, long jobId, int jobType, com.fendatix.systemi.distributed.infolet.Parameter[] parameters) throws com.fendatix.systemi.distributed.infolet.IllegalParameters;


  long runPushInfolet (long metricId, long jobId, int jobType, com.fendatix.systemi.distributed.infolet.Parameter[] parameters) throws com.fendatix.systemi.distributed.infolet.IllegalParameters;

} // interface MetricOperations
