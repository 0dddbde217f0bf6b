/*
 * Finds groups of contacts that may be duplicates. A container holds contacts plus sets of seen
 * lowercased names, phone values and email values. addContact fills these sets, raising weight
 * when a phone or email repeats and matchCount for each contact with neither, and needsMerge reads
 * those counters. groupDuplicates runs on a container filled this way: it buckets contacts into
 * new containers through maps from phone or email value to container, folds together containers
 * that one contact links, and returns groups of two or more plus one group of leftover contacts
 * without phones and emails. Parcelling writes each contact as a JSON string, and readFromParcel
 * parses them back.
 */
package com.ralsadex.base.sync.contact;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralsadex.base.request.JsonStringReader;
import com.ralsadex.base.utils.SortableKeyValue;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class ContactMerge implements Parcelable {

    /**
     * Grouped contacts in the order they were added.
     */
    public List<ContactData> contacts;

    /**
     * Starts at 1 and rises by one for each repeated phone or email value; mergeFrom adds the
     * other container's weight, so folding two fresh containers gives 2.
     */
    int weight = 1;
    /**
     * Counts contacts added with neither phones nor emails.
     */
    int matchCount = 0;

    /**
     * Lowercased display names gathered by addContact.
     */
    Set<String> displayNames;

    Set<String> phoneNumbers;
    Set<String> emailAddresses;

    /**
     * The first container the iterator yields absorbs all the others and is returned; the result
     * is null for an empty set. Because the input is a HashSet, which container ends up as the
     * target depends on iteration order.
     */
    static ContactMerge mergeAll(Set<ContactMerge> merges) {
        ContactMerge merged = null;
        Iterator<ContactMerge> iter = merges.iterator();
        while (iter.hasNext()) {
            if (merged == null) {
                merged = iter.next();
            } else {
                ContactMerge next = iter.next();
                merged.mergeFrom(next);
            }
        }
        return merged;
    }

    /**
     * Rebuilds only the contact list, not the sets or counters. It returns false at the first
     * string that fails to parse, keeping the contacts parsed before it.
     */
    boolean readFromParcel(Parcel in) {
        contacts = new ArrayList<ContactData>();
        List<String> serialized = new ArrayList<String>();
        in.readStringList(serialized);

        for (String jsonData : serialized) {
            try {
                ContactData data = ContactData.fromJson(new JsonStringReader(
                        jsonData));
                contacts.add(data);
            } catch (JSONException e) {
                Logger.error(e);
                return false;
            }
        }
        return true;
    }

    public int size() {
        return contacts.size();
    }

    /**
     * Creates missing collections first, so it also works on a container whose sets were nulled by
     * reset. It appends the contacts, unions the sets and sums both counters; merge.contacts must
     * not be null.
     */
    void mergeFrom(ContactMerge merge) {
        if (contacts == null) {
            contacts = new ArrayList<ContactData>();
        }
        if (displayNames == null) {
            displayNames = new HashSet<String>();
        }
        if (phoneNumbers == null) {
            phoneNumbers = new HashSet<String>();
        }
        if (emailAddresses == null) {
            emailAddresses = new HashSet<String>();
        }

        contacts.addAll(merge.contacts);
        if (merge.displayNames != null) {
            displayNames.addAll(merge.displayNames);
        }
        if (merge.phoneNumbers != null) {
            phoneNumbers.addAll(merge.phoneNumbers);
        }
        if (merge.emailAddresses != null) {
            emailAddresses.addAll(merge.emailAddresses);
        }
        weight += merge.weight;
        matchCount += merge.matchCount;
    }

    /**
     * Collections are created lazily because reset nulls them.
     */
    void addContact(ContactData data) {
        if (contacts == null) {
            contacts = new ArrayList<ContactData>();
        }
        if (displayNames == null) {
            displayNames = new HashSet<String>();
        }
        if (phoneNumbers == null) {
            phoneNumbers = new HashSet<String>();
        }
        if (emailAddresses == null) {
            emailAddresses = new HashSet<String>();
        }
        contacts.add(data);

        boolean hasUniqueIdentifier = false;

        // Collect unique values.
        if (!TextUtils.isEmpty(data.displayName)) {
            displayNames.add(data.displayName.toLowerCase());
        }
        if (!CollectionUtils.isEmpty(data.phones)) {
            hasUniqueIdentifier = true;
            for (SortableKeyValue phone : data.phones) {
                if (!TextUtils.isEmpty(phone.value)) {
                    // Set.add returns false for a value already seen, so two contacts sharing one
                    // phone raise weight from 1 to 2.
                    boolean added = phoneNumbers.add(phone.value);
                    if (!added) {
                        weight++;
                    }
                }
            }
        }
        if (!CollectionUtils.isEmpty(data.emails)) {
            hasUniqueIdentifier = true;
            for (SortableKeyValue email : data.emails) {
                if (!TextUtils.isEmpty(email.value)) {
                    boolean added = emailAddresses.add(email.value);
                    if (!added) {
                        weight++;
                    }
                }
            }
        }

        // Count contacts that have neither phones nor emails.
        if (!hasUniqueIdentifier) {
            // Two such contacts are enough for needsMerge to return true.
            matchCount++;
        }
    }

    /**
     * For example, weight 1 and matchCount 1 give false, while weight 2 gives true.
     */
    boolean needsMerge() {
        // A repeated phone or email, or at least two contacts without either,
        // may hold duplicates.
        return weight > 1 || matchCount >= 2;
    }

    /**
     * Drops the sets and restores the counters to their starting values; addContact and mergeFrom
     * recreate the sets when needed.
     */
    void reset() {
        if (displayNames != null) {
            displayNames = null;
        }
        if (phoneNumbers != null) {
            phoneNumbers = null;
        }
        if (emailAddresses != null) {
            emailAddresses = null;
        }
        weight = 1;
        matchCount = 0;
    }

    /**
     * Find groups of potential duplicate contacts.
     * 
     * @return List of ContactMerge instances that are groups of potential
     *         duplicates, or null if there's none.
     */
    List<ContactMerge> groupDuplicates() {
        // Skips the bucketing when addContact saw no repeated phone or email and fewer than two
        // contacts lacking both.
        if (!needsMerge()) {
            return null;
        }
        // Afterwards needsMerge returns false for this container until more contacts are added.
        reset();

        Map<String, ContactMerge> emailMap = new HashMap<String, ContactMerge>(
                size());
        Map<String, ContactMerge> phoneMap = new HashMap<String, ContactMerge>(
                size());
        // Grouped contacts are removed from this copy, so it ends up holding those not yet placed
        // in a group.
        List<ContactData> allContacts = new ArrayList<ContactData>(contacts);

        // List of merged contacts.
        List<ContactMerge> merges = null;
        // Holds the live containers; a container absorbed into another is removed.
        Set<ContactMerge> mergedMaps = new HashSet<ContactMerge>();

        // Put contacts into buckets, so we can merge them into groups later.
        for (ContactData contact : contacts) {
            // Collect all existing merge containers that share a phone or
            // email with this data.
            Set<ContactMerge> concreteMerges = new HashSet<ContactMerge>();

            if (!CollectionUtils.isEmpty(contact.phones)) {
                for (SortableKeyValue phone : contact.phones) {
                    if (!TextUtils.isEmpty(phone.value)) {
                        ContactMerge phoneMerge = phoneMap.get(phone.value);
                        if (phoneMerge != null) {
                            concreteMerges.add(phoneMerge);
                        }
                    }
                }
            }

            if (!CollectionUtils.isEmpty(contact.emails)) {
                for (SortableKeyValue email : contact.emails) {
                    if (!TextUtils.isEmpty(email.value)) {
                        ContactMerge emailMerge = emailMap.get(email.value);
                        if (emailMerge != null) {
                            concreteMerges.add(emailMerge);
                        }
                    }
                }
            }

            ContactMerge accum;

            if (concreteMerges.size() == 0) {
                // If no matching data found, create a new merge container.
                accum = new ContactMerge();
                // A new container is tracked in mergedMaps, and its keys are put into the maps
                // further down.
                mergedMaps.add(accum);
            } else {
                // If concrete merges are found, merge them all into one merge
                // container.
                accum = ContactMerge.mergeAll(concreteMerges);

                // Remove merge containers that were already merged.
                concreteMerges.remove(accum);
                // concreteMerges now holds only the absorbed containers. For example, A with phone
                // p makes M1, B with email e makes M2, and C with p and e finds both; one absorbs
                // the other, the absorbed one leaves mergedMaps, and A, B and C end in a single
                // group.
                mergedMaps.removeAll(concreteMerges);

                // Re-associate the merged data with the master merge container.
                for (ContactMerge merge : concreteMerges) {
                    // The absorbed containers' sets are non-null because every container reaches
                    // the maps only after addContact. Re-pointing their keys makes later lookups
                    // land on accum.
                    for (String email : merge.emailAddresses) {
                        emailMap.put(email, accum);
                    }
                    for (String phone : merge.phoneNumbers) {
                        phoneMap.put(phone, accum);
                    }
                }
            }

            // Bind this contact data to the master merge container.
            accum.addContact(contact);

            // Associate current identifying data to this contact.
            if (!CollectionUtils.isEmpty(contact.emails)) {
                // Keys are registered after addContact so that later contacts sharing them join
                // this container.
                for (SortableKeyValue email : contact.emails) {
                    if (!TextUtils.isEmpty(email.value)) {
                        emailMap.put(email.value, accum);
                    }
                }
            }

            if (!CollectionUtils.isEmpty(contact.phones)) {
                for (SortableKeyValue phone : contact.phones) {
                    if (!TextUtils.isEmpty(phone.value)) {
                        phoneMap.put(phone.value, accum);
                    }
                }
            }
        }

        // Merge groups with member size > 1.
        for (ContactMerge merge : mergedMaps) {
            // A container with one contact has no duplicate.
            if (merge.size() > 1) {
                if (merges == null) {
                    merges = new ArrayList<ContactMerge>();
                }

                // The sets and counters are only needed during bucketing.
                merge.reset();
                // removeAll matches by ContactData.equals, so it also removes any remaining
                // contact that is equal to a grouped one under those rules, not only the same
                // objects.
                allContacts.removeAll(merge.contacts);
                merges.add(merge);
            }
        }

        // Create other potential merges from remaining list.
        if (allContacts.size() >= 2) {
            ContactMerge loneMerges = null;
            for (ContactData data : allContacts) {
                // Collect data without emails or phones.
                if (CollectionUtils.isEmpty(data.phones)
                        && CollectionUtils.isEmpty(data.emails)) {
                    if (loneMerges == null) {
                        loneMerges = new ContactMerge();
                    }
                    loneMerges.addContact(data);
                }
            }
            if (loneMerges != null && loneMerges.size() >= 2) {
                loneMerges.reset();
                if (merges == null) {
                    merges = new ArrayList<ContactMerge>();
                }
                merges.add(loneMerges);
            }
        }

        return merges;
    }

    // Parcelable

    public static final Parcelable.Creator<ContactMerge> CREATOR = new ContactMergeCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A contact whose toJson throws is logged and skipped, so the parcel may hold fewer entries
     * than contacts; the sets and counters are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        List<String> serialized = new ArrayList<String>();
        if (!CollectionUtils.isEmpty(this.contacts)) {
            for (ContactData data : this.contacts) {
                try {
                    serialized.add(data.toJson().toString());
                } catch (JSONException e) {
                    Logger.error(e);
                }
            }
        }
        dest.writeStringList(serialized);
    }
}
