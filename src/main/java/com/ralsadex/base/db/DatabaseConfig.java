package com.ralsadex.base.db;

import android.database.DatabaseErrorHandler;

/**
 * Supplies the name, version, schemas and error handler, which DatabaseHelper reads when it is
 * constructed.
 */
public interface DatabaseConfig {
	    /**
     * @return the String used as the database name
     */
    public abstract String getDatabaseName();

    /**
     * @return the database version
     */
    public abstract int getVersion();//数据库版本

    /**
     * @return all table schema
     */
    public abstract TableSchema[] getSchemas();//get schemas 

    /**
     * @return errorhandler of database
     */
    public abstract DatabaseErrorHandler getErrorHandler();
}
