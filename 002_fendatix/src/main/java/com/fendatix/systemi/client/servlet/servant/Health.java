/*
 * Writes a plain-text diagnostic dump straight into the response instead of filling a template.
 * The dump holds the private connection pool's class name and string form, followed by one block
 * per session in the session context. Each block shows the session's number, creation time and
 * attribute names. Every form-processor hook here returns null.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.util.AroundData;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 *	A diagnostic dump for debugging
 */
public class Health extends BaseFormProcessor {

	public Health() {
		setPopup(true);
	}

	/**
	 * @see BaseFormProcessor#producePageData()
	 */
	HashMap producePageData() {

		// The content type is set before getWriter is called, so the writer is created for
		// text/plain output.
		resp.setContentType("text/plain");

		// The pool is reached through the owning servlet, which is cast to Dispatcher.
		ConnectionPool cpool = ((Dispatcher) servlet).getController().getPrivateConnectionPool();

		try {
			Writer out = resp.getWriter();
			out.write("Connection pool \nClass " + cpool.getClass().getName() + "\n" + cpool);

			// list the attribute names of every session
			out.write("\n-----------------------------------------------");
			HttpSessionContext scont = req.getSession(true).getSessionContext();

			StringBuffer sb = new StringBuffer();
			int sessionCount = 0;

			// Sessions are numbered from 1 in the order the context enumerates their ids.
			for (Enumeration en = scont.getIds(); en.hasMoreElements();) {
				HttpSession sess = scont.getSession((String) en.nextElement());
				String[] s = sess.getValueNames();
				sb.append("\nSession #").append(++sessionCount).append(" created on ").append(new Date(sess.getCreationTime()))
						.append(" contains ").append(s.length).append(" entries :\n");
				// The attribute names are listed one per line, and the ==== line closes each
				// session's block.
				sb.append(AroundData.arrayToString(s, '\n'));
				sb.append("\n===============================");
			}

			out.write(sb.toString());
			out.close();
		}

		catch (IOException e) {
		}

		// Null is returned; the dump has already been written and the writer closed.
		return null;
	}

	/**
	 * @see BaseFormProcessor#validateFormData()
	 */
	HashMap validateFormData() {
		return null;
	}

	/**
	 * @see BaseFormProcessor#getTemplateName()
	 */
	String getTemplateName() {
		return null;
	}

	/**
	 * @see BaseFormProcessor#getSubmitPage()
	 */
	String getSubmitPage() {
		return null;
	}

	/**
	 * @see BaseFormProcessor#getCancelPage()
	 */
	String getCancelPage() {
		return null;
	}

}
