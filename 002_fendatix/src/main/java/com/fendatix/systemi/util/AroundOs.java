package com.fendatix.systemi.util;

import com.fendatix.log.Logger;

import java.util.Properties;
import java.util.Vector;

/**
 * Gives access to the OS environment variables.
 * The variables are read by spawning the getEnv.bat script from the bin
 * directory and parsing its output.
 */

public class AroundOs {
	
	public static final String CLASS_ID = "AroundOs";
	private static final String filePath = System.getProperty("user.dir") + "\\bin\\getEnv.bat";
	private static Properties properties;
	private static Vector envNames, envValues;
	private static boolean loadStatus = false;
	


		
	/*
	 * Runs the environment script and stores the variables it prints.
	 * Does nothing unless the loaded flag has been set.
	 */
  
	public static synchronized void load(){
		try{
			if (loadStatus) {	
				int exitCode = 1;
						
				Process process = Runtime.getRuntime().exec(new String[] { filePath });
				
				StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream());		
				StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream());
        
				errorGobbler.start();
				outputGobbler.start();
							
				try {
					exitCode = process.waitFor();				
				} catch (InterruptedException e) {
					Logger.warning(CLASS_ID, "Waiting for end of a process was interrupted.", null);	
				}
				Logger.info(CLASS_ID, "OS process finished with code "+exitCode, null);
				
				// the reader threads have to finish before their output is used
				try {
					errorGobbler.join();
					outputGobbler.join();
				} catch (InterruptedException e) {
					Logger.warning(CLASS_ID, "Waiting for end of threads were interrupted.", null);
				}
						
				properties = outputGobbler.getAsProperties();
				
				envNames = outputGobbler.getNameVector();
				envValues = outputGobbler.getValueVector();

				if (exitCode != 0) {
					Logger.warning(CLASS_ID, "Error log for the process:\n"+errorGobbler.getOutput(), null);
				}		
			}	
		}catch(Throwable t){
			Logger.error(CLASS_ID, "Exception in processing OS executable infolet", null);
		}

	}

	public static String evalWin32EnvVal(String in){
		//	check for % signs against windows system variables and return the value
		char[] inChar = in.toCharArray();
		String clearValue = "";
		String variable = "";
		String buf = "";
		boolean variableEnteredFlag = false;
		
		//expand the value in case system variable entered in %..%
		
		try{
			for (int i=0; i<in.length() ; i++){

				if (inChar[i]!='%') {
					clearValue = clearValue + inChar[i];
				}
			
				if (inChar[i]=='%')	{
					i = i + 1;
					while (i < in.length() && inChar[i]!='%'){
						variable = variable + inChar[i];
						i = i + 1; 
						variableEnteredFlag = true;
					}
				}
				
				if (variableEnteredFlag) {
					buf = getEnvValue(variable);
								
					if (buf != null) {
						clearValue = clearValue + buf;
					}
				
					variable = "";
					buf = "";
					variableEnteredFlag = false;
				}
			}
		}
		catch(Exception e){
				Logger.error(CLASS_ID, "cant expand input value :"+in, null);
                                return in;
						
		}
		
		return clearValue;

	}

	public static String getEnvValue(String variable){

		String value = null;
		try{
			value = properties.getProperty(variable.toUpperCase().trim());
		}catch(NullPointerException e){
			Logger.error(CLASS_ID, "Env properties not set:", null);
		}
	
		return value;
	}

	public static Vector getEnvNames(){
		return envNames;
	}

	public static Vector getEnvValues(){
		return envValues;
	}

	public static int getEnvLength(){
		int size = 0;
		try{
			size = envNames.size();
		}catch(NullPointerException e){
			Logger.error(CLASS_ID, "Env properties not set:", null);
		}
		
		return size;
	}
	
	public static synchronized void setLoaded(boolean load){
		loadStatus = load;
	}
 
	public static boolean isLoaded(){
		return loadStatus;
	}

} // AroundOS
