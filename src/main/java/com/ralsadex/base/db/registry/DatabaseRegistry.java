/*
 * Holds the fixed list of table bindings and builds one shared RegistryConfig from them on first
 * request.
 */
package com.ralsadex.base.db.registry;

import android.content.Context;

import com.ralsadex.base.db.DatabaseConfig;
import com.ralsadex.base.db.feedback.FeedbackInfo;
import com.ralsadex.base.db.feedback.FeedbackSchema;

import java.util.ArrayList;
import java.util.List;

public class DatabaseRegistry {
    private static List<TableBinding<?>> bindings = new ArrayList<TableBinding<?>>();

    static {
        // The only binding: FeedbackInfo with its schema and no hook.
        bindings.add(new TableBinding(FeedbackInfo.class,new FeedbackSchema(), null));
    }

    private static DatabaseConfig config;

    public static synchronized DatabaseConfig getConfig(Context context) {
        // Built once and cached; later calls return the same config whatever context they pass.
        if (config == null) {
            RegistryConfig c = new RegistryConfig(context);

            for (TableBinding<?> binding : bindings) {
                c.register(binding.tableClass, binding.schema, binding.hook);
            }
            config = c;
        }
        return config;
    }
}
