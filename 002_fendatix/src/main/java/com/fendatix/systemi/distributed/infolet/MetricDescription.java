package com.fendatix.systemi.distributed.infolet;

/**
 * MetricDescription remote reference: MetricDescriptionOperations plus CORBA object behaviour.
 */
public interface MetricDescription extends MetricDescriptionOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
} // interface MetricDescription
