package com.fendatix.systemi.migrate;

import java.util.Collection;
import java.util.Vector;

/*
 * Handles errors either by throwing them as MigrateException
 * or by collecting them so they can be inspected later.
 */
public class NiceErrorHandler
{
  // override to return sub-classes

  MigrateException mkError( String msg )
  {
    return new MigrateException( msg );
  }
  
  void error( String msg )
  throws MigrateException
  {
    handleException( mkError( msg ) );
  }
  
  public Collection errors( )
  {
    return errors;
  }
  
  public void throwExceptions( boolean yesno )
  {
    willThrow = yesno;
  }
  
  /**
   * By default, any exception is wrapped in a MigrateException if needed and thrown, with the
   * stack trace reset to this point. After throwExceptions(false), errors are collected in errors
   * and the caller carries on.
   */
  void handleException( Exception e )
  throws MigrateException
  {
    if ( willThrow )
    {
      if ( false == e instanceof MigrateException )
        e = new MigrateException( e );
      throw (MigrateException) e.fillInStackTrace( );
    }
    else
    {
      errors.add( e );
    }
  }
  
  /**
   * msg becomes the reported message, and e stays reachable through getLinkedException.
   */
  void handleException( String msg, Exception e )
  throws MigrateException
  {
    MigrateException eok = new MigrateException( msg );
    eok.setLinkedException( e );
    handleException( eok );
  }
  
  boolean willThrow = true;
  Collection errors = new Vector( );
}
