package com.fendatix.systemi.util;

/**
 * <p>Title: FormatState</p>
 * <p>Description: Holds a pair of long values.</p>
 */

class FormatState {
  /**
   * Holds a pair of long values. Both fields are public and mutable.
   */
  public long state0;
  public long state1;

  /**
   *
   * @param l0
   * @param l1
   */
  FormatState(long l0, long l1) {
    state0 = l0;
    state1 = l1;
  }
}
