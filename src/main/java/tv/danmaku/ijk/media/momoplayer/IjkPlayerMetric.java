/*
 * Plain holder for playback statistics: six public fields, each with a getter and setter that read
 * or write it directly, with no checks, so direct field access and the accessors are
 * interchangeable. IMediaPlayer.getPlayerMetric takes an instance as its argument, so a caller
 * makes the object and the player fills it in. Every int field starts at 0 and mServerIP starts at
 * null until something sets them.
 */
package tv.danmaku.ijk.media.momoplayer;

public class IjkPlayerMetric {
	public String mServerIP;          // 服务器IP地址
	public int mFirstVideoCost;     // 首帧时间
	public int mBufferingCount;     // 卡顿次数
	public int mStreamInfoCost;     // streaminfo 耗时
	public int mBufferingTime;      // 卡顿时间
	public int mBitrate;            // 视频码率

 
	public String getServerIP() {
		return mServerIP;
	}

	public void setServerIP(String mServerIP) {
		this.mServerIP = mServerIP;
	}


	public int getFirstVideoCost() {
		return mFirstVideoCost;
	}

	public void setFirstVideoCost(int mFirstVideoCost) {
		this.mFirstVideoCost = mFirstVideoCost;
	}

 

	public int getBufferingCount() {
		return mBufferingCount;
	}

	public void setBufferingCount(int mBufferingCount) {
		this.mBufferingCount = mBufferingCount;
	}

    public int getStreamInfoCost() {
        return mStreamInfoCost;
    }

    public void setStreamInfoCost(int mStreamInfoCost) {
        this.mStreamInfoCost = mStreamInfoCost;
    }


    public int getBufferingTime() {
        return mBufferingTime;
    }

    public void setBufferingTime(int time) {
        this.mBufferingTime = time;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public void setBitrate(int bitrate) {
        this.mBitrate = bitrate;
    }

}
