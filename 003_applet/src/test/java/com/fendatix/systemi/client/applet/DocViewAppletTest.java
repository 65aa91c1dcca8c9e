package com.fendatix.systemi.client.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cimmetry.markupbean.MarkupBean;

import java.awt.GraphicsEnvironment;
import java.util.Collections;

import org.junit.Assume;
import org.junit.Test;

/**
 * DocViewApplet in its host, driven as the page's JavaScript did: markups are saved, and
 * discarding the changes brings back the saved ones. An applet needs a display (skipped headless).
 */
public class DocViewAppletTest
{
	@Test
	public void discardAllChangesBringsBackTheSavedMarkups()
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		DocViewAppletHost host = new DocViewAppletHost(Collections.emptyMap());
		try
		{
			DocViewApplet applet = host.applet;
			MarkupBean markup = applet.getActiveVueBean().getMarkupBean();
			markup.setActiveMarkup(markup.createMarkup());
			markup.getActiveMarkup().addEntity("circle 10 10 5");
			assertTrue(applet.areMarkupsEmpty());

			assertTrue(applet.saveMarkups());
			assertFalse(applet.areMarkupsEmpty());

			markup.getActiveMarkup().addEntity("line 0 0 20 20");
			applet.discardAllChanges();
			assertEquals("[circle 10 10 5]", markup.getActiveMarkup().getEntities().toString());
		}
		finally
		{
			host.dispose();
		}
	}
}
