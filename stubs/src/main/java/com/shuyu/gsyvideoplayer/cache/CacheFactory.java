// Stand-in for GSYVideoPlayer's CacheFactory (not served by Maven Central): holds the cache manager class.
package com.shuyu.gsyvideoplayer.cache;

public class CacheFactory {
    private static Class<? extends ICacheManager> cacheManagerClass;
    private static ICacheManager cacheManager;

    public static void setCacheManager(Class<? extends ICacheManager> managerClass) {
        if (cacheManagerClass != managerClass) {
            cacheManagerClass = managerClass;
            cacheManager = null;
        }
    }

    /**
     * Reuses one instance; GSYVideoPlayer's CacheFactory makes a new one on every call.
     */
    public static ICacheManager getCacheManager() {
        if (cacheManager == null) {
            try {
                cacheManager = cacheManagerClass != null ? cacheManagerClass.newInstance() : new ProxyCacheManager();
            } catch (Exception e) {
                cacheManager = new ProxyCacheManager();
            }
        }
        return cacheManager;
    }
}
