/*
 * Stand-in for Documentum DFC (com.documentum.fc.client.DfQuery) over the folder-backed
 * replacement (see Docbase). It answers the two DQL shapes the project sends, not general DQL:
 *   update "<type>" objects set "<attr>"='<value>' where "<attr>"='<value>' [and ...]
 *     (current versions of that type, all conditions equal; one row objects_updated), and
 *   select <attr>[, <attr>] from dm_format where name like '<pattern>'
 *     (attributes name and dos_extension; % and _ as in SQL).
 * Not the vendor's code.
 */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DfQuery implements IDfQuery {
	private static final String Q = "'((?:[^']|'')*)'";
	private static final String COND = "\"?(\\w+)\"?\\s*=\\s*" + Q;
	private static final Pattern UPDATE = Pattern.compile(
			"(?is)\\s*update\\s+\"?(\\w+)\"?\\s+objects?\\s+set\\s+" + COND + "\\s+where\\s+(" + COND + "(?:\\s+and\\s+" + COND + ")*)\\s*");
	private static final Pattern CONDITION = Pattern.compile(COND);
	private static final Pattern SELECT_FORMAT = Pattern.compile(
			"(?is)\\s*select\\s+(\\w+(?:\\s*,\\s*\\w+)*)\\s+from\\s+dm_format\\s+where\\s+name\\s+like\\s+" + Q + "\\s*");

	private String dql;

	public void setDQL(String dql) {
		this.dql = dql;
	}

	/**
	 * The queryType argument is ignored here, while DFC uses it to choose how the query is run
	 * (such as read, cached or execute).
	 */
	public IDfCollection execute(IDfSession session, int queryType) throws DfException {
		DfSession s = (DfSession) session;
		s.check();
		if (dql == null)
			throw new DfException("DM_QUERY_E_SYNTAX", "No DQL given.");
		Matcher m = UPDATE.matcher(dql);
		if (m.matches())
			return update(s.docbase, m);
		m = SELECT_FORMAT.matcher(dql);
		if (m.matches())
			return selectFormat(s.docbase, m);
		throw new DfException("DM_QUERY_E_SYNTAX", "This DQL is not supported by the folder-backed DFC: " + dql);
	}

	private static String unquote(String s) {
		return s.replace("''", "'");
	}

	private IDfCollection update(Docbase d, Matcher m) throws DfException {
		String type = m.group(1), attr = m.group(2), value = unquote(m.group(3));
		Map<String, String> where = new LinkedHashMap<>();
		Matcher c = CONDITION.matcher(m.group(4));
		while (c.find())
			where.put(c.group(1), unquote(c.group(2)));
		int n = 0;
		for (String id : d.ids()) {
			if (!d.exists(id))
				continue;
			Properties a = d.readAttrs(id);
			if (!type.equals(a.getProperty("r_object_type")) || !Docbase.labels(a.getProperty("r_version_label")).contains("CURRENT"))
				continue;
			boolean all = true;
			for (Map.Entry<String, String> e : where.entrySet())
				all &= e.getValue().equals(a.getProperty(e.getKey(), ""));
			if (all) {
				a.setProperty(attr, value);
				d.write(id, a, null);
				n++;
			}
		}
		Map<String, String> row = new LinkedHashMap<>();
		row.put("objects_updated", String.valueOf(n));
		List<Map<String, String>> rows = new ArrayList<>();
		rows.add(row);
		return new DfCollection(rows);
	}

	private IDfCollection selectFormat(Docbase d, Matcher m) throws DfException {
		String[] cols = m.group(1).trim().split("\\s*,\\s*");
		for (String col : cols)
			if (!col.equalsIgnoreCase("name") && !col.equalsIgnoreCase("dos_extension"))
				throw new DfException("DM_QUERY_E_NOT_ATTRIBUTE", "dm_format has no attribute " + col + " here.");
		StringBuilder re = new StringBuilder();
		for (char ch : unquote(m.group(2)).toCharArray())
			re.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
		Pattern like = Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE);
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map.Entry<String, String> f : d.formats().entrySet())
			if (like.matcher(f.getKey()).matches()) {
				Map<String, String> row = new LinkedHashMap<>();
				for (String col : cols)
					row.put(col.toLowerCase(), col.equalsIgnoreCase("name") ? f.getKey() : f.getValue());
				rows.add(row);
			}
		return new DfCollection(rows);
	}
}
