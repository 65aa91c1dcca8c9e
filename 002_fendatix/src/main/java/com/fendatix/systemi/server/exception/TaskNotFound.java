/*
 * Checked exception for a missing task, keeping its text in its own field.
 */
package com.fendatix.systemi.server.exception;

public class TaskNotFound extends Exception{
    private  String msg;

    public TaskNotFound(String msg){
      this.msg = msg;
    }
}
