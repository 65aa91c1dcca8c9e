package com.fendatix.systemi.client.servlet;

import com.fendatix.log.Logger;

import java.io.InputStream;

/**
 * Closes the given input stream after one minute, as a timeout
 * for blocking read functions.
 */

class InputTimeouter extends Thread{

  InputStream  is;

  /**
   * Starts itself. After 60 seconds it closes the stream even if reading has finished; an
   * interrupt cancels the close.
   */
  InputTimeouter( InputStream  is){
    this.is = is;
    setName("Input timeouter");
    start();
  }

  public void run(){
    try{
      Thread.sleep(60000);
      Logger.warning("InputTimeouter", "input stream was timeouted", null);
      is.close();
    }catch(Exception e){
    }
  }
}
