/*
 * Supplies DatabaseHelper with a fixed name and version and with the schemas registered per row
 * class.
 */
package com.ralsadex.base.db.registry;

import android.content.Context;
import android.database.DatabaseErrorHandler;

import com.ralsadex.base.db.DatabaseConfig;
import com.ralsadex.base.db.SchemaHook;
import com.ralsadex.base.db.TableSchema;

import java.util.HashMap;
import java.util.Map;

public class RegistryConfig implements DatabaseConfig {
    Context context;
    Map<Class, RegistryEntry> entries;

    public RegistryConfig(Context context) {
        this.context = context;
        this.entries = new HashMap<Class, RegistryEntry>();
    }

    @Override
    public String getDatabaseName() {
        return "syncs";
    }

    public void register(Class<?> class1, TableSchema<?> schema, SchemaHook<?> hook) {
        RegistryEntry e = new RegistryEntry();
        e.schema = schema;
        e.hook = hook;
        // Keyed by class, so registering the same class again replaces the earlier schema and
        // hook.
        entries.put(class1, e);
    }

    @Override
    public int getVersion() {
        // Raising this number makes DatabaseHelper run onUpgrade on existing databases; lowering
        // it runs onDowngrade, which drops and recreates the tables.
        return 1;//数据库版本号
    }

    @Override
    public TableSchema[] getSchemas() {
        // Null when nothing is registered; otherwise the schemas come in HashMap order, which
        // decides the order their statements run.
        if (entries.size() == 0) {
            return null;
        } else {
            TableSchema[] schemas = new TableSchema[entries.size()];
            int index = 0;
            for (RegistryEntry e : entries.values()) {
                schemas[index++] = e.schema;
            }
            return schemas;
        }
    }

    @Override
    public DatabaseErrorHandler getErrorHandler() {
        return null;
    }

}
