/*
 * Writes a fixed HTML page saying the session has expired. Its onLoad script closes the chain of
 * popup windows opened from one another, sends the first window to Lookatme and then closes the
 * page's own window.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Expiredpopup extends AbstractPageServant {
	
	public void serve(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet)
		throws IOException, ServletException {
    response.setContentType("text/html");
	PrintWriter out;
	out = response.getWriter();
    // The script climbs the window.opener links and closes each window it passes, so only the
    // topmost opener stays open. That window's parent frame, or the window itself, is sent to
    // Lookatme and given focus.
    out.print(
			"<html>\n"+
			"<head></head>\n"+
			"<body onLoad=\"infoAndClose()\">\n"+
			"<script language=\"javascript\">\n"+
			"<!--\n"+
			"   function infoAndClose() {\n" +
			"\t  var topWindow, temp;\n"+
			"     if (window.opener != null) { \n"+
			"\t\t   topWindow = window.opener;\n"+
			"\t\t   while (topWindow.opener != null) {\n"+
			"\t\t\t\ttemp = topWindow;\n"+
			"\t\t\t\ttopWindow = topWindow.opener;\n"+
			"\t\t\t\ttemp.close();\n"+
			"\t\t\t}\n"+
			"\t\t   if (topWindow.parent != null) {;\n"+
			"\t\t   \t\ttopWindow.parent.location = 'Lookatme';\n"+
			"\t\t\t} else {\n"+
			"\t\t   \t\ttopWindow.location = 'Lookatme';\n"+
			"\t\t\t}\n" +
			"          topWindow.focus();\n"+
			"\t  }\n"+
			"\t  if (window.parent != null) {;\n"+
			"\t\t   window.parent.location = 'Lookatme';\n"+
			"\t  }\n"+
			"     window.close();\n"+
			"   }\n"+
			"// -->\n"+
			"\n"+
			"</script>\n"+
			"\n"+
			"Your session has expired and will be closed!\n"+
			"\n"+
			"</body></html>");
    // Closing the writer ends the response body, so nothing more can be written for this request.
    out.close();
	}

}
