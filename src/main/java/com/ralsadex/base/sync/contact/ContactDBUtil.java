/*
 * Reads, writes, updates, deletes and merges entries of the Android contacts provider through
 * static methods that share one cached account. ensureLocalPhoneAccount picks and caches a
 * device-local account. queryLocalContacts then lists that account's raw contacts and hands them
 * to queryContactDetails, which fills ContactData from Data rows and encodes each type as its
 * number in text or as "~" plus a custom label. Writing reverses that encoding: fastInsertContacts
 * cuts input into slices of 50, and insertContactSlice creates empty raw contacts under the cached
 * account before adding rows from buildInsertOperations. updateContacts and mergeContacts apply
 * diffs from buildUpdateOperations, which relies on subtractList, and ensureLocalPhoneAccount must
 * run before any insert because new raw contacts take their owner from the cache.
 */
package com.ralsadex.base.sync.contact;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ralsadex.base.utils.InputValidator;
import com.ralsadex.base.utils.SortableKeyValue;
import com.ralsadex.base.utils.SparseArrayUtils;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ContactDBUtil {
	/**
	 * Name of the cached local account, empty until ensureLocalPhoneAccount finds a match;
	 * queryLocalContacts binds it as a selection argument and insertEmptyRawContacts writes it as
	 * the owner of every new raw contact.
	 */
	private static String localAccountName = null;
	/**
	 * Type paired with localAccountName; ensureLocalPhoneAccount skips its lookup only when both
	 * are non-empty, and insertEmptyRawContacts writes it as is, null included.
	 */
	private static String localAccountType = null;
	/**
	 * Used by queryLocalContacts when a local account is known, to decide whether rows with no
	 * account name are read together with that account's rows; it starts true and
	 * ensureLocalPhoneAccount sets it to true when it meets such rows.
	 */
	private static boolean includeNullAccount = true;
	
	/**
	 * Finds and caches an account that owns undeleted raw contacts, is not registered with
	 * AccountManager, and whose name contains "phone" in any case. Returns true when such an
	 * account is found or was already cached, false otherwise. When several match, the last one
	 * read from the cursor wins.
	 */
	public static boolean ensureLocalPhoneAccount(Context context) {
		boolean ret = true;
		
		if (TextUtils.isEmpty(localAccountName) 
				|| TextUtils.isEmpty(localAccountType)) {
			AccountManager manager = AccountManager.get(context);
			Account[] accounts = manager.getAccounts();
			// Fallback used when AccountManager reports no account with a non-empty type: every
			// undeleted raw contact is then scanned.
			String selection = ContactsContract.RawContacts.DELETED + " = 0";
			String[] selectionArgs = null;
			List<Account> accountList = null;
			
			if (accounts != null) {
				List<String> args = new ArrayList<String>(accounts.length);
				// Builds (deleted = 0) AND ((account_type IS NULL) OR account_type not in (?,...))
				// with one placeholder per typed account; with types A and B the list reads (?,?)
				// and selectionArgs is {A, B}. Accounts with an empty type get no placeholder.
				StringBuilder builder = new StringBuilder("(");
				builder.append(ContactsContract.RawContacts.DELETED)
					.append(" = 0").append(")");
				builder.append(" AND (")
					.append("(")
					.append(ContactsContract.RawContacts.ACCOUNT_TYPE)
					.append(" IS NULL)");
				builder.append("  OR ")
					.append(ContactsContract.RawContacts.ACCOUNT_TYPE)
					.append(" not in (");
				boolean isFirst = true;
				accountList = Arrays.asList(accounts);
				
				for (int i = 0; i < accounts.length; i++) {
					Account account = accounts[i];
					Logger.error(ContactDBUtil.class.getSimpleName(),
							"account name = %s, type = %s", 
							account.name, account.type);
					
					if(!TextUtils.isEmpty(account.type)) {
						if (!isFirst) {
							builder.append(',');
						} else {
							isFirst = false;
						}

						builder.append('?');
						args.add(account.type);
					}
				}

				builder.append("))");
				
				// With no typed account the list would be the empty "not in ()", so the built text
				// is dropped and the plain deleted = 0 filter stays.
				if (args.size() != 0) {
					selection = builder.toString();
					selectionArgs = args.toArray(new String[0]);
				}
			}
			
			String[] projection = new String[] {
				ContactsContract.RawContacts._ID,
				ContactsContract.RawContacts.ACCOUNT_NAME,
				ContactsContract.RawContacts.ACCOUNT_TYPE,
				ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY
			};
			
			// Only the account columns decide the result; _ID and display name are read for
			// logging.
			ContentResolver resolver = context.getContentResolver();
			Cursor c = resolver.query(ContactsContract.RawContacts.CONTENT_URI, 
					projection, selection, selectionArgs, null);
			List<Account> local = new ArrayList<Account>();
			boolean hadNullAccount = false;
			
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						do {
							int id = c.getInt(0);
							String accountName = c.getString(1);
							String type = c.getString(2);
							String name = c.getString(3);
							Logger.debug(ContactDBUtil.class.getSimpleName(),
								"contact(name = %s) account id= %d,  account = %s, type = %s",
								name, id, accountName, type);
							
							// A row needs both name and type to become a candidate; anything else
							// counts as a raw contact without account. contains relies on Account
							// equality by name and type, so each pair is kept once.
							if (!TextUtils.isEmpty(accountName)
									&& !TextUtils.isEmpty(type)) {
								Account account = new Account(accountName, type);
								
								if (!local.contains(account)) {
									local.add(account);
								}
							} else {
								hadNullAccount = true;
							}
						} while (c.moveToNext());
					}
				} finally {
					if (c != null) {
						c.close();
					}
				}
			}

			if (hadNullAccount) {
				Logger.error(ContactDBUtil.class.getSimpleName(), "Support nul Account");

				includeNullAccount = true;
			}

			// Removes accounts that AccountManager still knows, leaving owners that exist only in
			// the contacts provider.
			if (accountList != null) {
				local.removeAll(accountList);
			}
			
			// From here ret becomes true only if the loop below finds a match.
			ret = false;

			for (Account ac : local) {
				Logger.debug(ContactDBUtil.class.getSimpleName(), 
						"phone contact account name = %s, type = %s",
						ac.name, ac.type);

				// Case-insensitive substring test, so names such as "Phone" or "MyPHONE" qualify;
				// each later match overwrites the cached pair.
				if (ac.name.toLowerCase().contains("phone")) {
					localAccountName = ac.name;
					localAccountType = ac.type;
					ret = true;
				}
			}
		} else {
			Logger.error(ContactDBUtil.class.getSimpleName(), 
					"already queryLocalPhoneAccount and phone account known");
		}
		
		return ret;
	}
	
	/**
	 * 查询本机 phone Account 下的联系信息, Account & type 在查询过程中记录
	 */
	public static List<ContactData> queryLocalContacts(Context context) throws InterruptedException {
		// Runs first so localAccountName is filled before it is copied into selectionArgs; when no
		// local account was found that array is dropped further down, so a null name is never
		// bound.
		boolean gotLocal = ContactDBUtil.ensureLocalPhoneAccount(context);
		List<ContactData> ret = null;
		ContentResolver resolver = context.getContentResolver();
		String selection = ContactsContract.RawContacts.DELETED + " = 0";
		String[] selectionArgs = new String[] {
			localAccountName
		};
		
		// Three possible filters on top of deleted = 0: account name null or equal to the local
		// one, only equal to it, or, with no local account, only null account names, which needs
		// no argument.
		if (gotLocal) {
			if (includeNullAccount) {
				selection += " AND (" + ContactsContract.RawContacts.ACCOUNT_NAME 
						+ " IS NULL OR " 
						+ ContactsContract.RawContacts.ACCOUNT_NAME
						+ " =?)";
			} else {
				selection += " AND (" + ContactsContract.RawContacts.ACCOUNT_NAME 
						+ " =?)";
			}
		} else {
			selection += " AND (" + ContactsContract.RawContacts.ACCOUNT_NAME 
					+ " IS NULL)";
			selectionArgs = null;
		}
		
		// Thread.interrupted clears the flag while testing it; the thrown InterruptedException
		// stops the work before any query runs.
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
		
		long start = System.currentTimeMillis();
		// fast search the contacts ids
		String[] projection = new String[] {
			ContactsContract.RawContacts._ID,
			ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY,
			ContactsContract.RawContacts.ACCOUNT_NAME,
			ContactsContract.RawContacts.ACCOUNT_TYPE
		};
		// Rows arrive in ascending _ID, so each put below lands after the keys already in the
		// SparseArray.
		String sortOrder = ContactsContract.RawContacts._ID + " asc";
		Cursor c = resolver.query(ContactsContract.RawContacts.CONTENT_URI, 
				projection, selection, selectionArgs, 
				sortOrder);

		SparseArray<ContactData> contactArrays = null;

		if (c != null) {
			try {
				if (c.moveToFirst()) {
					// Sized to the row count, but rows with empty or blank names are left out, so
					// the array may end up smaller or empty.
					contactArrays = new SparseArray<ContactData>(c.getCount());
	
					do {
						// Checked on every row so a long scan stops soon after the thread is
						// interrupted.
						if (Thread.interrupted() 
								|| Thread.currentThread().isInterrupted()) {
							throw new InterruptedException();
						}
	
						long id = c.getLong(0);
						String name = c.getString(1);
						Logger.verbose(ContactDBUtil.class.getSimpleName(), 
								"contact name: %s, id: %d", name, id);
	
						if (TextUtils.isEmpty(name)) {
							Logger.error(ContactDBUtil.class.getSimpleName(), 
									"contact empty name");
						} else if (name.trim().length() == 0) {
							Logger.error(ContactDBUtil.class.getSimpleName(), 
									"contact name has some spaces");
						} else {
							ContactData contact = new ContactData();						
							contact.contactId = id;
							contact.displayName = name;
	
							// The key is the raw contact id cast to int; queryContactDetails finds
							// each Data row's owner by this key.
							contactArrays.put((int) id, contact);
						}
					} while (c.moveToNext());
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		
		// When no usable raw contact was read, ret stays null instead of an empty list and no
		// detail query runs.
		if(contactArrays != null && contactArrays.size() != 0) {
			ret = queryContactDetails(context, contactArrays);

			if (!CollectionUtils.isEmpty(ret)) {
				for (ContactData contact : ret) {
					// Lists are sorted once per contact, after all detail rows are attached.
					contact.sortLists();
				}
			}
			
			long end = System.currentTimeMillis();
			Logger.verbose(ContactDBUtil.class.getSimpleName(), 
					"fastGetAllContacts elapsed %d ms, read contacts: %d", 
					(end - start), ret == null ? 0 : ret.size());
		}
		
		return ret;
	}

	/**
	 * Loads Data rows for the raw contacts keyed in contactIds and appends each row's values to
	 * the matching ContactData. It then returns every contact in the map, including those with no
	 * detail rows. Typed values become SortableKeyValue entries whose key is the numeric type as
	 * text, such as "2", or "~" followed by the custom label; buildInsertOperations and
	 * buildUpdateOperations decode that form.
	 */
	static List<ContactData> queryContactDetails(Context context, 
			SparseArray<ContactData> contactIds) throws InterruptedException {
		ContentResolver cr = context.getContentResolver();
		StringBuilder builder;
		String selection = null;
		String[] selectionArgs = null;
		final int len = contactIds.size();
		
		// Selection depends on the count: one id is inlined, as in raw_contact_id = 7; two to ten
		// become raw_contact_id in (?,?,...) with bound ids; above ten no selection is set, every
		// Data row is read and rows whose raw id is not a key are skipped in the loop.
		if (len == 1) {
			selection = ContactsContract.RawContacts.Data.RAW_CONTACT_ID 
							+ " = " + contactIds.keyAt(0);
		} else if (len <= 10) {
			selectionArgs = new String[len];
			builder = new StringBuilder();
			boolean isFirst = true;
			builder.append(ContactsContract.RawContacts.Data.RAW_CONTACT_ID)
				.append(" in (");

			for (int i = 0; i < len; i++) {
				int id = contactIds.keyAt(i);

				if (!isFirst) {
					builder.append(',');
				} else {
					isFirst = false;
				}

				builder.append('?');
				selectionArgs[i] = String.valueOf(id);
			}

			builder.append(")");

			// The array is empty only when len is 0, in which case selection and selectionArgs
			// both stay null and the whole Data table is read.
			if (selectionArgs.length != 0) {
				selection = builder.toString();
			} else {
				selectionArgs = null;
			}
		}
		
		// A null projection returns every column, so indices are resolved by name below; sorting
		// by raw contact id keeps each contact's rows together.
		Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, 
				null, selection, selectionArgs, 
				ContactsContract.RawContacts.Data.RAW_CONTACT_ID);

		SortableKeyValue item;
		
		try {
			Logger.debug(ContactDBUtil.class.getSimpleName(), 
					"detailContacts query over!");

			if (cursor != null && cursor.moveToFirst()) {
				int rawContactId;
				int rawContactIdColumn = cursor.getColumnIndex(ContactsContract.RawContacts.Data.RAW_CONTACT_ID);
				// columns[i] is the index of DATA(i+1): columns[0] is DATA1, columns[1] is DATA2,
				// up to columns[9] for DATA10. Each mimetype branch reads its fields through this
				// offset.
				int[] columns = new int[] {
						cursor.getColumnIndex(ContactsContract.Data.DATA1),
						cursor.getColumnIndex(ContactsContract.Data.DATA2),
						cursor.getColumnIndex(ContactsContract.Data.DATA3),
						cursor.getColumnIndex(ContactsContract.Data.DATA4),
						cursor.getColumnIndex(ContactsContract.Data.DATA5),
						cursor.getColumnIndex(ContactsContract.Data.DATA6),
						cursor.getColumnIndex(ContactsContract.Data.DATA7),
						cursor.getColumnIndex(ContactsContract.Data.DATA8),
						cursor.getColumnIndex(ContactsContract.Data.DATA9),
						cursor.getColumnIndex(ContactsContract.Data.DATA10),
				};
				int mimeColumn = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
				
				do {
					rawContactId = cursor.getInt(rawContactIdColumn);
					
					// Interrupt check per row; it clears the flag when it fires.
					if (-1 != rawContactId && Thread.interrupted()) {
						throw new InterruptedException("detailContacts interrupted");
					}
					
					// Null when the row belongs to a raw contact not in the map, which happens
					// whenever the query ran without a selection.
					ContactData contact = contactIds.get(rawContactId);
					
					if (contact != null) {
						String mime = cursor.getString(mimeColumn);
						
						// Phone rows: DATA1 number, DATA2 type, DATA3 label. Type 0 means custom,
						// so the key becomes "~" plus the label, e.g. "~Office"; an empty label
						// becomes one space, giving "~ ", so the key is never bare "~". Type 2
						// gives the key "2".
						if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
							int type = cursor.getInt(columns[1]);
							String typeValue = null;
							String data = cursor.getString(columns[0]);

							if (type == 0) {
								String label = cursor.getString(columns[2]);

								if (TextUtils.isEmpty(label)) {
									label = " ";
								}

								typeValue = "~" + label;
							} else {
								typeValue = String.valueOf(type);
							}

							// typeValue is never empty at this point, so an empty number is what
							// skips a phone row.
							if (!TextUtils.isEmpty(typeValue) 
									&& !TextUtils.isEmpty(data)) {
								// Spaces and dashes are stripped, so "138-0013 8000" is stored as
								// "13800138000"; the phone delete in buildUpdateOperations strips
								// the stored column the same way before comparing.
								data = data.replaceAll("[ -]", "");
								
								item = new SortableKeyValue(typeValue, data);
								
								if (contact.phones == null) {
									contact.phones = new ArrayList<SortableKeyValue>(2);
								}

								contact.phones.add(item);
							}
						} else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
							int type = cursor.getInt(columns[1]);
							String typeValue = null;
							String data = cursor.getString(columns[0]);

							// 注意：DATA2 = 0 时，DATA3 标签有效
							if (type == 0) {
								String label = cursor.getString(columns[2]);

								if (TextUtils.isEmpty(label)) {
									label = " ";
								}

								typeValue = "~" + label;
							} else {
								typeValue = String.valueOf(type);
							}

							if (!TextUtils.isEmpty(typeValue) 
									|| !TextUtils.isEmpty(data)) {
								item = new SortableKeyValue(typeValue, data);

								if (contact.emails == null) {
									contact.emails = new ArrayList<SortableKeyValue>(2);
								}

								contact.emails.add(item);
							}
						} else if (Im.CONTENT_ITEM_TYPE.equals(mime)) {
							/*
							 * type Label DATA5 DATA6 
							 * Aim "aim_chat" n/a 
							 * Windows Live "msn_chat" "msn_chat" 
							 * Yahoo "yahoo_chat"
							 * "yahoo_chat" Skype "skype_chat" n/a QQ
							 * "qq_chat" n/a Google Talk n/a "googletalk_chat"
							 * ICQ "icq_chat" n/a Jabber "jabber_chat" n/a
							 */
							int type = cursor.getInt(columns[4]);
							// IM rows take their key from the protocol in DATA5 (columns[4]),
							// where -1 marks a custom protocol whose name from DATA6 follows the
							// "~" prefix; DATA1 holds the handle.
							String typeValue = null;
							String data = cursor.getString(columns[0]);

							if (type == -1) {
								// 自定义标签
								String label = cursor.getString(columns[5]);

								if (TextUtils.isEmpty(label)) {
									label = " ";
								}

								typeValue = "~" + label;
							} else {
								typeValue = String.valueOf(type);
							}

							if (!TextUtils.isEmpty(typeValue) 
									|| !TextUtils.isEmpty(data)) {
								item = new SortableKeyValue(typeValue, data);

								if (contact.ims == null) {
									contact.ims = new ArrayList<SortableKeyValue>(2);
								}

								contact.ims.add(item);
							}
						} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
							// Postal rows keep every field as read, empty ones included, and build
							// address.type with the same numeric-or-"~label" rule as phones; every
							// postal row is added.
							ContactAddress address = new ContactAddress();

							address.address = cursor.getString(columns[3]);// ADDRESS

							address.city = cursor.getString(columns[6]);// CITY
							address.region = cursor.getString(columns[7]);// REGION
							address.postCode = cursor.getString(columns[8]);// POSTCODE
							address.formatAddress = cursor.getString(columns[0]);// FORMATTED
																	// ADDRESS
							address.poBox = cursor.getString(columns[4]);// POBOX

							int type = cursor.getInt(columns[1]);
							String typeValue = null;

							if (type == 0) {
								String label = cursor.getString(columns[2]);

								if (TextUtils.isEmpty(label)) {
									label = " ";
								}

								typeValue = "~" + label;
							} else {
								typeValue = String.valueOf(type);
							}

							address.type = typeValue;

							if (contact.addresses == null) {
								contact.addresses = new ArrayList<ContactAddress>(2);
							}

							contact.addresses.add(address);
						} else if (Note.CONTENT_ITEM_TYPE.equals(mime)) {
							// Notes, nicknames and websites keep only a non-empty DATA1 as a plain
							// string, with no type.
							String data = cursor.getString(columns[0]);

							if (!TextUtils.isEmpty(data)) {
								if (contact.notes == null) {
									contact.notes = new ArrayList<String>(2);
								}

								contact.notes.add(data);
							}
						} else if (Nickname.CONTENT_ITEM_TYPE.equals(mime)) {
							String data = cursor.getString(columns[0]);

							if (!TextUtils.isEmpty(data)) {
								if (contact.nicknames == null) {
									contact.nicknames = new ArrayList<String>(2);
								}

								contact.nicknames.add(data);
							}
						} else if (Organization.CONTENT_ITEM_TYPE.equals(mime)) {
						    // Organizations become key company (DATA1) and value title (DATA4);
						    // the row is kept when either is present, so one side may be null.
						    String company = cursor.getString(columns[0]);
							String task = cursor.getString(columns[3]);
						    
							if (!TextUtils.isEmpty(company)
									|| !TextUtils.isEmpty(task)) {
								if (contact.organizations == null) {
									contact.organizations = new ArrayList<SortableKeyValue>(2);
								}
								
								item = new SortableKeyValue(company, task);
								
								contact.organizations.add(item);
							}
						} else if (Website.CONTENT_ITEM_TYPE.equals(mime)) {
							String data = cursor.getString(columns[0]);

							if (!TextUtils.isEmpty(data)) {
								if (contact.websites == null) {
									contact.websites = new ArrayList<String>(2);
								}

								contact.websites.add(data);
							}
						} else if (Event.CONTENT_ITEM_TYPE.equals(mime)) {
							// Events use DATA1 as the date and the same numeric-or-"~label" key as
							// phones.
							int type = cursor.getInt(columns[1]);
							String typeValue = null;
							String data = cursor.getString(columns[0]);

							if (type == 0) {
								// 自定义标签
								String label = cursor.getString(columns[2]);

								if (TextUtils.isEmpty(label)) {
									label = " ";
								}

								typeValue = "~" + label;
							} else {
								typeValue = String.valueOf(type);
							}

							if (!TextUtils.isEmpty(typeValue) 
									|| !TextUtils.isEmpty(data)) {
								item = new SortableKeyValue(typeValue, data);

								if (contact.events == null) {
									contact.events = new ArrayList<SortableKeyValue>(2);
								}

								contact.events.add(item);
							}
						}
					}
				} 

				while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// Returns every ContactData in the map, including raw contacts that matched no Data rows.
		return SparseArrayUtils.toList(contactIds);
	}
	
	/**
	 * Inserts count raw contacts owned by the cached local account in one batch and returns their
	 * new ids in insert order, parsed from the result URIs. Returns null when count is zero or
	 * less or when the batch yields no results. If ensureLocalPhoneAccount has not found an
	 * account, both owner values written are null.
	 */
	public static long[] insertEmptyRawContacts(Context context, int count) throws OperationApplicationException, RemoteException {
		long[] ids = null;

		if (count > 0) {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			// One ContentValues object serves every insert, since all rows carry the same owner.
			ContentValues values = new ContentValues();
			values.put(RawContacts.ACCOUNT_NAME, localAccountName);
			values.put(RawContacts.ACCOUNT_TYPE, localAccountType);

			for (int i = 0; i < count; i++) {
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.RawContacts.CONTENT_URI)
						.withValues(values)
						.build());
			}
			
			ContentProviderResult[] results = context.getContentResolver()
					.applyBatch(ContactsContract.AUTHORITY, ops);

			if(results != null && results.length != 0) {
				ids = new long[results.length];
				
				for (int i = 0; i < results.length; i++) {
					Uri uri = results[i].uri;					
					ids[i] = ContentUris.parseId(uri);
				}
			}
		} 

		return ids;
	}

	/**
	 * 插入新建联系人
	 * <p>注意：以Batch的方式操作；一次最多50个联系人，超过时抛出异常.</p> 
	 */
	static long insertContactSlice(Context context, List<ContactData> contacts) 
			throws OperationApplicationException, RemoteException {
		// Two batches run in order: first the empty raw contacts, then their data rows, because
		// each data insert needs a raw id that exists only after the first batch commits. Returns
		// the id of the last raw contact created, -1 when the id count does not match, and 0 for
		// empty input.
		long start = System.currentTimeMillis();
		long ret = 0;

		if(CollectionUtils.isEmpty(contacts)) {
			return ret;
		}
		
		final int MAX_OPERATION_SIZE = 50;
		// More than 50 contacts fails at once; fastInsertContacts cuts its input into slices that
		// never exceed this.
		if(contacts.size() > MAX_OPERATION_SIZE) {
			throw new OperationApplicationException(
					"The maximum number contacts for sliceInsertContacts is " + MAX_OPERATION_SIZE);
		}
		
		Logger.verbose(ContactDBUtil.class.getSimpleName(), 
				"sliceInsertContacts3 start...");
		
		ContentResolver resolver = context.getContentResolver();

		final int size = contacts.size();

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		// 由于需要批量操作 所以需要提前获取插入索引(rawContactId) 再做后续的数据批量拼接
		long[] ids = insertEmptyRawContacts(context, size);
		
		// Every contact needs its own id; on a mismatch no data rows are written and -1 is
		// returned.
		if(ids == null || ids.length != size) {
			Logger.error(ContactDBUtil.class.getSimpleName(), "createEmptyIDs return ids length: %d", ids ==null?0:ids.length);
			
			return -1;
		}
		
		if(Logger.isDebugEnabled()) {
			if(size == 1) {
				Logger.debug(ContactDBUtil.class.getSimpleName(), "IDS: %d", ids[0]);
			} else if(size == 2) {
				Logger.debug(ContactDBUtil.class.getSimpleName(), "IDS: %d, %d", ids[0], ids[1]);
			} else if(size >= 3) {
				Logger.debug(ContactDBUtil.class.getSimpleName(), "IDS: %d, %d, %d...", ids[0], ids[1], ids[2]);
			}
		}
		
		long createEmptyRawIdsElapsed = System.currentTimeMillis();
		Logger.verbose(ContactDBUtil.class.getSimpleName(), 
				"sliceInsertContacts3 createEmptyIDs elapsed: %d", 
				(createEmptyRawIdsElapsed - start));
		
		int index = 0;
		// Ids are handed out in list order, so the i-th contact gets ids[i], and contactId on each
		// input object is overwritten with its new raw id.
		for (ContactData contact : contacts) {
			contact.contactId = ids[index++];
			ArrayList<ContentProviderOperation> buildInsertOperations = ContactDBUtil.buildInsertOperations(contact);
			
			// Skipped when buildInsertOperations returns nothing, which it does for a contactId of
			// zero or less.
			if (CollectionUtils.isEmpty(buildInsertOperations)) {
				continue;
			}
			
			operations.addAll(buildInsertOperations);
		}
		
		long end = System.currentTimeMillis();
		Logger.verbose(ContactDBUtil.class.getSimpleName(), 
				"sliceInsertContacts3 Traversal contacts elapsed: %d", (end-createEmptyRawIdsElapsed));
		
		// The last id is taken before the data batch runs, so it is returned whether or not any
		// data operation was built.
		ret = ids[size - 1];

		ContentProviderResult[] results;
		// The raw contacts from insertEmptyRawContacts are already committed when this batch runs;
		// an exception here propagates to the caller.
		if(!operations.isEmpty()) {
			results = resolver
					.applyBatch(ContactsContract.AUTHORITY, operations);		

			if(results == null || results.length == 0) {
				Logger.error(ContactDBUtil.class.getSimpleName(), 
						"sliceInsertContacts3 applyBatch return nothing, operations count: %d", operations.size());
			}
		}

		end = System.currentTimeMillis();
		Logger.verbose(ContactDBUtil.class.getSimpleName(), 
				"sliceInsertContacts3 elapsed %d ms, insert contact size: %d", 
				(end-start), size);

		return ret;
	}
	
	/**
	 * Builds Data insert operations for one contact that already has a raw id: a StructuredName
	 * row with displayName first, then one row per phone, email, address, IM, organization, note,
	 * nickname, website and event. Returns null when contactId is zero or less. Keys follow the
	 * reading form: "~Home" sets TYPE 0 (PROTOCOL -1 for IM) with label "Home", while a key such
	 * as "2" is passed directly as the TYPE value.
	 */
	static ArrayList<ContentProviderOperation> buildInsertOperations(ContactData contact) {
		ArrayList<ContentProviderOperation> operations = null;
		if(contact.contactId <= 0) {
			return operations;
		}
		
		operations = new ArrayList<ContentProviderOperation>();
		
		long rawContactId = contact.contactId;
		Uri uri = ContactsContract.Data.CONTENT_URI;
		
		operations.add(ContentProviderOperation
				.newInsert(uri)
				.withValue(Data.RAW_CONTACT_ID, rawContactId)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, contact.displayName)
				.build());
		
		if (!CollectionUtils.isEmpty(contact.phones)) {
			for (SortableKeyValue item : contact.phones) {
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(uri)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
						.withValue(Phone.NUMBER, item.value);

				// A key of "~ " yields a label of one space, the value queryContactDetails stores
				// for an empty label.
				if (item.key != null && item.key.startsWith("~")) {
					builder.withValue(Phone.TYPE, 0); // 标签id(自定义使用0)
					builder.withValue(Phone.LABEL, item.key.substring("~".length())); // 标签
																						// 类型（电话，邮件等）	
				} else {
					builder.withValue(Phone.TYPE, item.key); // 标签类型id
				}

				operations.add(builder.build());
			}
		}
		
		if (!CollectionUtils.isEmpty(contact.emails)) {
			for (SortableKeyValue item : contact.emails) {
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(uri)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
						.withValue(Email.DATA, item.value);

				if (item.key != null && item.key.startsWith("~")) {
					builder.withValue(Email.TYPE, 0); // 标签id(默认或自定义使用0)
					builder.withValue(Email.LABEL, item.key.substring("~".length())); // 自定义标签
				} else {
					builder.withValue(Email.TYPE, item.key); // 标签类型id
				}

				operations.add(builder.build());
			}
		}
		
		if (!CollectionUtils.isEmpty(contact.addresses)) {
			for (ContactAddress address : contact.addresses) {

				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(uri)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
						.withValue(StructuredPostal.STREET,
								address.address)// ADDRESS
						.withValue(StructuredPostal.CITY,
								address.city)// CITY
						.withValue(StructuredPostal.REGION,
								address.region)// REGION
						.withValue(StructuredPostal.POSTCODE,
								address.postCode)// POSTCODE
						.withValue(StructuredPostal.FORMATTED_ADDRESS,
								address.formatAddress)// FORMATTED
						.withValue(StructuredPostal.POBOX,
								address.poBox);

				// address
				// 注意：DATA2 = 0 时，DATA3 标签有效
				if (address.type != null && address.type.startsWith("~")) {
					builder.withValue(StructuredPostal.TYPE, 0);
					builder.withValue(StructuredPostal.LABEL,
							address.type.substring("~".length()));
				} else {
					builder.withValue(StructuredPostal.TYPE, address.type);
				}

				operations.add(builder.build());
			}
			
		}
		
		if (!CollectionUtils.isEmpty(contact.ims)) {
			for (SortableKeyValue item : contact.ims) {
				
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(uri)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE)
						.withValue(Im.DATA, item.value);
				
				if (item.key != null && item.key.startsWith("~")) {
					builder.withValue(Im.PROTOCOL, -1); // 协议id(自定义使用-1)
					builder.withValue(Im.CUSTOM_PROTOCOL, item.key.substring("~".length())); // 自定义协议
				} else {
					builder.withValue(Im.PROTOCOL, item.key); // 协议类型id
				}

				operations.add(builder.build());
			}
		}

		if (!CollectionUtils.isEmpty(contact.organizations)) {
		    
		    for (SortableKeyValue item : contact.organizations) {

				// COMPANY comes from the key and TITLE from the value, the pairing
				// queryContactDetails reads back.
				operations.add(ContentProviderOperation
						.newInsert(uri)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
						.withValue(Organization.COMPANY, item.key)// COMPANY
						.withValue(Organization.TITLE, item.value)
						.build());
			}
		}

		if (!CollectionUtils.isEmpty(contact.notes)) {
			for (String item : contact.notes) {
				
				operations.add(ContentProviderOperation
						.newInsert(uri)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
						.withValue(Note.NOTE, item)
						.build());
			}
		}

		if (!CollectionUtils.isEmpty(contact.nicknames)) {
			for (String item : contact.nicknames) {
				
				operations.add(ContentProviderOperation
						.newInsert(uri)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE)
						.withValue(Nickname.NAME, item)
						.build());
			}
		}

		if (!CollectionUtils.isEmpty(contact.websites)) {

			for (String item : contact.websites) {
				
				operations.add(ContentProviderOperation
						.newInsert(uri)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
						.withValue(Website.DATA, item)
						.build());
			}
		}

		if (!CollectionUtils.isEmpty(contact.events)) {

			for (SortableKeyValue item : contact.events) {
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(uri)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
						.withValue(Event.START_DATE, item.value);

				if (item.key != null && item.key.startsWith("~")) {
					builder.withValue(Event.TYPE, 0); // 标签id(默认或自定义使用0)
					builder.withValue(Event.LABEL, item.key.substring("~".length())); // 自定义标签
				} else {
					builder.withValue(Event.TYPE, item.key); // 标签类型id
				}

				operations.add(builder.build());
			}
		}
		
		return operations;
	}
	
	/**
	 * 对联系人数超过50的分组插入，每组最多50个联系人
	 */
	public static long fastInsertContacts(Context context,
			List<ContactData> contacts) throws OperationApplicationException,
			RemoteException, InterruptedException {
		// Inserts contacts in slices of at most 50 through insertContactSlice, checking for
		// interruption before each slice. Returns what the last slice returned: the id of its last
		// raw contact, or -1. Slices already inserted stay when a later one throws.
		long ret = 0L;
		
		if(CollectionUtils.isEmpty(contacts)) {
			return ret;
		}
		
		long beginOperation = System.currentTimeMillis();
		
		// 按50一组分割插入，最后不足50的一组单独插入
		final int periodSize = 50;
		final int size = contacts.size();
		int beginIndex = 0;
		int endIndex;

		// Full slices run while more than 50 remain past beginIndex. 120 contacts give [0,50) and
		// [50,100) here and [100,120) below; 100 contacts give [0,50) here and [50,100) below, so
		// the remainder is never empty when it runs.
		while (contacts.size() > beginIndex + periodSize) {
			if(Thread.interrupted()) {
				throw new InterruptedException("fastInsertContacts2 interrupted");
			}
			
			endIndex = beginIndex + periodSize;
			// subList is a view, so insertContactSlice setting contactId updates the caller's
			// objects.
			List<ContactData> subContacts = contacts.subList(beginIndex, endIndex);

			ret = insertContactSlice(context, subContacts);
			
			beginIndex = endIndex;
		}

		if(Thread.interrupted()) {
			throw new InterruptedException("fastInsertContacts2 interrupted");
		}
		
		// 继续插入 cur -> length
		if (beginIndex < size) {
			List<ContactData> subContacts = contacts.subList(beginIndex, size);

			ret = insertContactSlice(context, subContacts);
		}

		long end = System.currentTimeMillis();
		Logger.verbose(ContactDBUtil.class.getSimpleName(),
				"fastInsertContacts2 elapsed %d ms, insert contact size: %d", 
				(end - beginOperation), size);
		
		return ret;
	}
	
	/**
	 * 删除联系人
	 */
	public static int deleteContacts(Context context, List<ContactData> contacts) 
			throws OperationApplicationException, RemoteException {
		// Deletes each contact with a positive contactId in one batch: first its Data rows, then
		// its raw contact through a URI flagged as sync adapter, which makes the provider remove
		// the row instead of only marking it deleted. Returns the number of raw contacts removed.
		int ret = 0;

		if(CollectionUtils.isEmpty(contacts)) {
			return ret;
		}
		
		long start = System.currentTimeMillis();
		ContentResolver resolver = context.getContentResolver();
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		final Uri RAWCONTACTS_FOR_ADAPTER_URI = Uri.parse(
				ContactsContract.RawContacts.CONTENT_URI.toString()
				+ "?"
				+ ContactsContract.CALLER_IS_SYNCADAPTER
				+ "=true");

		for (ContactData c : contacts) {
			if(c.contactId > 0) {
				operations.add(ContentProviderOperation
								.newDelete(ContactsContract.Data.CONTENT_URI)
								.withSelection(
										ContactsContract.Data.RAW_CONTACT_ID
												+ " = "
												+ c.contactId,
										null)
								.build());

				operations.add(ContentProviderOperation
						.newDelete(RAWCONTACTS_FOR_ADAPTER_URI)
						.withSelection(
								ContactsContract.RawContacts._ID
										+ "=" + c.contactId,
								null)
						.build());
			}
		}

		if (!operations.isEmpty()) {
			ContentProviderResult[] results = resolver.applyBatch(ContactsContract.AUTHORITY, operations);
			// Operations go in pairs, Data delete then raw delete, so odd result indices hold raw
			// contact counts; with three contacts, results 1, 3 and 5 are summed.
			for (int i = 1; results != null && i < results.length; i += 2) {
				ret += results[i].count;
			}
		}

		long end = System.currentTimeMillis();
		Logger.verbose(ContactDBUtil.class.getSimpleName(), 
				"deleteContacts elapsed %d ms, deleted contact size: %d", 
				(end-start), ret);

		return ret;
	}
	
	/**
	 * 更新历史联系人
	 * <p>注意：以Batch的方式操作；每批累计超过50个操作时提交.</p> 
	 */
	public static int updateContacts(Context context,
			List<ContactPair> contactPairs) throws OperationApplicationException,
			RemoteException, InterruptedException {
		// Builds diff operations for each pair and applies them in batches of about 50 operations.
		// Returns the number of pairs that produced any operation. A pair's operations are never
		// split across two batches.
		int count = 0;
		
		if(CollectionUtils.isEmpty(contactPairs)) {
			return count;
		}
		
		long start = System.currentTimeMillis();
		ContentResolver resolver = context.getContentResolver();

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		
		for (ContactPair contactPair : contactPairs) {
			if(Thread.interrupted()) {
				throw new InterruptedException("updateContacts interrupted");
			}
			
			ArrayList<ContentProviderOperation> buildUpdateOperations = ContactDBUtil.buildUpdateOperations(contactPair);
			if(CollectionUtils.isEmpty(buildUpdateOperations)) {
				continue;
			}
			
			count++;

			// When a pair would push the pending list past 50 and nothing is pending, its
			// operations go alone, even above 50. Otherwise they are appended and the whole list
			// goes, so 45 pending plus a pair's 10 gives a batch of 55.
			if (operations.size() + buildUpdateOperations.size() > 50) {
				if (operations.isEmpty()) {
					// NOTE slice
					resolver.applyBatch(ContactsContract.AUTHORITY, buildUpdateOperations);
				} else {
					operations.addAll(buildUpdateOperations);

					resolver.applyBatch(ContactsContract.AUTHORITY, operations);
					
					operations.clear();
				}
			} else {
				operations.addAll(buildUpdateOperations);
			}
		}
		
		// Sends whatever is still pending below the limit.
		if (operations.size() > 0) {
			resolver.applyBatch(ContactsContract.AUTHORITY, operations);
		}
		
		long end = System.currentTimeMillis();
		Logger.verbose(ContactDBUtil.class.getSimpleName(), 
				"updateContacts elapsed %d ms, update contact size: %d", 
				(end-start), count);

		return count;
	}
	
	/**
	 * Turns the difference between pair.before and pair.after into Data operations on the raw
	 * contact id of pair.after. It updates the StructuredName row when display names differ, then
	 * for each kind inserts items found only in after and deletes items found only in before.
	 * Returns null when before is null and an empty list when nothing differs. before's lists are
	 * changed in place through subtractList, so a second run on the same pair gives a different
	 * result.
	 */
	public static ArrayList<ContentProviderOperation> buildUpdateOperations(ContactPair pair) {
		ArrayList<ContentProviderOperation> operations = null;
		
		final ContactData first = pair.before;
		
		if (first == null) {
			return operations;
		}

		final ContactData second = pair.after;

		final List<SortableKeyValue> validPhones;
		final List<SortableKeyValue> validPhones2;
		final List<SortableKeyValue> validEmails;
		final List<SortableKeyValue> validEmails2;
		final List<SortableKeyValue> validIms;
		final List<SortableKeyValue> validIms2;
		final List<String> validNickNames;
		final List<String> validNickNames2;
		final List<ContactAddress> validAddresses;
		final List<ContactAddress> validAddresses2;
		final List<SortableKeyValue> validOrganizations;
		final List<SortableKeyValue> validOrganizations2;
		final List<String> notes, websites;

		final long rawContactId = second.contactId;
		Uri uri = ContactsContract.Data.CONTENT_URI;
		
		operations = new ArrayList<ContentProviderOperation>();
		
		// name比较
		if (!InputValidator.isEqual(second.displayName, first.displayName)) {
			// Only the existing StructuredName row of this raw contact, matched by raw id and
			// mimetype, is updated; nothing is inserted if that row is missing.
			String selection = ContactsContract.Data.RAW_CONTACT_ID
					+ " = ? AND "
					+ ContactsContract.Data.MIMETYPE
					+ " = ?";
			String[] selectionArgs = new String[] { String.valueOf(rawContactId),
					StructuredName.CONTENT_ITEM_TYPE };
			
			operations.add(ContentProviderOperation
					.newUpdate(uri)
					.withSelection(selection, selectionArgs)
					.withValue(StructuredName.FAMILY_NAME, null)
					.withValue(StructuredName.DISPLAY_NAME, second.displayName)
					.build());
		}

		// subtractList 会从 first 的列表中移除 second 中已有的项，剩下的即为需要删除的项
		validPhones = subtractList(second.phones, first.phones);
		// With after [A,B] and before [A,C], validPhones is [B] and before.phones is cut to [C],
		// the item to delete. If either list is empty nothing is cut: an empty after list deletes
		// every before phone, and an empty before list inserts every after phone.
		validPhones2 = first.phones;
		if (!CollectionUtils.isEmpty(validPhones)) {
			for (SortableKeyValue item : validPhones) {
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(uri)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
						.withValue(Phone.NUMBER, item.value);

				if (item.key != null && item.key.startsWith("~")) {
					builder.withValue(Phone.TYPE, 0); // 标签id(自定义使用0)
					builder.withValue(Phone.LABEL, item.key.substring("~".length())); // 标签
																						// 类型（电话，邮件等）
				} else {
					builder.withValue(Phone.TYPE, item.key); // 标签类型id
				}

				operations.add(builder.build());
			}
		}

		// Deletes are queued after the inserts of the same kind, so within one batch the provider
		// runs those inserts first.
		if (!CollectionUtils.isEmpty(validPhones2)) {
			for (SortableKeyValue item : validPhones2) {

				String phoneNum = (String) item.value;

				// Matches on the number alone, ignoring type and label. Every row of this raw
				// contact with that NUMBER, ignoring spaces and dashes, is removed.
				operations.add(ContentProviderOperation
						.newDelete(uri)
							.withSelection(
								Data.RAW_CONTACT_ID
										+ " = ? and "
										+ Data.MIMETYPE
										+ " = ? and replace(replace("
										+ Phone.NUMBER
										+ ", ' ', ''), '-', '') = ?",
								new String[] { String.valueOf(rawContactId),
										Phone.CONTENT_ITEM_TYPE, phoneNum })
						.build());
			}
		}
		
		validEmails = subtractList(second.emails, first.emails);
		validEmails2 = first.emails;
		if (!CollectionUtils.isEmpty(validEmails)) {
			for (SortableKeyValue item : validEmails) {

				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(uri)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
						.withValue(Email.DATA, item.value);

				if (item.key != null && item.key.startsWith("~")) {
					builder.withValue(Email.TYPE, 0); // 标签id(默认或自定义使用0)
					builder.withValue(Email.LABEL, item.key.substring("~".length())); // 自定义标签
				} else {
					builder.withValue(Email.TYPE, item.key); // 标签类型id
				}

				operations.add(builder.build());
			}
		}
		
		if (!CollectionUtils.isEmpty(validEmails2)) {
			for (SortableKeyValue item : validEmails2) {

				String email = (String) item.value;

				// Email and IM rows are matched on their DATA value alone, so every row of this
				// raw contact holding that value is removed, whatever its type.
				operations.add(ContentProviderOperation
						.newDelete(uri)
						.withSelection(
								Data.RAW_CONTACT_ID
										+ " = ? and "
										+ Data.MIMETYPE
										+ " = ? and "
										+ Email.DATA
										+ " = ?",
								new String[] {
										String.valueOf(rawContactId),
										Email.CONTENT_ITEM_TYPE,
										email })
						.build());
			}
		}
		
		validAddresses = subtractList(second.addresses, first.addresses);
		validAddresses2 = first.addresses;
		if (!CollectionUtils.isEmpty(validAddresses)) {
			for (ContactAddress address : validAddresses) {

				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(uri)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(Data.MIMETYPE,
								StructuredPostal.CONTENT_ITEM_TYPE)
						.withValue(StructuredPostal.STREET,
								address.address)// ADDRESS
						.withValue(StructuredPostal.CITY,
								address.city)// CITY
						.withValue(StructuredPostal.REGION,
								address.region)// REGION
						.withValue(StructuredPostal.POSTCODE,
								address.postCode)// POSTCODE
						.withValue(StructuredPostal.FORMATTED_ADDRESS,
								address.formatAddress)// FORMATTED
						.withValue(StructuredPostal.POBOX,
								address.poBox);

				// address
				// 注意：DATA2 = 0 时，DATA3 标签有效
				if (address.type != null && address.type.startsWith("~")) {
					builder.withValue(StructuredPostal.TYPE, 0);
					builder.withValue(StructuredPostal.LABEL,
							address.type.substring("~".length()));
				} else {
					builder.withValue(StructuredPostal.TYPE, address.type);
				}

				operations.add(builder.build());
			}
			
		}
		
		// Only non-empty address fields join the selection; an address with every field empty
		// matches every postal row of the raw contact. An address with only street and city set
		// adds two conditions, for four bound arguments in all.
		if (!CollectionUtils.isEmpty(validAddresses2)) {
			for (ContactAddress address : validAddresses2) {

				StringBuilder selection = new StringBuilder(Data.RAW_CONTACT_ID + " = ? and "
						+ Data.MIMETYPE + " = ?");
				List<String> selectionArgs = new ArrayList<String>();
				selectionArgs.add(String.valueOf(rawContactId));
				selectionArgs.add(StructuredPostal.CONTENT_ITEM_TYPE);

				if (!TextUtils.isEmpty(address.address)) {
					selection.append(" and ").append(StructuredPostal.STREET).append(" =?");
					selectionArgs.add(address.address);
				}

				if (!TextUtils.isEmpty(address.city)) {
					selection.append(" and ").append(StructuredPostal.CITY).append(" =?");
					selectionArgs.add(address.city);
				}

				if (!TextUtils.isEmpty(address.region)) {
					selection.append(" and ").append(StructuredPostal.REGION).append(" =?");
					selectionArgs.add(address.region);
				}

				if (!TextUtils.isEmpty(address.postCode)) {
					selection.append(" and ").append(StructuredPostal.POSTCODE).append(" =?");
					selectionArgs.add(address.postCode);
				}
				if (!TextUtils.isEmpty(address.formatAddress)) {
					selection.append(" and ").append(StructuredPostal.FORMATTED_ADDRESS).append(" =?");
					selectionArgs.add(address.formatAddress);
				}

				if (!TextUtils.isEmpty(address.poBox)) {
					selection.append(" and ").append(StructuredPostal.POBOX).append(" =?");
					selectionArgs.add(address.poBox);
				}

				operations.add(ContentProviderOperation
						.newDelete(uri)
						.withSelection(selection.toString(),
								selectionArgs.toArray(new String[0]))
						.build());
			}
		}
		
		validIms = subtractList(second.ims, first.ims);
		validIms2 = first.ims;
		if (!CollectionUtils.isEmpty(validIms)) {
			for (SortableKeyValue item : validIms) {
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(uri)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE)
						.withValue(Im.DATA, item.value);

				if (item.key != null && item.key.startsWith("~")) {
					builder.withValue(Im.PROTOCOL, -1); // 协议id(自定义使用-1)
					builder.withValue(Im.CUSTOM_PROTOCOL, item.key.substring("~".length())); // 自定义协议
				} else {
					builder.withValue(Im.PROTOCOL, item.key); // 协议类型id
				}

				operations.add(builder.build());
			}
		}

		if (!CollectionUtils.isEmpty(validIms2)) {
			for (SortableKeyValue item : validIms2) {

				String im = (String) item.value;

				operations.add(ContentProviderOperation
						.newDelete(uri)
						.withSelection(
								Data.RAW_CONTACT_ID
										+ " = ? and "
										+ Data.MIMETYPE
										+ " = ? and "
										+ Im.DATA
										+ " = ?",
								new String[] { String.valueOf(rawContactId),
										Im.CONTENT_ITEM_TYPE, im })
						.build());
			}
		}

		validOrganizations = subtractList(second.organizations, first.organizations);
		validOrganizations2 = first.organizations;
		
		if (!CollectionUtils.isEmpty(validOrganizations)) {
		    
		    for (SortableKeyValue item : validOrganizations) {

				operations.add(ContentProviderOperation
						.newInsert(uri)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
						.withValue(Organization.COMPANY, item.key)// COMPANY
						.withValue(Organization.TITLE, item.value)
						.build());
			}
		}
		
		// Same rule for organizations: company and title join the selection only when non-empty.
		if (!CollectionUtils.isEmpty(validOrganizations2)) {
			for (SortableKeyValue item : validOrganizations2) {

				StringBuilder selection = new StringBuilder(Data.RAW_CONTACT_ID + " = ? and "
						+ Data.MIMETYPE + " = ?");
				List<String> selectionArgs = new ArrayList<String>();
				selectionArgs.add(String.valueOf(rawContactId));
				selectionArgs.add(Organization.CONTENT_ITEM_TYPE);

				// COMPANY
				if (!TextUtils.isEmpty(item.key)) {
					selection.append(" and ").append(Organization.COMPANY).append(" =?");
					selectionArgs.add(item.key);
				}

				if (!TextUtils.isEmpty((CharSequence) item.value)) {
					selection.append(" and ").append(Organization.TITLE).append(" =?");
					selectionArgs.add((String) item.value);
				}

				operations.add(ContentProviderOperation
						.newDelete(uri)
						.withSelection(selection.toString(),
								selectionArgs.toArray(new String[0]))
						.build());
			}
		}

		// Notes, nicknames, websites and events use the same subtract step; their delete loops
		// read the trimmed before lists directly.
		notes = subtractList(second.notes, first.notes);
		
		if (!CollectionUtils.isEmpty(notes)) {
			for (String item : notes) {
				operations.add(ContentProviderOperation
						.newInsert(uri)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
						.withValue(Note.NOTE, item)
						.build());
			}
		}
		
		if (!CollectionUtils.isEmpty(first.notes)) {
			for (String item : first.notes) {
				operations.add(ContentProviderOperation
						.newDelete(uri)
						.withSelection(
								Data.RAW_CONTACT_ID
										+ " = ? and "
										+ Data.MIMETYPE
										+ " = ? and "
										+ Note.NOTE
										+ " = ?",
								new String[] { String.valueOf(rawContactId),
										Note.CONTENT_ITEM_TYPE, item })
						.build());
			}
		}

		// nick name
		validNickNames = subtractList(second.nicknames,
				first.nicknames);
		
		validNickNames2 = first.nicknames;

		if (!CollectionUtils.isEmpty(validNickNames)) {
			for (String item : validNickNames) {
				operations.add(ContentProviderOperation
						.newInsert(uri)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE)
						.withValue(Nickname.NAME, item)
						.build());
			}
		}

		if (!CollectionUtils.isEmpty(validNickNames2)) {
			for (String item : validNickNames2) {

				operations.add(ContentProviderOperation.newDelete(uri)
						.withSelection(
								Data.RAW_CONTACT_ID
										+ " = ? and "
										+ Data.MIMETYPE
										+ " = ? and "
										+ Nickname.NAME
										+ " = ?",
								new String[] {
										String.valueOf(rawContactId),
										Nickname.CONTENT_ITEM_TYPE,
										item }).build());
			}
		}
		
		// Website.URL and Website.DATA name the same column, so rows written by either insert path
		// are matched by the delete below.
		websites = subtractList(second.websites, first.websites);
		if (!CollectionUtils.isEmpty(websites)) {

			for (String item : websites) {
				operations.add(ContentProviderOperation
						.newInsert(uri)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
						.withValue(Website.URL, item).build());
			}
		}
		
		if (!CollectionUtils.isEmpty(first.websites)) {

			for (String item : first.websites) {
				operations.add(ContentProviderOperation
						.newDelete(uri)
						.withSelection(
								Data.RAW_CONTACT_ID
										+ " = ? and "
										+ Data.MIMETYPE
										+ " = ? and "
										+ Website.URL
										+ " = ?",
								new String[] { String.valueOf(rawContactId),
										Website.CONTENT_ITEM_TYPE, item })
						.build());
			}
		}
		
		// event
		List<SortableKeyValue> events = subtractList(second.events, first.events);

		if (!CollectionUtils.isEmpty(events)) {

			for (SortableKeyValue item : events) {
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(uri)
						.withValue(Data.RAW_CONTACT_ID, rawContactId)
						.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
						.withValue(Event.START_DATE, item.value);

				if (item.key != null && item.key.startsWith("~")) {
					builder.withValue(Event.TYPE, 0); // 标签id(默认或自定义使用0)
					builder.withValue(Event.LABEL, item.key.substring("~".length())); // 自定义标签
				} else {
					builder.withValue(Event.TYPE, item.key); // 标签类型id
				}

				operations.add(builder.build());
			}
		}
		
		// Events are matched on START_DATE alone, regardless of type or label.
		if (!CollectionUtils.isEmpty(first.events)) {

			for (SortableKeyValue item : first.events) {

				String event = (String) item.value;

				operations.add(ContentProviderOperation
						.newDelete(uri)
						.withSelection(
								Data.RAW_CONTACT_ID
										+ " = ? and "
										+ Data.MIMETYPE
										+ " = ? and "
										+ Event.START_DATE
										+ " = ?",
								new String[] { String.valueOf(rawContactId),
										Event.CONTENT_ITEM_TYPE, event })
						.build());
			}
		}

		return operations;
	}
	
	/**
	 * Returns the elements of first that are not in second and, as a side effect, removes from
	 * second every element present in first. With first [A,B] and second [A,C], it returns a new
	 * list [B] and second becomes [C]. Matching uses the elements' equals through removeAll. When
	 * either list is null or empty, nothing is copied or changed and first itself is returned.
	 */
	public static <E> List<E> subtractList(List<E> first, List<E> second) {
		List<E> ret = first;

		if (!CollectionUtils.isEmpty(first) && !CollectionUtils.isEmpty(second)) {
			ret = new ArrayList<E>(first);
			ret.removeAll(second);

			second.removeAll(first);
		}

		return ret;
	}
	
	public static List<ContactData> mergeDuplicateContacts(Context context, List<ContactData> contacts) 
			throws OperationApplicationException, RemoteException {
		// Groups contacts by display name ignoring case. For each group of two or more that
		// ContactMerge reports as needing a merge, it replaces every duplicate subgroup with one
		// merged contact written through mergeContacts. The input list itself is edited and
		// returned; an empty or null list gives null.
		List<ContactData> ret = contacts;
		
		if(CollectionUtils.isEmpty(contacts)) {
			ret = null;
		} else {
			// 先按照名称归类
			HashMap<String, ContactMerge> mergeMap = new HashMap<String, ContactMerge>(contacts.size());

			for (ContactData c : contacts) {
				// displayName must be non-null here; "Li Lei" and "li lei" share the key "li lei".
				String key = c.displayName.toLowerCase();
				// 合并联系人信息
				ContactMerge merge = mergeMap.get(key);

				if (merge == null) {
					merge = new ContactMerge();
					merge.addContact(c);
					
					mergeMap.put(key, merge);
				} else {
					merge.addContact(c);
				}
			}

			Logger.debug(ContactDBUtil.class.getSimpleName(), 
					"need calc contact merge info....");
			
			for (ContactMerge merge : mergeMap.values()) {
				if (merge.size() > 1) {
					if (merge.needsMerge()) {
						List<ContactMerge> duplicates = merge.groupDuplicates();

						if (!CollectionUtils.isEmpty(duplicates)) {
							for (ContactMerge c : duplicates) {
								Logger.error(ContactDBUtil.class.getSimpleName(), 
										"need combile local contact %d", c.size());

								// The subgroup's contacts leave the list before merging and the
								// merged contact is appended at the end, so list order changes.
								contacts.removeAll(c.contacts);

								// Null name and phones let mergeContacts pick the longest name and
								// keep the phones gathered by mergeFrom.
								ContactData newContact = mergeContacts(context, c, null, null);
								contacts.add(newContact);
							}
						}
					}
				}
			}
		}

		return ret;
	}
	
	public static ContactData mergeContacts(Context context, ContactMerge merge, String targetName, List<SortableKeyValue> allPhoneNumbers) throws OperationApplicationException, RemoteException {
		// Picks one contact of the group as the survivor and builds a new ContactData from it
		// merged with the others. It then deletes the other raw contacts and rewrites the
		// survivor's data to the merged state, all in one batch. Needs at least two contacts. The
		// survivor is removed from merge.contacts, so afterwards that list holds only the deleted
		// contacts.
		if (merge.size() < 2) {
			throw new IllegalArgumentException("contact merge number lt 2");
		}

		final List<ContactData> contacts = merge.contacts;
		int editIndex = 0;
		ContactData finalContact = null;
		String finalName = targetName;

		// Without a target name, the longest non-empty display name wins, the first one on ties:
		// "Li", "Li Lei", "Li Lei" picks index 1. If every name is empty, finalContact stays null,
		// index 0 is used and finalName stays empty.
		if (TextUtils.isEmpty(finalName)) {
			int length = 0;
			String name;
			
			for (int i = 0, size = contacts.size(); i < size; i++) {
				ContactData c = contacts.get(i);

				if (!TextUtils.isEmpty(c.displayName)) {
					if (c.displayName.length() > length) {
						editIndex = i;

						finalContact = c;
						length = c.displayName.length();
						name = c.displayName;
						finalName = name;
					}
				}
			}

			Logger.debug(ContactDBUtil.class.getSimpleName(), 
					"combine contact to specified name: %s", finalName);
		} else {
			// With a target name, the first contact whose name equals it exactly is the survivor;
			// if none does, index 0 is used and still renamed to targetName.
			final int size = contacts.size();
			ContactData origin;
			boolean has = false;

			for (int i = 0; i < size; i++) {
				origin = contacts.get(i);

				if (finalName.equals(origin.displayName)) {
					has = true;
					editIndex = i;
					break;
				}
			}

			if ( has ) {
				finalContact = contacts.get(editIndex);
			}
		}

		if (finalContact == null) {
			finalContact = contacts.get(0);
		}
		// editIndex and finalContact point at the same element here, since both fall back to index
		// 0 when no name chose one.
		contacts.remove(editIndex);

		ContactData newContact = new ContactData();
		// 合并信息
		newContact.copyFrom(finalContact);
		newContact.displayName = finalName;

		for (ContactData origin : contacts) {
			newContact.mergeFrom(origin);
		}
		
		// A non-null allPhoneNumbers replaces the merged phones as a whole, so the update diff is
		// computed against that list.
		if (allPhoneNumbers != null) {
			newContact.phones = new ArrayList<SortableKeyValue>(allPhoneNumbers);
		}
		
		final Uri RAWCONTACTS_FOR_ADAPTER_URI = Uri.parse(
				ContactsContract.RawContacts.CONTENT_URI.toString()
				+ "?"
				+ ContactsContract.CALLER_IS_SYNCADAPTER
				+ "=true");
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// The other contacts are deleted the same way deleteContacts does it: Data rows first,
		// then the raw contact through the sync adapter URI.
		for (ContactData c : contacts) {
			if (c.contactId > 0) {
				ops.add(ContentProviderOperation
						.newDelete(ContactsContract.Data.CONTENT_URI)
						.withSelection(ContactsContract.Data.RAW_CONTACT_ID
								+ " = "
								+ c.contactId,
								null)
						.build());
				
				ops.add(ContentProviderOperation
						.newDelete(RAWCONTACTS_FOR_ADAPTER_URI)
						.withSelection(ContactsContract.RawContacts._ID
								+ "="
								+ c.contactId,
								null)
						.build());
				
			}
		}

		// The survivor is the before side, so buildUpdateOperations targets newContact.contactId
		// and trims the survivor's lists in place.
		ContactPair pair = new ContactPair();
		pair.before = finalContact;
		pair.after = newContact;
		ops.addAll(buildUpdateOperations(pair));
		
		ContentResolver resolver = context.getContentResolver();
		if (ops.size() > 0) {
			resolver.applyBatch(ContactsContract.AUTHORITY, ops);
		}
		
		return newContact;
	}

	static class XAccount extends Account {
		protected XAccount() {
			super(null);
		}
	}
}
