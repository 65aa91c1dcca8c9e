package com.fendatix.dataaccess.h2.ver2.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.SupportsOldOracleJoinSyntax;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.util.TablesNamesFinder;

/**
 * The Oracle forms of the given SQL that H2 (MODE=Oracle) refuses or answers differently, turned
 * into their H2 equivalent before a statement reaches H2 (ConnectionProxy hands every statement
 * of a connection of the H2 DataAccess driver through toH2). A statement without such a form is
 * handed on as it is, after a scan for the forms; a statement whose rewrite fails too. The forms:
 * <ul>
 * <li>the outer join operator <code>(+)</code>: the conditions that hold it become the ON
 * condition of a LEFT OUTER JOIN of their table;</li>
 * <li>a TO_CHAR format with <code>_</code> (which Oracle copies as it is): quoted as text;</li>
 * <li>HAVING before GROUP BY: put after it;</li>
 * <li><code>SYSDATE - ?</code>: the parameter a number (of days);</li>
 * <li>a package function called without parentheses (<code>SI_..._SV.name</code>, and
 * <code>Getdeflocaleid</code>): called with them;</li>
 * <li>the TABLESPACE clause of CREATE TABLE/INDEX: left out (H2 has none);</li>
 * <li><code>TO_CHAR(SYSDATE,'DD-MON-RR')</code> stored by an INSERT or UPDATE (Oracle reads the text back as
 * a date in its default date format): <code>TRUNC(SYSDATE)</code>;</li>
 * <li>the ROWID pseudo-column: H2's <code>_ROWID_</code>, named ROWID in a select list;</li>
 * <li>SELECT ... FOR UPDATE of columns of one table: its ROWID added to the select list, so that the LOBs
 * it hands out can be written into the row (see H2Clob);</li>
 * <li>START WITH ... CONNECT BY PRIOR ... over one table or subquery, with SYS_CONNECT_BY_PATH: a
 * recursive query (WITH RECURSIVE) over the columns the select reads;</li>
 * <li>a division: Oracle divides NUMBERs exactly, H2 two integers to an integer (2/24 is 0): the
 * divisor is cast to NUMBER.</li>
 * <li>a not-equal operator written with a space (<code>! =</code>): <code>!=</code>.</li>
 * </ul>
 */
public class OracleSql
{
	/** The forms, found by a scan of the statement. */
	private static final Pattern FORMS = Pattern.compile("\\(\\s*\\+\\s*\\)|,\\s*'[^',]*_[^',]*'\\s*\\)|\\bHAVING\\b"
		+ "|SYSDATE\\s*-\\s*[(\\s]*\\?|\\bSI_\\w+_SV\\s*\\.\\s*\\w++(?!\\s*\\()|\\bGETDEFLOCALEID\\b(?!\\s*\\()|\\bTABLESPACE\\b|'DD-MON-RR'|\\bROWID\\b|\\bCONNECT\\s+BY\\b|\\bFOR\\s+UPDATE\\b"
		+ "|\\bIN\\s+-?\\d|/|\\bSELECT\\s+UNIQUE\\b|!\\s+=|\\bTO_DATE\\s*\\(\\s*SYSDATE\\b", Pattern.CASE_INSENSITIVE);

	/** The forms that the parser rewrites. */
	private static final Pattern PARSED = Pattern.compile("\\(\\s*\\+\\s*\\)|\\bCONNECT\\s+BY\\b", Pattern.CASE_INSENSITIVE);

	private static final Pattern TO_CHAR = Pattern.compile("\\bTO_CHAR\\s*\\(", Pattern.CASE_INSENSITIVE);
	private static final Pattern HAVING = Pattern.compile("\\bHAVING\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern GROUP_BY = Pattern.compile("\\bGROUP\\s+BY\\b", Pattern.CASE_INSENSITIVE);
	/** What ends a GROUP BY clause at its level, beside a closing parenthesis. */
	private static final Pattern CLAUSE_END = Pattern.compile("\\b(UNION|INTERSECT|MINUS|EXCEPT|ORDER\\s+BY|FOR\\s+UPDATE)\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern SYSDATE_MINUS = Pattern.compile("\\bSYSDATE\\s*-\\s*[(\\s]*(\\?\\d*)", Pattern.CASE_INSENSITIVE);
	private static final Pattern PACKAGE_FUNCTION = Pattern.compile("\\bSI_\\w+_SV\\s*\\.\\s*\\w++(?!\\s*[(.])|\\bGETDEFLOCALEID\\b(?!\\s*\\()", Pattern.CASE_INSENSITIVE);
	private static final Pattern DML = Pattern.compile("^\\s*\\(*\\s*(SELECT|INSERT|UPDATE|DELETE|WITH)\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern ROWID = Pattern.compile("(?<![\\w$#])ROWID(?![\\w$#])", Pattern.CASE_INSENSITIVE);
	private static final Pattern SELECT_ITEM_BEFORE = Pattern.compile("(\\bSELECT|,)\\s*$", Pattern.CASE_INSENSITIVE);
	private static final Pattern SELECT_ITEM_AFTER = Pattern.compile("^\\s*(,|FROM\\b)", Pattern.CASE_INSENSITIVE);
	/** A SELECT ... FOR UPDATE of one table (group 1: its select list). */
	private static final Pattern FOR_UPDATE = Pattern.compile("^\\s*SELECT\\s(.*?)\\sFROM\\s+[\\w$#.]+(\\s+(?!WHERE\\b|FOR\\b)[\\w$#]+)?\\s+(WHERE\\s.*\\s)?FOR\\s+UPDATE\\b",
		Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern DISTINCT = Pattern.compile("^\\s*(DISTINCT|UNIQUE)\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern CREATE = Pattern.compile("^\\s*(CREATE|ALTER)\\s", Pattern.CASE_INSENSITIVE);
	/** IN with one number and no parentheses, which Oracle takes (group 1: the number). */
	private static final Pattern IN_NUMBER = Pattern.compile("\\bIN\\s+(-?\\d+(\\.\\d+)?)(?![\\w.])", Pattern.CASE_INSENSITIVE);
	/** Oracle's SELECT UNIQUE, which is SELECT DISTINCT (group 1: UNIQUE). */
	private static final Pattern SELECT_UNIQUE = Pattern.compile("\\bSELECT\\s+(UNIQUE)\\b", Pattern.CASE_INSENSITIVE);
	/** Oracle's not-equal with a space between its two signs (group 1), which H2 refuses. */
	private static final Pattern NOT_EQUAL = Pattern.compile("(!\\s+=)");
	private static final Pattern INSERT_UPDATE = Pattern.compile("^\\s*(INSERT|UPDATE)\\b", Pattern.CASE_INSENSITIVE);
	/** TO_DATE of a date (SYSDATE - n) without a format: Oracle makes it text in its default format DD-MON-RR, so the day (group 1: TO_DATE, read as TRUNC). */
	private static final Pattern DATE_OF_DATE = Pattern.compile("\\b(TO_DATE)(?=\\s*\\(\\s*SYSDATE\\s*(?:-\\s*\\d+\\s*)?\\))", Pattern.CASE_INSENSITIVE);
	private static final Pattern DATE_TEXT = Pattern.compile("\\bTO_CHAR\\s*\\(\\s*SYSDATE\\s*,\\s*'DD-MON-RR'\\s*\\)", Pattern.CASE_INSENSITIVE);
	/** The operand after a division operator, but a parenthesis: a parameter, number or name (group 1). */
	private static final Pattern DIVISOR = Pattern.compile("\\?\\d*|(?:\\d+\\.?\\d*|\\.\\d+)(?:E[-+]?\\d+)?|([A-Z_][\\w$#]*(?:\\s*\\.\\s*[A-Z_][\\w$#]*)*)",
		Pattern.CASE_INSENSITIVE);
	/** An INSERT or UPDATE (group 1). */
	private static final Pattern ASSIGNING = Pattern.compile("\\s*(INSERT|UPDATE)\\b", Pattern.CASE_INSENSITIVE);
	/** The clauses of an INSERT or UPDATE at its own level that start or end its values (group 1). */
	private static final Pattern CLAUSE = Pattern.compile("(VALUES|SET|WHERE|SELECT|RETURNING)\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern TABLESPACE = Pattern.compile("\\s(USING\\s+INDEX\\s+)?TABLESPACE\\s+(\"[^\"]*\"|[\\w$#@]+)", Pattern.CASE_INSENSITIVE);

	/** Rewritten statements by their given text. */
	private static final Map CACHE = new LinkedHashMap(256, 0.75f, true)
	{
		protected boolean removeEldestEntry(Map.Entry eldest)
		{
			return size() > 500;
		}
	};

	/**
	 * @param sql a statement as the code gives it
	 * @return the statement H2 runs with Oracle's result, or sql itself when it holds no Oracle
	 *         form or its rewrite fails
	 */
	public static String toH2(String sql)
	{
		if (sql == null || !FORMS.matcher(sql).find())
			return sql;
		synchronized (CACHE)
		{
			String done = (String)CACHE.get(sql);
			if (done != null)
				return done;
		}
		String done;
		try
		{
			done = rewrite(sql);
		}
		catch (Exception e)
		{
			done = sql;
		}
		catch (Error e)
		{
			done = sql;
		}
		synchronized (CACHE)
		{
			CACHE.put(sql, done);
		}
		return done;
	}

	static String rewrite(String sql) throws Exception
	{
		String out = PARSED.matcher(sql).find() ? parsed(sql) : sql;
		out = divisions(out);
		out = toCharFormats(out);
		out = havingAfterGroupBy(out);
		out = sysdateMinusNumber(out);
		out = inNumber(out);
		out = selectUnique(out);
		out = replaceGroup(out, NOT_EQUAL, sign -> "!=");
		out = replaceGroup(out, DATE_OF_DATE, toDate -> "TRUNC");
		if (DML.matcher(out).find())
			out = packageFunctions(out);
		if (CREATE.matcher(out).find())
			out = TABLESPACE.matcher(out).replaceAll("");
		if (INSERT_UPDATE.matcher(out).find())
			out = DATE_TEXT.matcher(out).replaceAll("TRUNC(SYSDATE)");
		out = rowids(out);
		Matcher m = FOR_UPDATE.matcher(mask(out));
		if (m.find() && !ROWID.matcher(m.group(1)).find() && m.group(1).indexOf('(') < 0 && !DISTINCT.matcher(m.group(1)).find())
			out = out.substring(0, m.end(1)) + ", _ROWID_ ROWID" + out.substring(m.end(1));
		return out;
	}

	/**
	 * Oracle's ROWID is H2's _ROWID_; as an item of a select list it keeps its name, so that the
	 * callers read it as ROWID. Its value (a number) is bound back as the callers do.
	 */
	static String rowids(String sql)
	{
		String masked = mask(sql);
		StringBuffer out = new StringBuffer();
		int done = 0;
		for (Matcher m = ROWID.matcher(masked); m.find();)
		{
			boolean item = SELECT_ITEM_BEFORE.matcher(masked.substring(0, m.start())).find()
				&& SELECT_ITEM_AFTER.matcher(masked.substring(m.end())).find();
			out.append(sql, done, m.start()).append(item ? "_ROWID_ ROWID" : "_ROWID_");
			done = m.end();
		}
		return out.append(sql.substring(done)).toString();
	}

	/**
	 * The statement with the content of its string literals (and quoted names) blanked, so that
	 * a search in it finds only SQL; the offsets are those of the statement.
	 */
	static String mask(String sql)
	{
		char[] c = sql.toCharArray();
		char quote = 0;
		for (int i = 0; i < c.length; i++)
		{
			if (quote != 0)
			{
				if (c[i] == quote)
					quote = 0;
				else
					c[i] = ' ';
			}
			else if (c[i] == '\'' || c[i] == '"')
				quote = c[i];
		}
		return new String(c);
	}

	/** @return the offset of the parenthesis that closes the level of offset from, or the length */
	private static int levelEnd(String masked, int from)
	{
		int depth = 0;
		for (int i = from; i < masked.length(); i++)
		{
			char ch = masked.charAt(i);
			if (ch == '(')
				depth++;
			else if (ch == ')' && --depth < 0)
				return i;
		}
		return masked.length();
	}

	/**
	 * Oracle copies a <code>_</code> of a TO_CHAR format as it is; H2 takes only quoted text:
	 * <code>'dd_mm_yyyy HH_MM_SS AM'</code> becomes <code>'dd"_"mm"_"yyyy HH"_"MM"_"SS AM'</code>.
	 */
	static String toCharFormats(String sql)
	{
		String masked = mask(sql);
		StringBuffer out = new StringBuffer();
		int done = 0;
		for (Matcher m = TO_CHAR.matcher(masked); m.find();)
		{
			int end = levelEnd(masked, m.end());
			int comma = masked.lastIndexOf(',', end);
			if (comma < m.end() || levelEnd(masked, comma + 1) != end)
				continue;
			String format = sql.substring(comma + 1, end).trim();
			if (format.length() < 2 || format.charAt(0) != '\'' || format.indexOf('_') < 0 || format.indexOf('"') >= 0)
				continue;
			int at = sql.indexOf(format, comma);
			out.append(sql, done, at).append(format.replaceAll("_", "\"_\""));
			done = at + format.length();
		}
		return out.append(sql.substring(done)).toString();
	}

	/**
	 * Oracle takes HAVING before GROUP BY; H2 only after it. The two clauses of one level change
	 * places.
	 */
	static String havingAfterGroupBy(String sql)
	{
		String masked = mask(sql);
		Matcher h = HAVING.matcher(masked);
		for (int from = 0; h.find(from);)
		{
			from = h.end();
			int end = levelEnd(masked, h.end());
			int group = -1;
			int stop = end;
			for (Matcher e = CLAUSE_END.matcher(masked).region(h.end(), end); stop == end && e.find();)
				if (levelEnd(masked, e.start()) == end)
					stop = e.start();
			for (Matcher g = GROUP_BY.matcher(masked).region(h.end(), stop); group < 0 && g.find();)
				if (levelEnd(masked, g.start()) == end)
					group = g.start();
			if (group < 0)
				continue;
			int groupEnd = end;
			for (Matcher e = CLAUSE_END.matcher(masked).region(group, end); groupEnd == end && e.find();)
				if (levelEnd(masked, e.start()) == end)
					groupEnd = e.start();
			String moved = sql.substring(group, groupEnd).trim() + ' ' + sql.substring(h.start(), group).trim() + ' ';
			sql = sql.substring(0, h.start()) + moved + sql.substring(groupEnd);
			from = h.start() + moved.length();
			masked = mask(sql);
			h = HAVING.matcher(masked);
		}
		return sql;
	}

	/**
	 * H2 can't subtract a parameter of unknown type from SYSDATE; Oracle takes it as a number of
	 * days.
	 */
	static String sysdateMinusNumber(String sql)
	{
		return replaceGroup(sql, SYSDATE_MINUS, number -> "CAST(" + number + " AS NUMBER)");
	}

	/** SELECT UNIQUE is Oracle's SELECT DISTINCT; H2 knows only the latter. */
	static String selectUnique(String sql)
	{
		return replaceGroup(sql, SELECT_UNIQUE, unique -> "DISTINCT");
	}

	/** Oracle takes IN 5 for IN (5); H2 not. */
	static String inNumber(String sql)
	{
		return replaceGroup(sql, IN_NUMBER, number -> "(" + number + ")");
	}

	/** The statement with the text of group 1 of each match of pattern outside literals replaced. */
	private static String replaceGroup(String sql, Pattern pattern, UnaryOperator<String> with)
	{
		String masked = mask(sql);
		StringBuffer out = new StringBuffer();
		int done = 0;
		for (Matcher m = pattern.matcher(masked); m.find();)
		{
			out.append(sql, done, m.start(1)).append(with.apply(sql.substring(m.start(1), m.end(1))));
			done = m.end(1);
		}
		return out.append(sql.substring(done)).toString();
	}

	/**
	 * Oracle divides NUMBERs exactly; H2 divides two integers (literals, bound integers, integer
	 * columns, COUNT) to an integer, so <code>sysdate - (2/24)</code> would be sysdate. The operand
	 * after each division operator (a number, parameter, name, function call or parenthesis) is
	 * cast to NUMBER, which H2 divides as Oracle does.
	 */
	static String divisions(String sql)
	{
		String masked = mask(sql);
		int n = masked.length();
		StringBuffer out = new StringBuffer();
		int done = 0;
		for (int i = 0; i < n; i++)
		{
			if (masked.startsWith("--", i) || masked.startsWith("/*", i))
			{
				// a comment or hint
				i = masked.startsWith("--", i) ? masked.indexOf('\n', i) : masked.indexOf("*/", i + 2) + 1;
				if (i <= 0)
					break;
				continue;
			}
			if (masked.charAt(i) != '/')
				continue;
			int start = i + 1;
			while (start < n && Character.isWhitespace(masked.charAt(start)))
				start++;
			int at = start;
			if (at < n && (masked.charAt(at) == '-' || masked.charAt(at) == '+'))
				while (++at < n && Character.isWhitespace(masked.charAt(at)))
					;
			if (at >= n)
				break;
			int end = at;
			Matcher m = DIVISOR.matcher(masked).region(at, n);
			if (at < n && masked.charAt(at) != '(')
			{
				if (!m.lookingAt() || "CASE".equalsIgnoreCase(m.group(1)))
					continue;
				end = m.end();
				if (m.group(1) != null)
					while (end < n && Character.isWhitespace(masked.charAt(end)))
						end++;
			}
			if (end < n && masked.charAt(end) == '(' && (end == at || m.group(1) != null))
				end = levelEnd(masked, end + 1) + 1;
			else if (end == at || m.group(1) != null)
				end = m.end();
			if (end <= at || end > n)
				continue;
			out.append(sql, done, start).append("CAST(").append(sql, start, end).append(" AS NUMBER)");
			done = end;
			i = end - 1;
		}
		return out.append(sql.substring(done)).toString();
	}

	/**
	 * Which parameters (?, in their order) of a statement are values assigned to a column: those
	 * of an INSERT's VALUES lists and those of an UPDATE's SET clause (not in a subquery).
	 *
	 * @return the flags by parameter index - 1, null for any other statement or numbered parameters
	 */
	public static boolean[] assignedValues(String sql)
	{
		if (sql == null)
			return null;
		Matcher dml = ASSIGNING.matcher(sql);
		if (!dml.lookingAt())
			return null;
		boolean insert = dml.group(1).equalsIgnoreCase("INSERT");
		String masked = mask(sql);
		List flags = new ArrayList();
		int depth = 0;
		boolean in = false;
		for (int i = dml.end(); i < masked.length(); i++)
		{
			char ch = masked.charAt(i);
			if (ch == '(')
				depth++;
			else if (ch == ')')
				depth--;
			else if (ch == '?')
			{
				if (i + 1 < masked.length() && Character.isDigit(masked.charAt(i + 1)))
					return null;
				flags.add(Boolean.valueOf(in && depth == (insert ? 1 : 0)));
			}
			else if (depth == 0 && Character.isLetter(ch) && !Character.isLetterOrDigit(masked.charAt(i - 1)) && "_$#.".indexOf(masked.charAt(i - 1)) < 0)
			{
				Matcher k = CLAUSE.matcher(masked).region(i, masked.length());
				if (k.lookingAt())
					in = k.group(1).equalsIgnoreCase(insert ? "VALUES" : "SET");
			}
		}
		boolean[] values = new boolean[flags.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = ((Boolean)flags.get(i)).booleanValue();
		return values;
	}

	/** Oracle calls a function without arguments without parentheses too; H2 not. */
	static String packageFunctions(String sql)
	{
		String masked = mask(sql);
		StringBuffer out = new StringBuffer();
		int done = 0;
		for (Matcher m = PACKAGE_FUNCTION.matcher(masked); m.find();)
		{
			out.append(sql, done, m.end()).append("()");
			done = m.end();
		}
		return out.append(sql.substring(done)).toString();
	}

	/** The forms the parser reads: (+), CONNECT BY. */
	static String parsed(String sql) throws Exception
	{
		Statement st = CCJSqlParserUtil.parse(sql);
		final List params = new ArrayList();
		new TablesNamesFinder<Void>()
		{
			public <S> Void visit(JdbcParameter p, S context)
			{
				params.add(p);
				return null;
			}
		}.getTables(st);
		final boolean[] numbered = new boolean[1];
		final List hierarchies = new ArrayList();
		new TablesNamesFinder<Void>()
		{
			public <S> Void visit(PlainSelect select, S context)
			{
				super.visit(select, context);
				numbered[0] |= outerJoins(select);
				if (select.getOracleHierarchical() != null)
					hierarchies.add(new Hierarchy(select, hierarchies.size() + 1));
				return null;
			}
		}.getTables(st);
		if (numbered[0] || !hierarchies.isEmpty())
			for (Iterator it = params.iterator(); it.hasNext();)
			{
				JdbcParameter p = (JdbcParameter)it.next();
				if (p.getIndex() == null)
					throw new IllegalArgumentException("parameter without index");
				p.setUseFixedIndex(true);
			}
		String out = st.toString();
		if (!hierarchies.isEmpty())
		{
			if (!(st instanceof Select) || ((Select)st).getWithItemsList() != null)
				throw new IllegalArgumentException("CONNECT BY beside WITH");
			StringBuffer with = new StringBuffer("WITH RECURSIVE ");
			for (Iterator it = hierarchies.iterator(); it.hasNext();)
			{
				Hierarchy h = (Hierarchy)it.next();
				with.append(h.toString()).append(it.hasNext() ? ", " : " ");
				for (int k = 0; k < h.paths.size(); k++)
					out = out.replace(h.paths.get(k).toString(), "PATH_" + (k + 1));
			}
			out = with.append(out).toString();
		}
		if ((numbered[0] || !hierarchies.isEmpty()) && Pattern.compile("\\?(?!\\d)").matcher(mask(out)).find())
			throw new IllegalArgumentException("parameter left unnumbered");
		return out;
	}

	/**
	 * A hierarchical select (START WITH, CONNECT BY PRIOR) over one table or subquery as an H2
	 * recursive query CB_n: the rows of the start condition, then the rows that the connect
	 * condition joins to a row already there (PRIOR marks the columns of that row), with the
	 * columns the select reads and one PATH_k column for each SYS_CONNECT_BY_PATH(column,
	 * separator). The select reads CB_n (under the alias of the table) in place of the table.
	 */
	static class Hierarchy
	{
		final String name;
		final FromItem source;
		final Expression start;
		final Expression connect;
		final Set columns = new java.util.LinkedHashSet();
		final List paths = new ArrayList();

		Hierarchy(PlainSelect select, int n)
		{
			name = "CB_" + n;
			if (select.getJoins() != null && !select.getJoins().isEmpty())
				throw new IllegalArgumentException("CONNECT BY over a join");
			source = select.getFromItem();
			final String alias = name(source);
			net.sf.jsqlparser.expression.Alias given = source.getAlias();
			source.setAlias(null);
			start = select.getOracleHierarchical().getStartExpression();
			connect = select.getOracleHierarchical().getConnectExpression();
			if (start == null || select.getOracleHierarchical().isNoCycle())
				throw new IllegalArgumentException("CONNECT BY without START WITH");
			// the columns the select reads of the source, and its paths
			final Set aliases = new HashSet();
			for (Iterator it = select.getSelectItems().iterator(); it.hasNext();)
			{
				net.sf.jsqlparser.statement.select.SelectItem item = (net.sf.jsqlparser.statement.select.SelectItem)it.next();
				if (item.getAlias() != null)
					aliases.add(item.getAlias().getName().toUpperCase());
			}
			ExpressionVisitorAdapter<Void> reads = new ExpressionVisitorAdapter<Void>()
			{
				public <S> Void visit(Column column, S context)
				{
					String q = qualifier(column);
					String c = column.getColumnName().toUpperCase();
					if ((q.equals("") || q.equals(alias)) && !aliases.contains(c))
						columns.add(c);
					return null;
				}

				public <S> Void visit(net.sf.jsqlparser.expression.Function f, S context)
				{
					if ("SYS_CONNECT_BY_PATH".equalsIgnoreCase(f.getName()))
					{
						if (f.getParameters() == null || f.getParameters().size() != 2 || !(f.getParameters().get(0) instanceof Column))
							throw new IllegalArgumentException("path of " + f);
						paths.add(f);
					}
					return super.visit(f, context);
				}
			};
			List parts = new ArrayList(select.getSelectItems());
			parts.add(select.getWhere());
			parts.add(start);
			parts.add(connect);
			parts.add(select.getHaving());
			if (select.getGroupBy() != null)
				parts.addAll(select.getGroupBy().getGroupByExpressionList());
			if (select.getOrderByElements() != null)
				for (Iterator it = select.getOrderByElements().iterator(); it.hasNext();)
					parts.add(((net.sf.jsqlparser.statement.select.OrderByElement)it.next()).getExpression());
			for (Iterator it = parts.iterator(); it.hasNext();)
			{
				Object part = it.next();
				if (part instanceof net.sf.jsqlparser.statement.select.SelectItem)
					((net.sf.jsqlparser.statement.select.SelectItem)part).getExpression().accept(reads, null);
				else if (part != null)
					((Expression)part).accept(reads, null);
			}
			// the source's columns in the two conditions; PRIOR ones are the row's already there
			qualify(start, "F_");
			qualify(connect, "F_");
			List conditions = new ArrayList();
			conjuncts(connect, conditions);
			for (Iterator it = conditions.iterator(); it.hasNext();)
			{
				Object c = it.next();
				if (!(c instanceof net.sf.jsqlparser.expression.operators.relational.OldOracleJoinBinaryExpression))
					continue;
				net.sf.jsqlparser.expression.operators.relational.OldOracleJoinBinaryExpression b =
					(net.sf.jsqlparser.expression.operators.relational.OldOracleJoinBinaryExpression)c;
				if (b.getOraclePriorPosition() == 1)
					qualify(b.getLeftExpression(), name);
				else if (b.getOraclePriorPosition() == 2)
					qualify(b.getRightExpression(), name);
				b.setOraclePriorPosition(0);
			}
			if (connect.toString().toUpperCase().indexOf("PRIOR") >= 0)
				throw new IllegalArgumentException("PRIOR in " + connect);
			Table cb = new Table(name);
			cb.setAlias(given);
			select.setFromItem(cb);
			select.setOracleHierarchical(null);
		}

		private static void qualify(Expression e, final String table)
		{
			e.accept(new ExpressionVisitorAdapter<Void>()
			{
				public <S> Void visit(Column column, S context)
				{
					column.setTable(new Table(table));
					return null;
				}
			}, null);
		}

		public String toString()
		{
			StringBuffer cols = new StringBuffer();
			StringBuffer anchor = new StringBuffer();
			StringBuffer next = new StringBuffer();
			for (Iterator it = columns.iterator(); it.hasNext();)
			{
				String c = (String)it.next();
				cols.append(cols.length() > 0 ? ", " : "").append(c);
				anchor.append(anchor.length() > 0 ? ", " : "").append("F_.").append(c);
				next.append(next.length() > 0 ? ", " : "").append("F_.").append(c);
			}
			for (int k = 1; k <= paths.size(); k++)
			{
				net.sf.jsqlparser.expression.Function f = (net.sf.jsqlparser.expression.Function)paths.get(k - 1);
				String column = "F_." + ((Column)f.getParameters().get(0)).getColumnName();
				String separator = f.getParameters().get(1).toString();
				cols.append(", PATH_").append(k);
				anchor.append(", CAST(").append(separator).append(" || ").append(column).append(" AS VARCHAR2(4000))");
				next.append(", ").append(name).append(".PATH_").append(k).append(" || ").append(separator).append(" || ").append(column);
			}
			return name + "(" + cols + ") AS (SELECT " + anchor + " FROM " + source + " F_ WHERE " + start + " UNION ALL SELECT "
				+ next + " FROM " + source + " F_, " + name + " WHERE " + connect + ")";
		}
	}

	/**
	 * Moves the conditions of the (+) operator into LEFT JOINs: the conditions that hold it on a
	 * column of one table make that table's ON condition, and the table goes into the FROM list
	 * after the tables the condition reads (explicit joins, CROSS JOIN where needed). Conditions
	 * without (+) stay where they are. A (+) anywhere but in a condition of the AND list of the
	 * WHERE clause fails the rewrite, as Oracle refuses it there too.
	 *
	 * @return true when a parameter (?) moved into an ON condition, so that the parameters have
	 *         to be numbered to keep their values
	 */
	static boolean outerJoins(PlainSelect select)
	{
		if (select.getWhere() == null || select.getFromItem() == null || select.getWhere().toString().indexOf("(+)") < 0)
			return false;
		List items = new ArrayList();
		items.add(select.getFromItem());
		if (select.getJoins() != null)
			for (Iterator it = select.getJoins().iterator(); it.hasNext();)
			{
				Join j = (Join)it.next();
				if (!j.isSimple() || j.getOnExpressions().size() > 0)
					throw new IllegalArgumentException("(+) beside a JOIN");
				items.add(j.getRightItem());
			}
		List conditions = new ArrayList();
		conjuncts(select.getWhere(), conditions);
		Map on = new LinkedHashMap(); // outer item -> its conditions
		List where = new ArrayList();
		boolean moved = false;
		for (Iterator it = conditions.iterator(); it.hasNext();)
		{
			Expression c = (Expression)it.next();
			String outer = outerTable(c);
			if (outer == null)
			{
				if (c.toString().indexOf("(+)") >= 0)
					throw new IllegalArgumentException("(+) in " + c);
				where.add(c);
				continue;
			}
			FromItem item = item(items, outer);
			if (item == null)
				throw new IllegalArgumentException("no table " + outer);
			List list = (List)on.get(item);
			if (list == null)
				on.put(item, list = new ArrayList());
			list.add(c);
			moved |= hasParameter(c);
		}
		// the FROM list: every inner table in its place, each outer table after the tables it reads
		List names = new ArrayList(); // names of the placed items
		List groups = new ArrayList(); // group of each placed item: comma joins start a new one
		List joins = new ArrayList();
		FromItem first = null;
		List pending = new ArrayList(on.keySet());
		for (Iterator it = items.iterator(); it.hasNext();)
		{
			FromItem item = (FromItem)it.next();
			if (on.containsKey(item))
				continue;
			if (first == null)
				first = item;
			else
			{
				Join j = new Join();
				j.setSimple(true);
				j.setRightItem(item);
				joins.add(j);
			}
			names.add(name(item));
			groups.add(new Integer(joins.size() - 1));
			for (boolean placed = true; placed;)
			{
				placed = false;
				for (Iterator p = pending.iterator(); p.hasNext();)
				{
					FromItem o = (FromItem)p.next();
					Set reads = reads((List)on.get(o), name(o));
					int from = joins.size();
					boolean all = true;
					for (Iterator r = reads.iterator(); r.hasNext();)
					{
						int i = names.indexOf(r.next());
						if (i < 0)
							all = false;
						else
							from = Math.min(from, ((Integer)groups.get(i)).intValue());
					}
					if (!all)
						continue;
					// the comma joins after the first table read become CROSS JOINs
					for (int g = from + 1; g < joins.size(); g++)
					{
						Join j = (Join)joins.get(g);
						if (j.isSimple())
						{
							j.setSimple(false);
							j.setCross(true);
						}
					}
					Join j = new Join();
					j.setLeft(true);
					j.setOuter(true);
					j.setRightItem(o);
					j.addOnExpression(and((List)on.get(o)));
					joins.add(j);
					names.add(name(o));
					groups.add(new Integer(joins.size() - 1));
					p.remove();
					placed = true;
				}
			}
		}
		if (first == null || !pending.isEmpty())
			throw new IllegalArgumentException("outer tables read each other");
		select.setFromItem(first);
		select.setJoins(joins);
		select.setWhere(where.isEmpty() ? null : and(where));
		return moved;
	}

	private static void conjuncts(Expression e, List into)
	{
		if (e instanceof AndExpression)
		{
			conjuncts(((AndExpression)e).getLeftExpression(), into);
			conjuncts(((AndExpression)e).getRightExpression(), into);
		}
		else
			into.add(e);
	}

	private static Expression and(List conditions)
	{
		Expression e = (Expression)conditions.get(0);
		for (int i = 1; i < conditions.size(); i++)
			e = new AndExpression(e, (Expression)conditions.get(i));
		return e;
	}

	/**
	 * @return the table (its qualifier, upper case) whose columns carry the (+) of the condition,
	 *         which loses it; null when the condition has none
	 */
	private static String outerTable(Expression c)
	{
		final Set tables = new HashSet();
		// a (+) after the left operand is the column's, after the right operand the condition's
		c.accept(new ExpressionVisitorAdapter<Void>()
		{
			public <S> Void visit(Column column, S context)
			{
				if (column.getOldOracleJoinSyntax() != SupportsOldOracleJoinSyntax.NO_ORACLE_JOIN)
				{
					tables.add(qualifier(column));
					column.setOldOracleJoinSyntax(SupportsOldOracleJoinSyntax.NO_ORACLE_JOIN);
				}
				return null;
			}
		}, null);
		if (c instanceof SupportsOldOracleJoinSyntax && c instanceof BinaryExpression)
		{
			SupportsOldOracleJoinSyntax j = (SupportsOldOracleJoinSyntax)c;
			int side = j.getOldOracleJoinSyntax();
			if (side != SupportsOldOracleJoinSyntax.NO_ORACLE_JOIN)
			{
				BinaryExpression b = (BinaryExpression)c;
				tables.addAll(columnTables(side == SupportsOldOracleJoinSyntax.ORACLE_JOIN_RIGHT ? b.getLeftExpression() : b.getRightExpression()));
				j.setOldOracleJoinSyntax(SupportsOldOracleJoinSyntax.NO_ORACLE_JOIN);
			}
		}
		if (tables.isEmpty())
			return null;
		if (tables.size() != 1 || tables.contains(""))
			throw new IllegalArgumentException("(+) on " + tables + " in " + c);
		return (String)tables.iterator().next();
	}

	private static String qualifier(Column column)
	{
		return column.getTable() != null && column.getTable().getName() != null ? column.getTable().getName().toUpperCase() : "";
	}

	/** The qualifiers (upper case) of the columns an expression reads. */
	private static Set columnTables(Expression e)
	{
		final Set tables = new HashSet();
		e.accept(new ExpressionVisitorAdapter<Void>()
		{
			public <S> Void visit(Column column, S context)
			{
				if (!"".equals(qualifier(column)))
					tables.add(qualifier(column));
				return null;
			}
		}, null);
		return tables;
	}

	private static Set reads(List conditions, String self)
	{
		Set tables = new HashSet();
		for (Iterator it = conditions.iterator(); it.hasNext();)
			tables.addAll(columnTables((Expression)it.next()));
		tables.remove(self);
		return tables;
	}

	private static boolean hasParameter(Expression e)
	{
		final boolean[] found = new boolean[1];
		e.accept(new ExpressionVisitorAdapter<Void>()
		{
			public <S> Void visit(JdbcParameter p, S context)
			{
				found[0] = true;
				return null;
			}
		}, null);
		return found[0];
	}

	/** The name the columns of an item qualify it by: its alias, else its table name. */
	private static String name(FromItem item)
	{
		if (item.getAlias() != null)
			return item.getAlias().getName().toUpperCase();
		if (item instanceof Table)
			return ((Table)item).getName().toUpperCase();
		return "";
	}

	private static FromItem item(List items, String name)
	{
		for (Iterator it = items.iterator(); it.hasNext();)
		{
			FromItem item = (FromItem)it.next();
			if (name.equals(name(item)))
				return item;
		}
		return null;
	}
}
