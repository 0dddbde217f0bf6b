/*
 * Sends a batch of contacts, plus optional ids to delete, as a signed POST to the address book
 * endpoint and turns the reply into a SyncRecord2 that is passed to deliver. The constructor picks
 * one of three upload forms by batch size: inline JSON in the jsonData parameter, zipped JSON
 * bytes posted as the "file" entity, or a zipped file on disk posted as "file". getParams,
 * getPostEntities and getPostFiles each check the compress and useFile flags, so for any batch
 * size at most one of them returns the items. parseResponse stores the server's id, ts, next flag,
 * amount and returned contacts in fields, and onSuccess later copies those fields into the
 * delivered record.
 */
package com.ralsadex.base.sync.contact;

import com.ralsadex.base.request.BaseRequest;
import com.ralsadex.base.request.PostRequest;
import com.ralsadex.base.request.RequestCallback;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.session.Ticket;
import com.ralsadex.base.session.UnAuthorizedException;
import com.ralsadex.base.sync.SyncJsonWriter;
import com.ralsadex.base.sync.SyncRecord2;
import com.ralsadex.base.utils.DirType;
import com.ralsadex.base.utils.HashMapUtils;
import com.ralsadex.base.utils.KeyValueStore;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.storage.DirectoryManager;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.util.CollectionUtils;
import com.ralsadex.framework.util.FileUtils;
import com.ralsadex.framework.util.ZipUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactSyncRequest extends BaseRequest<SyncRecord2>
      implements RequestCallback, PostRequest {

   private AccountManager2 session;
   /**
    * Copy of the contacts to upload; it is never null after construction and is empty when the
    * constructor got a null or empty collection.
    */
   private List<ContactData> items = null;
   /**
    * Contacts returned by the server, set by parseResponse; null when the reply has no non-empty
    * list, and cleared once onSuccess hands it over.
    */
   private List<ContactData> parsedItems = null;
   /**
    * Ids sent as the deleteId parameter; null unless setDeleteIds got a non-empty list.
    */
   private List<Long> deleteIds = null;
   /**
    * True for batches of 50 or more; it sends zip=1 and moves the items out of the parameter map
    * into a compressed upload.
    */
   private boolean compress;
   /**
    * Sent as the id parameter, then overwritten by the id of a successful reply and delivered as
    * endTime.
    */
   private long id;
   /**
    * Sent as the ts parameter, then overwritten by the reply's ts and delivered as startTime.
    */
   private long timestamp;
   /**
    * Set only together with compress, for 1000 or more contacts; it switches the compressed upload
    * from in-memory bytes to a file on disk.
    */
   private boolean useFile;
   private boolean hasMore;
   /**
    * The reply's amount, or -1 when the reply omits it; delivered as the record's count.
    */
   private int amount;

   /**
    * Copies the collection, so adding or removing elements in the caller's collection afterwards
    * does not change the upload.
    */
   public ContactSyncRequest(AccountManager2 session, long id, long timestamp, Collection<ContactData> list) {
      this.session = session;
      this.id = id;
      this.timestamp = timestamp;
      if (CollectionUtils.isEmpty(list)) {
         this.items = new ArrayList<ContactData>();
      }
      else {
         this.items = new ArrayList<ContactData>(list);
         // Example: 49 contacts leave both flags false, 50 to 999 set only compress, and 1000 or
         // more set both.
         if (list.size() >= 50) {
            // larger uploads are compressed, very large ones are sent as a file
            this.compress = true;
            this.useFile = list.size() >= 1000;
         }
      }
   }

   /**
    * Serialises each contact with toJson into one array string; a null or empty list gives "[]".
    */
   private String toJsonString(List<ContactData> list) throws JSONException {
      if (!CollectionUtils.isEmpty(list)) {
         JSONArray array = new JSONArray();
         for (ContactData data : list) {
            array.put(data.toJson());
         }
         return array.toString();
      }
      return "[]";
   }

   /**
    * Same as toJsonString but returns the array itself, and null rather than an empty array for a
    * null or empty list.
    */
   private JSONArray toJsonArray(List<ContactData> list) throws JSONException {
      if (!CollectionUtils.isEmpty(list)) {
         JSONArray array = new JSONArray();
         for (ContactData data : list) {
            array.put(data.toJson());
         }
         return array;
      }
      return null;
   }

   @Override
   public int parseResponse(JSONObject json) {
      int errorcode = 1;
      int status = json.optInt("status");
      if (status == -1) {
         errorcode = 9;
      }
      else if (status == 103) {
         errorcode = 14;
      }
      else if (status == 0) {
         long timestamp = json.optLong("ts");
         int next = json.optInt("next");
         long id = json.optLong("id");
         // Defaults to -1 so a reply without amount can be told apart from an amount of 0.
         int amount = json.optInt("amount", -1);

         Logger.debug(getClass().getSimpleName(), "ts: %d, next: %d, id: %d, amount: %d",
               timestamp, next, id, amount);

         List<ContactData> results = null;
         JSONArray array = json.optJSONArray("list");

         if (array != null && array.length() > 0) {
            results = new ArrayList<ContactData>();
            int length = array.length();
            for (int i = 0; i < length; i++) {
               JSONObject obj = array.optJSONObject(i);
               if (obj != null) {
                  // Entries that are not objects, that fromJson turns into null or that throw
                  // JSONException are dropped, so one bad entry does not fail the whole reply.
                  try {
                     ContactData data = ContactData.fromJson(obj);
                     if (data != null) {
                        results.add(data);
                     }
                  }
                  catch (JSONException e) {}
               }
            }
         }
         // Fields change only on status 0, so after an error they still hold the values the
         // request was sent with.
         this.id = id;
         this.hasMore = (next != 0);
         this.parsedItems = results;
         this.timestamp = timestamp;
         this.amount = amount;
         errorcode = 0;
      }

      return errorcode;
   }

   /**
    * Keeps a copy of a non-empty list and otherwise clears the ids; getParams reads this field, so
    * it has to be set before the parameters are built.
    */
   public void setDeleteIds(List<Long> deleteIds) {
      this.deleteIds = null;
      if (!CollectionUtils.isEmpty(deleteIds)) {
         this.deleteIds = new ArrayList<Long>(deleteIds);
      }
   }

   @Override
   public Map<String, String> getParams() {
      if (session.isAuthorized()) {
         AccountInfo account = session.getAccountInfo();
         Ticket ticket = session.getSession().findTicket(0);

         Map<String, String> map = new HashMap<String, String>(20);
         map.put("username", account.getAccountKey());
         map.put("token", ticket.getTokenString());
         map.put("ts", String.valueOf(this.timestamp));
         map.put("id", String.valueOf(this.id));
         map.put("zip", compress ? "1" : "0");
         // Uncompressed batches (under 50 contacts) carry the items here; if serialising throws,
         // "[]" is sent, so the request still goes out with no contacts.
         if (!compress) {
            String jsonData = "[]";
            try {
               jsonData = toJsonString(items);
            }
            catch (JSONException e) {}
            map.put("jsonData", jsonData);
         }
         if (!CollectionUtils.isEmpty(deleteIds)) {
            // Sent as a JSON array of numbers, so ids 3 and 7 become [3,7].
            JSONArray array = new JSONArray(deleteIds);
            map.put("deleteId", array.toString());
         }
         return map;
      }
      throw new UnAuthorizedException("not logined for syncing...");
   }

   @Override
   public Map<String, byte[]> getPostEntities() {
      if (!compress || useFile) {
         return null;
      }
      try {
         String jsonData = toJsonString(items);
         Map<String, byte[]> map = new HashMap<String, byte[]>(2);
         byte[] data = jsonData.getBytes("utf-8");
         map.put("file", ZipUtils.compressBytes(data, 0, data.length));
         return map;
      }
      catch (JSONException e) {
         Logger.error(e);
      }
      catch (IOException e) {
         Logger.error(e);
      }
      return null;
   }

   @Override
   public Map<String, File> getPostFiles() {
      // Writes the items to sms.json in the sync directory, compresses that into sms.zip and posts
      // sms.zip as "file". Returns null when there is no directory manager or on error.
      if (compress && useFile) {
         BufferedInputStream bis = null;
         BufferedOutputStream bos = null;
         try {
            DirectoryManager manager = (DirectoryManager) KeyValueStore.getInstance()
                  .get("dir");
            if (manager == null) {
               Logger.error(getClass().getSimpleName(), "no directory manager!!");
            }
            else {
               File dir = manager.getDirectory(DirType.sync.getIndex());
               if (!dir.exists()) {
                  FileUtils.createDir(dir.getAbsolutePath());
               }
               // items is non-empty here because useFile needs at least 1000 contacts, so
               // toJsonArray does not return null.
               JSONArray array = toJsonArray(items);

               File fd = null;
               String jsonFilePath = dir.getAbsolutePath() + File.separator + "sms.json";
               fd = new File(jsonFilePath);
               bos = new BufferedOutputStream(new FileOutputStream(fd));
               SyncJsonWriter.writeJsonArray(array, bos);
               // The JSON file is closed before it is reopened for reading, so all buffered bytes
               // are on disk when compression starts; bos is nulled so the finally block does not
               // close it again.
               bos.close();
               bos = null;

               FileInputStream fis = new FileInputStream(fd);
               bis = new BufferedInputStream(fis);
               String gzipFilePath = dir.getAbsolutePath() + File.separator + "sms.zip";
               fd = new File(gzipFilePath);
               FileOutputStream fos = new FileOutputStream(fd);
               bos = new BufferedOutputStream(fos);
               ZipUtils.compressStream(bis, bos);
               bis.close();

               bos.close();
               bos = null;

               Map<String, File> map = HashMapUtils.create();
               map.put("file", fd);
               return map;
            }
         }
         catch (JSONException e) {
            Logger.error(e);
         }
         catch (IOException e) {
            Logger.error(e);
         }
         finally {
            if (bos != null) {
               try {
                  bos.close();
               } catch (IOException e) {
               }
            }

            if (bis != null) {
               try {
                  bis.close();
               } catch (IOException e) {
               }
            }
         }
      }
      // Reached for batches under 1000, when no directory manager is registered under "dir", or
      // after an error.
      return null;
   }

   @Override
   public String getURL() {
      return UrlConfig.getAddressBookUrl();
   }

   @Override
   public boolean supportPost() {
      return true;
   }

   @Override
   public void onCancel() {
      SyncRecord2 record = new SyncRecord2();
      record.type = -5;
      deliver(record);
   }

   @Override
   public void onError(int errorcode) {
      SyncRecord2 record = new SyncRecord2();
      record.type = errorcode;
      deliver(record);
   }

   @Override
   public void onSuccess() {
      SyncRecord2 record = new SyncRecord2();
      if (!CollectionUtils.isEmpty(this.items)) {
         // lastSyncTime is filled with the contactId of the last contact in the upload list; with
         // an empty list it keeps its default.
         record.lastSyncTime = this.items.get(items.size() - 1).contactId;
      }
      record.endTime = this.id;
      record.startTime = this.timestamp;
      record.enabled = this.hasMore; // the has more flag
      record.type = 0;
      record.data = this.parsedItems;
      record.count = this.amount;

      // Clearing the reference leaves the record as the only holder of the returned contacts; a
      // second onSuccess would deliver null data.
      this.parsedItems = null;

      deliver(record);
   }

}
