/*
 * Declares one method that returns a java.util.Date.
 */
package com.fendatix.systemi.interfaces;

import java.util.Date;

public abstract interface Sysdate
{
  public abstract Date getSysdate();
}
