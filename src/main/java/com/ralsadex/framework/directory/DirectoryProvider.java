package com.ralsadex.framework.directory;

public interface DirectoryProvider {
	/**
	 * The absolute path of the directory registered under index, or null if there is none.
	 */
	String getPath(int index);
}
