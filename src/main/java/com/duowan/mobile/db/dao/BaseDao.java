/*
 * BaseDao wraps a SQLiteDatabase in a SqlExecutor and offers SqlBuilder, which collects columns,
 * set clauses, where terms, grouped terms, ordering and paging, then renders one parameterised SQL
 * statement. build picks insert, update, select or delete rendering from the mode number and
 * gathers each value as a string argument bound to a "?" placeholder. execute or query then hands
 * the text and arguments to the executor. setDatabase must run before post, execute or query,
 * since all three use the executor it creates.
 */
package com.duowan.mobile.db.dao;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.duowan.mobile.db.utils.RowMapper;
import com.duowan.mobile.db.utils.SqlExecutor;

import java.util.ArrayList;
import java.util.List;

public class BaseDao {
	public static boolean logEnabled = true;
	public static boolean traceEnabled = false;
	
	/**
	 * Created by setDatabase; builders read it through the enclosing BaseDao when they run, so a
	 * later setDatabase also redirects builders already made.
	 */
	private SqlExecutor helper;
	
	public final void setDatabase(SQLiteDatabase db) {
		helper = new SqlExecutor(db);
	}

	protected final void post(Runnable r) {
		helper.runInTransaction(r);
	}
	
	static final class Condition {
		String column;
		String operator;
		Object value;

		public final String getColumn() {
			// A null column renders as empty text instead of the word null that StringBuilder
			// would append.
			return column == null ? "" : column;
		}

		public final String getValue() {
			// Values are bound as strings via toString; a null value stays null in the argument
			// array.
			return value == null ? null : value.toString();
		}

		public Condition(String column, String op, Object value) {
			super();
			this.column = column;
			this.operator = op;
			this.value = value;
		}
	}
	
	public final class SqlBuilder {
		private final class OrderClause {
			String column;
			boolean descending;
		}

		final class WhereTerm {
			Condition condition;
			/**
			 * When true, this term joins its neighbours with or instead of and; the constructor
			 * starts it false.
			 */
			boolean disjunctive;

			WhereTerm(Condition condition) {
				super();
				this.condition = condition;
				this.disjunctive = false;
			}
		}
		
		private List<String> columns = new ArrayList<String>();
		private List<Condition> setClauses = new ArrayList<Condition>();
		private List<WhereTerm> whereTerms = new ArrayList<WhereTerm>();
		private List<OrderClause> orderClauses = new ArrayList<OrderClause>();
		@SuppressWarnings("rawtypes")
		private List<Pair<Boolean, List<WhereTerm>>> orGroups = new ArrayList<Pair<Boolean, List<WhereTerm>>>();
		private String table;
		private int mode;
		/**
		 * A limit of zero or less writes no limit clause.
		 */
		private int limit;
		private int offset;
		
		/**
		 * @param table Table name
		 * @param mode 0 insert, 1 update, 2 select, 3 delete
		 */
		public SqlBuilder(String table, int mode) {
			this.table = table;
			this.mode = mode;
		}
		
		public final SqlBuilder set(String c, Object v) {
			setClauses.add(new Condition(c, "=", v));
			return this;
		}
		
		/**
		 * The operator sits between column and placeholder with no spaces, e.g. where("id", "=",
		 * 5) renders id=? with argument "5".
		 */
		public final SqlBuilder where(String c, String op, Object v) {
			whereTerms.add(new WhereTerm(new Condition(c, op, v)));
			return this;
		}

		/**
		 * An unknown mode yields empty text; the argument array is null rather than empty when
		 * nothing was bound.
		 */
		private Pair<String, String[]> build() {
			List<String> listArgs = new ArrayList<String>();
			StringBuilder statement = new StringBuilder();
			switch (mode) {
			case 0:
				appendInsert(statement, listArgs);
				break;
				
			case 1:
				appendUpdate(statement, listArgs);
				break;
				
			case 2:
				appendSelect(statement, listArgs);
				break;

			case 3:
				// With no where terms the delete covers every row of the table.
				statement.append("delete from ").append(table);
				appendWhereOrderLimit(statement, listArgs);
				break;
			}
			
			String[] argArray = null;
			if (listArgs.size() > 0) {
				argArray = new String[listArgs.size()];
				listArgs.toArray(argArray);
			}
			return Pair.create(statement.toString(), argArray);
		}
		
		/**
		 * set("a", 1).set("b", null) on table t gives insert or replace into t (a, b) values (?,
		 * ?) with arguments "1" and null; with no set clauses nothing is appended.
		 */
		private void appendInsert(StringBuilder stat, List<String> listArgs) {
			int cClauses = setClauses.size();
			if (cClauses > 0) {
				stat.append("insert or replace into ").append(table).append(" (");
				StringBuilder repl = new StringBuilder(" values (");
				for (int i = 0; i < cClauses; i++) {
					if (i > 0) {
						stat.append(", ");
						repl.append(", ");
					}
					Condition cond = setClauses.get(i);
					stat.append(cond.getColumn());
					repl.append("?");
					listArgs.add(cond.getValue());
				}
				repl.append(")");
				stat.append(")").append(repl);
			}
		}
		
		/**
		 * Set values are appended before where values, so the arguments line up with the
		 * placeholders, e.g. update t set n=? where id=? with "2", "5"; with no set clauses
		 * nothing at all is appended.
		 */
		private void appendUpdate(StringBuilder stat, List<String> listArgs) {
			int cClauses = setClauses.size();
			if (cClauses > 0) {
				stat.append("update ").append(table).append(" set ");
				for (int i = 0; i < cClauses; i++) {
					if (i > 0) {
						stat.append(", ");
					}
					Condition cond = setClauses.get(i);
					appendComparison(cond, stat, listArgs);
				}
				appendWhereOrderLimit(stat, listArgs);
			}
		}
		
		private void appendSelect(StringBuilder stat, List<String> listArgs) {
			stat.append("select ");
			int cClauses = columns.size();
			if (cClauses > 0) {
				for (int i = 0; i < cClauses; i++) {
					if (i > 0) {
						stat.append(", ");
					}
					stat.append(columns.get(i));
				}
			} else {
				stat.append("*");
			}
			stat.append(" from ").append(table);
			appendWhereOrderLimit(stat, listArgs);
		}
		
		private static void appendComparison(Condition cond, StringBuilder stat, List<String> listArgs) {
			stat.append(cond.getColumn())
				.append(cond.operator)
				.append("?");
			listArgs.add(cond.getValue());
		}
		
		/**
		 * A separator is or when either the previous or the current term is disjunctive, else and;
		 * the returned flag tells the caller how to join the first group.
		 */
		private static boolean appendConditions(StringBuilder stat, List<String> listArgs, List<WhereTerm> terms) {
			boolean last = false;
			int cTerms = terms.size();
			for (int i = 0; i < cTerms; i++) {
				WhereTerm term = terms.get(i);
				if (i > 0) {
					stat.append((last || term.disjunctive) ? " or " : " and ");
				}
				last = term.disjunctive;
				appendComparison(term.condition, stat, listArgs);
			}
			return last;
		}
		
		private void appendWhereOrderLimit(StringBuilder stat, List<String> listArgs) {
			boolean newStatement = false;
			boolean last = false;
			if (whereTerms.size() > 0) {
				stat.append(" where ");
				newStatement = true;
				last = appendConditions(stat, listArgs, whereTerms);
			}
			
			// Groups follow the plain terms and open the where clause themselves when there are no
			// plain terms.
			int cClauses = orGroups.size();
			if (cClauses > 0) {
				if (!newStatement) {
					stat.append(" where ");
				} else {
					stat.append(last ? " or " : " and ");
				}
				for (int i = 0; i < cClauses; i++) {
					@SuppressWarnings("unchecked")
					Pair<Boolean, List<WhereTerm>> grp = orGroups.get(i);
					if (i > 0) {
						stat.append(grp.first ? " or " : " and ");
					}
					stat.append("(");
					appendConditions(stat, listArgs, grp.second);
					stat.append(")");
				}
			}
			
			cClauses = orderClauses.size();
			if (cClauses > 0) {
				stat.append(" order by ");
				for (int i = 0; i < cClauses; i++) {
					OrderClause clause = orderClauses.get(i);
					stat.append(clause.column);
					if (clause.descending) {
						stat.append(" desc");
					}
					if (i < cClauses - 1) {
						// Order columns are separated by a comma with no space.
						stat.append(",");
					}
				}
			}
			
			if (limit > 0) {
				stat.append(" limit " + limit);
			}
			// SQLite accepts offset only after a limit, so an offset without a positive limit is
			// dropped.
			if (limit > 0 && offset > 0) {
				stat.append(" offset " + offset);
			}
		}
		
		public final boolean execute() {
			Pair<String, String[]> ret = build();
			return helper.execute(ret.first, ret.second);
		}
		
		public final <T> List<T> query(RowMapper<T> mapper) {
			Pair<String, String[]> ret = build();
			return helper.query(ret.first, ret.second, mapper);
		}
	}
}
