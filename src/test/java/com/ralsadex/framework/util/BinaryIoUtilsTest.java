package com.ralsadex.framework.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralsadex.base.session.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;

@RunWith(RobolectricTestRunner.class)
public class BinaryIoUtilsTest {
	private static AccountInfo roundTrip(AccountInfo info) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(info.writeTo(out));
		AccountInfo read = new AccountInfo();
		assertTrue(read.readFrom(new ByteArrayInputStream(out.toByteArray())));
		return read;
	}

	@Test
	public void accountInfoReadsBackWhatItWrote() throws Exception {
		AccountInfo info = new AccountInfo();
		info.uid = -2L;
		info.accountId = 123456789012L;
		info.nickName = "昵称";
		info.headIconUrl = null;
		info.phone = "13800000000";
		info.email = "";
		info.securityQuestions = new int[] {3, 300, -1};
		info.answers = new String[] {"a", null};
		info.verifyStatus = true;
		info.registerType = AccountInfo.REG_TYPE_PHONE;
		info.createTime = Long.MIN_VALUE;
		info.accountType = 6;
		info.linkedAccountName = "g";
		info.syncSetting.enableSMSSyncing = true;
		info.syncStates.last_sync_album_time = 1L << 40;
		info.spaceInfo.allsapce = 2L * 1024 * 1024 * 1024;
		info.syncCountInfo.smsSyncCount = 70000;

		AccountInfo read = roundTrip(info);

		assertEquals(-2L, read.uid);
		assertEquals(123456789012L, read.accountId);
		assertEquals("昵称", read.nickName);
		assertNull(read.headIconUrl);
		assertEquals("13800000000", read.phone);
		assertEquals("", read.email);
		assertArrayEquals(new int[] {3, 300, -1}, read.securityQuestions);
		assertArrayEquals(new String[] {"a", null}, read.answers);
		assertTrue(read.verifyStatus);
		assertEquals(AccountInfo.REG_TYPE_PHONE, read.registerType);
		assertEquals(Long.MIN_VALUE, read.createTime);
		assertEquals(6, read.accountType);
		assertEquals("g", read.linkedAccountName);
		assertTrue(read.syncSetting.enableSMSSyncing);
		assertEquals(1L << 40, read.syncStates.last_sync_album_time);
		assertEquals(2L * 1024 * 1024 * 1024, read.spaceInfo.allsapce);
		assertEquals(70000, read.syncCountInfo.smsSyncCount);
	}

	@Test
	public void emptyArraysAreReadAsAbsent() throws Exception {
		AccountInfo read = roundTrip(new AccountInfo());
		assertNull(read.securityQuestions);
		assertNull(read.answers);
	}

	@Test(expected = EOFException.class)
	public void truncatedDataFails() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new AccountInfo().writeTo(out);
		byte[] data = out.toByteArray();
		byte[] cut = new byte[data.length - 3];
		System.arraycopy(data, 0, cut, 0, cut.length);
		new AccountInfo().readFrom(new ByteArrayInputStream(cut));
	}
}
