/*
 * Drives a spreadsheet engine over UNO to fill spreadsheet templates with data and to read sheets
 * back as rows of strings. A caller opens a document through open, which shares the remote
 * connection kept in WordProcess, then uses replaceTextFields or readSheet, then save and close.
 * replaceTextFields walks every sheet: plain values replace placeholder text, while list values go
 * through processTableRow, which finds a named template range through getTablePerAnchor and hands
 * it to one of four layout routines that insert rows or columns and write one record per block.
 * UNO interface classes are resolved once into static fields through loadClass and reused by later
 * queryInterface calls. Most failures are logged and swallowed, so methods return null, empty or
 * partial results instead of throwing.
 */
package com.fendatix.systemi.client.openoffice;

import com.fendatix.log.Logger;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.container.XIndexAccess;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.DisposedException;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.sheet.CellInsertMode;
import com.sun.star.sheet.XCellAddressable;
import com.sun.star.sheet.XCellRangeAddressable;
import com.sun.star.sheet.XCellRangeMovement;
import com.sun.star.sheet.XSpreadsheet;
import com.sun.star.sheet.XSpreadsheetDocument;
import com.sun.star.sheet.XSpreadsheets;
import com.sun.star.table.CellAddress;
import com.sun.star.table.CellRangeAddress;
import com.sun.star.table.XCell;
import com.sun.star.table.XCellRange;
import com.sun.star.table.XColumnRowRange;
import com.sun.star.table.XTableColumns;
import com.sun.star.table.XTableRows;
import com.sun.star.text.XText;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.XCloseable;
import com.sun.star.util.XReplaceDescriptor;
import com.sun.star.util.XReplaceable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * This class is to process MS Excel file.
 */
public class ExcelProcess
{
	/**
	 * Tag passed as the first argument to every Logger call in this class.
	 */
	private static final String CLASS_ID = "ExcelProcess";

    /**
     * Values that formatHM may map an anchor to. processTableRow and getTablePerAnchor compare
     * against them, and any other value, or no value, selects the horizontal layout and the
     * "horizontal_" range prefix.
     */
    public static String VERTICAL_FORMAT = "vertical";
    public static String COLUMN_FORMAT = "column";
    public static String REPEAT_FORMAT = "repeat";

	/**
	 * Connects to the running office process, loads the file hidden in a new frame and returns it
	 * as a spreadsheet document. On any exception it logs, appends the exception text to _errMsg
	 * and returns null, so callers must check the result.
	 */
	public XSpreadsheetDocument open( String _inputFileFullPath, String _connectStr, StringBuffer _errMsg )
	{
		XSpreadsheetDocument spreadsheetDocument = null;
		try
		{
			XMultiComponentFactory xRemoteServiceManager = null;
			com.sun.star.uno.XComponentContext remoteContext = null;
			// Locking on WordProcess.class keeps the fetch, the possible reset and the read of the
			// static WordProcess.xRemoteContext together, so remoteContext belongs to the same
			// connection as xRemoteServiceManager.
			synchronized( WordProcess.class )
			{
				try
				{
					xRemoteServiceManager = WordProcess.getRemoteServiceManager( _connectStr );
				}
				catch( DisposedException e )
				{
					// reset remoteContext and try again in case the OpenOffice connection has reset
					WordProcess.xRemoteContext = null;
					// Only one retry is made: a second DisposedException is not caught here,
					// reaches the outer catch, and open returns null.
					xRemoteServiceManager = WordProcess.getRemoteServiceManager( _connectStr );
				}
				remoteContext = WordProcess.xRemoteContext;
			}

			// bootstrap a component loader 
			XComponentLoader xComponentLoader =
				(XComponentLoader)UnoRuntime.queryInterface( componentLoaderClass == null ?
															 (componentLoaderClass = loadClass( "com.sun.star.frame.XComponentLoader" )) :
															 // else
															 componentLoaderClass,
															 xRemoteServiceManager.
															 createInstanceWithContext( "com.sun.star.frame.Desktop",
																						remoteContext ) );

			// "Hidden" set to true loads the document without showing a window; "_blank" below
			// asks for a new frame, and 0 is the search-flags argument.
			PropertyValue[] loadProps = new PropertyValue[1];
			loadProps[ 0 ] = new PropertyValue();
			loadProps[ 0 ].Name = "Hidden";
			loadProps[ 0 ].Value = new Boolean( true );
			// loadComponentFromURL takes a URL, so _inputFileFullPath is expected in URL form
			// rather than as a plain file path.
			XComponent xComponent = xComponentLoader.loadComponentFromURL( _inputFileFullPath,
																		   "_blank",
																		   0,
																		   loadProps );
			// If the loaded component is not a spreadsheet, queryInterface yields null and that
			// null is what open returns.
			spreadsheetDocument = (XSpreadsheetDocument)UnoRuntime.
				queryInterface( spreadsheetDocumentClass == null ?
								(spreadsheetDocumentClass = loadClass( "com.sun.star.sheet.XSpreadsheetDocument" )) :
								// else
								spreadsheetDocumentClass,
								xComponent );
		}		
		catch( Exception e )
		{		
			Logger.error( CLASS_ID, "No connection found to Excel Spreadsheet service provider.", null );
			_errMsg.append(e.toString());					
		}
		
		return spreadsheetDocument;
	}
	/**
	 * Writes the document to _outputFileFullPath with the "MS Excel 97" export filter, replacing
	 * any existing file. Errors are appended to _errMsg and logged, not rethrown.
	 */
	public void save( XSpreadsheetDocument _spreadsheetDocument, String _outputFileFullPath, StringBuffer _errMsg )
	{
		try
		{
			// get the storable interface of the document
			XStorable xStorable = (XStorable)UnoRuntime.
				queryInterface( storableClass == null ?
								(storableClass = loadClass( "com.sun.star.frame.XStorable" )) :
								// else
								storableClass,
								_spreadsheetDocument );

			// overwrite file in Excel 97 format
			PropertyValue[] storeProps = new PropertyValue[2];
			storeProps[ 0 ] = new PropertyValue();
			storeProps[ 0 ].Name = "Overwrite";
			storeProps[ 0 ].Value = new Boolean( true );
			storeProps[ 1 ] = new PropertyValue();
			storeProps[ 1 ].Name = "FilterName";
			storeProps[ 1 ].Value = "MS Excel 97";

			xStorable.storeAsURL( _outputFileFullPath, storeProps );
		}
		catch( Exception e )
		{			
			_errMsg.append(e.toString());
			Logger.error( CLASS_ID, "exception: " + e, e );
		}
	}	

	/**
	 * Closes the document if it supports XCloseable; a document without that interface is left
	 * open with nothing logged.
	 */
	public void close( XSpreadsheetDocument _spreadsheetDocument )
	{
		try
		{
			// get the Closeable interface
			XCloseable xCloseable = (XCloseable)UnoRuntime.
				queryInterface( closeableClass == null ?
								(closeableClass = loadClass( "com.sun.star.util.XCloseable" )) :
								// else
								closeableClass,
								_spreadsheetDocument );

			if ( xCloseable != null ) // is closeable?
			{
				// The true argument hands ownership over if a close listener vetoes the close, so
				// the document is closed later instead of staying alive.
				xCloseable.close( true ); 
			}
		}
		catch( Exception e )
		{
			Logger.error( CLASS_ID, "exception: " + e, e );
		}
	}		
	/**
	 * Reads sheet sheetIndex as a table whose first row holds column headers; each later row
	 * becomes an array of cell strings. An index outside the sheet count returns objs instead of
	 * an empty result.
	 */
	public Object[][] readSheet( XSpreadsheetDocument doc, int sheetIndex )
	{
		Logger.debug( CLASS_ID, "read sheet....", null );
		// objs is returned only for an out-of-range index: an array holding one zero-length row,
		// which differs from the zero-row arrayObjs returned when a sheet has no data rows.
		Object[][] objs = { new Object[0] };
		Object[][] arrayObjs = new Object[0][];
		int realCols = 0;
		try
		{
			int numofSheets = getNumofSheets( doc );
			if( sheetIndex >= 0 && sheetIndex < numofSheets )
			{
				XSpreadsheet xSpreadsheet = this.getSpreadsheet( doc, sheetIndex );
				XColumnRowRange xColumnRowRange = (XColumnRowRange)UnoRuntime.
					queryInterface( columnRowRangeClass == null ?
									(columnRowRangeClass = loadClass( "com.sun.star.table.XColumnRowRange" )) :
									// else
									columnRowRangeClass,
									xSpreadsheet );
				XTableColumns xTableCols = xColumnRowRange.getColumns();
				// get how many rows
				int rows = xColumnRowRange.getRows().getCount();
				// get how many cols
				int cols = xTableCols.getCount();
				// get the source range
				XCellRange cellrange = xSpreadsheet.getCellRangeByPosition( 0, 0, cols-1, rows-1 );
				
				// Scans the header row left to right; the first empty cell sets realCols. Example:
				// headers in columns 0..2 and a blank in column 3 give realCols 3. If no header
				// cell in the reported column count is empty, the loop ends without setting it and
				// realCols stays 0.
				for( int j=0; j<cols; j++ )
				{
					XCell cell = cellrange.getCellByPosition( j, 0 );
					String v = this.getCellValue( cell );
					if( v == null || v.length() == 0 )
					{
						realCols = j;
						break;
					}
				}
				Logger.debug( CLASS_ID, "realCOls: " + realCols, null );
				// Data starts at row 1. The first row whose realCols cells are all empty ends the
				// read, so anything below a blank row is not returned.
				for( int i=1; i<rows; i++ )
				{
					Object[] row = new Object[realCols];
					boolean hasValue = false;
					for( int j=0; j<realCols; j++ )
					{
						XCell cell = cellrange.getCellByPosition( j, i );
						String v = this.getCellValue( cell );
						row[j] = v;
						if( v != null && v.length() > 0 )
						{
							hasValue = true;
						}
					}
					if( !hasValue )
					{
						return arrayObjs;
					}
					// addRow copies the whole array for every appended row, so reading n rows
					// makes n copies.
					arrayObjs = addRow( arrayObjs, row );
				}
			}
			else
			{
				Logger.error( CLASS_ID, "sheet index: " + sheetIndex + " is out of excel file range", null );
				return objs;
			}
		}
		catch( Exception e )
		{
			Logger.error( CLASS_ID, "exception: " + e, e );
		}
		return arrayObjs;
	}
	/**
	 * Returns a new array one longer than objs with newRow last; objs is not modified. A null objs
	 * counts as empty and gives a one-row array.
	 */
	public static Object[][] addRow( Object[][] objs, Object[] newRow )
	{
		Object[][] newArray = new Object[objs == null ? 1 : objs.length+1][];
		if( objs != null )
		{
			System.arraycopy( objs, 0, newArray, 0, objs.length );
		}
		newArray[newArray.length-1] = newRow;
		return newArray;
	}
	/**
	 * For each sheet, and each name in fieldList whose sectionDataMap value is non-null, either
	 * replaces every occurrence of the name with the value's string form, or, when the value is an
	 * ArrayList of record maps, expands a table template through processTableRow. Names that are
	 * missing or mapped to null stay in the sheet unchanged. formatHM maps names to a layout.
	 */
	public void replaceTextFields( XSpreadsheetDocument doc, ArrayList fieldList, HashMap sectionDataMap, HashMap formatHM )
	{
		try
		{
			XCellRange source = null;

			int numofSheets = getNumofSheets( doc );
			for( int n=0; n<numofSheets; n++ )
			{
                XSpreadsheet xSpreadsheet = this.getSpreadsheet( doc, n );
                XColumnRowRange xColumnRowRange = (XColumnRowRange)UnoRuntime.
					queryInterface( columnRowRangeClass == null ?
									(columnRowRangeClass = loadClass( "com.sun.star.table.XColumnRowRange" )) :
									// else
									columnRowRangeClass,
									xSpreadsheet );
                XTableColumns xTableCols = xColumnRowRange.getColumns();
                // get how many rows
                int rows = xColumnRowRange.getRows().getCount();
                // get how many cols
                int cols = xTableCols.getCount();
                // get the source range
                source = xSpreadsheet.getCellRangeByPosition( 0, 0, cols-1, rows-1 );
                
				XReplaceable xReplaceable = (XReplaceable)UnoRuntime.
					queryInterface( replaceableClass == null ?
									(replaceableClass = loadClass( "com.sun.star.util.XReplaceable" )) :
									// else
									replaceableClass,
									source );
                XReplaceDescriptor xReplaceDescriptor = xReplaceable.createReplaceDescriptor();
				
				// Fields are handled in fieldList order, and the same list is applied to every
				// sheet.
				for( int j=0; j<fieldList.size(); j++ )
				{
					String findStr = fieldList.get( j ).toString();
					String rvStr = "";
					if( sectionDataMap.get( findStr ) != null )
					{
						long start = System.currentTimeMillis();
						if( sectionDataMap.get( findStr ) instanceof ArrayList )
						{
							rvStr = findStr;
							processTableRow( xSpreadsheet, xColumnRowRange, (ArrayList)sectionDataMap.get( findStr ), findStr, formatHM );
						}
						else
						{
							rvStr = sectionDataMap.get( findStr ).toString();
							xReplaceDescriptor.setSearchString( findStr );
							xReplaceDescriptor.setReplaceString( rvStr );
							// SearchWords false lets the search match the placeholder inside
							// longer cell text, not only as a whole word. The one descriptor is
							// reused, with search and replace strings overwritten for each field.
							xReplaceDescriptor.setPropertyValue( "SearchWords", new Boolean( false ) );
							xReplaceable.replaceAll( xReplaceDescriptor );
						}
						long end = System.currentTimeMillis();
					}
				}
			}
		}
		catch( Exception e )
		{
			Logger.error( CLASS_ID, "exception: " + e, e );
		}
	}

	/**
	 * Collects the keys of the first record, finds the template range for anchor and dispatches on
	 * its format. A format that is none of the three constants falls through to the horizontal
	 * layout.
	 */
	public void processTableRow( XSpreadsheet xSpreadsheet, XColumnRowRange xColumnRowRange ,ArrayList data, String anchor, HashMap formatHM )
	{
		try
		{
			// originalFields holds the first record's keys in HashMap iteration order; of the
			// layout routines, only processVerticalTable reads it, and only its size.
			Vector originalFields = new Vector();
			if( data.size() > 0 )
			{
				HashMap hm = (HashMap)data.get( 0 );
				Set ky = hm.keySet();
				Iterator iter = ky.iterator();
				while( iter.hasNext() )
				{
					originalFields.addElement( iter.next().toString() );
				}
			}
			long currentTime = System.currentTimeMillis();
			Vector anchorInfo = this.getTablePerAnchor( xSpreadsheet, xColumnRowRange, anchor, formatHM );
			currentTime = System.currentTimeMillis();
			String format = anchorInfo.elementAt( 4 ).toString();
			// "-1" in slot 0 means no range with the computed name was found, so the sheet is left
			// as it is.
			if( anchorInfo.elementAt( 0 ).toString().equals( "-1" ) )
			{
				return;
			}
			if( format.equals( VERTICAL_FORMAT ) ) {
				processVerticalTable( xSpreadsheet, xColumnRowRange, anchor, originalFields, data, anchorInfo );
			} else if( format.equals( COLUMN_FORMAT ) ) {
				processDynColsTable( xSpreadsheet, xColumnRowRange, anchor, originalFields, data, anchorInfo );
			} else if( format.equals( REPEAT_FORMAT ) ) {
				processRepeatTable( xSpreadsheet, xColumnRowRange, anchor, originalFields, data, anchorInfo );
			} else { // Default as HORIZONTAL FORMAT
				processHorizontalTable( xSpreadsheet, xColumnRowRange, anchor, originalFields, data, anchorInfo );
			}
			currentTime = System.currentTimeMillis();
		}
		catch( Exception e )
		{
			Logger.error( CLASS_ID, "exception: " + e, e );
		}
	}

	/**
	 * Horizontal layout: field names are read from the top row of the template range, one per
	 * column. Record 0 overwrites that row and each further record fills a row inserted below the
	 * range. Example: template at row 5, columns 2..4, three records: two rows are inserted at
	 * 6..7 and records are written to rows 5, 6 and 7.
	 */
	public void processHorizontalTable( XSpreadsheet xSpreadsheet, XColumnRowRange xColumnRowRange,
										String anchor,
										Vector originalFields, ArrayList data, Vector anchorInfo )
	{
		try
		{
			Logger.debug( CLASS_ID, "horizontal table.....", null );
            XTableColumns xTableCols = xColumnRowRange.getColumns();
            // get how many rows
            int rows = xColumnRowRange.getRows().getCount();
            // get how many cols
            int cols = xTableCols.getCount();
            // get the source range
            XCellRange srcCells = xSpreadsheet.getCellRangeByPosition( 0, 0, cols-1, rows-1 );
			int top = Integer.parseInt( anchorInfo.elementAt( 0 ).toString() );
			int left = Integer.parseInt( anchorInfo.elementAt( 1 ).toString() );
			int bottom = Integer.parseInt( anchorInfo.elementAt( 2 ).toString() );
			int right = Integer.parseInt( anchorInfo.elementAt( 3 ).toString() );

			if( data.size() == 0 ) // no data: clear the anchor row
			{
				for( int i=left; i<=right; i++ )
				{
					XCell xCell = srcCells.getCellByPosition( i, top );
					this.setCellValue( xCell, "" );
				}
				return;
			}
			// field name per column, keyed by column index
			HashMap oldStyles = new HashMap();
			for( int i=left; i<=right; i++ )
			{
				XCell xCell = srcCells.getCellByPosition( i, top );
				String anchorCell = getCellValue( xCell );
				oldStyles.put( i+"", anchorCell );
			}
			int numofRecs = data.size();
			int numofRows = numofRecs - 1;

			if( numofRows > 0 )
			{
				// ROWS mode inserts whole sheet rows, so cells left and right of the range on
				// later rows shift down as well.
				this.insertCells( xSpreadsheet, left, top, right, bottom, numofRows, CellInsertMode.ROWS );
			}
			for( int i=0; i<data.size(); i++ )
			{
				for( int j=left; j<=right; j++ )
				{
					// A field name missing from a record, or mapped to null, writes an empty
					// string.
					String key = oldStyles.get( j+"" ).toString();

					HashMap hm = (HashMap)data.get( i );
					Object ooobj = hm.get( key );
					String str = "";
					if( ooobj != null )
					{
						str = ooobj.toString();
					}

					XCell xCell = srcCells.getCellByPosition( j, top+i );
					setCellValue( xCell, str );
				}
			}
		}
		catch( Exception e )
		{
			Logger.error( CLASS_ID, "exception: " + e, e );
		}
	}	
	/**
	 * Vertical layout: field names are read from column left, rows top..bottom. Each record
	 * becomes a block written downwards, with one spare row between blocks, and the label text in
	 * the column just left of the range is repeated beside every further block.
	 */
	public void processVerticalTable( XSpreadsheet xSpreadsheet, XColumnRowRange xColumnRowRange,
									  String anchor,
									  Vector originalFields, ArrayList data, Vector anchorInfo )
	{
		try
		{
			int numofFields = originalFields.size();
			Logger.debug( CLASS_ID, "vertical table.....", null );
            XTableColumns xTableCols = xColumnRowRange.getColumns();
            // get how many rows
            int rows = xColumnRowRange.getRows().getCount();
            // get how many cols
            int cols = xTableCols.getCount();
            // get the source range
            XCellRange srcCells = xSpreadsheet.getCellRangeByPosition( 0, 0, cols-1, rows-1 );
			int top = Integer.parseInt( anchorInfo.elementAt( 0 ).toString() );
			int left = Integer.parseInt( anchorInfo.elementAt( 1 ).toString() );
			int bottom = Integer.parseInt( anchorInfo.elementAt( 2 ).toString() );
			int right = Integer.parseInt( anchorInfo.elementAt( 3 ).toString() );
			if( data.size() == 0 ) // no data: clear the anchor column
			{
				for( int i=top; i<=bottom; i++ )
				{
					XCell xCell = srcCells.getCellByPosition( left, i );
					setCellValue( xCell, "" );
				}
				return;
			}
			// field name per row, keyed by row index
			HashMap oldStyles = new HashMap();
			for( int i=top; i<=bottom; i++ )
			{
				XCell xCell = srcCells.getCellByPosition( left, i );
				String anchorCell = getCellValue( xCell );
				oldStyles.put( i+"", anchorCell );
			}

			int numofRecs = data.size();
			// Each extra record takes numofFields rows plus one spare row. Example: 3 records with
			// 4 keys each give 2*4 + 2 = 10 inserted rows; record 1 starts 5 rows below top and
			// record 2 starts 10 rows below (offsetRow = h*numofFields + h). The step uses the key
			// count of the first record, not the height of the range.
			int numofRows = (data.size()-1)*numofFields + (data.size()-1);
			if( numofRows > 0 )
			{
				this.insertCells( xSpreadsheet, left, top, right, bottom, numofRows, CellInsertMode.ROWS );
			}
			// copy the field-name column for each further record
			int offsetRow = 0;
			XCell src = null;
			for( int h=0; h<numofRecs; h++ )
			{
				if( h > 0 )
				{
					offsetRow = h * numofFields + h;
					for( int m=top; m<=bottom; m++ )
					{
						// Column left-1 holds the labels of the template block; only cell text is
						// copied to the same rows shifted by offsetRow. left must be at least 1,
						// otherwise this lookup throws and the method ends in its catch.
						src = srcCells.getCellByPosition( left-1, m );
						XCell dest = srcCells.getCellByPosition( left-1, offsetRow + m );
						String oldStr = getCellValue( src );
						setCellValue( dest, oldStr );
					}
				}
				for( int i=top; i<=bottom; i++ )
				{
					// oldStyles is keyed by template row index, so every block looks up its field
					// names through i, while the write goes to offsetRow+i.
					String key = oldStyles.get( i+"" ).toString();
					
					HashMap hm = (HashMap)data.get( h );
					Object ooobj = hm.get( key );
					String str = "";
					if( ooobj != null )
					{
						str = ooobj.toString();
					}

					XCell xCell = srcCells.getCellByPosition( left, offsetRow+i );
					setCellValue( xCell, str );
				}
			}
		}
		catch( Exception e )
		{
			Logger.error( CLASS_ID, "exception: " + e, e );
		}
	}

	/**
	 * Column layout: field names are read from column left, rows top..bottom. Record 0 overwrites
	 * that column and record i fills column left+i. Example: template at column 3, rows 2..6, four
	 * records: three cells per row are inserted at columns 4..6 and records are written to columns
	 * 3..6.
	 */
	public void processDynColsTable( XSpreadsheet xSpreadsheet, XColumnRowRange xColumnRowRange,
									 String anchor,
									 Vector originalFields, ArrayList data, Vector anchorInfo )
	{
		try
		{

			Logger.debug( CLASS_ID, "dynamic columns table.....", null );
            XTableColumns xTableCols = xColumnRowRange.getColumns();
            // get how many rows
            int rows = xColumnRowRange.getRows().getCount();
            // get how many cols
            int cols = xTableCols.getCount();
            // get the source range
            XCellRange srcCells = xSpreadsheet.getCellRangeByPosition( 0, 0, cols-1, rows-1 );
			int top = Integer.parseInt( anchorInfo.elementAt( 0 ).toString() );
			int left = Integer.parseInt( anchorInfo.elementAt( 1 ).toString() );
			int bottom = Integer.parseInt( anchorInfo.elementAt( 2 ).toString() );
			int right = Integer.parseInt( anchorInfo.elementAt( 3 ).toString() );
			if( data.size() == 0 ) // no data: clear the anchor column
			{
				for( int i=top; i<=bottom; i++ )
				{
					XCell xCell = srcCells.getCellByPosition( left, i );					
					setCellValue( xCell, "" );
				}
				return;
			}
			// field name per row, keyed by row index
			HashMap oldStyles = new HashMap();
			for( int i=top; i<=bottom; i++ )
			{
				XCell xCell = srcCells.getCellByPosition( left, i );					
				String anchorCell = getCellValue( xCell );
				oldStyles.put( i+"", anchorCell );
			}
			int numofRecs = data.size();
			int numofCols = numofRecs - 1;

			if( numofCols > 0 )
			{
				// RIGHT mode shifts only the cells in rows top..bottom to the right, unlike ROWS,
				// which moves entire rows; cells outside those rows stay in place.
				this.insertCells( xSpreadsheet, left, top, right, bottom, numofCols, CellInsertMode.RIGHT );
			}
			
			for( int i=0; i<data.size(); i++ )
			{
				for( int j=top; j<=bottom; j++ )
				{
					String key = oldStyles.get( j+"" ).toString();
					
					HashMap hm = (HashMap)data.get( i );
					Object ooobj = hm.get( key );
					String str = "";
					if( ooobj != null )
					{
						str = ooobj.toString();
					}

					XCell xCell = srcCells.getCellByPosition( left+i, j );
					setCellValue( xCell, str );
				}
			}
		}
		catch( Exception e )
		{
			Logger.error( CLASS_ID, "exception: " + e, e );
		}
	}

	/**
	 * Repeat layout: the template is a block of rows, named "repeat_" plus the anchor without its
	 * << and >> markers, whose cells contain placeholder text. The block is copied once per extra
	 * record with its row heights reapplied, then each placeholder cell is replaced by the record
	 * value keyed by that cell's text.
	 */
	public void processRepeatTable( XSpreadsheet xSpreadsheet, XColumnRowRange xColumnRowRange,
									String anchor,
									Vector originalFields, ArrayList data, Vector anchorInfo )
	{
		try
		{
			Logger.debug( CLASS_ID, "repeat table.....", null );
            XTableColumns xTableCols = xColumnRowRange.getColumns();
            // get how many rows
            int rows = xColumnRowRange.getRows().getCount();
            // get how many cols
            int cols = xTableCols.getCount();
            // get the source range
            XCellRange srcCells = xSpreadsheet.getCellRangeByPosition( 0, 0, cols-1, rows-1 );
			int top = Integer.parseInt( anchorInfo.elementAt( 0 ).toString() );
			int left = Integer.parseInt( anchorInfo.elementAt( 1 ).toString() );
			int bottom = Integer.parseInt( anchorInfo.elementAt( 2 ).toString() );
			int right = Integer.parseInt( anchorInfo.elementAt( 3 ).toString() );

			if( data.size() == 0 ) // no data: clear the cells holding the anchor
			{
				for( int i=top; i<=bottom; i++ )
				{
					for( int j=left; j<=right; j++ )
					{
						XCell xCell = srcCells.getCellByPosition( j, i );					
						// With no data only cells whose text contains the anchor are emptied;
						// other template text stays.
						if( getCellValue( xCell ).indexOf( anchor ) >= 0 )
						{
							setCellValue( xCell, "" );
						}
					}
				}
				return;
			}
			int numofRecs = data.size();
			int numofRows = numofRecs - 1;
			int eachBlockSize = bottom - top + 1;
			// Example: block rows 10..12 (eachBlockSize 3) and four records: 3*3 = 9 rows are
			// inserted below row 12, and blocks start at rows 10, 13, 16 and 19.
			int insertRows = numofRows * eachBlockSize;

			if( numofRows > 0 )
			{
				this.insertCells( xSpreadsheet, left, top, right, bottom, insertRows, CellInsertMode.ROWS );
			}
			// copy the template block for each further record
			String anchorName = anchor.replaceAll( "<<", "" );
			anchorName = anchorName.replaceAll( ">>", "" );			
			String newAnchor = "repeat_" + anchorName;
			// Heights are read once from the named template range before any copy and then applied
			// to each copied block row by row.
			String[] heightOfRows = getCellsHeights( xSpreadsheet, newAnchor );
			for( int i=1; i<data.size(); i++ )
			{
				int offsetRows = eachBlockSize * i;
				int destLeft = left;
				int destTop = top + offsetRows;
				int destBottom = bottom + offsetRows;
				// The source is the named template range and the destination is its top-left cell
				// moved down by whole blocks; destBottom only bounds the height adjustment.
				copyCells( xSpreadsheet, newAnchor, destLeft, destTop );
				adjustCellsHeight( xSpreadsheet, heightOfRows, destLeft, destTop, right, destBottom );
			}
			
			for( int i=0; i<data.size(); i++ )
			{
				HashMap hm = (HashMap)data.get( i );
				int offsetRows = eachBlockSize * i;
				
				for( int j=top+offsetRows; j<=bottom+offsetRows; j++ )
				{
					for( int h=left; h<=right; h++ )
					{
						XCell xCell = srcCells.getCellByPosition( h, j );
						String str = getCellValue( xCell );
						// A cell qualifies when its text contains the anchor, but the record is
						// looked up with the cell's whole text as key, so a cell holding the
						// placeholder plus other text finds no value and is set to "".
						if( str.indexOf( anchor ) >= 0 )
						{
							Object ooobj = hm.get( str );							
							this.setCellValue( xCell, ooobj != null ? hm.get( str ).toString() : "" );
						}
					}
				}
			}
		}
		catch( Exception e )
		{
			Logger.error( CLASS_ID, "exception: " + e, e );
		}
	}

	/**
	 * Returns a Vector of five strings: top, left, bottom and right of the template range, then
	 * the format. Each coordinate is "-1" when no range of that name exists. The format is looked
	 * up with the anchor as given, before its << and >> markers are stripped; example: anchor
	 * "<<items>>" with format "column" gives range name "column_items".
	 */
	public Vector getTablePerAnchor( XSpreadsheet xSpreadsheet, XColumnRowRange xColumnRowRange, 
									 String anchor,
									 HashMap formatHM )
	{
		String format = ( formatHM.get( anchor ) != null ) ? 
			formatHM.get( anchor ).toString()
			: "";
		Vector rtVec = new Vector();
		try
		{			
			Logger.debug( CLASS_ID, "Trying to find table anchor for: " + anchor, null );
			long currentTime = System.currentTimeMillis();
			int top = -1, left = -1, bottom = -1, right = -1;

			// remove <<>>
			anchor = anchor.replaceAll( "<<", "" );
			anchor = anchor.replaceAll( ">>", "" );
					
			String rangeName = "";
			if( format.equals( VERTICAL_FORMAT ) ) {
                rangeName = "vertical_" + anchor;
            } else if( format.equals( COLUMN_FORMAT ) ) {
                rangeName = "column_" + anchor;
            } else if( format.equals( REPEAT_FORMAT ) ) {
                rangeName = "repeat_" + anchor;
            } else {
				// assumed to be HORIZONTAL_FORMAT
                rangeName = "horizontal_" + anchor;
            }
			// The name is resolved by getCellRangeByName, so it refers to a named range defined in
			// the template.
			CellRangeAddress cellRangeAddress = this.createCellRangeAddress( xSpreadsheet, rangeName );
			currentTime = System.currentTimeMillis();
			if( cellRangeAddress != null )
			{
				left = cellRangeAddress.StartColumn;
				top = cellRangeAddress.StartRow;
				right = cellRangeAddress.EndColumn;
				bottom = cellRangeAddress.EndRow;
			}
			rtVec.addElement( top+"" );
			rtVec.addElement( left+"" );
			rtVec.addElement( bottom+"" );
			rtVec.addElement( right+"" );
			rtVec.addElement( format );
		}
		catch( Exception e )
		{
			Logger.error( CLASS_ID, "exception: " + e, e );
		}
		return rtVec;
	}

	/**
	 * Reads the cell's text content through XText. On failure it returns "" rather than null, so
	 * callers can call indexOf or length on the result directly.
	 */
	public String getCellValue( XCell cell )
	{
		String rtStr = "";
		try
		{
			XText xText = (XText)UnoRuntime.
				queryInterface( textClass == null ?
								(textClass = loadClass( "com.sun.star.text.XText" )) :
								// else
								textClass,
								cell );
			rtStr = xText.getString();
		}
		catch( Exception e )
		{
			Logger.error( CLASS_ID, "exception: " + e, e );
		}
		return rtStr;
	}

	/**
	 * Replaces the cell's text content with val; a failure is only logged.
	 */
	public void setCellValue( XCell cell, String val )
	{
		try
		{
			XText xText = (XText)UnoRuntime.
				queryInterface( textClass == null ?
								(textClass = loadClass( "com.sun.star.text.XText" )) :
								// else
								textClass,
								cell );
			xText.setString( val );
		}
		catch( Exception e )
		{
			Logger.error( CLASS_ID, "exception: " + e, e );
		}
	}

	

	/**
	 * get the spreadsheet via index
	 * @param doc the spreadsheet document
	 * @param sheetIndex index of the sheet
	 * @return XSpreadsheet
	 */
	public XSpreadsheet getSpreadsheet( XSpreadsheetDocument doc, int sheetIndex )
	{
		// doc.getSheets() runs outside the try, so a failure there reaches the caller; failures
		// inside return null.
		XSpreadsheets oSheets = doc.getSheets();
		XSpreadsheet xSpreadsheet =null;
		try{
			XIndexAccess xIndexAccess = (XIndexAccess)UnoRuntime.
				queryInterface( indexAccessClass == null ?
								(indexAccessClass = loadClass( "com.sun.star.container.XIndexAccess" )) :
								// else
								indexAccessClass,
								oSheets );
			xSpreadsheet = (XSpreadsheet)UnoRuntime.
				queryInterface( spreadsheetClass == null ?
								(spreadsheetClass = loadClass( "com.sun.star.sheet.XSpreadsheet" )) :
								// else
								spreadsheetClass,
								xIndexAccess.getByIndex( sheetIndex ) );
		}
		catch( Exception e )
		{
			Logger.error( CLASS_ID, "exception: " + e, e );
		}
		return xSpreadsheet;		
	}
	/**
	 * get the number of sheets in a spreadsheet document
	 */
	public int getNumofSheets( XSpreadsheetDocument doc )
	{
		XSpreadsheets oSheets = doc.getSheets();
		// Stays 1 when the index access query fails, so callers then treat the document as having
		// one sheet.
		int numofSheets = 1;
		try
		{
            XIndexAccess xIndexAccess = (XIndexAccess)UnoRuntime.
                queryInterface( indexAccessClass == null ?
                                (indexAccessClass = loadClass( "com.sun.star.container.XIndexAccess" )) :
                                // else
                                indexAccessClass,
                                oSheets );
            numofSheets = xIndexAccess.getCount();
		}
		catch( Exception e )
		{
			Logger.error( CLASS_ID, "exception: " + e, e );
		}
		Logger.debug( CLASS_ID, "numofSheets: " + numofSheets, null );

		return numofSheets;
	}
	/**
	 * Returns the address of the single cell at (left, top). A UNO RuntimeException is logged at
	 * debug level and any other exception at error level; both give null.
	 */
	public CellAddress createCellAddress( XSpreadsheet xSpreadsheet, int left, int top )
	{
		XCellRange cellRange;		
		CellAddress cellAddress = null;
		try
		{
			cellRange = xSpreadsheet.getCellRangeByPosition( left, top, left, top );
			XCellAddressable xCellAddressable = (XCellAddressable)UnoRuntime.
				queryInterface( cellAddressableClass == null ?
								(cellAddressableClass = loadClass( "com.sun.star.sheet.XCellAddressable" )) :
								// else
								cellAddressableClass,
								cellRange.getCellByPosition( 0, 0 ) );
			cellAddress = xCellAddressable.getCellAddress();			
		}
		catch( com.sun.star.uno.RuntimeException e )
		{
			Logger.debug( CLASS_ID, "cell: left " + left + ", top " + top + " does not exist", null );
		}
		catch( Exception e )
		{
			Logger.error( CLASS_ID, "exception: " + e, e );
		}
		return cellAddress;		
	}
	/**
	 * Returns the address of the rectangle from (left, top) to (right, bottom), or null when it
	 * cannot be built, logged as in createCellAddress.
	 */
	public CellRangeAddress createCellRangeAddress( XSpreadsheet xSpreadsheet, int left, int top, int right, int bottom )
	{
		// create the source range address
		XCellRange cellRange;		
		CellRangeAddress cellRangeAddress = null;
		try
		{
			cellRange = xSpreadsheet.getCellRangeByPosition( left, top, right, bottom );
			XCellRangeAddressable xCellRangeAddressable = (XCellRangeAddressable)UnoRuntime.
				queryInterface( cellRangeAddressableClass == null ?
								(cellRangeAddressableClass = loadClass( "com.sun.star.sheet.XCellRangeAddressable" )) :
								// else
								cellRangeAddressableClass,
								cellRange );
			cellRangeAddress = xCellRangeAddressable.getRangeAddress();			
		}
		catch( com.sun.star.uno.RuntimeException e )
		{
			Logger.debug( CLASS_ID, "cell range: left " + left + ", top " + top + ", right: " + right + ", bottom " + bottom + " does not exist", null );
		}
		catch( Exception e )
		{
			Logger.error( CLASS_ID, "exception: " + e, e );
		}
		return cellRangeAddress;
	}
	/**
	 * Resolves the range by name and returns its address, or null when no such range exists;
	 * getTablePerAnchor turns that null into "-1" coordinates.
	 */
	public CellRangeAddress createCellRangeAddress( XSpreadsheet xSpreadsheet, String srcCellNames )
	{
		// create the source range address
		XCellRange cellRange;		
		CellRangeAddress cellRangeAddress = null;
		try
		{
			cellRange = xSpreadsheet.getCellRangeByName( srcCellNames );
			XCellRangeAddressable xCellRangeAddressable = (XCellRangeAddressable)UnoRuntime.
				queryInterface( cellRangeAddressableClass == null ?
								(cellRangeAddressableClass = loadClass( "com.sun.star.sheet.XCellRangeAddressable" )) :
								// else
								cellRangeAddressableClass,
								cellRange );
			cellRangeAddress = xCellRangeAddressable.getRangeAddress();			
		}
		catch( com.sun.star.uno.RuntimeException e )
		{
			Logger.debug( CLASS_ID, "cell range: srcCellNames " + srcCellNames + " does not exist", null );
		}
		catch( Exception e )
		{
			Logger.error( CLASS_ID, "exception: " + e, e );
		}
		return cellRangeAddress;		
	}
	/**
	 * Inserts rowsOrCols rows or columns directly after the given range, not inside it. The range
	 * passed in is the template; the block to insert is derived from it.
	 */
	public void insertCells( XSpreadsheet xSpreadsheet, int left, int top, int right, int bottom, int rowsOrCols, CellInsertMode mode )
	{
		try
		{
			XCellRangeMovement xCellRangeMovement = (XCellRangeMovement)UnoRuntime.
				queryInterface( cellRangeMovementClass == null ?
								(cellRangeMovementClass = loadClass( "com.sun.star.sheet.XCellRangeMovement" )) :
								// else
								cellRangeMovementClass,
								xSpreadsheet );
			// Non-positive counts return before any address is built.
			if( rowsOrCols <= 0 ) return;
			// the new cells go right below or right beside the given range
			if( mode == CellInsertMode.DOWN || mode == CellInsertMode.ROWS )
			{
				// Example: template rows 4..4 with rowsOrCols 2 in ROWS mode inserts at rows 5..6;
				// template columns 3..3 with 3 in RIGHT mode inserts at columns 4..6 within the
				// template's rows.
				top = bottom + 1;
				bottom = top + rowsOrCols - 1;
			}
			else if( mode == CellInsertMode.RIGHT || mode == CellInsertMode.COLUMNS )
			{
				left = right + 1;
				right = left + rowsOrCols - 1;
			}
			// Left and right are kept for row modes, and top and bottom for column modes, so the
			// new block has the template's width or height.
			CellRangeAddress cellRangeAddress = createCellRangeAddress( xSpreadsheet, left, top, right, bottom );

			xCellRangeMovement.insertCells( cellRangeAddress, mode );
		}
		catch( Exception e )
		{
			Logger.error( CLASS_ID, "exception: " + e, e );
		}
	}
	/**
	 * Copies the rectangle so that its top-left cell lands at (destLeft, destTop); copyRange takes
	 * the destination first and the source second.
	 */
	public void copyCells( XSpreadsheet xSpreadsheet, int srcLeft, int srcTop, int srcRight, int srcBottom, int destLeft, int destTop )
	{
		try
		{
			XCellRangeMovement xCellRangeMovement = (XCellRangeMovement)UnoRuntime.
				queryInterface( cellRangeMovementClass == null ?
								(cellRangeMovementClass = loadClass( "com.sun.star.sheet.XCellRangeMovement" )) :
								// else
								cellRangeMovementClass,
								xSpreadsheet );
			CellRangeAddress rangeAddress = createCellRangeAddress( xSpreadsheet, srcLeft, srcTop, srcRight, srcBottom );
			xCellRangeMovement.copyRange( createCellAddress( xSpreadsheet, destLeft, destTop ), rangeAddress );
		}
		catch( Exception e )
		{
			Logger.error( CLASS_ID, "exception: " + e, e );
		}
	}
	/**
	 * Same copy as above, with the source given as a range name; a name that does not resolve
	 * gives a null source address.
	 */
	public void copyCells( XSpreadsheet xSpreadsheet, String anchor, int destLeft, int destTop )
	{
		try
		{
			XCellRangeMovement xCellRangeMovement = (XCellRangeMovement)UnoRuntime.
				queryInterface( cellRangeMovementClass == null ?
								(cellRangeMovementClass = loadClass( "com.sun.star.sheet.XCellRangeMovement" )) :
								// else
								cellRangeMovementClass,
								xSpreadsheet );
			CellRangeAddress rangeAddress = createCellRangeAddress( xSpreadsheet, anchor );
			xCellRangeMovement.copyRange( createCellAddress( xSpreadsheet, destLeft, destTop ), rangeAddress );
		}
		catch( Exception e )
		{
			Logger.error( CLASS_ID, "exception: " + e, e );
		}
	}
	/**
	 * Returns the height of each row in the named range as a string, in row order, or null when
	 * the lookup fails.
	 */
	public String[] getCellsHeights( XSpreadsheet xSpreadsheet, String anchor )
	{
		String[] strArray = null;
		try
		{
			XCellRange sourceCells = xSpreadsheet.getCellRangeByName( anchor );
			XTableRows xTableRows = ((XColumnRowRange)UnoRuntime.
									 queryInterface( columnRowRangeClass == null ?
													 (columnRowRangeClass = loadClass( "com.sun.star.table.XColumnRowRange" )) :
													 // else
													 columnRowRangeClass,
													 sourceCells )).getRows();
			strArray = new String[xTableRows.getCount()];
			for( int i=0; i<xTableRows.getCount(); i++ )
			{
			 	Object xRow = xTableRows.getByIndex(i);
				XPropertySet propSet = (XPropertySet)UnoRuntime.
					queryInterface( propertySetClass == null ?
									(propertySetClass = loadClass( "com.sun.star.beans.XPropertySet" )) :
									// else
									propertySetClass,
									xRow );
				strArray[i] = propSet.getPropertyValue( "Height" ).toString();
			}
		}
		catch( Exception e )
		{
			Logger.error( CLASS_ID, "exception: " + e, e );
		}
		return strArray;
	}

	/**
	 * Sets the height of each row in the given rectangle from strArray, pairing rows by position;
	 * rows beyond strArray's length keep their height. The strings are parsed with new Integer, so
	 * they must be whole numbers such as those getCellsHeights returns.
	 */
	public void adjustCellsHeight( XSpreadsheet xSpreadsheet, String[] strArray, int srcLeft, int srcTop, int srcRight, int srcBottom )
	{
		try
		{
			XCellRange sourceCells = xSpreadsheet.getCellRangeByPosition( srcLeft, srcTop, srcRight, srcBottom );
			XTableRows xTableRows = ((XColumnRowRange)UnoRuntime.
									 queryInterface( columnRowRangeClass == null ?
													 (columnRowRangeClass = loadClass( "com.sun.star.table.XColumnRowRange" )) :
													 // else
													 columnRowRangeClass,
													 sourceCells )).getRows();
			
			for( int i=0; i<xTableRows.getCount(); i++ )
			{
			 	Object xRow = xTableRows.getByIndex(i);
				XPropertySet propSet = (XPropertySet)UnoRuntime.
					queryInterface( propertySetClass == null ?
									(propertySetClass = loadClass( "com.sun.star.beans.XPropertySet" )) :
									// else
									propertySetClass,
									xRow );
				if( i < strArray.length )
				{
					propSet.setPropertyValue( "Height", new Integer( strArray[i] ) );
				}
			}
		}
		catch( Exception e )
		{
			Logger.error( CLASS_ID, "exception: " + e, e );
		}
	}

    /**
     * Interface classes resolved on first use and cached in static fields, shared by all
     * instances; each is assigned inside the conditional passed to queryInterface.
     */
    static Class componentLoaderClass;
	static Class spreadsheetDocumentClass;
	static Class storableClass;
	static Class closeableClass;
	static Class columnRowRangeClass;
	static Class replaceableClass;
	static Class textClass;
	static Class indexAccessClass;
	static Class spreadsheetClass;
	static Class cellAddressableClass;
	static Class cellRangeAddressableClass;
	static Class cellRangeMovementClass;
	static Class propertySetClass;
	/**
	 * Resolves a class by name. A missing class surfaces as NoClassDefFoundError, an Error that
	 * the catch (Exception) blocks in this class do not catch.
	 */
	static Class loadClass( String className )
	{
		Class cls = null;

		try
		{
			cls = Class.forName( className );
		}
		catch( ClassNotFoundException e )
		{
			throw new NoClassDefFoundError( e.getMessage() );
		}

		return cls;
	}
}
