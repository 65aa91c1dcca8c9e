/* Stand-in for LIUS (ca.ulaval.bibl.lius.index.PowerPoint.PPTIndexer): PowerPoint 97-2003 text through POI HSLF. Not LIUS's code. */
package ca.ulaval.bibl.lius.index.PowerPoint;

import ca.ulaval.bibl.lius.index.Indexer;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.sl.extractor.SlideShowExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class PPTIndexer extends Indexer {
	protected String getContent(File file) throws Exception {
		try (InputStream in = new FileInputStream(file);
			 SlideShowExtractor<?, ?> x = new SlideShowExtractor<>(new HSLFSlideShow(in))) {
			x.setNotesByDefault(true);
			return x.getText();
		}
	}
}
