/*
 * Links a row class to its table schema and optional hook, both typed by the same row class.
 */
package com.ralsadex.base.db.registry;

import com.ralsadex.base.db.SchemaHook;
import com.ralsadex.base.db.TableSchema;

class TableBinding<T> {
     Class<T> tableClass;
     TableSchema<T> schema;
     SchemaHook<T> hook;

    public TableBinding(Class<T> tableClass, TableSchema<T> schema, SchemaHook<T> hook) {
        this.tableClass = tableClass;
        this.schema = schema;
        this.hook = hook;
    }

}
