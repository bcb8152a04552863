/*
 * Static wrapper over one distributed sessionless cache region named "BASE", offering plain and
 * typed key reads, writes with an optional timeout in seconds, and removal. It also builds the
 * update-notice key from a fixed prefix and the current global session id.
 */
package kd.bos.base.cache;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;

public class BaseCacheMrg {

    private static final String BASE = "BASE";
    private static final String PREFIX = "SYS_UPDATE_NOTICE_POPUP";
    /**
     * Created once when the class loads and shared by every caller of these static methods.
     */
    private static final DistributeSessionlessCache cache =
            CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(BASE, new DistributeCacheHAPolicy());

    public static String getCache(String key) {
        return cache.get(key);
    }

    public static void putCache(String key, String value) {
        cache.put(key, value);
    }

    public static void putCache(String key, String value, int timeoutSeconds) {
        cache.put(key, value, timeoutSeconds);
    }

    public static String getCache(String type, String key) {
        return cache.get(type, key);
    }

    public static void putCache(String type, String key, String value) {
        cache.put(type, key, value);
    }

    public static void clearCache(String type) {
        cache.removeType(type);
    }

    public static void clearCache(String type, String key) {
        cache.remove(type, key);
    }

    private static String getGlobalSessionId() {
        String sessionId = RequestContext.get().getGlobalSessionId();
        // An empty id would give every session the same key, so it is rejected here; a null id
        // would throw NullPointerException instead.
        if (sessionId.length() == 0) {
            throw new RuntimeException(ResManager.loadKDString("当前sessionId为空。",
                    "BaseCacheMrg_0", "bos-base-webapi"));
        }

        return sessionId;
    }

    public static String getSysNoticeKey() {
        // A session id "abc" gives the key "SYS_UPDATE_NOTICE_POPUP_abc".
        return PREFIX + "_" + getGlobalSessionId();
    }

    /**
     * Both null and "" count as not loaded.
     */
    public static boolean isLoaded(String value) {
        return value != null && value.length() != 0;
    }
}
