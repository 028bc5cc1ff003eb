package talvetra.com.mklibrary.core.pool.objectpool;

/**
 * 需要复用的对象。
 */
public interface Poolable {
    /**
     * 获取最近一次访问时间
     */
    long getLastAccessTs();

    /**
     * 设置最近一次的访问时间。
     */
    void setLastAccessTs(long ts);

    /**
     * 激活对象
     */
    void activate();

    /**
     * 使对象处于不活动状态
     */
    void passivate();
}
