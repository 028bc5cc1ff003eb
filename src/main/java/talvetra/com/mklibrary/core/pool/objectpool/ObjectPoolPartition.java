/*
 * Holds the pool's objects: idle ones wait in an unbounded blocking queue, and size counts every
 * object created and not yet destroyed, whether borrowed or idle. grow, destroy, scavenge and
 * drain change size under this object's lock. ObjectPool polls and offers on the queue directly
 * and relies on the queue's own thread safety.
 */
package talvetra.com.mklibrary.core.pool.objectpool;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 基础组件。真正的对象池。
 */
public class ObjectPoolPartition<T extends Poolable> {
    public static final String TAG = ObjectPoolPartition.class.getSimpleName();
    private final ObjectPool<T> owner;
    private final PoolConfig config;
    private final ObjectFactory<T> factory;
    private final BlockingQueue<T> queue;

    private int size = 0;

    public ObjectPoolPartition(ObjectPool<T> owner, PoolConfig config, ObjectFactory<T> factory) throws InterruptedException {
        this.owner = owner;
        this.config = config;
        this.factory = factory;
        this.queue = new LinkedBlockingDeque<T>();
        for (int i = 0; i < config.getMinSize(); i++) {
            queue.put(factory.create());
        }
        this.size = config.getMinSize();
    }

    public BlockingQueue<T> getQueue() {
        return queue;
    }

    /**
     * 扩容，最多扩到最大容量，返回实际新增的数量。
     */
    public synchronized int grow(int amount) {
        // Clamps the request to the room left under the maximum. With a maximum of 5, size 4 and 1
        // asked, it adds 1; at size 5 it adds 0, and ObjectPool takes that as the signal to wait.
        if (size + amount > config.getMaxSize()) {
            amount = config.getMaxSize() - size;
        }
        try {
            for (int i = 0; i < amount; i++) {
                queue.put(factory.create());
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        size += amount;
        return amount;
    }

    public synchronized boolean destroy(T obj) {
        factory.destroy(obj);
        size--;
        return true;
    }

    /**
     * 拿到当前池容量。
     */
    public synchronized int getSize() {
        return size;
    }

    /**
     * 定时任务，清除闲置。
     */
    public synchronized void scavenge() throws InterruptedException {
        // Only objects above the minimum may go: with size 8 and a minimum of 3, at most 5 queued
        // objects are inspected.
        int delta = size - config.getMinSize();
        if (delta > 0) {
            int scavanged = 0;
            long now = System.currentTimeMillis();
            Log.i(TAG, "zhangsan ObjectPool 闲置对象定期检查");
            while (delta-- > 0) {
                T o = queue.poll();
                if (o == null) {
                    break;
                }
                if ((now - o.getLastAccessTs()) > config.getMaxIdle()) {
                    Log.i(TAG, "zhangsan ObjectPool 对象处于闲置状态，destroy it");
                    destroy(o);
                    scavanged++;
                } else {
                    // A still-fresh object goes back at the tail. The loop is bounded by delta
                    // rather than by emptying the queue, so re-queued objects cannot keep it
                    // running.
                    queue.put(o);
                }
            }
        }
    }

    public synchronized int drain() {
        int drained = 0;
        // Only idle objects in the queue are destroyed. Borrowed ones stay counted in size, and
        // the loop ends once the queue is empty.
        while (size > 0) {
            T o = queue.poll();
            if (o != null) {
                destroy(o);
                drained++;
            } else {
                break;
            }
        }
        return drained;
    }
}
