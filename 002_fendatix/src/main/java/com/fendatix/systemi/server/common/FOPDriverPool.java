/*
 * Keeps one process-wide pool of Apache FOP Driver objects for PDF rendering, built lazily by
 * getThis with a size read from the controller property CONCURRENT_PDF_GENERATORS. Each
 * constructor loads the optional font configuration file. createObject builds a driver with its
 * own console logger, and validateObject accepts any object.
 */
package com.fendatix.systemi.server.common;

import com.fendatix.log.Logger;

import java.io.File;

import org.apache.avalon.framework.logger.ConsoleLogger;
import org.apache.fop.apps.Driver;
import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.Options;
import org.apache.fop.messaging.MessageHandler;

public class FOPDriverPool extends ObjectPool {
	
	private FOPDriverPool()
	{
		super();
		loadConfig();
	}
	
	private FOPDriverPool(int size)
	{
		super(size);
		loadConfig();
	}

	/**
	 * Returns the shared pool, creating it on first use.
	 */
	public static synchronized FOPDriverPool getThis() {		
		// A missing or non-numeric property leaves size at 0, and 0 or a negative value uses the
		// no-argument constructor; for example "4" gives new FOPDriverPool(4).
		if (fopDriverPool == null) {
			String sCurrentPDFTranscoders = Controller.getProperty("CONCURRENT_PDF_GENERATORS");
			int size = 0;
			
			if (sCurrentPDFTranscoders != null) {
				try {
					size = Integer.parseInt(sCurrentPDFTranscoders);
				} catch (NumberFormatException e) {}
			}
			try {
				if (size > 0) {
					fopDriverPool = new FOPDriverPool(size);
				} else {
					fopDriverPool = new FOPDriverPool();
				}				
			} catch (Throwable e) {
				// A failed construction is logged and null is returned; the field stays null, so
				// the next call tries again.
				Logger.error(CLASS_ID, ERRO_MSG_FOPPOOL, e);
			}
		}
		return fopDriverPool;
	}

	/**
	 * Creates a new instance
	 * 
	 * @return <tt>Driver</tt>
	 */
	Object createObject() {
		Driver driver = new Driver();
		driver.setRenderer(1);
		ConsoleLogger logger = new ConsoleLogger(3);
		driver.setLogger(logger);
		// The screen logger is set through a static method, so each new driver replaces it with
		// its own logger.
		MessageHandler.setScreenLogger(logger);
		
		return driver;
	}

	/**
	 * Accepts every FOP driver object as valid.
	 * 
	 * @param object
	 *            <tt>Object</tt>
	 * @return <tt>boolean</tt>
	 */
	boolean validateObject(Object object) {
		return true;
	}
	
	private void loadConfig() {
		try {
			String fontConfigFileLocation = Controller.getProperty("PDF_FONT_CONFIG_FILE_LOCATION");
			if (fontConfigFileLocation != null && fontConfigFileLocation.length() > 0) {
				Logger.debug(CLASS_ID, "Pdf Font config file location " + fontConfigFileLocation, null);
				File fontConfigFile = new File(fontConfigFileLocation);
				// The Options instance is not kept, so only its constructor's handling of the file
				// matters; a FOPException is logged and does not stop pool creation.
				new Options(fontConfigFile);
			}
		} catch (FOPException e) {
			Logger.error(CLASS_ID, "Error while loading fop fonts", e);
		}
	}
	final static String ERRO_MSG_FOPPOOL = "FOP pool cannot be created. Possible some classes missed."; 
	/** Class id used in log messages */
	final private static String CLASS_ID = "FOPDriverPool";
	private static FOPDriverPool fopDriverPool = null;
}
