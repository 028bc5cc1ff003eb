/*
 * Lets a pool work with any object type through these three callbacks.
 */
package talvetra.com.mklibrary.core.pool.objectpool;

/**
 * 创建、验证、销毁 池中的对象
 */
public interface ObjectFactory<T> {
    T create();
    boolean validate(T object);
    void destroy(T object);

}
