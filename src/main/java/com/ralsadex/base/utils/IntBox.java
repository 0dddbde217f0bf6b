/*
 * Holds one mutable int in a public field, 0 until set.
 */
package com.ralsadex.base.utils;

public class IntBox {
    public int value;
}
