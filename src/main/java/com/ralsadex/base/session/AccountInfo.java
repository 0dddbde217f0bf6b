/*
 * Holds one user's profile, security questions, sync switches, last-sync times, sync counts and
 * storage figures. It also maps the registration type to the login name. readFrom and writeTo move
 * every field through a byte stream in one fixed order, with space info and sync counts written
 * last by their own methods. Any change to one order must be made in the other, or every later
 * field reads shifted.
 */
package com.ralsadex.base.session;

import com.ralsadex.framework.util.BinaryIoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class AccountInfo implements Serializable {
	
	private static final long serialVersionUID = 8166714803553733694L;
	
	/**
	 * Values for accountType, which AccountHelper fills from the JSON "platform" key.
	 */
	public static final int ACCOUNT_FROM_SELF = 0;
	public static final int ACCOUNT_FROM_WEIBO = 1;
	public static final int ACCOUNT_FROM_QQ = 2;
	public static final int ACCOUNT_FROM_WEIXIN = 3;
	public static final int ACCOUNT_FROM_FB = 4;
	public static final int ACCOUNT_FROM_TWITTER = 5;
	public static final int ACCOUNT_FROM_GOOGLE = 6;
	public static final int ACCOUNT_FROM_LEWA = 7;
	
	/**
	 * Select which field getAccountKey returns and which field AccountHelper fills from the
	 * username.
	 */
	public static final int REG_TYPE_ID = 1;
	public static final int REG_TYPE_EMAIL = 2;
	public static final int REG_TYPE_PHONE = 3;
	
	
	/**
	 * Only STATUS_ACTIVATED maps to verifyStatus true, both when parsing JSON and when reading a
	 * stream.
	 */
	public static final int STATUS_NONE = 0;
	public static final int STATUS_NO_VALIDATE = 1;
	public static final int STATUS_ACTIVATED = 2;
	
	/** 用户ID */
	public long uid;
	
	/** 用户名 */
	public long accountId;
	
	/** 用户昵称 */
	public String nickName;
	
	/** 用户头像地址 */
	public String headIconUrl;
	
	/** 用户绑定的手机号码 */
	public String phone;
	
	/** 用户绑定的邮箱 */
	public String email;
	
	/** 用户设置的密码问题的id 数组 */
	public int [] securityQuestions;
	
	/** 用户设置的密码问题答案 */
	public String [] answers;
	
	/** 账号状态 */
	public boolean verifyStatus;
	
	/** 注册类型 */
	public int  registerType;
	
	/** 用户性别 */
	public String gender;
	
	/** 用户生日 */
	public String birthday; 
	
	/** 注册时间 */
	public long createTime;
	
	/** 最后更新时间 */
	public long lastModifiedTime;
	
	/** 账号来源 */
	public int accountType;
	
	/** 绑定的账号名称 */
	public String linkedAccountName;
	
	/** 同步设置 */
	public final SyncSetting syncSetting =  new SyncSetting();
	
	/** 同步状态信息 */
	public final SyncStates syncStates = new SyncStates();
	
	/** 用户同步数量信息 */
	public SyncCountInfo syncCountInfo = new SyncCountInfo();
	
	/** 用户容量信息 */
	public SpaceInfo spaceInfo = new SpaceInfo();
	
	
	/** 默认是否开启短信同步 */
	public static boolean DEFAULT_SMS_ENABLED = true;
	
	
	/**
	 * 获取用户名
	 */
	public String getAccountKey(){
		// For example, registerType 1 with accountId 10086 gives "10086"; types 2 and 3 give email
		// or phone. Any other type, including 0 on a fresh object, gives null, which logout treats
		// as having no key.
		String accountKey = null;
		switch (registerType) {
		case AccountInfo.REG_TYPE_ID:
			accountKey = String.valueOf(accountId);
			break;
		case AccountInfo.REG_TYPE_EMAIL:
			accountKey = email;
			break;
		case AccountInfo.REG_TYPE_PHONE:
			accountKey = phone;
			break;
		default:
			break;
		}
		return accountKey;
	}
	
	
	// 二进制读写，字段顺序须与 writeTo 一致
	public boolean readFrom(InputStream is) throws IOException {
		this.uid = BinaryIoUtils.readFixedLong(is, 8, true);
		this.accountId = BinaryIoUtils.readFixedLong(is, 8, true);
		this.nickName = BinaryIoUtils.readString(is, "utf-8");
		this.headIconUrl = BinaryIoUtils.readString(is, "utf-8");
		this.phone = BinaryIoUtils.readString(is, "utf-8");
		this.email = BinaryIoUtils.readString(is,  "utf-8");
		// A zero count leaves the array as it was: null on a fresh object, or the old value on a
		// reused one.
		final int securityQuestionsLength = BinaryIoUtils.readCount(is);
		if (securityQuestionsLength > 0) {
			this.securityQuestions = new int[securityQuestionsLength];
			for (int i = 0; i < securityQuestionsLength; i++) {
				this.securityQuestions[i] = (int) BinaryIoUtils.readVarLong(is, true);
			}
		}
		final int answersLength = BinaryIoUtils.readCount(is);
		if (answersLength > 0) {
			this.answers = new String[answersLength];
			for (int i = 0; i < answersLength; i++) {
				this.answers[i] = BinaryIoUtils.readString(is, "utf-8");
			}
		}
		// Only byte value 2 gives true; any other byte, and -1 at the end of the stream, gives
		// false.
		this.verifyStatus = (is.read() == STATUS_ACTIVATED) ? true : false;
		// Stored as one raw byte, so only values 0–255 survive a write and read; a read at the end
		// of the stream gives -1.
		this.registerType = is.read();
		this.gender = BinaryIoUtils.readString(is, "utf-8");
		this.birthday = BinaryIoUtils.readString(is, "utf-8");
		this.createTime = BinaryIoUtils.readFixedLong(is, 8, true);
		this.lastModifiedTime = BinaryIoUtils.readFixedLong(is, 8, true);
		this.accountType = (int)BinaryIoUtils.readVarLong(is, true);
		this.linkedAccountName = BinaryIoUtils.readString(is, "utf-8");
		// Each sync switch is one byte, where any nonzero value means on.
		this.syncSetting.enableContactsSyncing = (is.read() != 0);
		this.syncSetting.enableCallRecordsSyncing = (is.read() != 0);
		this.syncSetting.enableSMSSyncing = (is.read() != 0);
		this.syncSetting.enableAlbumSyncing = (is.read() != 0);
		this.syncStates.last_sync_contacts_time = BinaryIoUtils.readFixedLong(is, 8, true);
		this.syncStates.last_sync_call_records_time = BinaryIoUtils.readFixedLong(is, 8, true);
		this.syncStates.last_sync_sms_time = BinaryIoUtils.readFixedLong(is, 8, true);
		this.syncStates.last_sync_album_time = BinaryIoUtils.readFixedLong(is, 8, true);
		// Space info comes before sync counts, matching the order in writeTo.
		this.spaceInfo.readFrom(is);
		this.syncCountInfo.readFrom(is);
		return true;
	}

	public boolean writeTo(OutputStream os) throws IOException {
		BinaryIoUtils.writeFixedLong(os, this.uid, 8, true);
		BinaryIoUtils.writeFixedLong(os, this.accountId, 8, true);
		BinaryIoUtils.writeString(os, this.nickName, "utf-8");
		BinaryIoUtils.writeString(os, this.headIconUrl, "utf-8");
		BinaryIoUtils.writeString(os, this.phone, "utf-8");
		BinaryIoUtils.writeString(os, this.email, "utf-8");
		if (this.securityQuestions != null && this.securityQuestions.length != 0) {
			BinaryIoUtils.writeCount(os, this.securityQuestions.length);
			for (int i = 0; i < this.securityQuestions.length; i++) {
				BinaryIoUtils.writeLong(os, (long) this.securityQuestions[i]);
			}
		} else {
			BinaryIoUtils.writeVarLong(os, 0, true);
		}
		if (this.answers != null && this.answers.length != 0) {
			BinaryIoUtils.writeCount(os, answers.length);
			for (int i = 0; i < this.answers.length; i++) {
				BinaryIoUtils.writeString(os, this.answers[i], "utf-8");
			}
		} else {
			BinaryIoUtils.writeVarLong(os, 0, true);
		}
		// Writes STATUS_ACTIVATED or STATUS_NO_VALIDATE, never STATUS_NONE; readFrom maps only the
		// former back to true.
		os.write(verifyStatus? AccountInfo.STATUS_ACTIVATED: AccountInfo.STATUS_NO_VALIDATE);
		os.write(this.registerType);
		BinaryIoUtils.writeString(os, this.gender, "utf-8");
		BinaryIoUtils.writeString(os, this.birthday, "utf-8");
		BinaryIoUtils.writeFixedLong(os, this.createTime, 8, true);
		BinaryIoUtils.writeFixedLong(os, this.lastModifiedTime, 8, true);
		BinaryIoUtils.writeVarLong(os, (long) this.accountType, true);
		BinaryIoUtils.writeString(os, this.linkedAccountName, "utf-8");
		// Switches go out as 0 or 1, matching the nonzero test in readFrom.
		os.write(this.syncSetting.enableContactsSyncing ? 1 : 0);
		os.write(this.syncSetting.enableCallRecordsSyncing ? 1 : 0);
		os.write(this.syncSetting.enableSMSSyncing ? 1 : 0);
		os.write(this.syncSetting.enableAlbumSyncing ? 1 : 0);
		BinaryIoUtils.writeFixedLong(os, this.syncStates.last_sync_contacts_time, 8, true);
		BinaryIoUtils.writeFixedLong(os, this.syncStates.last_sync_call_records_time, 8, true);
		BinaryIoUtils.writeFixedLong(os, this.syncStates.last_sync_sms_time, 8, true);
		BinaryIoUtils.writeFixedLong(os, this.syncStates.last_sync_album_time, 8, true);
		this.spaceInfo.writeTo(os);
		this.syncCountInfo.writeTo(os);
		return true;
	}
}
