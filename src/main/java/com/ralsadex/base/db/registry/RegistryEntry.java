/*
 * Schema and hook that RegistryConfig stores for one registered class.
 */
package com.ralsadex.base.db.registry;

import com.ralsadex.base.db.SchemaHook;
import com.ralsadex.base.db.TableSchema;

class RegistryEntry {
     TableSchema<?> schema;
     SchemaHook<?> hook;
}
