/*
 * Tracks download URLs in one process-wide list behind a lazily created singleton, so each URL is
 * queued at most once.
 */
package talvetra.com.mklibrary.core.offline.downloader;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadQueue
{
	static private final String TAG = "OfflinePackageDownloader";
	static private DownloadQueue instance;
	/**
	 * Static, so every instance shares this list.
	 */
	private static List<String> urls = new ArrayList<String>();

	public static DownloadQueue getInstance()
	{
		if (instance == null)
		{
			instance = new DownloadQueue();
		}
		return instance;
	}

	private DownloadQueue()
	{

	}

	public boolean addUrl(String url)
	{
		// Empty and already queued URLs return false.
		if (TextUtils.isEmpty(url) || urls.contains(url))
			return false;
		urls.add(url);
		return true;
	}

	public void removeUrl(String url)
	{
		if (!TextUtils.isEmpty(url))
			urls.remove(url);
	}
}
