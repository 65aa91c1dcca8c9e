package com.fendatix.systemi.ext.infolet;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.FileDownloadHelper;

import java.io.InputStream;
import java.util.ArrayList;

import jxl.CellReferenceHelper;
import jxl.Sheet;
import jxl.Workbook;

/**
 * Reads cell contents from Excel attachments with jxl. Every failure is logged and answered with
 * DataIntegrationInfolet.EMPTY_RESULT, so callers never see an exception.
 */
public class ExcelInfolet {

	private final static String CLASS_ID = "ExcelInfolet";
	
	/**
	 * This method returns the data stored in selected sheet of Excel attachments
	 * in the data collector.
	 * 
	 * This infolet allows picking data from multiple Excel attachments in the 
	 * same data collector. The method loops through the provided attachment IDs and
	 * creates a two-dimensional object array. Each inner array holds the cells
	 * of one row in the Excel sheet.
	 * 
	 * @param attachmentIDs Attachments that were included in the data collector.
	 * @param sheetNumber Sheet number whose contents are read.
	 * @param startAtRow Row index at which the reading starts.
	 * @return Data read from columns of Excel attachments.
	 */
	public Object[][] readColumnsToArray(String attachmentIDs, int sheetNumber, int startAtRow){
		
		Logger.debug(CLASS_ID, "inside readColumnsToArray.....", null);
		
		Object[][] cellsData = new Object[0][];
		InputStream excelFileIS = null;
		String errorStr = null;

		//check if sheet number is valid
		if(sheetNumber < 0){
			errorStr = "invalide sheet index:" + sheetNumber;
			Logger.error(CLASS_ID, errorStr, null);			
			return DataIntegrationInfolet.EMPTY_RESULT;
		}
		
		// In this method rows are 0-based, so a negative start is moved to the first row.
		if(startAtRow < 0){
			startAtRow = 0;
		}
		
		try{
			DocRepository docRepository = (DocRepository)(Controller
					.getComponent(Controller
							.getProperties().getProperty("REPOSITORY_MANAGER", "File Doc Repository")));
			
			StringBuffer filesErrors = new StringBuffer();
			
			excelFileIS = getFileStream(docRepository, attachmentIDs,
					filesErrors);
			
			// An attachment without an extension fails the whole call, even if an Excel file was
			// also found.
			if(filesErrors.length() > 0){
				return DataIntegrationInfolet.EMPTY_RESULT;
			}
			
			//no Excel file was found among the attachments
			if (excelFileIS == null) {
				errorStr = new StringBuffer().append(
						"attachment file: ").append(attachmentIDs).append(
						" does not exist").toString();

				Logger.error(CLASS_ID, errorStr, null);
				return DataIntegrationInfolet.EMPTY_RESULT;
			}

			// A parse error, or a sheet index past the last sheet, goes to the outer catch and
			// returns EMPTY_RESULT.
			Workbook workbook = Workbook.getWorkbook(excelFileIS);

			Sheet sheet = workbook.getSheet(sheetNumber);
			int colNum = sheet.getColumns();
			int rowNum = sheet.getRows();
			
			// This is only logged. The row loop then runs zero times and the result is an empty
			// array, not EMPTY_RESULT.
			if(startAtRow >= rowNum){
				errorStr = new StringBuffer().append(
				"start row index: ").append(startAtRow).append(
				" out of range...").toString();
				
				Logger.error(CLASS_ID, errorStr, null);
			}
			
			Logger.debug(CLASS_ID, new StringBuffer()
			.append("rows: ").append(rowNum)
			.append(", cols: ").append(colNum).toString(), null);
			
			for(int i = startAtRow; i < rowNum; i++){	
				// Every row gets the sheet's full column count, so all inner arrays have the same
				// length.
				Object[] rowCells = new Object[colNum];
				for(int j = 0; j < colNum; j++)	{
					// A failing cell gets an error text in its slot, and the rest of the row is
					// still read.
					try{
						rowCells[j] = sheet.getCell(j, i).getContents();
					}
					catch(Exception ex){
						rowCells[j] = new StringBuffer()
						.append("Excel reading error: Reading cell in row: ")
						.append(i)
						.append(", column: ")
						.append(j).toString();
					}
				}
				
				cellsData = DataIntegrationInfolet.addRow(cellsData, rowCells);
			}
			
			return cellsData;
		}
		catch(Exception e){
			Logger.error(CLASS_ID, new StringBuffer().append(
					"exception happened at reading infolet data: ")
					.append(e).toString(), e);
			return DataIntegrationInfolet.EMPTY_RESULT;
		} finally {
			// The stream is closed on every path, and a failing close is ignored because the
			// result is already built.
			try {
				if (excelFileIS != null) {
					excelFileIS.close();
				}
			} catch (Exception ignore) {
				//no further action is needed
			}
		}
	}
	
	
	/**
	 * This method returns the data stored in all sheets of Excel attachments
	 * in the data collector.
	 * 
	 * This infolet allows picking data from multiple Excel attachments in the 
	 * same data collector. 
	 * The method loops through the provided attachment IDs and creates a two-dimensional object array. 
	 * Each inner array holds the sheet name, row number, column reference and contents of one cell.
	 * @param attachmentIDs Attachments that were included in the data collector.
	 * @param startAtRow Row number at which the reading starts. For sheets who have
	 * header columns, this parameter allows us to skip the headers.
	 * @param startColumnName  The column from which data is picked.
	 * @param endAtRow Last row number that is read.
	 * @param endColumnName Last column that is read.
	 * @return Data read from columns of Excel attachments.
	 */
	public Object[][] readAllSheetsColumns(String attachmentIDs, int startAtRow, String startColumnName,
			 int endAtRow, String endColumnName){
		
		Logger.debug(CLASS_ID, "inside readAllSheetsColumns.....", null);
		
		Object[][] cellsData = new Object[0][];
		InputStream excelFileIS = null;
		String errorStr = null;

		// Rows are 1-based here, unlike readColumnsToArray.
		if(startAtRow < 1){
			startAtRow = 1;
		}
		
		//find the column numbers of start and end columns
		int startColumnNo = CellReferenceHelper.getColumn(new StringBuffer()
		.append(startColumnName).append(startAtRow).toString());
		
		int endColumnNo = CellReferenceHelper.getColumn(new StringBuffer()
		.append(endColumnName).append(startAtRow).toString());
		
		String[] headers = 
			new String[]{"sheetName", "rowNumber", "colNumber"};
		
		// Output rows have four cells: the three header fields plus the cell contents. The headers
		// array is only used for its length.
		int columnNum = headers.length +1;
		
		//check if start row number is less than end row number
		if(startAtRow > endAtRow){
			errorStr = new StringBuffer().append(
					"invalide data range. start row number: ").append(startAtRow)
					.append(", end row number: ").append(endAtRow).toString();
			Logger.error(CLASS_ID, errorStr, null);			
			return DataIntegrationInfolet.EMPTY_RESULT;
		}
		
		//check if start column number is less than end column number
		if(startColumnNo > endColumnNo){
			errorStr = new StringBuffer().append(
					"invalide data range. start column index: ").append(startColumnName)
					.append(", end column index: ").append(endColumnName).toString();
			Logger.error(CLASS_ID, errorStr, null);			
			return DataIntegrationInfolet.EMPTY_RESULT;
		}
		
		try{
			DocRepository docRepository = (DocRepository)(Controller
					.getComponent(Controller
							.getProperties().getProperty("REPOSITORY_MANAGER", "File Doc Repository")));
			
			StringBuffer filesErrors = new StringBuffer();
			
			excelFileIS = getFileStream(docRepository, attachmentIDs,
					filesErrors);
			
			if(filesErrors.length() > 0){
				return DataIntegrationInfolet.EMPTY_RESULT;
			}
			
			//no Excel file was found among the attachments
			if (excelFileIS == null) {
				errorStr = new StringBuffer().append(
						"attachment file: ").append(attachmentIDs).append(
						" does not exist").toString();

				Logger.error(CLASS_ID, errorStr, null);
				return DataIntegrationInfolet.EMPTY_RESULT;
			}
						
			Workbook workbook = Workbook.getWorkbook(excelFileIS);
			String[] sheetNames = workbook.getSheetNames();
						
			//Loop through all sheets in the workbook to read all data
			for(int i = 0; i < sheetNames.length; i++){
								
				Sheet sheet = workbook.getSheet(sheetNames[i]);	
				int maxRowsNum = sheet.getRows();
				int maxColumnsNum = sheet.getColumns();
			
				// j is a 0-based row index. startAtRow 2 and endAtRow 5 read j = 1..4, which are
				// reported as rows 2..5. A sheet shorter than the range stops at its last row.
				for(int j = startAtRow - 1; j < endAtRow; j++){
						
					if(j >= maxRowsNum){
						break;
					}
					
					// Each cell becomes its own output row. A range of 3 rows by 2 columns over 2
					// sheets gives up to 12 rows.
					for(int k = startColumnNo; k <= endColumnNo; k++){
							
						Object[] rowCells = new Object[columnNum];
						//first cell value is the sheet name
						rowCells[0] = sheetNames[i];
						//second cell value is the row number
						rowCells[1] = new StringBuffer().append("").append(j+1).toString();
						//the third is the column number
						rowCells[2] = CellReferenceHelper.getColumnReference(k);

						//columns of the range beyond the sheet's last column get an empty value
						
							if(k<maxColumnsNum){
								try{
									rowCells[3] = sheet.getCell(k, j).getContents();
								}
								catch(Exception ex){
									// The reference is row then column, for example "Reading cell:
									// 3B in sheet: Data".
									rowCells[3] = new StringBuffer()
									.append("Excel reading error: Reading cell: ")
									.append(rowCells[1])
									.append(rowCells[2])
									.append(" in sheet: ")
									.append(rowCells[0]).toString();
								}
							}
							else{
								rowCells[3] = "";
							}
						
											
						cellsData = DataIntegrationInfolet.addRow(cellsData, rowCells);	
					}										
				}
			}
			
			return cellsData;
		}
		catch(Exception e){
			Logger.error(CLASS_ID, new StringBuffer().append(
					"exception happened at reading infolet data: ")
					.append(e).toString(), e);
			return DataIntegrationInfolet.EMPTY_RESULT;
		} finally {
			try {
				if (excelFileIS != null) {
					excelFileIS.close();
				}
			} catch (Exception ignore) {
				//no further action is needed
			}
		}
	}
	
	/*
	 * Returns a stream to the Excel file
	 */
	public InputStream getFileStream(DocRepository docRepository, String attachmentIDs, StringBuffer filesErrors){

		InputStream excelFileIS = null;
		
		try{
			ArrayList<String> uniqueNames = new ArrayList<String>();
			ArrayList<String> uris = new ArrayList<String>();
			ArrayList<String> allFileNames = new ArrayList<String>();

			// The three lists are filled so that one index refers to the same attachment in each.
			// The returned flag is passed on to getCopyofFile.
			boolean uniqueID = FileDownloadHelper
					.getAttachmentDetails(attachmentIDs,
							uniqueNames, uris, allFileNames);

			Logger.debug(CLASS_ID, new StringBuffer().append(
					"dbValue: ").append(attachmentIDs).append(
					", num of files: ").append(uris.size()).toString(),
					null);
			int fileIndex = 0;
			String currentFileName;
			String currentUniqueName;
			String currentURI;
			
			for (fileIndex = 0; fileIndex < allFileNames.size(); fileIndex++) {
				currentURI = uris.get(fileIndex);
				currentUniqueName = uniqueNames.get(fileIndex);
				currentFileName = allFileNames.get(fileIndex);
				
				// The match is case-insensitive and anywhere after the first character, so
				// "Report.XLSX" matches but ".xls" alone does not.
				if (currentFileName.toLowerCase().indexOf(".xls") > 0) {
					// Only the last Excel stream is returned, so an earlier one is closed first.
					if (excelFileIS != null) {
						try {
							excelFileIS.close();
						} catch (Exception ignore) {
							//no further action is needed
						}
					}
					excelFileIS = FileDownloadHelper.getCopyofFile(docRepository, 
							uniqueID, currentUniqueName, currentURI);
				} else if (currentFileName.indexOf(".") < 0
						|| currentFileName.indexOf(".") == currentFileName
								.length() - 1) {
					Logger.error(CLASS_ID, new StringBuffer().append(
							"attachment: ").append(currentFileName)
							.append(" does not have extension....").toString(),
							null);
					// Callers treat any text in filesErrors as failure, so the scan stops here.
					filesErrors.append(currentFileName);
					break;
				}

			}

		}catch(Exception exp){
			Logger.error(CLASS_ID, new StringBuffer().append(
			"exception: ").append(exp).toString(), exp);		    
		}
		
		return excelFileIS;
	}
}
