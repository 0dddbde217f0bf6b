package com.ralsadex.framework.storage;

import java.io.File;

public interface DirectoryManager {
	/**
	 * The directory registered under index, or null if there is none.
	 */
	File getDirectory(int index);
}
