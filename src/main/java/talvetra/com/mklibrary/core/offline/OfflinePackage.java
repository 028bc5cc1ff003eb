/*
 * Holds the disk state of one offline package named by bid: its meta, index and data paths, the
 * loader read from its directory, and a BidVisitRecord of visit and update-check times. init fills
 * the path and loader fields, so getVersion and shouldRefresh return 0 and false until it runs. If
 * reading the loader fails, the paths are still set and loader stays null. The mark methods stamp
 * the record with the current time and return that time even when no record is attached.
 */
package talvetra.com.mklibrary.core.offline;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class OfflinePackage {
	private static final String TAG = OfflinePackage.class.getSimpleName();

	public String bid;
	public File metaFile;
	public File indexFile;
	public File packageDir;
	public OfflineLoader loader;
	public BidVisitRecord usage;

	private String packageDirPath;	// the real data  directory

	public OfflinePackage(String bid) {
		this.bid = bid;
	}

	/**
	 * this function always set members.
	 */
	public void init(String absoluteDirPath) {
		packageDirPath = absoluteDirPath;
		packageDir = OfflinePaths.getPackageDir(absoluteDirPath);
		this.metaFile = OfflinePaths.getMetaFile(absoluteDirPath);
		this.indexFile = OfflinePaths.getIndexFile(absoluteDirPath);

		try {
			loader = OfflinePaths.readLoader(absoluteDirPath);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void setUsage(BidVisitRecord usages) {
		this.usage = usages;
	}
	
	public String getPackageDirPath() {
		return packageDirPath;
	}
	
	public boolean hasPackageDir() {

		return !TextUtils.isEmpty(packageDirPath) && new File(packageDirPath).exists();
	}
	
	public int getVersion() {
		// Version 0 means no usable package: a missing or empty index file, or no loader.
		if (indexFile == null || !indexFile.exists() || indexFile.length() <= 0 || loader == null) {
			return 0;
		}

		return loader.getVersion();
	}

	/**
	 * 判断该配置是否应该更新
	 */
	public boolean shouldRefresh() {
		boolean ret = false;
		if (this.usage == null) {
			// Creates a record on demand so the check below can always read checkUpdateTime.
			this.usage = new BidVisitRecord(this.bid);
		}
		if (loader != null)
			ret = (System.currentTimeMillis() - this.usage.checkUpdateTime)/1000 > loader.getCheckInterval() * 60L ? true : false;
		return ret;
	}
	
	public long getLastUsed() {
		return usage != null ? usage.lastVisitTime : 0;
	}
	
	public long markUsed() {
		long lastUsed = System.currentTimeMillis();
		if (usage != null) {
			usage.lastVisitTime = lastUsed;
		}
		
		return lastUsed;
	}
	
	public long markUpdated() {
		long markTime = System.currentTimeMillis();
		if (usage != null) {
			usage.checkUpdateTime = markTime;
		}
		
		return markTime;
	}
	
	public long getLastUpdated() {
		
		return usage != null ? usage.checkUpdateTime : 0;
	}
}
