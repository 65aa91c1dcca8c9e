package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Row 63, generic popups: a message popup shows the message it is given; a template is shown
 * with the request's values, one outside the template root is refused; the about page shows the
 * versions; a page's help link opens its topic; the image pop-up sends a shipped image, and the
 * images the pages name under IMGROOT are served; a popup that ends in Submittoparent calls the opener's callback.
 */
public class ShowmessageTest {

	@Test
	public void popupsRenderWithTheirData() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Showmessage?x_page_title=Notice&x_message=Saved+%3Cb%3Eall%3C%2Fb%3E&x_resource="),
			"<h3>Notice</h3>", "<p>Saved <b>all</b></p>");

		WebSession.contains(b.page("Showtemplate?template=show_message_template.htm&.x_message=Hello"), "<p>Hello</p>");
		b.get("Showtemplate?template=../labels/Common.properties");
		assertFalse(b.body, b.body.contains("label."));

		WebSession.contains(b.page("Helpviewer?show=about_page.htm"), "<td>3.7.0</td>", "<td>Database version</td><td>2.1</td>");
		WebSession.contains(b.page("Helpviewer"), "Choose a topic");
		WebSession.contains(b.page("Getsysconsole?flag=0"), "href=\"Helpviewer?show=Using_the_Systemi_Console.htm\"");
		WebSession.contains(b.page("Helpviewer?show=Using_the_Systemi_Console.htm"), "<h3>Using the Systemi Console</h3>");

		// the image pop-up: an image of the shipped folder by its name after the servant's, an unknown name nothing
		WebSession.contains(b.page("Image/online.gif"), "GIF8");
		assertTrue(b.page("Image/none.gif").isEmpty());

		// the images the pages name under IMGROOT are served from the webapp's folder; an unknown one is not
		int images = 0;
		for (String page : new String[] { "Dberrorreader", "Colorselectionpopupmultirow?targetvalue=fillColor0&targettype=fill" }) {
			Matcher m = Pattern.compile("src=\"?/fendatix/si_image/([^\"\\s>]+)").matcher(b.page(page));
			for (; m.find(); images++)
				assertTrue(m.group(1), b.page("../si_image/" + m.group(1)).startsWith("GIF8"));
		}
		assertTrue(images > 40);
		b.get("../si_image/unknown.gif");
		assertEquals(404, b.status);

		WebSession.contains(b.page("Submittoparent?refreshpage=Managelovs&callbackfunc=reloadList"),
			"window.opener.reloadList()", "window.opener.location.href = \"Managelovs?refreshpage=Managelovs&callbackfunc=reloadList\"");
	}
}
