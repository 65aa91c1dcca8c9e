package com.fendatix.systemi.client.servlet;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.util.ResourceManager;
import com.fendatix.util.HttpUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * The default template engine (the "@" language) behind SubstitutorAdapterImpl; also used
 * directly for mail bodies, report outputs, push-form fragments and SQL/filter expressions.
 * <pre>
 * &#64;name&#64;        the value of name: inner scopes first, then the context map, then the properties;
 *                 absent gives "". The first character of the name chooses the encoding:
 *                 '.' inserted as it is (already rendered), ':' URL-encoded, '^' escaped for a
 *                 JavaScript string, anything else HTML-encoded.
 * &#64;&#64;            the value of "" when a scope holds one, else a literal '&#64;'.
 * &#64;name( ... )&#64;  a section: a Map renders the body once with the map as the inner scope; a
 *                 list, array, iteration or enumeration renders it once per element (a Map element
 *                 is the inner scope, another element is the value of name, a null element is
 *                 passed over); null or absent drops
 *                 it; a Subskip copies the whole section unprocessed; a Subretain renders the body
 *                 with its map and keeps the &#64;name( )&#64; wrapper for a later pass; any other
 *                 value renders the body once. Sections nest and may span lines.
 * &#64;+name&#64;       includes the template named by the value of name (a wrapper includes the page
 *                 through &#64;+main_template&#64;), rendered with the current scopes.
 * </pre>
 * An '&#64;' that starts none of these stays as it is. Template names are looked up through the
 * Controller: relative to the root property (CUSTOM_TEMPLATEROOT, then TEMPLATEROOT, localized
 * first), then as given (a name that holds its root already); with no root property the name is
 * tried as given (absolute path or URL) and then relative to the template roots.
 */
public class Substitutor {

	private static final String CLASS_ID = "Substitutor";

	/** Context key of the page that a main (wrapper) template includes. */
	public static final String MAIN_TEMPLATE = "main_template";

	private static Controller controller;

	public static void init(Controller c) {
		controller = c;
	}

	/**
	 * Renders template into out; with a main template the main template is rendered instead and
	 * includes template through main_template.
	 */
	public static void substitute(Writer out, String template, Map ctx, String mainTemplate,
			Properties props, String rootProperty, String locale, TimeZone tz) throws IOException {
		if (ctx == null)
			ctx = new HashMap();
		if (mainTemplate != null) {
			ctx.put(MAIN_TEMPLATE, template);
			template = mainTemplate;
		}
		render(out, load(template, rootProperty, locale, tz), ctx, props, rootProperty, locale, tz);
	}

	/**
	 * With wrapped set, the page is rendered inside the template named by the property
	 * WRAPPERNAME (when set).
	 */
	public static void substitute(Writer out, String template, Map ctx, boolean wrapped,
			Properties props, String rootProperty, String locale) throws IOException {
		substitute(out, template, ctx, wrapperName(wrapped, props), props, rootProperty, locale, null);
	}

	public static String substitute(String template, Map ctx, boolean wrapped, Properties props,
			String rootProperty, String locale, TimeZone tz) {
		StringWriter sw = new StringWriter();
		try {
			substitute(sw, template, ctx, wrapperName(wrapped, props), props, rootProperty, locale, tz);
		} catch (IOException e) {
			Logger.error(CLASS_ID, "Template " + template + " failed", e);
		}
		return sw.toString();
	}

	public static String substitute(String template, Map ctx, boolean wrapped, Properties props) {
		return substitute(template, ctx, wrapped, props, "TEMPLATEROOT", null, null);
	}

	public static String substitute(String template, Map ctx, Properties props) {
		return substitute(template, ctx, false, props);
	}

	/**
	 * Renders the template text src[off..off+len) into out, or into a new buffer when out is
	 * null; returns the writer written to.
	 */
	public static Writer substitute(Writer out, char[] src, int off, int len, Map ctx,
			Properties props, String locale, TimeZone tz) throws IOException {
		if (out == null)
			out = new StringWriter(len + 64);
		render(out, new String(src, off, len), ctx, props, "TEMPLATEROOT", locale, tz);
		return out;
	}

	public static String substitute(char[] src, int off, int len, Map ctx, Properties props,
			String locale, TimeZone tz) {
		StringWriter sw = new StringWriter(len + 64);
		try {
			render(sw, new String(src, off, len), ctx, props, "TEMPLATEROOT", locale, tz);
		} catch (IOException e) {
			Logger.error(CLASS_ID, "Substitution failed", e);
		}
		return sw.toString();
	}

	private static String wrapperName(boolean wrapped, Properties props) {
		return wrapped && props != null ? props.getProperty("WRAPPERNAME") : null;
	}

	// ---------------------------------------------------------------- template lookup

	private static String load(String name, String rootProperty, final String locale, final TimeZone tz) {
		// a servant that only works (its template name is "") has an empty page
		if (name == null || name.length() == 0)
			return "";
		ResourceManager.LocalizedRequester requester = null;
		if (locale != null || tz != null) {
			requester = new ResourceManager.LocalizedRequester() {
				public Locale getLocale() { return toLocale(locale); }
				public String getEncoding() { return null; }
				public TimeZone getTimeZone() { return tz; }
			};
		}
		Exception failure = null;
		int[] types = rootProperty == null
			? new int[] { Controller.ABSOLUTE_TEMPLATE_RESOURCE, Controller.TEMPLATE_RESOURCE }
			: new int[] { Controller.TEMPLATE_RESOURCE, Controller.ABSOLUTE_TEMPLATE_RESOURCE };
		for (int i = 0; i < types.length; i++) {
			try {
				Object res = controller != null
					? controller.getPrivateResource(types[i], name, requester)
					: Controller.getResource(types[i], name, requester);
				if (res != null)
					return res instanceof char[] ? new String((char[]) res) : res.toString();
			} catch (Exception e) {
				failure = e;
			}
		}
		Logger.error(CLASS_ID, "Cannot open template " + name, failure);
		return "<!-- Cannot open template " + name + " -->";
	}

	static Locale toLocale(String s) {
		if (s == null || s.length() == 0)
			return null;
		String[] p = s.split("_", 3);
		return p.length == 1 ? new Locale(p[0]) : p.length == 2 ? new Locale(p[0], p[1]) : new Locale(p[0], p[1], p[2]);
	}

	// ---------------------------------------------------------------- parsing

	/** A piece of a parsed template: text, a value, an include or a section. */
	private static final class Node {
		static final int TEXT = 0, VALUE = 1, INCLUDE = 2, SECTION = 3;
		int kind;
		String name;
		int start, end; // raw extent in the source
		List children;
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || "_.#!-:^$".indexOf(c) >= 0;
	}

	/**
	 * Parses src from pos into nodes until the end, or (inSection) until the ")@" closing the
	 * section; returns the position after the parsed part, or -1 when a section is not closed.
	 */
	private static int parse(String src, int pos, List nodes, boolean inSection) {
		int n = src.length();
		int textStart = pos;
		while (pos < n) {
			char c = src.charAt(pos);
			if (inSection && c == ')' && pos + 1 < n && src.charAt(pos + 1) == '@') {
				addText(nodes, src, textStart, pos);
				return pos + 2;
			}
			if (c != '@') {
				pos++;
				continue;
			}
			int j = pos + 1;
			boolean include = j < n && src.charAt(j) == '+';
			if (include)
				j++;
			int nameStart = j;
			while (j < n && isNameChar(src.charAt(j)))
				j++;
			Node node = null;
			int next = -1;
			if (j < n && src.charAt(j) == '@' && (j > nameStart || !include)) {
				node = new Node();
				node.kind = include ? Node.INCLUDE : Node.VALUE;
				next = j + 1;
			} else if (j < n && src.charAt(j) == '(' && j > nameStart && !include) {
				node = new Node();
				node.kind = Node.SECTION;
				node.children = new ArrayList();
				next = parse(src, j + 1, node.children, true);
				if (next < 0)
					node = null;
			}
			if (node == null) {
				pos++;
				continue;
			}
			addText(nodes, src, textStart, pos);
			node.name = src.substring(nameStart, j);
			node.start = pos;
			node.end = next;
			nodes.add(node);
			pos = textStart = next;
		}
		if (inSection)
			return -1;
		addText(nodes, src, textStart, n);
		return n;
	}

	private static void addText(List nodes, String src, int from, int to) {
		if (to > from) {
			Node t = new Node();
			t.kind = Node.TEXT;
			t.start = from;
			t.end = to;
			nodes.add(t);
		}
	}

	// ---------------------------------------------------------------- rendering

	/** The state of one rendering: the source, the scopes (innermost last) and the settings. */
	private static final class Context {
		String src;
		List scopes = new ArrayList();
		Properties props;
		String rootProperty, locale;
		TimeZone tz;
		int depth;
	}

	private static void render(Writer out, String src, Map ctx, Properties props,
			String rootProperty, String locale, TimeZone tz) throws IOException {
		Context cx = new Context();
		cx.props = props;
		cx.rootProperty = rootProperty;
		cx.locale = locale;
		cx.tz = tz;
		cx.scopes.add(ctx == null ? new HashMap() : ctx);
		renderSource(out, src, cx);
	}

	private static void renderSource(Writer out, String src, Context cx) throws IOException {
		List nodes = new ArrayList();
		parse(src, 0, nodes, false);
		String outer = cx.src;
		cx.src = src;
		try {
			renderNodes(out, nodes, cx);
		} finally {
			cx.src = outer;
		}
	}

	private static final Object ABSENT = new Object();

	private static Object lookup(String name, Context cx) {
		for (int i = cx.scopes.size() - 1; i >= 0; i--) {
			Map m = (Map) cx.scopes.get(i);
			if (m.containsKey(name))
				return m.get(name);
		}
		if (cx.props != null) {
			String v = cx.props.getProperty(name);
			if (v != null)
				return v;
		}
		return ABSENT;
	}

	private static void renderNodes(Writer out, List nodes, Context cx) throws IOException {
		for (int i = 0; i < nodes.size(); i++) {
			Node node = (Node) nodes.get(i);
			switch (node.kind) {
			case Node.TEXT:
				out.write(cx.src, node.start, node.end - node.start);
				break;
			case Node.VALUE:
				renderValue(out, node, cx);
				break;
			case Node.INCLUDE:
				Object name = lookup(node.name, cx);
				if (name == ABSENT || name == null)
					break;
				if (cx.depth > 20) {
					Logger.error(CLASS_ID, "Includes nested too deep at " + name, null);
					break;
				}
				cx.depth++;
				try {
					renderSource(out, load(name.toString(), cx.rootProperty, cx.locale, cx.tz), cx);
				} finally {
					cx.depth--;
				}
				break;
			default:
				renderSection(out, node, cx);
			}
		}
	}

	private static void renderValue(Writer out, Node node, Context cx) throws IOException {
		Object v = lookup(node.name, cx);
		if (v == ABSENT && node.name.length() == 0) {
			out.write('@');
			return;
		}
		if (v == ABSENT || v == null)
			return;
		if (v instanceof Subskip) {
			out.write(cx.src, node.start, node.end - node.start);
			return;
		}
		String s = v.toString();
		char mode = node.name.length() > 0 ? node.name.charAt(0) : '.';
		if (mode == '.')
			out.write(s);
		else if (mode == ':')
			out.write(HttpUtils.urlEncode(s));
		else if (mode == '^')
			out.write(HttpUtils.toJavaString(s));
		else
			out.write(HttpUtils.htmlEncode(s));
	}

	private static void renderSection(Writer out, Node node, Context cx) throws IOException {
		Object v = lookup(node.name, cx);
		if (v == ABSENT || v == null)
			return;
		if (v instanceof Subskip) {
			out.write(cx.src, node.start, node.end - node.start);
			return;
		}
		if (v instanceof Subretain) {
			out.write("@" + node.name + "(");
			renderScoped(out, node, (Map) v, cx);
			out.write(")@");
			return;
		}
		if (v instanceof Map) {
			renderScoped(out, node, (Map) v, cx);
			return;
		}
		Iterator it = null;
		if (v instanceof Collection)
			it = ((Collection) v).iterator();
		else if (v instanceof Object[])
			it = java.util.Arrays.asList((Object[]) v).iterator();
		else if (v instanceof Iterator)
			it = (Iterator) v;
		else if (v instanceof Enumeration)
			it = java.util.Collections.list((Enumeration) v).iterator();
		if (it == null) {
			renderNodes(out, node.children, cx);
			return;
		}
		while (it.hasNext()) {
			Object e = it.next();
			if (e == null)
				continue;
			if (e instanceof Map)
				renderScoped(out, node, (Map) e, cx);
			else {
				Map m = new HashMap(2);
				m.put(node.name, e);
				renderScoped(out, node, m, cx);
			}
		}
	}

	private static void renderScoped(Writer out, Node node, Map scope, Context cx) throws IOException {
		cx.scopes.add(scope);
		try {
			renderNodes(out, node.children, cx);
		} finally {
			cx.scopes.remove(cx.scopes.size() - 1);
		}
	}
}
