// 苍穹（Cosmic）平台替身：代替平台的分布式缓存高可用策略，本地单进程缓存无需策略。
package kd.bos.cache;

public class DistributeCacheHAPolicy {
}
