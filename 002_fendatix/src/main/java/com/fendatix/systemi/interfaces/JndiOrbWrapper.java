/*
 * Holds a settable CORBA object delegate; getDelegate may throw OBJECT_NOT_EXIST, which is an
 * unchecked CORBA exception.
 */
package com.fendatix.systemi.interfaces;

import org.omg.CORBA.OBJECT_NOT_EXIST;

public abstract interface JndiOrbWrapper
{
  public abstract org.omg.CORBA.Object getDelegate()
    throws OBJECT_NOT_EXIST;
  
  public abstract void setDelegate(org.omg.CORBA.Object delegate);
  
  public abstract boolean isValid();
}
