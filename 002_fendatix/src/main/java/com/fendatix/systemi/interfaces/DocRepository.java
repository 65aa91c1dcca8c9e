/*
 * Declares a pluggable document store: content goes in from a stream and comes back by a String
 * id, and the same id can be checked, copied or deleted.
 */
package com.fendatix.systemi.interfaces;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;

public abstract interface DocRepository
  extends Component
{
  public abstract String getType();
  
  public abstract String put(InputStream in, String name, String contentType)
    throws IOException;
  
  public abstract InputStream get(String id)
    throws IOException;
  
  public abstract InputStream getCopy(String id)
    throws IOException;
  
  public abstract void delete(String id)
    throws IOException;
  
  public abstract boolean exists(String id);
  
  /**
   * Builds an id from a connection, a name and three long values rather than from the content.
   */
  public abstract String newId(Connection connection, String name, long enterpriseId, long objectId, long version)
    throws IOException;
  
  public abstract void authenticate()
    throws IOException;
}
