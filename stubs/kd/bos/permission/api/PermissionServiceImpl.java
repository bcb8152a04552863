// 苍穹（Cosmic）平台替身：平台权限服务在本地的实现，回答宿主设置或测试设置的授权：
// 功能权限按 用户、实体、权限项 记录，数据规则是同一键下的一个 QFilter。没有授权即没有权限。
package kd.bos.permission.api;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.orm.query.QFilter;

public class PermissionServiceImpl implements PermissionService {

    private static final Set<String> PERMISSIONS = ConcurrentHashMap.newKeySet();

    private static final Map<String, QFilter> DATA_RULES = new ConcurrentHashMap<>();

    /**
     * 授予用户在实体、权限项上的功能权限
     */
    public static void grant(long userId, String entityNum, String permItemId) {
        PERMISSIONS.add(key(userId, entityNum, permItemId));
    }

    /**
     * 设置用户在实体、权限项上的数据规则
     */
    public static void setDataRule(long userId, String entityNum, String permItemId, QFilter rule) {
        DATA_RULES.put(key(userId, entityNum, permItemId), rule);
    }

    /**
     * 收回全部授权
     */
    public static void clear() {
        PERMISSIONS.clear();
        DATA_RULES.clear();
    }

    public static boolean hasPermission(long userId, String entityNum, String permItemId) {
        return PERMISSIONS.contains(key(userId, entityNum, permItemId));
    }

    @Override
    public QFilter getDataRuleWithoutDim(long userId, String appId, String entityNum, String permItemId, String dimType) {
        return DATA_RULES.get(key(userId, entityNum, permItemId));
    }

    private static String key(long userId, String entityNum, String permItemId) {
        return userId + "/" + entityNum + "/" + permItemId;
    }
}
