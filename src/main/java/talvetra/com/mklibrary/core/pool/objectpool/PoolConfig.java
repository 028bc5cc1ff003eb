/*
 * Chainable holder of object pool limits, with times in milliseconds; each setter returns this, as
 * in new PoolConfig().setMinSize(2).setMaxSize(10). Defaults are 1 to 200 objects, a 5000 ms wait,
 * a 300000 ms (5 minute) idle limit and a 120000 ms (2 minute) scavenge interval. No setter checks
 * its value, so a minSize above maxSize or a negative time is stored as given.
 */
package talvetra.com.mklibrary.core.pool.objectpool;

/**
 * 配置对象池的，最大minSize、maxSize.
 */
public class PoolConfig {
    public static final int DEFAULT_MIN_SIZE = 1;
    public static final int DEFAULT_MAX_SIZE = 200;
    private int maxWait = 5000;
    private int maxIdle = 300000;
    private int minSize = DEFAULT_MIN_SIZE;
    private int maxSize = DEFAULT_MAX_SIZE;
    private int scavengeInterval = 120000;

    /**
     * 等待一个对象被归还。
     */
    public int getMaxWait() {
        return maxWait;
    }

    /**
     * 设置等待对象返回的时间间隔。
     */
    public PoolConfig setMaxWait(int maxWaitMilliseconds) {
        this.maxWait = maxWaitMilliseconds;
        return this;
    }

    public int getMinSize() {
        return minSize;
    }

    public PoolConfig setMinSize(int minSize) {
        this.minSize = minSize;
        return this;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public PoolConfig setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    /**
     * 对象限制时间
     */
    public int getMaxIdle() {
        return maxIdle;
    }

    /**
     * 设置对象限制时间，便于scavenge()函数来清除池中的对象。
     */
    public PoolConfig setMaxIdle(int maxIdleMilliseconds) {
        this.maxIdle = maxIdleMilliseconds;
        return this;
    }

    /**
     * 扫描时间间隔。
     */
    public int getScavengeInterval() {
        return this.scavengeInterval;
    }

    /**
     * 设置扫描时间间隔。
     */
    public PoolConfig setScavengeInterval(int scavengeIntervalMilliseconds) {
        this.scavengeInterval = scavengeIntervalMilliseconds;
        return this;
    }
}
