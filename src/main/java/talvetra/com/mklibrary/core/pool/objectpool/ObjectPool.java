package talvetra.com.mklibrary.core.pool.objectpool;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A pool of reusable objects. borrowObject takes an idle one (making a new one while below the
 * maximum size, else waiting up to maxWait); returnObject puts it back, or destroys it when the
 * factory finds it no longer valid. Idle objects beyond the minimum size are destroyed every
 * scavenge interval (0 = never).
 */
public class ObjectPool<T extends Poolable> {

    private final PoolConfig config;
    private final ObjectFactory<T> factory;
    private final ObjectPoolPartition<T> pool;
    private ScheduledExecutorService scavenger;

    public ObjectPool(PoolConfig config, ObjectFactory<T> factory) {
        this.config = config;
        this.factory = factory;
        try {
            this.pool = new ObjectPoolPartition<>(this, config, factory);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        if (config.getScavengeInterval() > 0) {
            scavenger = Executors.newSingleThreadScheduledExecutor();
            scavenger.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    try {
                        pool.scavenge();
                    } catch (InterruptedException ignored) {
                    }
                }
            }, config.getScavengeInterval(), config.getScavengeInterval(), TimeUnit.MILLISECONDS);
        }
    }

    public T borrowObject() {
        while (true) {
            T object = pool.getQueue().poll();
            if (object == null && pool.grow(1) == 0) {
                try {
                    object = pool.getQueue().poll(config.getMaxWait(), TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(e);
                }
                if (object == null) {
                    throw new IllegalStateException("no object free after " + config.getMaxWait() + " ms");
                }
            } else if (object == null) {
                continue;
            }
            if (factory.validate(object)) {
                object.setLastAccessTs(System.currentTimeMillis());
                return object;
            }
            pool.destroy(object);
        }
    }

    public void returnObject(T object) {
        if (!factory.validate(object)) {
            pool.destroy(object);
            return;
        }
        object.setLastAccessTs(System.currentTimeMillis());
        pool.getQueue().offer(object);
    }

    public int getSize() {
        return pool.getSize();
    }

    /** Destroys every idle object and stops scavenging. */
    public void shutdown() {
        if (scavenger != null) {
            scavenger.shutdownNow();
        }
        pool.drain();
    }
}
