package com.ralsadex.framework.db.sqlite;

/**
 * Query options for EntityManager.findAll/findFirst: where clause, order and limit.
 */
public class Selector {
	private WhereBuilder where;
	private String orderBy;
	private int limit = -1;

	public static Selector create() {
		return new Selector();
	}

	public Selector where(WhereBuilder where) {
		this.where = where;
		return this;
	}

	/**
	 * @param desc true orders from the largest value down
	 */
	public Selector orderBy(String column, boolean desc) {
		this.orderBy = column + (desc ? " DESC" : " ASC");
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public String getWhereClause() {
		return where != null && where.getClause().length() > 0 ? where.getClause() : null;
	}

	public String[] getWhereArgs() {
		return where != null ? where.getArgs() : null;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public String getLimit() {
		return limit > 0 ? String.valueOf(limit) : null;
	}
}
