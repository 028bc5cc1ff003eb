/*
 * Helpers for tagging logs with device state. Instance methods use the Context held since
 * construction to read the active network type and the system's available memory. Static methods
 * read this process's total PSS, or estimate a process's CPU share by parsing one run of the top
 * command. Instance methods need the context, so they must not be called after release.
 */
package tv.danmaku.ijk.media.logManger;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class NetUtil {
	public static final String NETWORK_TYPE_WIFI = "wifi";
	public static final String NETWORK_TYPE_MOBILE = "mobile";
	
	/**
	 * Held until release sets it to null.
	 */
	Context mContext = null;
	public NetUtil(Context context) {
		mContext = context; 
	}


	/**
	 * Returns "wifi" or "mobile". It returns null when there is no active network or for any other
	 * transport type.
	 */
	public String getNetWorkType() {
		ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

		if (networkInfo != null) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return NETWORK_TYPE_WIFI;
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				return NETWORK_TYPE_MOBILE;
			}
		} 
		return null;
	}
	
	public boolean isWifi() {
		return NETWORK_TYPE_WIFI.equals(getNetWorkType());
	}

	/**
	 * Converts bytes to MiB with truncating integer division: 1,610,612,736 bytes gives 1536. Any
	 * failure returns 0.
	 */
	public long getAvailMemory() {

		long size = 0;
		try {
			ActivityManager am = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			size = mi.availMem / (1024 * 1024);
		} catch (Throwable throwable) {

		}

		return size;
	}
	
	/**
	 * 获取目前某服务在cpu中的使用百分比
	 * 
	 * @param PackageName 服务名称
	 * @return 目前某服务在cpu中的使用百分比
	 * @throws IOException
	 */
	public static double getCpuPer(String PackageName) throws IOException {

		double Cpu = 0;

		Process proc = null;
		try {

			Runtime runtime = Runtime.getRuntime();

			// Runs one iteration of top and waits for it to exit before reading its output.
			proc = runtime.exec(new String[]{"top", "-n", "1"});
			try {
				if (proc.waitFor() != 0) {
					System.err.println("exit value = " + proc.exitValue());
				}

				BufferedReader in = new BufferedReader(new InputStreamReader(
						proc.getInputStream()));

				StringBuffer stringBuffer = new StringBuffer();

				String line = null;
				while ((line = in.readLine()) != null) {
					stringBuffer.append(line + " ");
				}
				String temp = stringBuffer.toString();
				String end = new String(PackageName);
				// Takes the 4 characters starting 43 before the first occurrence of the name, in a
				// single space-joined string. If the name is absent, indexOf gives -1, substring
				// throws, and the outer catch returns 0.
				int start_1 = temp.indexOf(PackageName) - 43;
				// end holds the same text as PackageName, so end_1 is the same index as the match.
				int end_1 = temp.indexOf(end);

				String cpu = temp.substring(start_1, end_1).substring(0, 4);

				Cpu = Double.parseDouble(cpu.trim());

			} catch (InterruptedException e) {
				System.err.println(e);
			}

		} catch (Exception e) {

			System.out.print("请检查设备是否连接");

		} finally {
			try {
				// If exec threw, proc is null, and the resulting exception is swallowed here.
				proc.destroy();
			} catch (Exception e2) {
			}
		}

		return Cpu;
	}
	
	public static int getMemory() {
		// Fills memInfo for the calling process.
		Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memInfo);

		// Total PSS from Debug.MemoryInfo, reported in kilobytes.
		int totalMem = memInfo.getTotalPss();

		return totalMem;
	}
	
	public void release() {
		// After this, getNetWorkType, isWifi and getAvailMemory have no context to use.
		mContext = null;
	}
}
