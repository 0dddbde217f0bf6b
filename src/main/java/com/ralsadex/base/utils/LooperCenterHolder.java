/*
 * Holds the single LooperCenter, built when this class first loads.
 */
package com.ralsadex.base.utils;

class LooperCenterHolder {
    static LooperCenter instance = new LooperCenter();

    LooperCenterHolder() {
    }
}
