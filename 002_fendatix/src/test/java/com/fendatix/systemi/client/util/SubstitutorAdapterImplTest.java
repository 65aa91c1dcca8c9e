/*
 * Renders templates through SubstitutorAdapterImpl the way page production does. setUp writes a
 * template tree to a temporary folder and gives a bare Controller only TEMPLATEROOT through
 * reflection. It runs the private initResourceManager, then initializes the adapter with that
 * controller. The order matters: the properties must be in place before the resource manager
 * starts, and the adapter must come last. The tests then check that the wrapper includes the page,
 * that values are escaped, that the localized copy is chosen, and what a missing template yields.
 */
package com.fendatix.systemi.client.util;

import static org.junit.Assert.assertEquals;

import com.fendatix.systemi.server.common.ConfigReader;
import com.fendatix.systemi.server.common.Controller;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A page rendered as BaseFormProcessor.producePage does it: the default template engine finds
 * the page and the wrapper under TEMPLATEROOT (localized first), and the wrapper includes the
 * page named in main_template.
 */
public class SubstitutorAdapterImplTest {

	/**
	 * Built once in setUp and shared by both tests.
	 */
	private static SubstitutorAdapterImpl adapter;

	@BeforeClass
	public static void setUp() throws Exception {
		File root = Files.createTempDirectory("templates").toFile();
		write(new File(root, "wrapper.htm"), "<title>@title@</title>@+main_template@");
		write(new File(root, "page.htm"), "<p>@.body@ @name@</p>");
		// The copy under de/ is the one Locale.GERMANY must pick.
		write(new File(root, "de/page.htm"), "<p>de @name@</p>");
		// only the template root: the controller as Controller.init leaves it for the templates
		Properties p = new Properties();
		p.setProperty("TEMPLATEROOT", root.getAbsolutePath());
		ConfigReader reader = new ConfigReader();
		set(ConfigReader.class, reader, "properties", p);
		Controller controller = new Controller();
		set(Controller.class, controller, "configReader", reader);
		// initResourceManager is private, so it is reached by reflection after configReader has
		// been set.
		Method init = Controller.class.getDeclaredMethod("initResourceManager");
		init.setAccessible(true);
		init.invoke(controller);
		adapter = new SubstitutorAdapterImpl();
		adapter.init(controller);
	}

	/**
	 * Sets a private field directly, without going through any constructor or setter.
	 */
	private static void set(Class c, Object o, String field, Object value) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(o, value);
	}

	private static void write(File f, String text) throws Exception {
		// Creates the parent folders so that de/page.htm can be written.
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	/**
	 * The values carry HTML characters: title and name come out escaped (T&amp;C, a&lt;b), while
	 * .body is inserted raw.
	 */
	private static Map page() {
		Map m = new HashMap();
		m.put("title", "T&C");
		m.put(".body", "<b>x</b>");
		m.put("name", "a<b");
		return m;
	}

	@Test
	public void theWrapperIncludesThePage() throws Exception {
		StringWriter out = new StringWriter();
		// Given a writer and a wrapper, the result goes into out, with the page placed where
		// @+main_template@ stands.
		adapter.generateResult("page.htm", "TEMPLATEROOT", page(), out, "wrapper.htm", null, Locale.US, TimeZone.getDefault());
		assertEquals("<title>T&amp;C</title><p><b>x</b> a&lt;b</p>", out.toString());
	}

	@Test
	public void aLocalizedTemplateWinsAndAMissingOneLeavesAComment() throws Exception {
		// With no writer and no wrapper, the page alone is returned as a string, taken from de/
		// for the German locale.
		assertEquals("<p>de a&lt;b</p>",
			adapter.generateResult("page.htm", "TEMPLATEROOT", page(), null, null, Locale.GERMANY, TimeZone.getDefault()));
		// A missing template yields an HTML comment rather than an exception.
		assertEquals("<!-- Cannot open template none.htm -->",
			adapter.generateResult("none.htm", "TEMPLATEROOT", page(), null, null, Locale.US, TimeZone.getDefault()));
	}
}
