/*
 * Checked exception for a duplicate task, keeping its text in its own field.
 */
package com.fendatix.systemi.server.exception;

public class DuplicateTask extends Exception{
    private String msg;

    public DuplicateTask(String msg){
      this.msg = msg;
    }

}
