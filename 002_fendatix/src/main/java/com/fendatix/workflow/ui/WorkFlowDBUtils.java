package com.fendatix.workflow.ui;

import java.util.Vector;

/**
 * Small helpers of the designer's *WF classes.
 */
public class WorkFlowDBUtils {

  /** The current time as epoch-millisecond text, the form a DATE parameter takes in the maps. */
  public static String getSysdate() {
    return "" + System.currentTimeMillis();
  }

  /**
   * A positive object id not yet used in the open flow: one above the highest id of its drawn
   * and deleted objects.
   */
  public static synchronized int getNextObjectId(MainCanvas mc) {
    int max = 0;
    DwgSet set = MainCanvas.getDwgSet();
    if (set != null) {
      max = maxId(set.theObjects, max);
      max = maxId(set.theObjectsDeleted, max);
    }
    return max + 1;
  }

  private static int maxId(Vector objects, int max) {
    for (int i = 0; objects != null && i < objects.size(); i++) {
      int id = ((DwgObject) objects.elementAt(i)).getObjectId();
      if (id > max)
        max = id;
    }
    return max;
  }
}
