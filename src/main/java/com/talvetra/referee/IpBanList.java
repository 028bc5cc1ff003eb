/*
 * Keeps process-wide static lists of trusted IPs and of banned IPs and ports. Trusted entries live
 * only in memory. Banned IPs and ports are written to two files in the home storage directory, and
 * isBanned reads them back on each check, replacing the in-memory lists with what it read. Every
 * method except the two trusted-IP adders and setTrustedAddress does nothing, or returns false,
 * unless enabled is true.
 */
package com.talvetra.referee;

import android.os.Process;
import android.text.TextUtils;

import com.talvetra.referee.net.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class IpBanList {
    private static boolean enabled = false;
    private static ArrayList<String> trustedIps = new ArrayList<>(5);
    private static ArrayList<String> bannedIps = new ArrayList<>();
	private static ArrayList<Integer> bannedPorts = new ArrayList<>();
    private static String trustedAddress;
    
    public static void addTrustedIps(ArrayList<String> ips) {
    	trustedIps.addAll(ips);
    }
    public static void addTrustedIp(String ip) {
    	trustedIps.add(ip);
    }
    
    public static void setTrustedAddress(String address) {
    	trustedAddress = address;
    }
    
    /**
     * The single trusted address is checked first, then each list entry; empty entries never
     * match.
     */
    public static boolean isTrusted(String ip) {
    	if (!enabled) {
    		return false;
    	}
    	if (!TextUtils.isEmpty(trustedAddress) && trustedAddress.equals(ip)) {
    		return true;
    	}
    	
    	for (String str : trustedIps) {
    		if (!TextUtils.isEmpty(str) && str.equals(ip)) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Reads the stored list, appends ip and writes the list back, so the file accumulates entries
     * across calls. If reading fails, the exception skips the write and the ip is not recorded.
     */
    public static void addBannedIp(String ip) {
    	if (!enabled) {
    		return;
    	}
    	try {
			File file = FileUtils.getFile(FileUtils.StorageDir.home, "im_banned_ip");
	    	bannedIps = (ArrayList<String>) FileUtils.readObject(file);
	    	bannedIps.add(ip);
	    	if (!file.exists()) {
	    		file.createNewFile();
	    	}
			FileUtils.writeObject(file, bannedIps);
		} catch (Exception e) {
			RefereeLogger.getInstance().debug("dana referee IM banned failed.");
		}
    }
    

	/**
	 * Unlike addBannedIp, this appends to the in-memory list first and writes that list over the
	 * file, without reading the stored one.
	 */
	public static void addBannedPort(int port) {
		if (!enabled) {
    		return;
    	}
		bannedPorts.add(port);
		try {
			File file = FileUtils.getFile(FileUtils.StorageDir.home, "im_banned_port");
			if (!file.exists()) {
	    		file.createNewFile();
	    	}
			FileUtils.writeObject(file, bannedPorts);
		} catch (Exception e) {
			RefereeLogger.getInstance().debug("dana referee IM banned failed.");
		}
	}
    
    /**
     * Each file is deleted in its own try block, so a failure on the port file does not stop
     * removal of the IP file; the in-memory lists are left as they are.
     */
    public static void clearBannedFiles(){
    	if (!enabled) {
    		return;
    	}
    	try {
			File file = FileUtils.getFile(FileUtils.StorageDir.home, "im_banned_port");
	    	if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			RefereeLogger.getInstance().debug("dana referee IM 删除文件失败");
		}
	    	try {
				File file = FileUtils.getFile(FileUtils.StorageDir.home, "im_banned_ip");
		    	if (file.exists()) {
					file.delete();
				}
			} catch (Exception e) {
				RefereeLogger.getInstance().debug("dana referee IM 删除文件失败");
			}
    }
    
    /**
     * An IP match returns before the port file is read. A failed read of either file is logged and
     * treated as no match.
     */
    public static boolean isBanned(String ip, int port) {
    	if (!enabled) {
    		return false;
    	}
    	RefereeLogger.getInstance().debug("dana referee IM check target:"+ip+" PORT:"+port);
    	
    	try {
    		ArrayList<String> bans = (ArrayList<String>) FileUtils.readObject(FileUtils.getFile(FileUtils.StorageDir.home, "im_banned_ip"));
    		bannedIps = bans;
    		RefereeLogger.getInstance().debug("dana referee IM check. PID:"+Process.myPid()+" BAN IPS:"+ bans);
			if(bans.contains(ip)){
				return true;
			}
			
		} catch (Exception e) {
			RefereeLogger.getInstance().debug("dana referee IM 读取配置IP文件失败");
		}
    	
    	try {
    		ArrayList<Integer> bans = (ArrayList<Integer>) FileUtils.readObject(FileUtils.getFile(FileUtils.StorageDir.home, "im_banned_port"));
    		bannedPorts = bans;
    		RefereeLogger.getInstance().debug("dana referee IM check. PID:" + Process.myPid() + " BAN ports:" + bans);
			if (bans.contains(port)) {
				return true;
			}
    	} catch (Exception e) {
			RefereeLogger.getInstance().debug("dana referee IM 读取PORT配置文件失败");
		}
        return false;
    }

    /**
     * Clears only the trusted entries; the banned lists and files stay.
     */
    public static void reset() {
        if (!enabled) {
            return;
        }

        trustedAddress = null;
        trustedIps.clear();
    }
    
}
