package com.fendatix.systemi.client.openoffice;

import com.fendatix.log.Logger;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.bridge.XUnoUrlResolver;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.container.XIndexAccess;
import com.sun.star.container.XNameAccess;
import com.sun.star.document.XDocumentInsertable;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.DisposedException;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.table.XCell;
import com.sun.star.table.XCellRange;
import com.sun.star.table.XTableColumns;
import com.sun.star.table.XTableRows;
import com.sun.star.text.XBookmarksSupplier;
import com.sun.star.text.XText;
import com.sun.star.text.XTextContent;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextRange;
import com.sun.star.text.XTextTable;
import com.sun.star.text.XTextTablesSupplier;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.XCloseable;
import com.sun.star.util.XReplaceDescriptor;
import com.sun.star.util.XReplaceable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

/**
 * This class opens, fills, saves and closes Word documents through a remote OpenOffice.org process.
 * 
 */
public class WordProcess {

	private static final String					CLASS_ID	= "WordProcess";

	// Returned once for all people wanting an object
	protected static com.sun.star.uno.XComponentContext	xRemoteContext 	= null;
	public static String 						VERTICAL_FORMAT = "<<vertical>>";
	public static String 						COLUMN_FORMAT = "<<column>>";

	static Class unoUrlResolverClass;
	static Class xPropertySetClass;
	static Class xComponentContextClass;
	static Class xComponentLoaderClass;
	static Class xTextDocumentClass;
	static Class xStorableClass;
	static Class xCloseableClass;
	static Class xDocumentInsertableClass;
	static Class xBookmarksSupplierClass;
	static Class xTextContentClass;
	static Class xReplaceableClass;
	static Class xCellRangeClass;
	static Class xTextClass;
	static Class xTextTablesSupplierClass;
	static Class xIndexAccessClass;
	static Class xTextTableClass;

	/**
	 * This synchronized code ensures that you do not create multiple ComponentContexts.
	 * 
	 * @param serviceUrl
	 *                The UNO URL leading to the OpenOffice.org process.
	 * @return The remote service manager.
	 * @throws java.lang.Exception
	 *                If the remote context cannot be obtained.
	 */
	protected static synchronized XMultiComponentFactory getRemoteServiceManager(String serviceUrl) throws Exception {
		// Get the remote interface if none has yet been returned

		if (xRemoteContext == null) {
			// get the local component context
			XComponentContext xLocalContext = Bootstrap.createInitialComponentContext(null);

			// get the local service manager
			XMultiComponentFactory xLocalServiceManager = xLocalContext.getServiceManager();
			// get the remote service context and service manager

			Object urlResolver =

			xLocalServiceManager.createInstanceWithContext("com.sun.star.bridge.UnoUrlResolver", xLocalContext);
			XUnoUrlResolver urlResolverObject = (XUnoUrlResolver)UnoRuntime.queryInterface(
					unoUrlResolverClass == null ? 
					(unoUrlResolverClass = class$("com.sun.star.bridge.XUnoUrlResolver")) : unoUrlResolverClass,
					urlResolver);
			Object initialObject = urlResolverObject.resolve(serviceUrl);

			XPropertySet xPropertySet = (XPropertySet)UnoRuntime.queryInterface(
					xPropertySetClass == null ? 
					(xPropertySetClass = class$("com.sun.star.beans.XPropertySet")) : xPropertySetClass, 
					initialObject);
			// DefaultContext is the remote component context exposed by the object the UNO URL
			// resolves to.
			Object context = xPropertySet.getPropertyValue("DefaultContext");
			xRemoteContext = (XComponentContext)UnoRuntime.queryInterface(
					xComponentContextClass == null ? 
					(xComponentContextClass = class$("com.sun.star.uno.XComponentContext")) : xComponentContextClass, 
					context);

		}
		return xRemoteContext.getServiceManager();
	}

	/**
	 * This method loads the document from a physical file into an XTextDocument object.
	 * 
	 * @param sUrl
	 *                The URL of the Word Doc.
	 * @param serviceUrl
	 * 				    The URL leading to the real OpenOffice.org process.
	 * @param flags
	 *                The StringBuffer captures all error messages for a return to the end user.
	 * @return The Internal OpenOffice.org document that was created.
	 */

	public XTextDocument open(String sUrl, String serviceUrl, StringBuffer flags) {
		XTextDocument oTextDoc = null;

		try {
			XComponent xComponent = null;
			XMultiComponentFactory xRemoteServiceManager = null;
			XComponentContext remoteContext = null;

			synchronized (WordProcess.class) {
				try {
					xRemoteServiceManager = WordProcess.getRemoteServiceManager(serviceUrl);
				} catch (DisposedException dispEx) {
					xRemoteContext = null;
					xRemoteServiceManager = WordProcess.getRemoteServiceManager(serviceUrl);
				}
				remoteContext = xRemoteContext;
			}

			// instantiate desktop
			Object desktop = xRemoteServiceManager.createInstanceWithContext("com.sun.star.frame.Desktop",
					remoteContext);
			// get the components loader
			XComponentLoader xComponentLoader = (XComponentLoader)UnoRuntime.queryInterface(
					xComponentLoaderClass == null ? 
					(xComponentLoaderClass = class$("com.sun.star.frame.XComponentLoader")) : xComponentLoaderClass, 
						desktop);
			// in order to load the file hidden we should create a PropertyValue
			// hidden property
			PropertyValue[] propertyValue = new PropertyValue[1];
			propertyValue[0] = new PropertyValue();
			// setting the property to hidden
			propertyValue[0].Name = "Hidden";
			propertyValue[0].Value = new Boolean(true);
			// "_blank" loads the file into a new frame. Hidden keeps that frame from being shown.
			xComponent = xComponentLoader.loadComponentFromURL(sUrl, "_blank", 0, propertyValue);

			//We can assume at this point that the document is finally ready for use...
			oTextDoc = (XTextDocument)UnoRuntime.queryInterface(
					xTextDocumentClass == null ? 
					(xTextDocumentClass = class$("com.sun.star.text.XTextDocument")) : xTextDocumentClass, xComponent);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "No connection found to Word Doc service provider.", null);
			flags.append(e.toString());
		}

		// Null on any failure; the exception text is appended to flags for the caller.
		return oTextDoc;
	}

	/**
	 * This method saves the Word from OpenOffice.org simulator to file.
	 * 
	 * @param wordDocument
	 *                The internal OpenOffice.org representation of the Word Doc
	 * @param sourceUrl
	 *                The location at which to save the Word Doc.
	 * @param flags
	 *                StringBuffer used to capture any errors.
	 */

	public void save(XTextDocument wordDocument, String sourceUrl, StringBuffer flags) {
		try {
			XStorable wordStorable = (XStorable)UnoRuntime.queryInterface(
					xStorableClass == null ?
					(xStorableClass = class$("com.sun.star.frame.XStorable")) : xStorableClass, wordDocument);
			PropertyValue propertyValue[] = new PropertyValue[2];
			propertyValue[0] = new PropertyValue();
			propertyValue[0].Name = "Overwrite";
			// Without Overwrite, storing to an existing file fails.
			propertyValue[0].Value = new Boolean(true);
			propertyValue[1] = new PropertyValue();
			propertyValue[1].Name = "FilterName";
			// The filter picks the Word 97 binary format regardless of the target file's
			// extension.
			propertyValue[1].Value = "MS Word 97";
			wordStorable.storeAsURL(sourceUrl, propertyValue);
		} catch (Exception e) {
			flags.append(e.toString());
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
	}

	/**
	 * This method closes the OpenOffice.org document in use.
	 * 
	 * @param wordDocument
	 *                The document to destroy.
	 */

	public void close(XTextDocument wordDocument) {
		try {
			XCloseable wordStorable = (XCloseable)UnoRuntime.queryInterface(
					xCloseableClass == null ? 
					(xCloseableClass = class$("com.sun.star.util.XCloseable")) : xCloseableClass, 
					wordDocument);
			 // Documents without XCloseable are disposed directly. The true flag hands closing
			 // over to any listener that vetoes it.
			 if (wordStorable != null) {
				 wordStorable.close(true);
			 }
			 else {
				 wordDocument.dispose();
			 }
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
	}

	/**
	 * This method inserts an attachment into the correct position within the Word Doc. The attachment is provided in the
	 * form of a URL.
	 * 
	 * The attachement should be inserted in the exact position of the bookmark referred to by bookmarkName.
	 * 
	 * @param wordDocument
	 *                The Word Doc in question
	 * @param sourceUrl
	 *                The physical location of the attachment or inserted artifact.
	 * @param bookmarkName
	 *                The name of the bookmark.
	 */

	public void insertAttachment(XTextDocument wordDocument, String sourceUrl, String bookmarkName) {
		try {
			XTextRange xTextRange;
			// A missing bookmark gives a null range, so the next line throws and the attachment is
			// skipped with only a log entry.
			xTextRange = findAttachmentPosition(wordDocument, bookmarkName);

			// The document is inserted at the start of the bookmark's range.
			XTextCursor textCursor = wordDocument.getText().createTextCursorByRange(xTextRange.getStart());
			XDocumentInsertable textInsert = (XDocumentInsertable)UnoRuntime.queryInterface(
					xDocumentInsertableClass == null ? 
							(xDocumentInsertableClass = class$("com.sun.star.document.XDocumentInsertable")) : xDocumentInsertableClass,
							textCursor);
			// No load properties are passed, so the inserted file's format is detected from its
			// content.
			PropertyValue propertyValue2[] = new PropertyValue[0];
			textInsert.insertDocumentFromURL(sourceUrl, propertyValue2);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
	}

	/**
	 * This method represents the real logic required to find a particular bookmark within a Word Doc.
	 * 
	 * @param wordDocument
	 *                The Word Doc in question
	 * @param bookmarkName
	 *                The bookmark name
	 * @return The Text Range at which the bookmark sits.
	 */

	public XTextRange findAttachmentPosition(XTextDocument wordDocument, String bookmarkName) {
		XTextRange xTextRange = null;

		try {
			XBookmarksSupplier xBookmarksSupplier = (XBookmarksSupplier)UnoRuntime.queryInterface(
					xBookmarksSupplierClass == null ? 
							(xBookmarksSupplierClass = class$("com.sun.star.text.XBookmarksSupplier")) : xBookmarksSupplierClass,
							wordDocument);
			// each bookmark encloses a range
			Object bookmark = xBookmarksSupplier.getBookmarks().getByName(bookmarkName);
			com.sun.star.text.XTextContent xTextContent = (com.sun.star.text.XTextContent)
			UnoRuntime.queryInterface(
					xTextContentClass == null ? 
							(xTextContentClass = class$("com.sun.star.text.XTextContent")) : xTextContentClass,
							bookmark);
			xTextRange = xTextContent.getAnchor();

		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}

		return xTextRange;
	}

	/**
	 * This method replaces each placeholder in the Word Doc with its value from the data map. Where the value is a
	 * list of rows, the table anchored to that placeholder is filled with the rows instead.
	 * 
	 * @param wordDocument
	 *                The Word ODC in question
	 * @param URLs
	 *                 A list of placeholders to be replaced in the Word Doc.
	 * @param data
	 *                 A map used for replacing values with actual data.
	 * @param objectIDList
	 *                 List of object IDs used to find the tables anchored to them.
	 */

	public void replaceTextFields(XTextDocument wordDocument, ArrayList URLs, HashMap data, ArrayList objectIDList) {
		try {
			String placeholder = null;
			String value = null;
			Object field = null;
			
			XReplaceable xReplaceable = (XReplaceable)UnoRuntime.queryInterface(
					xReplaceableClass == null ? 
						(xReplaceableClass = class$("com.sun.star.util.XReplaceable")) : xReplaceableClass, 
						wordDocument);
			XReplaceDescriptor xDescriptor = xReplaceable.createReplaceDescriptor();
			// Table indexes are collected once before any table is filled. Filling only adds rows
			// or columns, never tables, so the indexes stay valid for the whole loop.
			HashMap tablesAnchorsMap = getDataSourceTables(wordDocument, objectIDList);
			for (int i = 0; i < URLs.size(); i++)// go through each of the placeholders
			{
				placeholder = URLs.get(i).toString(); // get an individual placeholder
				value = "";
				// A placeholder with no data is left in the document unchanged.
				if (data.get(placeholder) != null) {// It is possible that the data is NOT there when the document is printed...
					
					// A list value means the placeholder names a table. Every other value replaces
					// all text occurrences of the placeholder.
					if (data.get(placeholder) instanceof ArrayList){
						processTableRow(wordDocument, (ArrayList)data.get(placeholder), placeholder, tablesAnchorsMap);	
					}else{
						value = data.get(placeholder).toString(); // get the actual data assignment for the placeholder
						// This causes the placeholder to be replaced with the actual value as per the AOO APIs.
						xDescriptor.setSearchString(placeholder);
						xDescriptor.setReplaceString(value);
						xReplaceable.replaceAll(xDescriptor);
					}
				}
				
			}

		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
	}
	
	/**
	 * This method get column names and the row's values for a specific table and replace them with the values in the word document template.
	 * 
	 * @param wordDocument
	 *                The Word ODC in question
	 * @param rowsArray
	 *                 Table's rows.
	 * @param datasourceName
	 *                 The datasource name.
	 * @param tablesAnchorsMap
	 *                 A map with all tables and their anchors 
	 */
	public void processTableRow(XTextDocument wordDocument,ArrayList rowsArray, String datasourceName, HashMap tablesAnchorsMap) {
		try {
			Vector colVector = new Vector();
			if (rowsArray.size()>0){
				// Column names are taken from the keys of the first row only. An empty list leaves
				// the vector empty.
				Set set=((HashMap)rowsArray.get(0)).keySet();
				for(Object k: set){
					colVector.addElement(k.toString());
				}
			}
			
			XTextTable xTextTable = getTablePerAnchor(wordDocument, tablesAnchorsMap, datasourceName);
			// No mapped table for this placeholder means the data is dropped without an error.
			if (xTextTable == null) return;
			boolean isVertical = isVerticalTable(xTextTable);
			// A table carrying both markers is treated as vertical, because the vertical check
			// runs first.
			boolean isDyn = !isVertical && isDynamicColumnsTable(xTextTable);
			if (isVertical) {
				processVerticalTable(xTextTable,datasourceName,colVector,rowsArray);
			} else if (isDyn){
				processDynColsTable(xTextTable,datasourceName,colVector,rowsArray);
			} else {
				processHorizontalTable(xTextTable,datasourceName,colVector,rowsArray);
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
	}
	
	/**
	 * This method get column names and the row's values for a horizontal table and replace them with the values in the word document template.
	 * 
	 * @param xTextTable
	 *                The table's object.
	 * @param datasourceName
	 *                 The datasource name.
	 * @param columnsNamesArray
	 *                 Column names array.
	 * @param rowsArray
	 *                 Table's rows.
	 */
	public void processHorizontalTable(XTextTable xTextTable,String datasourceName,Vector columnsNamesArray,ArrayList rowsArray){
		try {
			XTableRows xTableRows = xTextTable.getRows();
			XTableColumns xTableColumns = xTextTable.getColumns();
			int i=0,j=0;
			int range = xTableRows.getCount();
			int colrange = xTableColumns.getCount();
			// With no rows, only the template row 1 is blanked. The table keeps its size and the
			// header row 0 is left as it is.
			if (rowsArray.size() == 0) {//No data was passed in, then we clean up the document to remove the fields
				for (i=0;i<colrange;i++){
					String origStr = "";
					setCellValue(xTextTable,1,i,origStr);
				}				
			} else {	
				String oneOfCells;
				HashMap cellsNamesAtRow = new HashMap();
				// Field names must be read from template row 1 before any rows are inserted,
				// because the insert moves that row.
				for (i=0;i<colrange;i++){
					oneOfCells = getCellValue(xTextTable,1,i);
					cellsNamesAtRow.put(i+"",oneOfCells);
				}
				
				int newRows = rowsArray.size()-1;
				if (newRows > 0){
					Logger.debug(CLASS_ID, newRows + " rows has been inserted....", null);
					// Rows are inserted at index 1, which pushes the template row down to the last
					// position. With 3 records, 2 rows go in at index 1, the template moves to row
					// 3, and records fill rows 1, 2 and 3, so the template row is overwritten by
					// the last record.
					xTableRows.insertByIndex(1,newRows);
				}
				String curCellName;
				String curCellValue;
				for (i=0;i<rowsArray.size();i++){
					for (j=0;j<colrange;j++){
						// The raw text of the template cell is the key into each record; no marker
						// is stripped in a horizontal table.
						curCellName = cellsNamesAtRow.get(j+"").toString();
						HashMap thisRow = (HashMap)rowsArray.get(i);
						curCellValue = thisRow.get(curCellName) != null ? thisRow.get(curCellName).toString(): "";
						setCellValue(xTextTable,i+1,j,curCellValue);
					}
				}
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
	}
	
	/**
	 * This method get column names and the row's values for a vertical table and replace them with the values in the word document template.
	 * 
	 * @param xTable
	 *                The table's object.
	 * @param dsRange
	 *                 The datasource name.
	 * @param colNames
	 *                 Column names array.
	 * @param dataSource
	 *                 Table's rows.
	 */
	public void processVerticalTable(XTextTable xTable, String dsRange, Vector colNames,ArrayList dataSource){
		int i=0,j=0;
		try{
			int recordsCount = dataSource.size();
			XTableRows xTableRows = xTable.getRows();
			XTableColumns xTableColumns = xTable.getColumns();
			int range = xTableRows.getCount();
			int fieldsCount = Math.min(colNames.size(), range);
			int colrange = xTableColumns.getCount();
			// With no records, the value column 1 is blanked on every row and the labels in column
			// 0 stay.
			if (dataSource.size() == 0) {//No data was passed in, then we clean up the document to remove the fields
				for (i=0;i<range;i++){
					String origStr = "";
					setCellValue(xTable,i,1,origStr);
				}				
			} else {	
				int newRows;
				String oneOfCells;
				HashMap cellsNamesAtRow = new HashMap();
				for (i=0;i<range;i++){
					oneOfCells = getCellValue(xTable,i,1);
					if (oneOfCells.indexOf(WordProcess.VERTICAL_FORMAT)>=0){
						// Drops the marker and the one character after it, so the rest of the cell
						// is the field name used as the row key.
						oneOfCells = oneOfCells.substring(oneOfCells.indexOf(WordProcess.VERTICAL_FORMAT)+WordProcess.VERTICAL_FORMAT.length()+1,oneOfCells.length());
					}
					cellsNamesAtRow.put(i+"",oneOfCells);
				}
				newRows = recordsCount-1;
				// Each record after the first needs one row per field plus one spacer row, so
				// (recordsCount-1)*(fieldsCount+1) rows are added. With 3 records and 4 fields
				// that is 2*5 = 10 rows.
				newRows = newRows*fieldsCount + newRows;
				if (newRows > 0){
					Logger.debug(CLASS_ID, newRows + " rows has been inserted....", null);
					// The rows are appended after the original block, so the template rows
					// 0..range-1 keep their indexes and stay the first record's block.
					xTableRows.insertByIndex(range,newRows);
				}
				int rangeLoop = 0;
				String curCellName;//F.e., AnalysisUnit.Name
				String curCellVal;//F.e., NS_Product
				for (i=0;i<recordsCount;i++){
					if (i>0){
						// Block i starts at i*(fieldsCount+1). With 4 fields the second record
						// starts at row 5 and the third at row 10; the row just before each block
						// is the spacer.
						rangeLoop = i*fieldsCount + i;
						for (j=0;j<fieldsCount;j++){
							// The labels in column 0 of the first block are copied into each later
							// block, so the first block must keep its labels until every record is
							// written.
							setCellValue(xTable,rangeLoop+j,0,getCellValue(xTable,j,0));//copies the text of the first block's label cell.
						}
					}
					for (j=0;j<fieldsCount;j++){
						// Field names come from column 1 of the template rows, not from colNames.
						// Only the count of colNames is used, so the key order of the first row's
						// HashMap has no effect here. Row indexes 0..fieldsCount-1 must exist in
						// the template block.
						curCellName = cellsNamesAtRow.get(j+"").toString();
						HashMap thisRow = (HashMap)dataSource.get(i);
						curCellVal = thisRow.get(curCellName) != null ? thisRow.get(curCellName).toString(): "";
						setCellValue(xTable,rangeLoop+j,1,curCellVal);
					}
				}
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}		
	}
	
	/**
	 * This method get column names and the row's values for a table with dynamic columns and replace them with the values in the word document template.
	 * 
	 * @param xTextTable
	 *                The table's object.
	 * @param datasourceName
	 *                 The datasource name.
	 * @param columnsNamesArray
	 *                 Column names array.
	 * @param rowsArray
	 *                 Table's rows.
	 */
	public void processDynColsTable(XTextTable xTextTable,String datasourceName,Vector columnsNamesArray,ArrayList rowsArray){
		int i=0,j=0;
		try{
			XTableRows xTableRows = xTextTable.getRows();
			XTableColumns xTableColumns = xTextTable.getColumns();
			int range = xTableRows.getCount();
			int colrange = xTableColumns.getCount();
			if (rowsArray.size() == 0) {//No data was passed in, then we clean up the document to remove the fields
				for (i=0;i<range;i++){
					String origStr = "";
					setCellValue(xTextTable,i,1,origStr);
				}				
			} else {	
				int newCols;
				String oneOfCells;
				HashMap cellsNamesAtRow = new HashMap();
				for (i=0;i<range;i++){
					// Names are read from template column 1 before columns are inserted, for the
					// same reason as in the horizontal case.
					oneOfCells = getCellValue(xTextTable,i,1);
					if (oneOfCells.indexOf(WordProcess.COLUMN_FORMAT)>=0){
						oneOfCells = oneOfCells.substring(oneOfCells.indexOf(WordProcess.COLUMN_FORMAT)+WordProcess.COLUMN_FORMAT.length()+1,oneOfCells.length());
					}
					cellsNamesAtRow.put(i+"",oneOfCells);
				}
				newCols = rowsArray.size()-1;
				if (newCols > 0){
					Logger.debug(CLASS_ID, newCols + " new columns has been inserted....", null);
					// Same scheme as the horizontal case turned sideways. Columns go in at index
					// 1, so the template column ends up last, and record i is written to column
					// i+1.
					xTableColumns.insertByIndex(1,newCols);
				}
				String curCellName;
				String curCellValue;
				for (i=0;i<rowsArray.size();i++){
					for (j=0;j<range;j++){
						curCellName = cellsNamesAtRow.get(j+"").toString();
						HashMap thisRow = (HashMap)rowsArray.get(i);
						curCellValue = thisRow.get(curCellName) != null ? thisRow.get(curCellName).toString(): "";
						setCellValue(xTextTable,j,i+1,curCellValue);
					}
				}
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}		
	}	

	/**
	 * This method get a cell value in a table.
	 * 
	 * @param _xTextTable
	 *                The table's object.
	 * @param _row
	 *                The row's index.
	 * @param _col
	 *                 The column's index.
	 * @return The cell's text, or an empty string on error.
	 */
	public String getCellValue(XTextTable _xTextTable, int _row,int _col){
		Object objectCell;
		String returnStr=""; 
		try{
			XCellRange xCellRange = (XCellRange)UnoRuntime.queryInterface(
					xCellRangeClass == null ? 
							(xCellRangeClass = class$("com.sun.star.table.XCellRange")) : xCellRangeClass, 				
					_xTextTable);
			// getCellByPosition takes the column before the row, the reverse of this method's
			// parameters.
			objectCell = xCellRange.getCellByPosition(_col, _row);
			XText xCellText = (XText)UnoRuntime.queryInterface(
					xTextClass == null ? 
					(xTextClass = class$("com.sun.star.text.XText")) : xTextClass, objectCell);
			returnStr = xCellText.getString(); 
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}	
		// An empty string is returned both for an empty cell and for a failed read, so callers
		// cannot tell them apart.
		return returnStr;
	}

	/**
	 * This method sets a cell value in a table.
	 * 
	 * @param _xTextTable
	 *                The table's object.
	 * @param _row
	 *                The row's index.
	 * @param _col
	 *                 The column's index.
	 * @param _value
	 *                 The value to set.
	 */
	public void setCellValue(XTextTable _xTextTable, int _row,int _col,String _value){
		Object objectCell; 
		try{
			XCellRange xCellRange = (XCellRange)UnoRuntime.queryInterface(
					xCellRangeClass == null ? 
							(xCellRangeClass = class$("com.sun.star.table.XCellRange")) : xCellRangeClass, 				
					_xTextTable);
			objectCell = xCellRange.getCellByPosition(_col, _row);
			XText xCellText = (XText)UnoRuntime.queryInterface(
					xTextClass == null ? 
							(xTextClass = class$("com.sun.star.text.XText")) : xTextClass, objectCell);
			xCellText.setString(_value); 
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
	}
	
	/**
	 * This method return the table at an anchor position.
	 * 
	 * @param xTextDocument
	 *                The internal OpenOffice.org representation of the Word Doc
	 * @param tablesIndexes
	 *                  The key represents the datasource name and the value represents the table index.
	 * @param anchorName
	 *                The region or anchor name.
	 * @return The table at a given anchor.
	 */
	public XTextTable getTablePerAnchor(XTextDocument xTextDocument, HashMap tablesIndexes, String anchorName){
		XTextTable xTextTable = null;
		XNameAccess xNameAccessObj;
		XTextTablesSupplier xTableSupplier;
		XIndexAccess xIndexAccess;
		
		try{
			xTableSupplier = (XTextTablesSupplier)UnoRuntime.queryInterface(
					xTextTablesSupplierClass == null ? 
							(xTextTablesSupplierClass = class$("com.sun.star.text.XTextTablesSupplier")) : xTextTablesSupplierClass, 
					xTextDocument);
			xNameAccessObj = xTableSupplier.getTextTables();
			xIndexAccess = (XIndexAccess)UnoRuntime.queryInterface(
					xIndexAccessClass == null ? 
							(xIndexAccessClass = class$("com.sun.star.container.XIndexAccess")) : xIndexAccessClass, xNameAccessObj);

			Object obj;
			// A missing or non-numeric entry becomes -1 and the method returns null, which callers
			// treat as "no table".
			String origValue = tablesIndexes.get(anchorName) != null ? tablesIndexes.get(anchorName).toString() : "-1"; 
			int tableIndex = -1;
			try{
				tableIndex = java.lang.Integer.valueOf(origValue);
			}catch(Exception e){
				tableIndex = -1;
			}
			if (tableIndex < 0){
				return xTextTable;
			}
			obj = xIndexAccess.getByIndex(tableIndex);
			xTextTable = (XTextTable)UnoRuntime.queryInterface(xTextTableClass == null ? 
					(xTextTableClass = class$("com.sun.star.text.XTextTable")) : xTextTableClass, obj);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}	
		return xTextTable;
		
	}

	/**
	 * This method return a map with all tables and their indexes.
	 * 
	 * @param xTextDocument
	 *                The internal OpenOffice.org representation of the Word Doc
	 * @param objectIDList
	 *                 List of object IDs. (Ex: BusinessUnitID)
	 * @return The key represents the datasource name and the value represents the table index.
	 */	
	public HashMap getDataSourceTables(XTextDocument xTextDocument, ArrayList objectIDList) {
		HashMap tableIndexMap = new HashMap();
		XCell xCell = null;
		XNameAccess xNamedTables;
		XTextTable xTextTable = null;
		XTextTablesSupplier xTextTablesSupplier;
		XIndexAccess xIndexedTables;
		
		try {
			xTextTablesSupplier = (XTextTablesSupplier)UnoRuntime.queryInterface(
					xTextTablesSupplierClass == null ? 
					(xTextTablesSupplierClass = class$("com.sun.star.text.XTextTablesSupplier")) : xTextTablesSupplierClass, 
					xTextDocument);
			xNamedTables = xTextTablesSupplier.getTextTables();
			xIndexedTables = (XIndexAccess)UnoRuntime.queryInterface(
					xIndexAccessClass == null ? 
					(xIndexAccessClass = class$("com.sun.star.container.XIndexAccess")) : xIndexAccessClass, 
					xNamedTables);
			for (int i = 0; i < xIndexedTables.getCount(); i++) {
				Object obj = xIndexedTables.getByIndex(i);
				xTextTable = (XTextTable)UnoRuntime.queryInterface(
						xTextTableClass == null ? 
						(xTextTableClass = class$("com.sun.star.text.XTextTable")) : xTextTableClass, obj);
				XCellRange xCellRange = (XCellRange)UnoRuntime.queryInterface(
						xCellRangeClass == null ? 
						(xCellRangeClass = class$("com.sun.star.table.XCellRange")) : xCellRangeClass, xTextTable);
				XTableRows xTableRows = xTextTable.getRows();
				XTableColumns xTableColumns = xTextTable.getColumns();
				int range = xTableRows.getCount();
				int colrange = xTableColumns.getCount();
				// Tables smaller than 2x2 cannot hold a template row or column and are never
				// mapped.
				if (range < 2 || colrange < 2){
					continue;
				} 
				xCell = null;
				// Vertical and dynamic-column tables hold their placeholder in row 0, column 1;
				// horizontal tables hold it in row 1, column 0. getCellByPosition takes the column
				// first.
				if (isVerticalTable(xTextTable) ||isDynamicColumnsTable(xTextTable)) {
					xCell = xCellRange.getCellByPosition(1, 0);
				} else {
					xCell = xCellRange.getCellByPosition(0, 1);
				}
				XText xCellText = (com.sun.star.text.XText)UnoRuntime.queryInterface(
						xTextClass == null ? 
						(xTextClass = class$("com.sun.star.text.XText")) : xTextClass, xCell);
				String cellValue = xCellText.getString(); 
				for (int j=0;j<objectIDList.size();j++){
					String placeholder = "<<" + objectIDList.get(j).toString() + ">>"; // get an individual placeholder
					// A table belongs to an object ID only when "<<id>>." appears in that cell.
					// The first ID that matches wins for this table. If several tables match the
					// same ID, the later table's index replaces the earlier one.
					if (cellValue.indexOf(placeholder + ".") >= 0) {
						// The key includes the angle brackets, so the placeholders passed to
						// replaceTextFields must use the same "<<id>>" form for a table to be
						// found. The index is kept as a string and is parsed again in
						// getTablePerAnchor.
						tableIndexMap.put(placeholder, i + "");
						break;
					}				
				}
			}			
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		return tableIndexMap;
	}
	
	/**
	 * This method returns whether a table is vertical or not.
	 * 
	 * @param xTextTable
	 *                The table's object. 
	 * @return Is the table vertical?
	 */	
	public boolean isVerticalTable(XTextTable xTextTable){
		return isTableContainsKey(xTextTable, WordProcess.VERTICAL_FORMAT);
	}

	/**
	 * This method returns whether a table is a dynamic table or not.
	 * 
	 * @param xTextTable
	 *                The table's object. 
	 * @return Is the table dynamic?
	 */		
	public boolean isDynamicColumnsTable(XTextTable xTextTable){
		return isTableContainsKey(xTextTable, WordProcess.COLUMN_FORMAT);
	}
	
	/**
	 * This method returns whether a table has a given key or not.
	 * 
	 * @param xTextTable
	 *                The table's object. 
	 * @param _strKey
	 *                The key to search in. 
	 * @return Has the table the given key?
	 */		
	public boolean isTableContainsKey(XTextTable xTextTable, String _strKey){
		boolean returnBool=false;
		try{
			XCellRange xCellRange = (XCellRange)UnoRuntime.queryInterface(
					xCellRangeClass == null ? 
							(xCellRangeClass = class$("com.sun.star.table.XCellRange")) : xCellRangeClass, xTextTable);
			XTableRows xTableRows = xTextTable.getRows();
			XTableColumns xTableColumns = xTextTable.getColumns();
			int range = xTableRows.getCount();
			int colrange = xTableColumns.getCount();
			// Tables smaller than 2x2 are never vertical or dynamic, and the cell reads below
			// would fall outside them.
			if (range < 2 || colrange < 2){
				return false;
			} 
			String curString;
			for (int i=0;i<2;i++){
				curString = "";
				// Only two cells are checked: row 1, column 0 and row 0, column 1. A marker
				// anywhere else in the table is not seen.
				curString = (i == 0) ? getCellValue(xTextTable,1,0) : getCellValue(xTextTable,0,1);
				if (curString.indexOf(_strKey)>=0){
					returnBool = true;
					break;
				}
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}			
		return returnBool;
	}

	/**
	 * Resolves each UNO interface class by name once; the static fields above cache the result.
	 * The checked exception is turned into an unchecked error, so these lookups need no throws
	 * clause.
	 */
	static Class class$(String className) {
		try {
			return java.lang.Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
