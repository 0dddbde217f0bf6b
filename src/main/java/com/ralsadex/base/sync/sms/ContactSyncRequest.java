package com.ralsadex.base.sync.sms;

import com.ralsadex.base.request.BaseRequest;
import com.ralsadex.base.request.ResponseParser;
import com.ralsadex.base.request.PostRequest;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.session.Ticket;
import com.ralsadex.base.session.UnAuthorizedException;
import com.ralsadex.base.sync.SyncJsonWriter;
import com.ralsadex.base.sync.SyncRecord2;
import com.ralsadex.base.utils.DirType;
import com.ralsadex.base.utils.KeyValueStore;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.base.utils.HashMapUtils;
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
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts pending SMS messages and delete ids for one sync step, parses the reply, and delivers a
 * SyncRecord2 holding the server's next sync state.
 */
public class ContactSyncRequest extends BaseRequest<SyncRecord2> implements ResponseParser,
		PostRequest {
	private long timestamp;
	private long syncId;
	private boolean hasMore;
	private boolean compressed;
	private boolean fileMode;
	private AccountManager2 session;
	private List<SmsMessage> pendingEntries;
	private List<SmsMessage> fetchedEntries;
	private List<Long> deleteIds;
	private int amount;

	public ContactSyncRequest(AccountManager2 session, long syncId,
			long timestamp, Collection<SmsMessage> entries) {
		pendingEntries = null;
		fetchedEntries = null;
		deleteIds = null;
		this.session = session;
		this.syncId = syncId;
		this.timestamp = timestamp;
		if (CollectionUtils.isEmpty(entries)) {
			pendingEntries = new ArrayList<SmsMessage>();
		} else {
			pendingEntries = new ArrayList<SmsMessage>(entries);
			// Size picks the upload path: under 50 entries go inline as jsonData; 50 to 999 go as
			// a zipped "file" entity; 1000 or more are written to disk, zipped and sent as a
			// "file" upload.
			if (entries.size() >= 50) {
				compressed = true;
				fileMode = entries.size() >= 1000;
			}

		}
	}

	private String toJsonString(List<SmsMessage> collection)
			throws JSONException {
		if (!CollectionUtils.isEmpty(collection)) {
			JSONArray arr = new JSONArray();
			for (SmsMessage msg : collection) {
				JSONObject value = msg.toJson();
				arr.put(value);
			}

			return arr.toString();
		} else {
			// Unlike toJsonArray, an empty input gives "[]" here rather than null.
			return "[]";
		}
	}

	private JSONArray toJsonArray(List<SmsMessage> collection)
			throws JSONException {
		if (!CollectionUtils.isEmpty(collection)) {
			JSONArray arr = new JSONArray();
			for (SmsMessage msg : collection) {
				JSONObject value = msg.toJson();
				arr.put(value);
			}

			return arr;
		} else {
			// Callers must handle null; getPostFiles only reaches this with 1000 or more entries.
			return null;
		}
	}

	// 解析响应数据
	@Override
	public int parseResponse(JSONObject json) {
		// Status -1 maps to 9, 103 to 14, any other non-zero status to 1, and only status 0 gives
		// 0.
		int type = 1;
		int status = json.optInt("status");
		if (status == -1)
			return 9;
		if (status == 103)
			return 14;
		if (status != 0)
			return type;

		long timestamp = json.optLong("ts");
		int next = json.optInt("next");
		long syncId = json.optLong("id");
		// -1 marks a reply without an amount field.
		int amount = json.optInt("amount", -1);
		Logger.logFormat(
				getClass().getSimpleName(),
				"ts: %d, next: %d, id: %d, amount: %d",
				new Object[] { Long.valueOf(timestamp), Integer.valueOf(next),
						Long.valueOf(syncId), Integer.valueOf(amount) });
		JSONArray arr = json.optJSONArray("list");
		List<SmsMessage> contactList = null;
		// A missing or empty list leaves fetchedEntries null; items that are not objects or that
		// fromJson rejects are skipped.
		if (arr != null && arr.length() > 0) {
			contactList = new ArrayList<SmsMessage>();
			int N = arr.length();
			for (int i = 0; i < N; i++) {
				JSONObject obj = arr.optJSONObject(i);
				if (obj == null)
					continue;
				SmsMessage sync = SmsMessage.fromJson(obj);
				if (sync != null)
					contactList.add(sync);
			}

		}
		// State is only replaced on status 0, so failed replies keep the previous ts and id for a
		// retry.
		this.syncId = syncId;
		this.hasMore = next != 0;
		this.fetchedEntries = contactList;
		this.timestamp = timestamp;
		this.amount = amount;
		return 0;
	}

	// 设置要同步的联系人删除id号列表
	public void setDeleteIds(List<Long> ids) {
		// Null or empty clears the list; otherwise a copy is kept, so later changes to the
		// caller's list are not sent.
		deleteIds = null;
		if (!CollectionUtils.isEmpty(ids)) {
			deleteIds = new ArrayList<Long>(ids);
		}
	}

	@Override
	public Map<String, String> getParams() {
		if (!session.isAuthorized())
			throw new UnAuthorizedException("not logined for syncing...");
		AccountInfo account = session.getAccountInfo();
		Ticket ticket = session.getSession().findTicket(0);
		Map<String, String> params = new HashMap<String, String>(20);
		params.put("username", account.getAccountKey());
		params.put("token", ticket.getTokenString());
		params.put("ts", String.valueOf(timestamp));
		params.put("id", String.valueOf(syncId));
		// When compressed, the messages are not put in the params but go through getPostEntities
		// or getPostFiles.
		params.put("zip", compressed ? "1" : "0");
		if (!compressed) {
			String json = "[]";
			try {
				json = toJsonString(pendingEntries);
			} catch (JSONException e) {
			}
			params.put("jsonData", json);
		}
		if (!CollectionUtils.isEmpty(deleteIds)) {
			params.put("deleteId", (new JSONArray(deleteIds)).toString());
		}
		return params;
	}

	@Override
	public Map<String, byte[]> getPostEntities() {
		// Only the 50 to 999 band; on failure the error is logged and nothing is attached.
		if (compressed && !fileMode) {
			try {
				String json = toJsonString(pendingEntries);
				Map<String, byte[]> result = new HashMap<String, byte[]>(2);
				byte data[] = json.getBytes("utf-8");
				byte zipData[] = ZipUtils.compressBytes(data, 0, data.length);
				result.put("file", zipData);
				return result;
			} catch (JSONException e) {
				Logger.logException(e);
			} catch (IOException e) {
				Logger.logException(e);
			}
		}
		return null;
	}

	@Override
	public Map<String, File> getPostFiles() {
		// Each call overwrites contacts.json and contacts.zip in the sync directory.
		if (compressed && fileMode) {
			com.ralsadex.framework.storage.DirectoryManager dm = (com.ralsadex.framework.storage.DirectoryManager) KeyValueStore
					.getInstance().get("dir");
			if (dm == null) {
				Logger.error(getClass().getSimpleName(), "no directory manager!!");
				return null;
			}
			File folder = dm.getDirectory(DirType.sync.getIndex());
			if (!folder.exists())
				FileUtils.makeDirs(folder.getAbsolutePath());
			File fileToUpload = null;
			OutputStream out = null;
			InputStream in = null;
			Exception exception = null;
			try {
				JSONArray contacts = toJsonArray(pendingEntries);
				String contactFilePath = (new StringBuilder(
						String.valueOf(folder.getAbsolutePath())))
						.append(File.separator).append("contacts.json")
						.toString();
				File oriFile = new File(contactFilePath);
				out = new FileOutputStream(oriFile);
				BufferedOutputStream bufferStream = new BufferedOutputStream(out);
				SyncJsonWriter.writeJsonArray(contacts, bufferStream);
				// Closing flushes the buffer, so the JSON file is complete before it is read back
				// for zipping.
				bufferStream.close();
				in = new FileInputStream(oriFile);
				BufferedInputStream bufferInStream = new BufferedInputStream(in);
				String fileToUpldPath = (new StringBuilder(
						String.valueOf(folder.getAbsolutePath())))
						.append(File.separator).append("contacts.zip")
						.toString();
				fileToUpload = new File(fileToUpldPath);
				out = new FileOutputStream(fileToUpload);
				BufferedOutputStream bos = new BufferedOutputStream(out);
				ZipUtils.compressStream(bufferInStream, bos);
				bufferInStream.close();
				bos.close();
			} catch (JSONException e) {
				exception = e;
			} catch (IOException e) {
				exception = e;
			} finally {
				if (exception != null) {
					Logger.logException(exception);
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
			// Any failure returns null, so a partly written zip is never attached.
			if (exception != null)
				return null;
			Map<String, File> postFiles = HashMapUtils.create();
			postFiles.put("file", fileToUpload);
			return postFiles;
		} else {
			return null;
		}
	}

	@Override
	public String getURL() {
		return UrlConfig.getSmsLogUrl();
	}

	// 通知用户已取消操作
	@Override
	public void onCancel() {
		SyncRecord2 result = new SyncRecord2();
		// -5 is the result code for a cancelled request.
		result.type = -5;
		deliverResult(result);
	}

	@Override
	public void onError(int err) {
		SyncRecord2 result = new SyncRecord2();
		result.type = err;
		deliverResult(result);
	}

	// 通知用户操作已成功
	@Override
	public void onSuccess() {
		SyncRecord2 result = new SyncRecord2();
		// lastSyncTime is the id of the last pending entry, so entry order matters; with no entries it
		// stays unset.
		if (!CollectionUtils.isEmpty(pendingEntries))
			result.lastSyncTime = pendingEntries.get(pendingEntries.size() - 1).id;
		result.endTime = syncId;
		result.enabled = hasMore;
		result.type = 0;
		result.data = fetchedEntries;
		result.startTime = timestamp;
		result.count = amount;
		// Cleared after handing over, so a repeated onSuccess delivers null entries.
		fetchedEntries = null;
		deliverResult(result);
	}

	@Override
	public boolean supportPost() {
		return true;
	}

}
