/*
 * Stand-in for the host platform's cache factory: gives the temporary file cache, which keeps
 * files in a local folder.
 */
package kd.bos.cache;

public class CacheFactory {

    private static final CacheFactory commonCacheFactory = new CacheFactory();

    private final TempFileCache tempFileCache = new TempFileCache();

    protected CacheFactory() {
    }

    public static CacheFactory getCommonCacheFactory() {
        return commonCacheFactory;
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }
}
