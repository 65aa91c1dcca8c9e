/*
 * Exception for migration failures. The Exception constructor copies the cause's message and keeps
 * the cause as the linked exception.
 */
package com.fendatix.systemi.migrate;

public class MigrateException
extends Exception
{
  MigrateException( Exception e )
  {
    super( e.getMessage( ) );
    linked = e;
  }
  
  MigrateException( String msg )
  {
    super( msg );
  }
  
  public Exception getLinkedException( )
  {
    return linked;
  }
  
  void setLinkedException( Exception e )
  {
    linked = e;
  }
  
  Exception linked;
}
