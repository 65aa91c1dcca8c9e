/* Stand-in for LIUS (ca.ulaval.bibl.lius.index.Excel.ExcelIndexer): Excel 97-2003 text through POI HSSF. Not LIUS's code. */
package ca.ulaval.bibl.lius.index.Excel;

import ca.ulaval.bibl.lius.index.Indexer;
import org.apache.poi.hssf.extractor.ExcelExtractor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ExcelIndexer extends Indexer {
	protected String getContent(File file) throws Exception {
		try (InputStream in = new FileInputStream(file); ExcelExtractor x = new ExcelExtractor(new HSSFWorkbook(in))) {
			return x.getText();
		}
	}
}
