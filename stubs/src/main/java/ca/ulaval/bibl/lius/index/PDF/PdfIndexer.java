/* Stand-in for LIUS (ca.ulaval.bibl.lius.index.PDF.PdfIndexer): PDF text through PDFBox. Not LIUS's code. */
package ca.ulaval.bibl.lius.index.PDF;

import ca.ulaval.bibl.lius.index.Indexer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

import java.io.File;

public class PdfIndexer extends Indexer {
	protected String getContent(File file) throws Exception {
		try (PDDocument doc = PDDocument.load(file)) {
			String t = doc.getDocumentInformation().getTitle();
			if (t != null && t.trim().length() > 0)
				title = t.trim();
			return new PDFTextStripper().getText(doc);
		}
	}
}
