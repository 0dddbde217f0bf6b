/*
 * Holds one contact's fields and converts them to and from a JSON object; fromJson and toJson
 * share the keys "cid", "sid", "phones", "webs", "adds" and the rest. fromJson, mergeFrom and
 * sortLists keep every list sorted, so two contacts with the same entries in a different input
 * order get equal lists and the same list-based hash. hashCode caches its result in cachedHash, so
 * copyFrom and sortLists call resetHash after changing fields, and any direct change to the public
 * fields needs a resetHash call too. equals decides identity from positive ids first, then from
 * the display name plus overlapping phones or emails.
 */
package com.ralsadex.base.sync.contact;

import android.text.TextUtils;

import com.ralsadex.base.utils.InputValidator;
import com.ralsadex.base.utils.KeyValue;
import com.ralsadex.base.utils.SortableKeyValue;
import com.ralsadex.framework.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of a readable android contact data.
 */
public class ContactData {

    /**
     * Set only when the JSON "delete" value is -1; toJson never writes it back, and copyFrom does
     * not copy it.
     */
    public boolean deleted;

    /**
     * Both ids count as unset when zero or less: toJson and copyFrom only carry positive values,
     * and equals only trusts positive ids.
     */
    public long contactId;
    public long serverId;

    public String displayName;

    /**
     * Any of these lists may be null, because the parsers return null for a missing or empty JSON
     * array; each reader checks them with CollectionUtils.isEmpty before use.
     */
    public List<SortableKeyValue> phones;
    public List<SortableKeyValue> emails;
    public List<String> websites;
    public List<SortableKeyValue> ims;
    public List<SortableKeyValue> organizations;
    public List<String> notes;
    public List<String> nicknames;
    public List<ContactAddress> addresses;
    public List<SortableKeyValue> events;

    // Cache

    private int cachedHash;

    // Base methods

    public ContactData() {
    }

    /**
     * Missing keys fall back to 0, an empty string or a null list, so only a malformed array
     * element makes this throw.
     */
    public static ContactData fromJson(JSONObject json) throws JSONException {
        ContactData contactData = new ContactData();

        contactData.contactId = json.optLong("cid");
        contactData.serverId = json.optLong("sid");
        // A negative server id is clamped to 0 so that it reads as unset under the same "> 0"
        // checks used by toJson, copyFrom and equals.
        if (contactData.serverId < 0) {
            contactData.serverId = 0;
        }

        contactData.displayName = json.optString("displayName");
        // A missing "delete" key gives 0, so the contact counts as not deleted.
        contactData.deleted = json.optInt("delete") == -1;

        contactData.phones = SortableKeyValue.listFromJson(json
                .optJSONArray("phones"));
        contactData.emails = SortableKeyValue.listFromJson(json
                .optJSONArray("emails"));
        contactData.websites = parseStrings(json.optJSONArray("webs"));
        contactData.ims = SortableKeyValue.listFromJson(json
                .optJSONArray("ims"));
        contactData.organizations = SortableKeyValue.listFromJson(json
                .optJSONArray("orgs"));
        contactData.notes = parseStrings(json.optJSONArray("notes"));
        contactData.nicknames = parseStrings(json.optJSONArray("nicks"));
        contactData.addresses = parseAddresses(json.optJSONArray("adds"));
        contactData.events = SortableKeyValue
                .listFromJson(json.optJSONArray("events"));

        // Sorting here gives equal contents the same order, whatever order the JSON arrays listed
        // them in.
        contactData.sortLists();

        return contactData;
    }

    /**
     * Unions two lists in place and keeps list1's order. If list1 is empty, list2 itself is
     * returned, and it may be null. Otherwise every element already in list1 is removed from list2
     * and the rest are appended. For example, list1 [a,b] and list2 [b,c] leave list2 as [c] and
     * list1 as [a,b,c]. Both arguments are mutated, and repeats inside list2 that are not in list1
     * stay.
     */
    static <E> List<E> mergeLists(List<E> list1, List<E> list2) {
        if (CollectionUtils.isEmpty(list1)) {
            list1 = list2;
        } else if (!CollectionUtils.isEmpty(list2)) {
            list2.removeAll(list1);
            list1.addAll(list2);
        }
        return list1;
    }

    /**
     * Returns null for a missing or empty array, otherwise only the addresses
     * ContactAddress.fromJson produced; getJSONObject throws when an element is not an object.
     */
    private static List<ContactAddress> parseAddresses(JSONArray arr)
            throws JSONException {
        List<ContactAddress> addrs = null;
        if (arr != null && arr.length() != 0) {
            int length = arr.length();
            addrs = new ArrayList<ContactAddress>(length);
            for (int i = 0; i < length; i++) {
                JSONObject o = arr.getJSONObject(i);
                if (o != null) {
                    ContactAddress address = ContactAddress.fromJson(o);
                    if (address != null)
                        addrs.add(address);
                }
            }
        }
        return addrs;
    }

    /**
     * Returns null for a missing or empty array; a JSONException from getString on any element
     * propagates out of fromJson.
     */
    private static List<String> parseStrings(JSONArray arr)
            throws JSONException {
        List<String> strs = null;
        if (arr != null && arr.length() != 0) {
            int length = arr.length();
            strs = new ArrayList<String>(length);
            for (int i = 0; i < length; i++) {
                strs.add(arr.getString(i));
            }
        }
        return strs;
    }

    /**
     * Serves every SortableKeyValue list (emails, ims, organizations and events as well as
     * phones). A null list yields an empty array, and entries whose toJson returns null are
     * dropped.
     */
    private JSONArray phonesToJson(List<SortableKeyValue> list)
            throws JSONException {
        JSONArray arr = new JSONArray();
        if (!CollectionUtils.isEmpty(list)) {
            for (KeyValue p : list) {
                JSONObject obj = p.toJson();
                if (obj != null) {
                    arr.put(obj);
                }
            }
        }
        return arr;
    }

    private JSONArray addressesToJson(List<ContactAddress> list)
            throws JSONException {
        JSONArray arr = new JSONArray();
        if (!CollectionUtils.isEmpty(list)) {
            for (ContactAddress p : list) {
                JSONObject obj = p.toJson();
                if (obj != null) {
                    arr.put(obj);
                }
            }
        }
        return arr;
    }

    /**
     * Always returns an array, empty for a null list, so toJson writes every list key.
     */
    private JSONArray stringsToJson(List<String> list) {
        JSONArray arr = new JSONArray();
        if (!CollectionUtils.isEmpty(list)) {
            for (String p : list) {
                arr.put(p);
            }
        }
        return arr;
    }

    // Functional methods

    public void resetHash() {
        // Zero means "not computed", so a hash that really comes out as 0 is recomputed on each
        // call.
        this.cachedHash = 0;
    }

    /**
     * Unions each list with the other contact's via mergeLists, then re-sorts, which also clears
     * the cached hash. displayName, ids and deleted are left as they are. The other contact's
     * lists may lose their shared entries, and this contact may end up holding the other's list
     * object when its own list was empty.
     */
    public void mergeFrom(ContactData other) {
        if (other != null) {
            this.phones = mergeLists(this.phones, other.phones);
            this.emails = mergeLists(this.emails, other.emails);
            this.ims = mergeLists(this.ims, other.ims);
            this.addresses = mergeLists(this.addresses, other.addresses);
            this.organizations = mergeLists(this.organizations,
                    other.organizations);
            this.notes = mergeLists(this.notes, other.notes);
            this.nicknames = mergeLists(this.nicknames, other.nicknames);
            this.websites = mergeLists(this.websites, other.websites);
            this.events = mergeLists(this.events, other.events);

            sortLists();
        }
    }

    /**
     * Sort all lists to guarantee consistent ordering.
     */

    @SuppressWarnings("unchecked")
    protected void sortLists() {

        // The size check skips null, empty and single-entry lists; Collections.sort relies on each
        // element type's own compareTo.
        if (!CollectionUtils.isEmpty(this.ims) && this.ims.size() > 1) {
            Collections.sort(this.ims);
        }
        if (!CollectionUtils.isEmpty(this.phones) && this.phones.size() > 1) {
            Collections.sort(this.phones);
        }
        if (!CollectionUtils.isEmpty(this.addresses) && this.addresses.size() > 1) {
            Collections.sort(this.addresses);
        }
        if (!CollectionUtils.isEmpty(this.organizations)
                && this.organizations.size() > 1) {
            Collections.sort(this.organizations);
        }
        if (!CollectionUtils.isEmpty(this.notes) && this.notes.size() > 1) {
            Collections.sort(this.notes);
        }
        if (!CollectionUtils.isEmpty(this.nicknames) && this.nicknames.size() > 1) {
            Collections.sort(this.nicknames);
        }
        if (!CollectionUtils.isEmpty(this.emails) && this.emails.size() > 1) {
            Collections.sort(this.emails);
        }
        if (!CollectionUtils.isEmpty(this.websites) && this.websites.size() > 1) {
            Collections.sort(this.websites);
        }
        if (!CollectionUtils.isEmpty(this.events) && this.events.size() > 1) {
            Collections.sort(this.events);
        }

        // Reordering changes each list's hash, so the cached value must be dropped.
        resetHash();
    }

    /**
     * The display name is always copied, even when null. Ids are copied only when positive, so an
     * unset id in other never wipes this one. Each non-null list is copied into a new ArrayList,
     * so later changes to other's lists do not reach this object, though the elements themselves
     * are shared. A null list in other keeps this object's list.
     */
    public void copyFrom(ContactData other) {
        if (other != null) {
            this.displayName = other.displayName;
            if (other.contactId > 0) {
                this.contactId = other.contactId;
            }
            if (other.serverId > 0) {
                this.serverId = other.serverId;
            }

            if (other.phones != null) {
                this.phones = new ArrayList<SortableKeyValue>(other.phones);
            }
            if (other.emails != null) {
                this.emails = new ArrayList<SortableKeyValue>(other.emails);
            }

            if (other.ims != null) {
                this.ims = new ArrayList<SortableKeyValue>(other.ims);
            }
            if (other.organizations != null) {
                this.organizations = new ArrayList<SortableKeyValue>(
                        other.organizations);
            }
            if (other.events != null) {
                this.events = new ArrayList<SortableKeyValue>(other.events);
            }
            if (other.addresses != null) {
                this.addresses = new ArrayList<ContactAddress>(other.addresses);
            }
            if (other.notes != null) {
                this.notes = new ArrayList<String>(other.notes);
            }
            if (other.nicknames != null) {
                this.nicknames = new ArrayList<String>(other.nicknames);
            }
            if (other.websites != null) {
                this.websites = new ArrayList<String>(other.websites);
            }

            resetHash();
        }
    }

    /**
     * Ids and the name are written only when set, while every list key is always present, as an
     * empty array when the list is null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();

        if (this.contactId > 0) {
            obj.put("cid", this.contactId);
        }
        if (this.serverId > 0) {
            obj.put("sid", this.serverId);
        }

        if (!TextUtils.isEmpty(this.displayName)) {
            obj.put("displayName", this.displayName);
        }

        obj.put("phones", phonesToJson(this.phones));
        obj.put("emails", phonesToJson(this.emails));
        obj.put("webs", stringsToJson(this.websites));
        obj.put("ims", phonesToJson(this.ims));
        obj.put("orgs", phonesToJson(this.organizations));
        obj.put("notes", stringsToJson(this.notes));
        obj.put("nicks", stringsToJson(this.nicknames));
        obj.put("adds", addressesToJson(this.addresses));
        obj.put("events", phonesToJson(this.events));

        return obj;
    }

    /**
     * Matching proceeds in stages. If both contactIds are positive they alone decide, and the same
     * then holds for serverIds. Otherwise the display names must match, and then a shared phone, a
     * shared email, or no phones and no emails on either side makes them equal. For example,
     * contact A with cid 5 and contact B with cid 0, the same name and one common phone, are
     * equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;
        if (getClass() != object.getClass())
            return false;

        ContactData d2 = (ContactData) object;
        // If only one side has a positive id, neither branch returns, and the comparison falls
        // through to the next stage.
        if (d2.contactId == this.contactId && this.contactId > 0) {
            return true;
        } else if (d2.contactId > 0 && this.contactId > 0) {
            return false;
        }

        if (d2.serverId == this.serverId && this.serverId > 0) {
            return true;
        } else if (d2.serverId > 0 && this.serverId > 0) {
            return false;
        }

        // The names must agree under InputValidator.textEquals before phones or emails are
        // compared.
        if (!InputValidator.textEquals(this.displayName, d2.displayName)) {
            return false;
        }

        boolean isPhoneEmpty1 = CollectionUtils.isEmpty(this.phones);
        boolean isPhoneEmpty2 = CollectionUtils.isEmpty(d2.phones);

        // This branch is taken when either side has no phones or the two phone lists share
        // nothing.
        if (isPhoneEmpty1
                || isPhoneEmpty2
                || CollectionUtils.isEmpty(com.ralsadex.base.utils.CollectionUtils
                        .intersect(this.phones, d2.phones))) {

            boolean isMailEmpty1 = CollectionUtils.isEmpty(this.emails);
            boolean isMailEmpty2 = CollectionUtils.isEmpty(d2.emails);

            // Equal if the emails overlap, or if neither has phones or emails.
            return !(isMailEmpty1
                    || isMailEmpty2
                    || CollectionUtils.isEmpty(com.ralsadex.base.utils.CollectionUtils
                            .intersect(this.emails, d2.emails)))
                    || (isPhoneEmpty1 && isPhoneEmpty2 && isMailEmpty1 && isMailEmpty2);

        }
        // Reached only when both contacts have phones and at least one phone is shared.
        return true;
    }

    /**
     * Uses the name and the lists but not the ids. A null list and an empty list both contribute
     * 0, and sorted lists make the result independent of input order.
     */
    @Override
    public int hashCode() {
        // A non-zero cached value is returned without checking whether the fields have changed
        // since it was computed.
        if (this.cachedHash != 0) {
            return this.cachedHash;
        }

        int hashCode = 1;
        hashCode = hashCode * 31
                + (TextUtils.isEmpty(this.displayName) ? 0 : this.displayName
                        .hashCode());
        hashCode = hashCode * 31
                + (CollectionUtils.isEmpty(this.phones) ? 0 : this.phones
                        .hashCode());
        hashCode = hashCode * 31
                + (CollectionUtils.isEmpty(this.emails) ? 0 : this.emails
                        .hashCode());
        hashCode = hashCode * 31
                + (CollectionUtils.isEmpty(this.addresses) ? 0 : this.addresses
                        .hashCode());
        hashCode = hashCode * 31
                + (CollectionUtils.isEmpty(this.ims) ? 0 : this.ims.hashCode());
        hashCode = hashCode * 31
                + (CollectionUtils.isEmpty(this.nicknames) ? 0 : this.nicknames
                        .hashCode());
        hashCode = hashCode * 31
                + (CollectionUtils.isEmpty(this.notes) ? 0 : this.notes.hashCode());
        hashCode = hashCode * 31
                + (CollectionUtils.isEmpty(this.organizations) ? 0
                        : this.organizations.hashCode());
        hashCode = hashCode * 31
                + (CollectionUtils.isEmpty(this.websites) ? 0 : this.websites
                        .hashCode());
        hashCode = hashCode * 31
                + (CollectionUtils.isEmpty(this.events) ? 0 : this.events.hashCode());

        this.cachedHash = hashCode;

        return hashCode;
    }
}
