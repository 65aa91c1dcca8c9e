/*
 * Launches an external program with a URL argument on its own thread.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

import java.io.IOException;

public class ExecThread extends Thread{
    
    protected String CLASS_ID = "ExecThread";
    
    protected String appPath = "";
    protected String url = "";
    
    public ExecThread(String appPathArg, String urlArg){
        this.appPath = appPathArg;
        this.url = urlArg;
    }
    
    public void run(){
        
        Runtime rt = Runtime.getRuntime();
        
        try{
            // Runtime.exec splits this string on whitespace. The process is started but not waited
            // for.
            rt.exec(this.appPath+" "+url);
        }
        catch(IOException ioe){
            Logger.error(CLASS_ID, "Failed to exec this command..."+appPath+" "+url, null);
        }
        
    }
}
