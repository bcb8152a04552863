// 苍穹（Cosmic）平台替身：代替平台的人员服务助手，交给 UserServiceImpl 在内存数据上完成。
package kd.bos.servicehelper.user;

import java.util.List;
import java.util.Map;

import kd.bos.permission.api.UserServiceImpl;
import kd.bos.permission.model.UserParam;

public class UserServiceHelper {

    private static final UserServiceImpl USER_SERVICE = new UserServiceImpl();

    public static void add(List<UserParam> params) {
        USER_SERVICE.add(params);
    }

    public static void update(List<UserParam> params) {
        USER_SERVICE.update(params);
    }

    public static void enable(List<UserParam> params) {
        USER_SERVICE.setEnable(params, true);
    }

    public static void disable(List<UserParam> params) {
        USER_SERVICE.setEnable(params, false);
    }

    public static void delete(List<UserParam> params) {
        USER_SERVICE.delete(params);
    }

    public static List<Map<String, Object>> get(List<Long> userIds) {
        return USER_SERVICE.get(userIds);
    }
}
