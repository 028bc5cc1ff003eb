/*
 * Plain data for one download task, with constants for the full and diff task types.
 */
package talvetra.com.mklibrary.core.offline.downloader;

public class DownloadTaskInfo
{
	public String name;
	public String path;
	public int version;
	public long size = 0;
	public int type;
	public long lastCheckTime = 0;
	public int status;

	public static final int TYPE_FULL = 0;
	public static final int TYPE_DIFF = 1;
}
