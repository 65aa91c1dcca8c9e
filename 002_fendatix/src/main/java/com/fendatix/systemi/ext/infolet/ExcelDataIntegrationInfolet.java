package com.fendatix.systemi.ext.infolet;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.openoffice.ExcelSpreadsheet;
import com.fendatix.systemi.server.common.Controller;

import java.util.PropertyResourceBundle;

public class ExcelDataIntegrationInfolet{

    private static final String CLASS_ID = "ExcelDataIntegrationInfolet";

    /**
     * Reads the given sheet of a spreadsheet into an array.
     *
     * @param filePath (String): the local file name for the spreadsheet
     * @param sheetIndex (int): the index of the sheet in the spreadsheet the user intent to analysis
     * @return the two dimintial Object[][]
     *
     */
    public Object[][] readColumnsToArray(String filePath, int sheetIndex){

        ExcelSpreadsheet baseSpreadsheetObj = null;
        Logger.debug( CLASS_ID, "inside readColumnsToArray.....", null );        	
    	Object[][] defautlObj = {{}};
    	// Callers get {{}}, one row with no columns, when the index is negative or reading fails.
    	Object[][] resultObj = {{}};

        if (sheetIndex < 0){
        	Logger.error( CLASS_ID, "invalide sheet index:" + sheetIndex, null );        	
        	return resultObj;
        }
        
        try {

        	PropertyResourceBundle resBundle = (PropertyResourceBundle) Controller.getResource(
                    Controller.PROPERTIES_RESOURCE,
                    "Reportsexportwordpopup");

            
            baseSpreadsheetObj = new ExcelSpreadsheet(resBundle);

            //get the object here

            resultObj = baseSpreadsheetObj.readSpreadSheet(filePath, sheetIndex);
            

        } catch( Exception e ) {
            // Every exception is logged and swallowed, so the caller never sees a failure.
            Logger.error( CLASS_ID, "exception happened at reading infolet data: " + e, e );
        }finally{
        	
        	// cleanUp runs after every attempt, successful or not, once the spreadsheet object
        	// exists.
        	if ( baseSpreadsheetObj != null){
                 baseSpreadsheetObj.cleanUp();
        	}
        }
        
        return resultObj;
    }

}
