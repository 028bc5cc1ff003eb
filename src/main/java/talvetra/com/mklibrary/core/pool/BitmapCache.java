package talvetra.com.mklibrary.core.pool;

/**
 * A bitmap memory cache sized from the app's memory class (in MB): an eighth of it.
 */
public class BitmapCache extends BitmapLruCache {

    public BitmapCache(int memoryClassMb) {
        super(memoryClassMb * 1024 * 1024 / 8);
    }
}
