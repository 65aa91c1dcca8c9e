package com.fendatix.systemi.client.servlet;

/**
 * Thrown when the server is too loaded to serve a page.
 */
public class OverLoadException extends Exception   {
  
  public Object overLoadPage = null;
  
  /**
   * Sets the overload page
   * @param object Overload page or redirect page
   */
  public OverLoadException(Object object) {
      this.overLoadPage = object;
  }
}
