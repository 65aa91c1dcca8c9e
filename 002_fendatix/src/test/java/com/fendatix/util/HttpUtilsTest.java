package com.fendatix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The escaping that servants apply to values put into pages, XML, scripts and URLs. */
public class HttpUtilsTest {

	@Test
	public void htmlEncodeEscapesMarkupAndDecodeRestoresIt() {
		String text = "a<b> & \"c\" 'd'";
		String encoded = HttpUtils.htmlEncode(text);
		assertEquals("a&lt;b&gt; &amp; &quot;c&quot; &#39;d&#39;", encoded);
		assertEquals(text, HttpUtils.htmlDecode(encoded));
		assertEquals("\u00e9 & x", HttpUtils.htmlDecode("&#233; &amp; &#x78;"));
		assertEquals("&unknown; &", HttpUtils.htmlDecode("&unknown; &amp;"));
		assertEquals("", HttpUtils.htmlEncode(null));
	}

	@Test
	public void flagsKeepBlankRunsAndLineBreaksForHtmlOnly() {
		// report cells: blank runs stay visible, line ends become <br>
		assertEquals("a&nbsp;&nbsp;b<br>c<br>d", HttpUtils.htmlEncode("a  b\r\nc\nd", true, true));
		// mail body inside <pre>: line ends stay
		assertEquals("a b\nc", HttpUtils.htmlEncode("a b\nc", true, false));
		// XML for the PDF writer: no HTML-only entities
		assertEquals("a  b", HttpUtils.htmlEncode("a  b", false));
	}

	@Test
	public void toJavaStringEscapesLiteralBreakers() {
		assertEquals("it\\'s \\\"x\\\"\\n\\\\ <\\/script>", HttpUtils.toJavaString("it's \"x\"\n\\ </script>"));
	}

	@Test
	public void urlEncodingRoundTrips() {
		String v = "a b&c=d/\u00e9";
		assertEquals("a+b%26c%3Dd%2F%C3%A9", HttpUtils.urlEncode(v));
		assertEquals(v, HttpUtils.urlDecode(HttpUtils.urlEncode(v)));
		assertEquals("", HttpUtils.urlEncode((String)null));
		assertEquals("100%", HttpUtils.urlDecode("100%"));
	}
}
