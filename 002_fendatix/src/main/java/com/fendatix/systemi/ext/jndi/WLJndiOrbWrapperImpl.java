/*
 * Keeps a CORBA object as its stringified reference so the wrapper can be serialized, and rebuilds
 * a live object through the controller's ORB on each getDelegate call.
 */
package com.fendatix.systemi.ext.jndi;

import com.fendatix.systemi.interfaces.JndiOrbWrapper;
import com.fendatix.systemi.server.common.Controller;

import java.io.Serializable;

import org.omg.CORBA.OBJECT_NOT_EXIST;

public class WLJndiOrbWrapperImpl implements JndiOrbWrapper, Serializable {

  /**
   * Null until setDelegate runs; isValid checks only that it is set, not that the object still
   * exists.
   */
  protected String ior;

  public WLJndiOrbWrapperImpl() {
  }
  
  public org.omg.CORBA.Object getDelegate() throws OBJECT_NOT_EXIST {
    if(ior == null)
      throw new OBJECT_NOT_EXIST("Delegate object wasn't set or it was an error at setting.");
    org.omg.CORBA.Object obj;
    try {
      obj = Controller.getORB().string_to_object(ior);
      if(obj._non_existent())
        throw new OBJECT_NOT_EXIST("Object doesn't exist anymore.");        
    }
    catch(Throwable t) {
      // Also catches the OBJECT_NOT_EXIST thrown just above, so every failure surfaces with an
      // "Exception: " prefix.
      throw new OBJECT_NOT_EXIST("Exception: "+t);
    }
    return obj;
  }
  
  public void setDelegate(org.omg.CORBA.Object dlg) {
    ior = Controller.getORB().object_to_string(dlg);
  }
  
  public boolean isValid() {
    if(ior != null)
      return true;
    else
      return false;  
  }
  
} // eof com/fendatix/systemi/ext/jndi/WLJndiOrbWrapperImpl.java
