/* Stand-in for LIUS (ca.ulaval.bibl.lius.index.RTF.RTFIndexer): RTF text through the JDK's RTFEditorKit. Not LIUS's code. */
package ca.ulaval.bibl.lius.index.RTF;

import ca.ulaval.bibl.lius.index.Indexer;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class RTFIndexer extends Indexer {
	protected String getContent(File file) throws Exception {
		DefaultStyledDocument doc = new DefaultStyledDocument();
		try (InputStream in = new FileInputStream(file)) {
			new RTFEditorKit().read(in, doc, 0);
		}
		return doc.getText(0, doc.getLength());
	}
}
