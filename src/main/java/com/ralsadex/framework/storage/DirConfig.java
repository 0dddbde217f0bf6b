package com.ralsadex.framework.storage;

/**
 * One directory of a DirManager: its name under the parent (the root when parent is null), its
 * lookup index and whether files older than expireTime ms are removed when the layout is built.
 */
public class DirConfig {
	final String name;
	final DirConfig parent;
	int index;
	boolean autoClean;
	long expireTime;

	public DirConfig(String name, DirConfig parent) {
		this.name = name;
		this.parent = parent;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setAutoClean(boolean autoClean) {
		this.autoClean = autoClean;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	String getRelativePath() {
		return parent == null ? name : parent.getRelativePath() + "/" + name;
	}
}
