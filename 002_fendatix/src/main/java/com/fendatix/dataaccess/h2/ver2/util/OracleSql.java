package com.fendatix.dataaccess.h2.ver2.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
import net.sf.jsqlparser.util.TablesNamesFinder;

/**
 * The Oracle forms of the given SQL that H2 (MODE=Oracle) refuses or answers differently, turned
 * into their H2 equivalent before a statement reaches H2 (ConnectionProxy hands every statement
 * of a connection of the H2 DataAccess driver through toH2). A statement without such a form is
 * handed on as it is, after a scan for the forms; a statement whose rewrite fails too. The forms:
 * <ul>
 * <li>the outer join operator <code>(+)</code>: the conditions that hold it become the ON
 * condition of a LEFT OUTER JOIN of their table;</li>
 * </ul>
 */
public class OracleSql
{
	/** The forms, found by a scan of the statement. */
	private static final Pattern FORMS = Pattern.compile("\\(\\s*\\+\\s*\\)");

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
		Statement st = CCJSqlParserUtil.parse(sql);
		final boolean[] numbered = new boolean[1];
		new TablesNamesFinder<Void>()
		{
			public <S> Void visit(PlainSelect select, S context)
			{
				super.visit(select, context);
				numbered[0] |= outerJoins(select);
				return null;
			}
		}.getTables(st);
		String out = st.toString();
		if (numbered[0])
			out = numberParameters(st);
		return out;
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

	/**
	 * Numbers the parameters (?1, ?2, ...) in the order of the given statement, so that their
	 * values stay with them when a condition moves. Fails when the parser numbered them not.
	 */
	private static String numberParameters(Statement st)
	{
		final List params = new ArrayList();
		new TablesNamesFinder<Void>()
		{
			public <S> Void visit(JdbcParameter p, S context)
			{
				params.add(p);
				return null;
			}
		}.getTables(st);
		for (Iterator it = params.iterator(); it.hasNext();)
		{
			JdbcParameter p = (JdbcParameter)it.next();
			if (p.getIndex() == null)
				throw new IllegalArgumentException("parameter without index");
			p.setUseFixedIndex(true);
		}
		String out = st.toString();
		if (Pattern.compile("\\?(?!\\d)").matcher(out.replaceAll("'([^']|'')*'", "''")).find())
			throw new IllegalArgumentException("parameter left unnumbered");
		return out;
	}
}
