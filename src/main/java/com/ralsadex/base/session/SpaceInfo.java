/*
 * Storage-space figures for an account, which can be copied from another instance or moved through
 * a byte stream as six fixed-width longs. AccountInfo writes this block after its own fields.
 */
package com.ralsadex.base.session;

import com.ralsadex.framework.util.BinaryIoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class SpaceInfo implements Serializable{
	private static final long serialVersionUID = -4698975775743614412L;
	
	public long addressbookspace;
	public long albumspace;
	public long allsapce;
	public long callspace;
	public long smsspace;
	public long usedspace;
	
	/**
	 * A null source is ignored and leaves every current value in place.
	 */
	public void copyFrom(SpaceInfo o){
		if(o == null) return;
		addressbookspace = o.addressbookspace;
		albumspace = o.albumspace;
		allsapce = o.allsapce;
		callspace = o.callspace;
		smsspace = o.smsspace;
		usedspace = o.usedspace;
	}
	
	/**
	 * Reads the six values in the same order writeTo writes them; reordering either one shifts the
	 * sync counts that AccountInfo reads next.
	 */
	public boolean readFrom(InputStream in) throws IOException{
		addressbookspace = BinaryIoUtils.readFixedLong(in, 8, true);
		albumspace = BinaryIoUtils.readFixedLong(in, 8, true);
		allsapce = BinaryIoUtils.readFixedLong(in, 8, true);
		callspace = BinaryIoUtils.readFixedLong(in, 8, true);
		smsspace = BinaryIoUtils.readFixedLong(in, 8, true);
		usedspace = BinaryIoUtils.readFixedLong(in, 8, true);
		return true;
	}
	
	/**
	 * The order here must match readFrom.
	 */
	public boolean writeTo(OutputStream out) throws IOException{
		BinaryIoUtils.writeFixedLong(out, addressbookspace, 8, true);
		BinaryIoUtils.writeFixedLong(out, albumspace, 8, true);
		BinaryIoUtils.writeFixedLong(out, allsapce, 8, true);
		BinaryIoUtils.writeFixedLong(out, callspace, 8, true);
		BinaryIoUtils.writeFixedLong(out, smsspace, 8, true);
		BinaryIoUtils.writeFixedLong(out, usedspace, 8, true);
		return true;
	}
}
