/*
 * Pairs two ContactData values, held in before and after.
 */
package com.ralsadex.base.sync.contact;

public class ContactPair {
    public ContactData before;
    public ContactData after;
}
