/*
 * Directory kinds numbered from 1 by declaration order.
 */
package com.ralsadex.base.utils;

public enum DirType {
    root,
    log,
    image,
    cache,
    crash,
    feedback,
    userinfo,
    sync;
    /**
     * root gives 1 and sync 8; reordering constants shifts indexes.
     */
    public int getIndex() {
        return ordinal() + 1;
    }
}
