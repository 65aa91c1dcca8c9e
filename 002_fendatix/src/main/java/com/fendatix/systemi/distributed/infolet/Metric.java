package com.fendatix.systemi.distributed.infolet;

/**
 * Metric remote reference type: MetricOperations plus CORBA object behaviour.
 */
public interface Metric extends MetricOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
} // interface Metric
