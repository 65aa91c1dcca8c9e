/*
 * Stand-in for LIUS (ca.ulaval.bibl.lius.index.HTML.HtmlIndexer): HTML (and server page) text
 * with scripts, styles and tags taken out, entities decoded by the JDK's HTML parser; the
 * <title> becomes the title. Not LIUS's code.
 */
package ca.ulaval.bibl.lius.index.HTML;

import ca.ulaval.bibl.lius.index.Indexer;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;
import java.io.File;
import java.io.StringReader;

public class HtmlIndexer extends Indexer {
	protected String getContent(File file) throws Exception {
		final StringBuilder text = new StringBuilder();
		final StringBuilder t = new StringBuilder();
		final boolean[] state = new boolean[2]; // in title, in script/style
		new ParserDelegator().parse(new StringReader(readText(file)), new HTMLEditorKit.ParserCallback() {
			public void handleStartTag(HTML.Tag tag, MutableAttributeSet a, int pos) {
				if (tag == HTML.Tag.TITLE) state[0] = true;
				if (tag == HTML.Tag.SCRIPT || tag == HTML.Tag.STYLE) state[1] = true;
				text.append(' ');
			}

			public void handleEndTag(HTML.Tag tag, int pos) {
				if (tag == HTML.Tag.TITLE) state[0] = false;
				if (tag == HTML.Tag.SCRIPT || tag == HTML.Tag.STYLE) state[1] = false;
				text.append(' ');
			}

			public void handleText(char[] data, int pos) {
				if (state[0]) t.append(data);
				else if (!state[1]) text.append(data).append(' ');
			}
		}, true);
		if (t.length() > 0)
			title = t.toString().trim();
		return text.toString();
	}
}
