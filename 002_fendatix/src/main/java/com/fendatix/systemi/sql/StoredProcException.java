/*
 * Checked exception whose toString returns the bare message, without the class-name prefix.
 */
package com.fendatix.systemi.sql;

public class StoredProcException extends Exception {

  String msg = "";

  public StoredProcException(String message) {
    super(message);
    this.msg = message;
  }

  public String toString() {
    return msg;
  }

}
