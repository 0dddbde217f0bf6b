/*
 * Empty generic type carried as the hook value in table registrations.
 */
package com.ralsadex.base.db;

public class SchemaHook<T> {
}
