package com.ralsadex.base.db;

import java.util.Collection;

/**
 * Implemented for each POJO table; supplies the SQL statements that create,
 * upgrade and drop its table.
 * 
 */
public interface TableSchema<T> {

    /**
     * Create schema sql statements, run when the database is created.
     * 
     * @return
     *          array of Create sql statements.
     */
    public Collection<String> getCreateStatements();

    /**
     * Statements run when the database version is raised.
     * 
     * @param fromVersion
     * @param toVersion
     * @return
     *          array of upgrade statements
     */
    public Collection<String> getUpgradeStatements(int fromVersion, int toVersion);

    /**
     * Statements run on a version downgrade, before the tables are created
     * again.
     * 
     * @return
     *          statements to drop table
     */
    public Collection<String> getDropStatements();
}
