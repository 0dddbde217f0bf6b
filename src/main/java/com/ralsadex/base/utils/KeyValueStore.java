/*
 * Abstract key-value storage bound to a Context; subclasses implement get and put and may assign
 * the shared instance that getInstance returns, which is null until then.
 */
package com.ralsadex.base.utils;

import android.content.Context;

public abstract class KeyValueStore {
    protected static KeyValueStore instance = null;
    Context context;

    public abstract Object get(String str);

    public abstract void put(String str, Object obj);

    public KeyValueStore(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    public static KeyValueStore getInstance() {
        return instance;
    }
}
