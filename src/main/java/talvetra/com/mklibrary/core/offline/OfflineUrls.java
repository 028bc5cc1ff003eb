/*
 * Maps URLs that carry a _bid query parameter to files in that bid's offline directory, laid out
 * as host followed by path. getOfflineFile and findOfflineFile resolve and check the file.
 * toOfflineUrl rebuilds the URL with _offline=1 when such a file exists, and getCachedImageFile
 * falls back to the image cache directory. Every resolved file must lie inside the bid directory
 * after canonicalization, exist and be non-empty; otherwise null is returned.
 */
package talvetra.com.mklibrary.core.offline;

import android.net.Uri;
import android.text.TextUtils;

import talvetra.com.mklibrary.core.pool.ImageNames;
import talvetra.com.mklibrary.core.storage.AppStorage;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public class OfflineUrls {
	private static final String TAG = OfflineUrls.class.getSimpleName();

	public static String getBid(String uri) {
		String bid = "";
		if (TextUtils.isEmpty(uri)) return bid;
		
		try {
			Uri uriObj = Uri.parse(uri);
			// getQueryParameter returns null when _bid is absent and throws for non-hierarchical
			// URIs such as mailto:, which the catch turns into an empty bid.
			bid = uriObj.getQueryParameter("_bid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bid;
	}
	
	public static boolean hasBid(String uri) {
		String bid = getBid(uri);
		return !TextUtils.isEmpty(bid);
	}
	
	public static File getOfflineFile(String uri) {
		File file = null;
		if (TextUtils.isEmpty(uri)) return file;
		
		Uri uriInstance = Uri.parse(uri);
		String bid = getBid(uri);
		if (TextUtils.isEmpty(bid)) {
			return file;
		}
		
		File bidDir = OfflinePaths.getBidDir(bid);
		if (bidDir == null || !bidDir.exists()) {
			return file;
		}
		
		String host = uriInstance.getHost();
		String path = uriInstance.getPath();
		if (!path.startsWith("/")) {
			path = "/" + path;
		}		
		file = new File(bidDir, host + path);
		// The containment check rejects paths with ../ segments that would leave the bid
		// directory.
		if (!isWithinDir(bidDir, file) || !file.exists() || file.length() == 0) {
			file = null;
		}
		
		return file;
	}
	
	public static String toOfflineUrl(String uri) {
		if (TextUtils.isEmpty(uri)) return "";
		
		String offlineUrl = "";
		Uri uriInstance = Uri.parse(uri);

		File offlineFile = getOfflineFile(uri);
		if (offlineFile == null) return offlineUrl;
		
		Uri.Builder offlineUrlBuilder = new Uri.Builder();
		// Only scheme, authority and path are copied; the query and fragment are added back below.
		offlineUrlBuilder.scheme(uriInstance.getScheme())
		.encodedAuthority(uriInstance.getEncodedAuthority())
		.path(uriInstance.getPath());
		
		boolean hasOffline = false;
		
		Set<String> parameterNames = uriInstance.getQueryParameterNames();
		// Each name is re-added with its first value only, so ?a=1&a=2 becomes ?a=1.
		for (String name : parameterNames) {
			if (TextUtils.equals(name, "_offline")) {
				hasOffline = true;
			}
			
			offlineUrlBuilder.appendQueryParameter(name, uriInstance.getQueryParameter(name));
		}
		
		// An existing _offline value is kept; 1 is appended only when the parameter is absent.
		if (!hasOffline) {
			offlineUrlBuilder.appendQueryParameter("_offline", "1");
		}
		
		String fragment = uriInstance.getEncodedFragment();
		if (!TextUtils.isEmpty(fragment)) {
			// Set in encoded form so the fragment's escapes are not encoded a second time.
			offlineUrlBuilder.encodedFragment(fragment);
		}
		
		offlineUrl = offlineUrlBuilder.build().toString();
		return offlineUrl;
	}

	private static File getImageCacheFile(String uri) {
		String imageName = ImageNames.getImageName(uri);
		return new File(AppStorage.getImageDir(), imageName);
	}
	
	/**
	 * 获取图片的真实缓存文件
	 * @return File: 如果图片在离线包中，返回离线包中的文件，否则返回缓存目录对应的文件。
	 */
	public static File getCachedImageFile(String uri) {
		File imageFile = findOfflineFile(uri);
		// The cache file is returned without checking that it exists.
		if (imageFile == null) {
			imageFile = getImageCacheFile(uri);
		}
		
		return imageFile;
	}
	
	public static File findOfflineFile(String originUriStr) {
		File offlineFile = null;
		if (TextUtils.isEmpty(originUriStr)) return offlineFile;
		
		Uri originUri = Uri.parse(originUriStr);
		String bid = getBid(originUriStr);
		if (TextUtils.isEmpty(bid)) {
			return offlineFile;
		}
		
		File bidDirectory = OfflinePaths.getBidDir(bid);
		if (!bidDirectory.exists()) {
			return offlineFile;
		}
		
		offlineFile = new File(bidDirectory.getAbsolutePath() + "/" + originUri.getHost() + originUri.getPath());
		if (!isWithinDir(bidDirectory, offlineFile) || !offlineFile.exists() || offlineFile.length() <= 0) {
			offlineFile = null;
		}
		return offlineFile;
	}

	private static boolean isWithinDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			// The trailing separator stops /data/abc from matching /data/abcd/x.
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			// A path that cannot be canonicalized is treated as outside the directory.
			return false;
		}
	}
}
