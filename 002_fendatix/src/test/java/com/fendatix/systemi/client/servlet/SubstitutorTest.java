/*
 * Checks Substitutor.substitute on templates where @name@ inserts a value and @name(...)@ renders
 * a section, with values looked up in a Map and then in Properties. The tests cover encoding by
 * the name's first character, literal @@ and stray @, and sections over maps, lists, nulls and
 * nesting. They also cover two passes with Subskip and Subretain, and the Writer overload.
 */
package com.fendatix.systemi.client.servlet;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/**
 * The "@" template language as its callers use it (page maps, push-form fragments, SQL filter
 * expressions).
 */
public class SubstitutorTest {

	private static String sub(String template, Map ctx, Properties props) {
		return Substitutor.substitute(template.toCharArray(), 0, template.length(), ctx, props, null, null);
	}

	private static String sub(String template, Map ctx) {
		return sub(template, ctx, new Properties());
	}

	@Test
	public void valuesAreEncodedByTheFirstCharacterOfTheirName() {
		Map ctx = new HashMap();
		ctx.put("name", "<b>R&D</b>");
		ctx.put(".name", "<b>R&D</b>");
		ctx.put(":search_name", "a b&c");
		ctx.put("^tname", "it's");
		// A plain name escapes HTML and a leading . inserts the value raw. A leading :
		// URL-encodes, turning the space into + and & into %26, and a leading ^ puts a backslash
		// before the quote.
		assertEquals("&lt;b&gt;R&amp;D&lt;/b&gt;|<b>R&D</b>|a+b%26c|it\\'s",
			sub("@name@|@.name@|@:search_name@|@^tname@", ctx));
	}

	@Test
	public void valuesComeFromTheMapThenTheProperties() {
		Map ctx = new HashMap();
		ctx.put("WEBROOT", "/ctx");
		Properties props = new Properties();
		props.setProperty("WEBROOT", "/other");
		props.setProperty("IMGROOT", "/img");
		// WEBROOT is in both, and the map's /ctx wins. IMGROOT comes from the properties, and a
		// name found in neither renders as nothing, leaving [].
		assertEquals("/ctx/img[]", sub("@WEBROOT@@IMGROOT@[@missing@]", ctx, props));
	}

	@Test
	public void doubleAtIsALiteralAtUnlessTheEmptyNameHasAValue() {
		assertEquals("mail@host @ x", sub("mail@@host @@ x", new HashMap()));
		Map keep = new HashMap();
		keep.put("", "@@");
		// Once the empty name is mapped to @@, @@ becomes a lookup of that name and yields @@
		// rather than one @.
		assertEquals("a@@b", sub("a@@b", keep));
	}

	@Test
	public void anAtThatStartsNoDirectiveStaysAsItIs() {
		assertEquals("write to a@b.com, or c@d.com (soon)", sub("write to a@b.com, or c@d.com (soon)", new HashMap()));
		assertEquals("@open( never closed", sub("@open( never closed", new HashMap()));
	}

	@Test
	public void sectionsRenderAMapOnceAListPerElementAndDropNull() {
		Map row1 = new HashMap();
		row1.put("rep_name", "One");
		Map row2 = new HashMap();
		row2.put("rep_name", "Two");
		Map ctx = new HashMap();
		ctx.put("reports", Arrays.asList(new Object[] { row1, row2 }));
		ctx.put("IMG", "i");
		ctx.put("signature_section", new HashMap());
		ctx.put("errmsg", null);
		// The list renders its body once per row, and IMG is still found in the outer map. The
		// empty map renders + once, while the null value and the absent name drop their sections.
		assertEquals("[One/i][Two/i]+",
			sub("@reports([@rep_name@/@IMG@])@@signature_section(+)@@errmsg(!)@@absent(?)@", ctx));
		assertEquals("", sub("@reports(x)@", mapOf("reports", new ArrayList())));
	}

	@Test
	public void sectionsNestAndInnerNamesHideOuterOnes() {
		Map page = new HashMap();
		page.put("multirow", "M1");
		page.put("multirow_hidden_rows", Arrays.asList(new Object[] { mapOf("row_sequence", "1"), mapOf("row_sequence", "2") }));
		Map ctx = new HashMap();
		ctx.put("multirow", "outer");
		ctx.put("multirow_hidden_pages", new Object[] { page });
		// Inside the page section, multirow resolves to the page's M1 and not the outer value.
		assertEquals("<M1:r1r2>", sub("@multirow_hidden_pages(<@multirow@:@multirow_hidden_rows(r@row_sequence@)@>)@", ctx));
	}

	@Test
	public void aListOfPlainValuesBindsEachToTheSectionName() {
		List names = Arrays.asList(new Object[] { "a", "b" });
		// Each string element is bound to the section's own name, so @names@ prints the current
		// element.
		assertEquals("(a)(b)", sub("@names((@names@))@", mapOf("names", names)));
	}

	@Test
	public void staticGenerateKeepsSkippedAndRetainedDirectivesForTheSecondPass() {
		// first pass: the field type section is skipped, the sample row is filled but kept
		Map row = mapOf("row_sequence", "@row_sequence@");
		Map first = new HashMap();
		first.put("text", new Subskip());
		first.put("multirow_sample_row", new Subretain((HashMap) row));
		first.put("label", "Name");
		String once = sub("@label@:@text(<input value=\"@value@\">)@ @multirow_sample_row(#@row_sequence@)@", first);
		assertEquals("Name:@text(<input value=\"@value@\">)@ @multirow_sample_row(#@row_sequence@)@", once);

		Map second = new HashMap();
		second.put("text", mapOf("value", "v"));
		second.put("multirow_sample_row", Arrays.asList(new Object[] { mapOf("row_sequence", "7") }));
		// The second pass fills what the first kept: text renders once with its map, and the
		// sample row renders once per list element.
		assertEquals("Name:<input value=\"v\"> #7", sub(once, second));
	}

	@Test
	public void theWriterFormReturnsTheWriterItWroteTo() throws Exception {
		String t = "@WEBROOT@/x";
		// With a null Writer the call still returns one holding the output. Given a StringWriter,
		// it writes there.
		assertEquals("/w/x", Substitutor.substitute(null, t.toCharArray(), 0, t.length(), mapOf("WEBROOT", "/w"),
			new Properties(), null, null).toString());
		StringWriter out = new StringWriter();
		Substitutor.substitute(out, t.toCharArray(), 0, t.length(), new HashMap(), props("WEBROOT", "/p"), null, null);
		assertEquals("/p/x", out.toString());
	}

	private static HashMap mapOf(String k, Object v) {
		HashMap m = new HashMap();
		m.put(k, v);
		return m;
	}

	private static Properties props(String k, String v) {
		Properties p = new Properties();
		p.setProperty(k, v);
		return p;
	}
}
