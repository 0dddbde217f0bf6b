/*
 * Declares the app's storage directories for the DirManager base class. The root is a named folder
 * on external storage when that storage is mounted, and otherwise sits under the app's internal
 * files directory. createDirConfigs returns one DirConfig per listed DirType, each indexed by that
 * type. Only the cache directory cleans itself, with entries expiring after one day.
 */
package com.ralsadex.account;

import android.content.Context;
import android.os.Environment;

import com.ralsadex.base.utils.DirType;
import com.ralsadex.framework.storage.DirConfig;
import com.ralsadex.framework.storage.DirManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 指定app存储的每个目录
 */
public class AppDirectoryConfig extends DirManager {

	Context context;

	/**
	 * The context must be assigned before setRootPath runs, because the override reads it when
	 * external storage is not mounted.
	 */
	public AppDirectoryConfig(Context context, String dirName) {
		this.context = context;
		setRootPath(dirName);
	}

	@Override
	protected Collection<DirConfig> createDirConfigs() {
		List<DirConfig> configs = new ArrayList<DirConfig>();
		//add all directory we need at here
		configs.add(createDirConfig(DirType.log));
		configs.add(createDirConfig(DirType.image));
		configs.add(createDirConfig(DirType.crash));
		configs.add(createDirConfig(DirType.cache));
		configs.add(createDirConfig(DirType.sync));
		configs.add(createDirConfig(DirType.feedback));
		configs.add(createDirConfig(DirType.userinfo));
		return configs;
	}

	@Override
	public void setRootPath(String name) {
		String rootPath;
		// Any state other than MEDIA_MOUNTED, e.g. read-only or removed, falls back to internal
		// storage.
		if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			File filesDir = context.getFilesDir();
			rootPath = filesDir.getAbsolutePath() + File.separator + name;
		} else {
			rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + name;
		}
		super.setRootPath(rootPath);
	}
	
	private DirConfig createDirConfig(DirType dirType) {
		// The type's toString becomes the directory name; the second argument is left null.
		DirConfig config = new DirConfig(dirType.toString(), null);
		config.setIndex(dirType.getIndex());
		if (dirType.equals(DirType.cache)) {
			config.setAutoClean(true);
			// 86400000 ms is 24 × 3600 × 1000, which is one day.
			config.setExpireTime(86400000L);
		}
		return config;
	}
}
