// 苍穹（Cosmic）平台替身：代替平台的缓存工厂，每个区域一个进程内缓存。
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {

    private static final CacheFactory COMMON_CACHE_FACTORY = new CacheFactory();

    private final Map<String, DistributeSessionlessCache> regions = new ConcurrentHashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON_CACHE_FACTORY;
    }

    /**
     * Policy ignored; in-process, unlike the platform's distributed cache.
     */
    public DistributeSessionlessCache getDistributeSessionlessCache(String region, DistributeCacheHAPolicy policy) {
        return regions.computeIfAbsent(region, key -> new DistributeSessionlessCache());
    }
}
