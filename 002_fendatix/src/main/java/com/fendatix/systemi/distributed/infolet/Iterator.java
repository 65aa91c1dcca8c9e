/*
 * CORBA object reference type that exposes the IteratorOperations methods and adds nothing of its
 * own.
 */
package com.fendatix.systemi.distributed.infolet;

public interface Iterator extends com.fendatix.systemi.distributed.infolet.IteratorOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
