/*
 * Per-type sync counts for an account, which can be copied or moved through a byte stream as four
 * variable-length numbers. AccountInfo writes this block last.
 */
package com.ralsadex.base.session;

import com.ralsadex.framework.util.BinaryIoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class SyncCountInfo implements Serializable{
	private static final long serialVersionUID = 787737723740487257L;
	
	public int addressbookSyncCount;
	public int albumSyncCount;
	public int callSyncCount;
	public int smsSyncCount;
	
	public void copyFrom(SyncCountInfo o) {
		// A null source is ignored and leaves the counts unchanged.
		if(o == null) return;
		addressbookSyncCount = o.addressbookSyncCount;
		albumSyncCount = o.albumSyncCount;
		callSyncCount = o.callSyncCount;
		smsSyncCount = o.smsSyncCount; 
	}
	
	public boolean readFrom(InputStream in) throws IOException {
		// Each value is written from an int, so narrowing back to int returns the same number; the
		// order must match writeTo.
		addressbookSyncCount = (int)BinaryIoUtils.readVarLong(in, true);
		albumSyncCount = (int)BinaryIoUtils.readVarLong(in, true);
		callSyncCount = (int)BinaryIoUtils.readVarLong(in, true);
		smsSyncCount = (int)BinaryIoUtils.readVarLong(in, true);
		return true;
	}
	
	public boolean writeTo(OutputStream out) throws IOException {
		BinaryIoUtils.writeVarLong(out, (long) addressbookSyncCount, true);
		BinaryIoUtils.writeVarLong(out, (long) albumSyncCount, true);
		BinaryIoUtils.writeVarLong(out, (long) callSyncCount, true);
		BinaryIoUtils.writeVarLong(out, (long) smsSyncCount, true);
		return true;
	}

}
