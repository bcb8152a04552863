/*
 * Reads and sets a per-session flag for the system update notice, kept three hours in the shared
 * cache.
 */
package kd.bos.base.cache;

public class BaseCache {
    public static String getSysNoticeCache() {
        String key = BaseCacheMrg.getSysNoticeKey();
        return BaseCacheMrg.getCache(key);
    }

    public static void putSysNoticeCache() {
        String key = BaseCacheMrg.getSysNoticeKey();
        BaseCacheMrg.putCache(key, "exist", 3 * 60 * 60);
    }
}
