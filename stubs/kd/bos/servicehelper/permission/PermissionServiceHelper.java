// 苍穹（Cosmic）平台替身：代替平台的权限服务助手，功能权限取自 PermissionServiceImpl 中的授权。
package kd.bos.servicehelper.permission;

import kd.bos.permission.api.PermissionServiceImpl;

public class PermissionServiceHelper {

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        // appId is ignored in this stub; the platform checks the permission within that app.
        return PermissionServiceImpl.hasPermission(userId, entityNum, permItemId);
    }
}
