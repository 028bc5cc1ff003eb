/*
 * Tracks one API host name together with a list of fallback IP addresses and decides which of them
 * a request should target. Callers report each attempt through countAttempt; once the count
 * reaches the threshold, advanceHostState moves from the host name to the first IP, then through
 * each further IP, and returns to the host name after the last one. getCurrentHost reads that
 * state to pick the address, and resetAttempts clears the counter so the next failure streak
 * starts afresh. Equality and hashing use only the original host, so instances can key maps by
 * name.
 */
package com.talvetra.referee;

public class ApiHost {
	/**
	 * state holds one of these two values; setState maps any other input to MODE_HOST.
	 */
	public static final int MODE_HOST = 1;
	public static final int MODE_IP = 2;
	/**
	 * Values for hostType, which this class only stores and returns.
	 */
	public final static int HOST_TYPE_DOMAIN = 1; // 域名
	public final static int HOST_TYPE_IP = 2;// IP
	public final static int HOST_TYPE_THIRD = 3;// 第三方
	public final static int HOST_TYPE_OTHER = 4;// 其他
	/**
	 * Used whenever setThreshold or countAttempt sees a threshold of zero or less.
	 */
	private final static int DEFAULT_THRESHOLD = 2;

	private int state; // MODE_HOST 或 MODE_IP
    private String originalHost;
    /**
     * Attempts since the last resetAttempts; the first one records startTime.
     */
    private int callCount;
    /**
     * Position in ipHosts that is read while state is MODE_IP.
     */
    private int ipIndex;
    private int hostType;
    private IpHost[] ipHosts;
    private String lastAvailableHost;
    private String caFilename;
    private long startTime; // 开始尝试请求相同host的时间
    public boolean needSave = true;//是否需要保存到本地
    private int threshold = DEFAULT_THRESHOLD; //失败多少次后切换到备用ip
    private long connectTimeMax;
    private boolean backupIp = false; //是否是备用ip
    private boolean needSessionId;

    /**
     * Certain host names get the session-id flag and a CA file name, and one name starts directly
     * in MODE_IP; until ipHosts is set, getCurrentHost still returns the original host for it.
     * host must not be null, because equals is called on it.
     */
    public ApiHost(String host) {
        originalHost = host;
        ipIndex = 0;
        state = MODE_HOST;
        callCount = 0;
        if (host.equals("api.example")) {
            setNeedSessionId(true);
			setCaFilename("MomoRootCA.der");
        } else if (host.equals("file-api.service.example")) {
            setNeedSessionId(true);
			setCaFilename("MomoRootCA.der");
        } else if (host.equals("game.service.example")) {
            setNeedSessionId(true);
            setCaFilename("MomoRootCA.der");
        } else if (host.equals("game-api.service.example")) {
            setNeedSessionId(true);
            setCaFilename("MomoRootCA.der");
        } else if (host.equals("oauth.service.example")) {
            setNeedSessionId(true);
            setCaFilename("MomoRootCA.der");
        }else if(host.equals("ap.example")){
        	state = MODE_IP;
        }
    }
    
    public ApiHost(String host, IpHost[] ips) {
    	this(host);
    	this.ipHosts = ips;
    }
    
    /**
     * Each address becomes an IpHost with port 0. A null or empty array leaves ipHosts null, so
     * advanceHostState keeps the instance in MODE_HOST until setIpHosts supplies addresses.
     */
    public ApiHost(String host, String[] ips) {
    	this(host);
    	if (ips != null && ips.length > 0) {
			IpHost[] tipHosts = new IpHost[ips.length];
			for (int i = 0; i < ips.length; i++) {
				tipHosts[i] = new IpHost(ips[i], 0);
			}
			this.ipHosts = tipHosts;
    	}
    }
    
    public ApiHost(String host, String tempIp) {
        this(host);
        this.ipHosts = new IpHost[]{new IpHost(tempIp, 0)};
    }
    
    public void setBackupIp(boolean backupIp) {
		this.backupIp = backupIp;
	}

	public String getLastAvailableHost() {
		return lastAvailableHost;
	}

	public void setLastAvailableHost(String lastAvailableHost) {
		this.lastAvailableHost = lastAvailableHost;
	}

	public boolean getBackupIp() {
		return backupIp;
	}

	public int getHostType() {
		return hostType;
	}

	public void setHostType(int hostType) {
		this.hostType = hostType;
	}
	
	public long getStartTime() {
		return startTime;
	}

	public void setNeedSave(boolean needSave) {
		this.needSave = needSave;
	}

	/**
	 * 失败多少次后切换到备用ip
	 */
	public int getThreshold() {
		return threshold;
	}

	/**
	 * Zero or negative values fall back to DEFAULT_THRESHOLD; for example, setThreshold(0) gives
	 * 2.
	 */
	public void setThreshold(int threshold) {
		if(threshold <= 0) {
			this.threshold = DEFAULT_THRESHOLD;
		}else {
			this.threshold = threshold;
		}
	}

	public long getConnectTimeMax() {
		return connectTimeMax;
	}

	public void setConnectTimeMax(long connectTimeMax) {
		this.connectTimeMax = connectTimeMax;
	}

	/**
	 * Counts one attempt and returns the new count. With threshold 2, the first call sets
	 * startTime and returns 1, and the second call reaches the threshold and advances the state.
	 * The counter is not cleared here, so every later call advances again until resetAttempts is
	 * called.
	 */
	public synchronized int countAttempt() {
		if (this.callCount == 0) {
			this.startTime = System.currentTimeMillis();
		}
		this.callCount++;
		if(this.threshold <= 0) {
			this.threshold = DEFAULT_THRESHOLD;
		}
		if (this.callCount >= this.threshold) {
			this.advanceHostState();
		}
		return this.callCount;
	}

	/**
	 * From MODE_HOST it moves to MODE_IP only when IPs exist, leaving ipIndex unchanged. From
	 * MODE_IP it steps ipIndex: with two IPs, index 0 goes to 1 and stays in MODE_IP, then 1 goes
	 * to 2, which wraps to 0 and returns to MODE_HOST.
	 */
	public void advanceHostState() {
		if (this.state == MODE_HOST) {
			if (this.ipHosts != null && this.ipHosts.length > 0) {
				this.state = MODE_IP;
			}else{
				this.state = MODE_HOST;
			}
			return;
		}

		if (this.state == MODE_IP) {
			if (this.ipHosts == null) {
				this.state = MODE_HOST;
				return;
			}
			
			this.ipIndex++;
			if (this.ipIndex >= this.ipHosts.length) {
				this.ipIndex = 0;
				this.state = MODE_HOST;
			} else {
				this.state = MODE_IP;
			}

			return;
		}
	}
	
	/**
	 * Clears the counter and start time but leaves state and ipIndex alone, so the currently
	 * selected address stays in use.
	 */
	public void resetAttempts(){
		this.callCount = 0;
		this.startTime = 0;
	}

    /**
     * In MODE_IP, an ipIndex past the end, for instance after setIpHosts supplies a shorter array,
     * is reset to 0 before use; with no IPs, the original host is returned.
     */
    public synchronized String getCurrentHost() {
		String result = originalHost;
		if (this.state == MODE_IP) {
			if (ipHosts != null && ipHosts.length > 0) {
				if (ipIndex >= ipHosts.length) {
					ipIndex = 0;
				}
				result = ipHosts[ipIndex].host;
			}else{
				result = originalHost;
			}
		}else if(this.state == MODE_HOST){
			result = originalHost;
		}
		return result;
	}

    public int getIpIndex() {
        return ipIndex;
    }
    
    public void setIpIndex(int index) {
    	this.ipIndex = index;
    }

    public int getCallCount() {
        return callCount;
    }

    public void setCallCount(int callCount) {
    	if (callCount >= 0) {
			this.callCount = callCount;
		}
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
		if (MODE_IP == state) {
			this.state = MODE_IP;
		}else {
			this.state = MODE_HOST;
		}
    }

	public synchronized String getOriginalHost() {
		return originalHost;
	}

	public synchronized void setOriginalHost(String originalHost) {
		this.originalHost = originalHost;
	}

	/**
	 * Unlike getCurrentHost, this ignores state: it returns the IP at ipIndex whenever the index
	 * is in range, even in MODE_HOST.
	 */
	public String getConnectHost() {
		if (ipHosts != null && ipIndex < ipHosts.length && ipIndex > -1) {
			return ipHosts[ipIndex].host;
		}else {
			return originalHost;
		}
    }
    
	public synchronized IpHost[] getIpHosts() {
		return ipHosts;
	}

	public synchronized void setIpHosts(IpHost[] ipHosts) {
		this.ipHosts = ipHosts;
	}

	public String getCaFilename() {
        return caFilename;
    }

    public void setCaFilename(String caFilename) {
        this.caFilename = caFilename;
    }
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((originalHost == null) ? 0 : originalHost.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ApiHost other = (ApiHost) obj;
		if (originalHost == null) {
			if (other.originalHost != null)
				return false;
		} else if (!originalHost.equals(other.originalHost))
			return false;
		return true;
	}
    
    /**
     * 比较原始的host是否相等
     */
    public boolean matchesOriginalHost(String host) {
		// Throws NullPointerException when host is null, unlike equals.
		return host.equals(this.originalHost);
	}
    
	public boolean getNeedSessionId() {
		return needSessionId;
	}

	public void setNeedSessionId(boolean needSessionId) {
		this.needSessionId = needSessionId;
	}

	@Override
	public String toString() {
		StringBuffer ipHost = new StringBuffer();
		ipHost.append("[");
		if(ipHosts != null){
			for (int i = 0; i < ipHosts.length; i++) {
				ipHost.append(ipHosts[i].host).append(",");
			}
		}
		ipHost.append("]");
		
		return "ApiHost [originalHost=" + originalHost + ", ipHost=" + ipHost.toString() + ", caFilename=" + caFilename + "]";
	}
}
