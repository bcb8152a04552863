// 苍穹（Cosmic）平台替身：代替平台的分布式无会话缓存，进程内按键、按类型和键保存值，带超时的值到期失效。
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {

    /**
     * key -> {值, 到期时间毫秒（0 为不过期）}
     */
    private final Map<String, Object[]> values = new ConcurrentHashMap<>();

    /**
     * 类型 -> (key -> 值)
     */
    private final Map<String, Map<String, String>> typedValues = new ConcurrentHashMap<>();

    public String get(String key) {
        Object[] entry = values.get(key);
        if (entry == null) {
            return null;
        }
        long expireAt = (Long) entry[1];
        if (expireAt != 0 && System.currentTimeMillis() >= expireAt) {
            values.remove(key, entry);
            return null;
        }
        return (String) entry[0];
    }

    public void put(String key, String value) {
        values.put(key, new Object[] {value, 0L});
    }

    public void put(String key, String value, int timeoutSeconds) {
        values.put(key, new Object[] {value, System.currentTimeMillis() + timeoutSeconds * 1000L});
    }

    public String get(String type, String key) {
        Map<String, String> map = typedValues.get(type);
        return map == null ? null : map.get(key);
    }

    public void put(String type, String key, String value) {
        typedValues.computeIfAbsent(type, t -> new ConcurrentHashMap<>()).put(key, value);
    }

    public void removeType(String type) {
        typedValues.remove(type);
    }

    public void remove(String type, String key) {
        Map<String, String> map = typedValues.get(type);
        if (map != null) {
            map.remove(key);
        }
    }
}
