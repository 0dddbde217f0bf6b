package com.ralsadex.framework.storage;

import android.util.SparseArray;

import com.ralsadex.framework.directory.DirectoryProvider;

import java.io.File;
import java.util.Collection;

/**
 * The app's directory layout under one root. The root has index 1; the subclass lists the other
 * directories, which are created (and auto-cleaned) on the first lookup after setRootPath.
 */
public abstract class DirManager implements DirectoryManager, DirectoryProvider {
	private static final int ROOT_INDEX = 1;

	private String rootPath;
	private SparseArray<File> dirs;

	public DirManager() {
	}

	public void setRootPath(String rootPath) {
		synchronized (this) {
			this.rootPath = rootPath;
			this.dirs = null;
		}
	}

	protected abstract Collection<DirConfig> createDirConfigs();

	private synchronized SparseArray<File> dirs() {
		if (dirs == null && rootPath != null) {
			SparseArray<File> map = new SparseArray<File>();
			File root = new File(rootPath);
			root.mkdirs();
			map.put(ROOT_INDEX, root);
			Collection<DirConfig> configs = createDirConfigs();
			if (configs != null) {
				for (DirConfig config : configs) {
					File dir = new File(root, config.getRelativePath());
					dir.mkdirs();
					if (config.autoClean) {
						clean(dir, System.currentTimeMillis() - config.expireTime);
					}
					map.put(config.index, dir);
				}
			}
			dirs = map;
		}
		return dirs;
	}

	private static void clean(File dir, long before) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				clean(file, before);
			}
			if (file.lastModified() < before) {
				file.delete();
			}
		}
	}

	@Override
	public File getDirectory(int index) {
		SparseArray<File> map = dirs();
		return map == null ? null : map.get(index);
	}

	@Override
	public String getPath(int index) {
		File dir = getDirectory(index);
		return dir == null ? null : dir.getAbsolutePath();
	}
}
