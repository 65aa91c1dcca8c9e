/*
 * Declares getter and setter pairs for a String name, a unique flag and a long id.
 */
package com.fendatix.systemi.interfaces;

public abstract interface Identifiable
{
  public abstract String getName();
  
  public abstract void setName(String name);
  
  public abstract boolean isUnique();
  
  public abstract void setUnique(boolean unique);
  
  public abstract long getId();
  
  public abstract void setId(long id);
}
