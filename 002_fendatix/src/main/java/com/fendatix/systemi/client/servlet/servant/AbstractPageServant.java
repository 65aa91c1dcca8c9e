package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.PageServant;

/**
 * Provides a default implementation of the PageServant interface.
 * Classes which want simpler behavior can choose to subclass this class; others can directly implement the PageServant interface.
 */
public abstract class AbstractPageServant implements PageServant
{
  //! Returns true.
  public boolean isThreadSafe()
  {
    // These defaults suit servants with no special threading or load needs; subclasses override
    // whichever they must change.
    return true;
  }

  //! Returns true.
  public boolean isThreadFriendly()
  {
    return true;
  }

  //! Returns 0.
  public int getLoadWeight()
  {
    return 0;
  }

  //! Returns null.
  public Object getOverloadRedirect()
  {
    return null;
  }
};
