package com.fendatix.systemi.messenger;

import java.util.ArrayList;

/**
 * Receives the event assignments that are to be pushed to the desktop messenger clients.
 */
public interface EventMessenger
{
  /**
   * @param eventList element 0: comma-separated user names, 1: enterprise id, 2: process id,
   *                  3: infolet id, all Strings
   */
  public void notifyNewEvent(ArrayList eventList);
}
