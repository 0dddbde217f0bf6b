package com.ralsadex.framework.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a WHERE clause; values given to and() are bound as parameters, expr() text is appended
 * as it is.
 */
public class WhereBuilder {
	private final StringBuilder clause = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	public static WhereBuilder create() {
		return new WhereBuilder();
	}

	public WhereBuilder and(String column, String op, Object value) {
		if (clause.length() > 0) {
			clause.append(" AND ");
		}
		clause.append(column).append(' ').append(op).append(" ?");
		args.add(value instanceof Boolean ? (((Boolean) value) ? "1" : "0") : String.valueOf(value));
		return this;
	}

	public WhereBuilder expr(String sql) {
		clause.append(' ').append(sql);
		return this;
	}

	String getClause() {
		return clause.toString();
	}

	String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
